/*
 * An abstract navigator container that holds one MigrationConnectionNode for each connection
 * stored in the migration repository. The constructor registers it as a repository state listener,
 * so repository open and close events refill or empty the children. openImpl reads connections
 * through the subclass iterator and adds a node for each one, labelled through findUniqueName.
 * Deleting and renaming a connection write the change through the subclass persistence manager and
 * commit it, then update the shared m_names set. closeImpl clears the children, the names and the
 * persistence references. Subclasses supply the label, node creation, the connection iterator and
 * the persistence manager.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationRepositoryStateListener;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.ide.explorer.IconOverlayCache;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.UpdateMessage;

abstract public class MigrationRepositoryDatabases extends DefaultContainer implements MigrationRepositoryStateListener
  {
  /** logger to use */
  protected final static Logger LOGGER = Logger.getLogger(MigrationRepositoryDatabases.class.getName());

  /**
   * Log a Throwable
   *
   * @param e the Throwable
   */
  protected static void log(Throwable e)
    {
    final String msg;

    msg = e.getMessage() + " - " + e.getStackTrace()[0].toString(); //$NON-NLS-1$

    LOGGER.log(Level.WARNING, msg, e);
    }

  /**
   * Every label handed out by findUniqueName. Entries are removed on delete and rename, and the
   * set is emptied on close, so labels stay unique among the current children.
   */
  protected  HashSet< String > m_names;
  protected PersistenceUtility m_utility;

  protected PersistenceManager m_persistenceManager;

  protected Connection m_connection;

  /**
   * Set while closeImpl runs, so that a nested call during the clear does nothing.
   */
  private boolean _closing;

  public MigrationRepositoryDatabases()
    {
    m_names = new HashSet< String >();

    // Listen for closing/opening of migration repository so that the children can also be closed and reopened
    MigrationAddin.addMigrationRepositoryStateListener(this);
    }

  abstract public String getShortLabel();

  abstract protected MigrationConnectionNode createMdConnectionNode(String shortLabel, String capitilizedRepositoryName, MdConnection connection);

  abstract public CloseableIterator getMdConnectionsIterator() throws PersistenceException;

  /**
   * The suffix is always appended to the original label, not to the previous attempt. For example,
   * if "HR" and "HR(2)" are both taken, the loop tries "HR(2)" and then "HR(3)", records "HR(3)"
   * in m_names and returns it.
   */
  protected String findUniqueName(String label)
    {
    final String baseLabel;
    int instance;
    String ret;

    instance = 2;

    baseLabel = label;

    ret = label;

    while ( m_names.contains( ret ) )
      {
      label = baseLabel + "(" + Integer.toString( instance++ ) + ")";
      ret = label;
      }

    m_names.add( label );

    return label;
    }

  protected void addChild(
    MdConnection mdConnection, final String capitilizedRepositoryName,
    boolean showInNav)
    {
    // An existing child is matched by the id of its connection key, not by its name or label.
    for (MigrationConnectionNode child :  (ArrayList<MigrationConnectionNode>)(ArrayList)_children)
      {
        if (child.getMdConnection().getKey().getId() == mdConnection.getKey().getId())
          {
            // Already present; reload if it is to be shown in the navigator
              if (showInNav)
                {
                  // Only addMdConnection passes showInNav as true, so a duplicate met while
                  // openImpl loads the children is skipped without reloading.
                  reload();
                }
            return;
          }
      }
      MigrationConnectionNode child = createMdConnectionNode(findUniqueName(mdConnection.getName()), capitilizedRepositoryName, mdConnection);
      _children.add(child);
      UpdateMessage.fireChildAdded(this, child);
    }

  /**
   * Clears the migration node icon overlays and announces the reload. It then closes the
   * container, which empties the children, and opens it again so the children are rebuilt from the
   * repository.
   */
  private void reload()
    {
    // Clear any overlays
    IconOverlayCache iconOverlayCache = IconOverlayCache.getInstance();
    iconOverlayCache.clearOverlays("MigrationNodeInfoType");
    iconOverlayCache.fireOverlaysChanged();

    UpdateMessage.fireObjectReloaded(this);

    repositoryClosed();
    try
      {
      open();
      }
    catch ( IOException e )
      {
      log( e );
      }
    }

  protected void openImpl() throws IOException
    {
    // With no repository open, the container opens with no children.
    if (  ! MigrationAddin.isRepositoryOpen() )
      {
      return;
      }

    CloseableIterator i;
    MdConnection mdConnection;
    final String capitilizedRepositoryName;

    m_utility = PersistenceUtility.getInstance( getPersistenceManager() );

    capitilizedRepositoryName = MigrationAddin.getRepositoryConnectionName();

    i = null;

    try
      {
      i = getMdConnectionsIterator();

      while ( i.hasNext() )
        {
        mdConnection = (MdConnection)i.next();

        addChild( mdConnection, capitilizedRepositoryName, false );
        }
      }
    catch ( PersistenceException e )
      {
      // Nodes added before the failure stay in the container; the finally block still closes the
      // iterator.
      log( e );
      return;
      }
    finally
      {
      // The iterator is null when getMdConnectionsIterator itself threw.
      if ( i != null )
        {
        i.close();
        }
      }
    }

  protected void closeImpl() throws IOException
    {
    try
      {
      if ( ! _closing )
        {
        _closing = true;

        synchronized ( _children )
          {
          _children.clear();
          }
        // After close, isConnected reports false until m_persistenceManager is assigned again.
        m_persistenceManager = null;
        m_utility = null;
        m_names.clear();
        }
      }
    finally
      {
      _closing = false;
      }
    }

  public void addMdConnection( MdConnection mdConn )
    {
    // Passes the default repository name and showInNav as true, so adding a connection that is
    // already present reloads the whole container.
    addChild( mdConn, MigrationAddin.getDefaultMigrationRepository(), true );
    }

  abstract protected PersistenceManager getPersistenceManager();

  public PersistenceUtility getUtility()
    {
    return m_utility;
    }

  public boolean deleteConnection( MigrationConnectionNode connectionNode )
    {
    MdConnection mdConn;
    boolean found;

    mdConn = connectionNode.getMdConnection();

    found = false;

    // The node must be among the children, matched by short label; otherwise false is returned and
    // nothing is deleted.
    for (MigrationConnectionNode child :  (ArrayList<MigrationConnectionNode>)(ArrayList)_children)
      {
        if (connectionNode.getShortLabel().equals( child.getShortLabel()  )  )
          {
            found = true;
            break;
          }
      }
    if (found == false)
      {
        return false;
      }
    try
      {
      // If delete or commit throws, false is returned before the label and the node are removed.
      mdConn.delete(getPersistenceManager());
      getPersistenceManager().commit();
      m_names.remove(connectionNode.getShortLabel());
      remove( connectionNode );
      UpdateMessage.fireStructureChanged(this);
      markDirty(false);
      // Closing and reopening rebuilds the children from the repository after the deletion.
      repositoryClosed();
      try
        {
        open();
        }
      catch ( IOException e )
        {
          Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").severe(e.getLocalizedMessage());
        }

      return true;
      }
    catch ( PersistenceException e )
      {
      return false;
      }
    catch (SQLException e)
      {
        return false;
      }
    }

  public boolean renameConnection( MigrationConnectionNode connectionNode, String newName )
    {
    MdConnection mdConn;

    mdConn = connectionNode.getMdConnection();

    // The new name is set on the connection before it is saved. If the save or commit fails, false
    // is returned and the node keeps its old label.
    mdConn.setName( newName );

    try
      {
      mdConn.save( getPersistenceManager() );
      getPersistenceManager().commit();
      }
    catch ( PersistenceException e )
      {
      MigrationLogUtil.logThrowable( e.getMessage(), "", e );
      return false;
      }
      catch (SQLException e)
        {
        MigrationLogUtil.logThrowable( e.getMessage(), "", e );
        return false;
        }

    // The old label is freed before a new one is chosen, so renaming "HR" to "HR" gets "HR" back
    // rather than "HR(2)".
    m_names.remove( connectionNode.getShortLabel() );
    connectionNode.setShortLabel( findUniqueName( newName ) );

    UpdateMessage.fireObjectRenamed(this);

    return true;
    }



  public MigrationConnectionNode[] getMigrationConnectionNodes()
    {
    // Returns an array copy of the current children, so callers can iterate it while the children
    // change.
    return (MigrationConnectionNode[]) _children.toArray(new MigrationConnectionNode[_children.size()] );
    }

  public boolean isConnected()
    {
    if (m_persistenceManager == null)
      {
        return false;
      }
    else
      {
        return true;
      }
    }

  public void nullConnection()
    {
    m_connection = null;
    }

  /**
   * close all the nodes
   */
  @Override
  public void repositoryClosed()
    {
      // An IOException from close is logged at SEVERE and not passed on.
      try
      {
        close();
      }
      catch (IOException e)
      {
        Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").severe(e.getLocalizedMessage());
      }
    }


  /**
   * re-open all the nodes (this should cause them to be filled)
   * @param name repository name
   */
  @Override
  public void repositoryOpened(String name)
    {
    try
      {
      // An open container is reverted and a closed one is opened, so either way the children are
      // refilled.
      if (isOpen())
        {
          revert();
        }
      else
        {
          open();
        }
      }
    catch ( IOException e )
      {
      Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").severe(e.getLocalizedMessage());
      }
    }

  @Override
  public String getLongLabel()
    {
    return getShortLabel();
    }

  public String getToolTipText()
    {
    return getShortLabel();
    }

  public MigrationConnectionNode[] findMatchingConnections(String dburl)
    {
      ArrayList<MigrationConnectionNode> retval = new ArrayList<MigrationConnectionNode>();
      // Collects every child whose connection URL equals dburl; an empty array is returned when
      // none match.
      for (MigrationConnectionNode mc : (ArrayList<MigrationConnectionNode>)(ArrayList)_children)
        {
          if (mc.getMdConnection().getDburl().equals(dburl))
            {
              retval.add(mc);
            }
        }
      return retval.toArray(new MigrationConnectionNode[retval.size()]);
    }

  @Override
  public Iterator getChildren()
    {
    // Returns null, not an empty iterator, while the container is not loaded, so callers must
    // check for null.
    if ( isLoaded() )
      {
      return super.getChildren();
      }
    else
      {
      return null;
      }
    }
  }
