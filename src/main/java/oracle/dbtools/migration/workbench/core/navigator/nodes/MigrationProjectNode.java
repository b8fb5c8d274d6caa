/*
 * Navigator node for one migration project. Opening it queues a background task that clears the
 * used names, reads the project's captured connections from the repository and adds one connection
 * child per row, captured or converted depending on whether the connection has a type. Child
 * display names are made unique within the project with a counter suffix, and each child's
 * dictionary receives the project. If a connection already shown comes back, the node clears icon
 * overlays and reloads itself by closing and reopening instead of adding a duplicate. The node's
 * own dictionary sets IDPROJECT to the project key.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.ide.explorer.IconOverlayCache;
import oracle.ide.model.Element;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFactory;

public class MigrationProjectNode extends DefaultContainerCustomNode
  implements IPersistableObjectNode
{
  protected static final Logger LOGGER = Logger.getLogger(MigrationProjectNode.class.getName());
  /**
   * Assigned when the load task is queued; null until the node is first opened with the repository
   * open.
   */
  protected PersistenceUtility m_utility;

  private MdProject m_project;
  /**
   * Display names already given to children; cleared at the start of each load.
   */
  protected HashSet<String> m_names;
  private String m_label;

  protected static void log(Throwable t) {
    String message = t.getMessage() + " - " + t.getStackTrace()[0].toString();
    LOGGER.log(Level.WARNING,message,t);

  }
  public MigrationProjectNode(String label, MdProject project)
  {
    this.m_project = project;
    this.m_names = new HashSet();
    setShortLabel(label);
    // The URL joins the repository connection name and the project key, giving each project in a
    // repository its own URL.
    String str = this.m_project.getKey().toString();
    setURL(URLFactory.newURL("sqldev.migration", 
      MigrationAddin.getRepositoryConnectionName() + "/" + str));

    getAttributes().set(
      ElementAttributes.DELETEABLE | 
      ElementAttributes.RENAMEABLE);
  }

  public String getShortLabel()
  {
    return this.m_label;
  }

  public void setShortLabel(String label) {
    this.m_label = label;
  }

  public void rename(String label) {
    setShortLabel(label);
    // Notifies listeners so views show the new label.
    UpdateMessage.fireObjectRenamed(this);
  }

  public MdProject getMdProject()
  {
    return this.m_project;
  }

  public PersistenceUtility getUtility()
  {
    return this.m_utility;
  }

  public CloseableIterator getMdConnectionsIterator()
    throws PersistenceException
  {
    // Depends on m_utility, which is assigned in queueBackgroundLoadChildrenTask.
    return getUtility().getCapturedConnectionsForProjectId(getMdProject().getKey());
  }

  protected MigrationConnectionNode createMdConnectionNode(String name, String connName, MdConnection connection)
  {
    // A null type picks CapturedConnectionNode; any other type picks ConvertedConnectionNode.
    if (null == connection.getType()) {
      return new CapturedConnectionNode(name, connName, connection);
    }
    return new ConvertedConnectionNode(name, connName, connection);
  }

  public PersistenceManager getPersistenceManager()
  {
    return MigrationAddin.getPersistenceManager();
  }

  protected MigrationConnectionNode addChild(MdConnection connection, String connName) {
    // Existing children are matched by connection key id, not by name.
    for (Object child : this._children) {
      if ((child instanceof MigrationConnectionNode)
          && ((MigrationConnectionNode)child).getMdConnection().getKey().getId() == connection.getKey().getId())
      {
        // connection is already shown: refresh the whole node instead
        reload();
        return null;
      }
    }

    String uniqueName = findUniqueName(connection.getName());
    MigrationConnectionNode node = createMdConnectionNode(uniqueName, connName, connection);
    // Children carry the owning project in their dictionary under MDPROJECT.
    node.getDict().put("MDPROJECT", getMdProject());
    node.setParentElement(this);
    this._children.add(node);
    return node;
  }

  private void reload()
  {
    IconOverlayCache overlayCache = IconOverlayCache.getInstance();
    // Drops cached overlays of this type so stale icons are not redrawn after the reload.
    overlayCache.clearOverlays("MigrationNodeInfoType");
    overlayCache.fireOverlaysChanged();
    UpdateMessage.fireObjectReloaded(this);

    try {
      // Closing empties the children; opening re-adds the placeholder and queues a fresh load.
      close();
      open();
    }
    catch (IOException e) {
      log(e);
    }
  }
  protected String findUniqueName(String name) {
    // Tries name, then name(2), name(3) and so on until unused; with Conn and Conn(2) taken,
    // Conn(3) is returned and recorded.
    String str = name;
    int i = 2;
    while (this.m_names.contains(str)) {
      str = name + "(" + i++ + ")";
    }
    this.m_names.add(str);
    return str;
  }

  public Icon getIcon() {
    return MigrationProjectsFolderNode.getProjectIcon();
  }

  protected void queueBackgroundLoadChildrenTask() {
    // Obtained before the task is queued so getMdConnectionsIterator has a utility when the task
    // runs.
    this.m_utility = PersistenceUtility.getInstance(getPersistenceManager());

    // Read once while queuing and captured by the task.
    final String connName = MigrationAddin.getRepositoryConnectionName();

    AbstractLoadChildrenTask loadTask = new AbstractLoadChildrenTask(
      this)
    {
      protected List<Element> doWork()
      {
        List list = new ArrayList();
        CloseableIterator iterator = null;
        try {
          // Names are reset so each load assigns them from scratch.
          MigrationProjectNode.this.m_names.clear();

          iterator = MigrationProjectNode.this.getMdConnectionsIterator();
          while (iterator.hasNext()) {
            MdConnection connection = (MdConnection)iterator.next();
            MigrationConnectionNode node = MigrationProjectNode.this.addChild(connection,connName);
            // addChild returns null when it triggered a reload instead, so nothing is added to the
            // result for that connection.
            if (node != null) {
              list.add(node);
            }
          }
        }
        catch (PersistenceException e)
        {
          // On a repository error the children gathered so far are still returned.
          MigrationProjectNode.log(e);
        } finally {
          // The iterator is closed whether or not reading failed.
          if (iterator != null)
            iterator.close();
        }
      
        return list;
      }  };
    RaptorTaskManager.getInstance().addTask(
      loadTask);
  }

  public String getObjectName()
  {
    return "MD_PROJECTS";
  }

  public String getObjectType() {
    return "MIGRATION_PROJECT";
  }

  public HashMap<String, Object> getDict() {
    if (null == this._dict) {
      super.getDict();
      // The parent builds the default binds, then IDPROJECT is set to the project key as a string.
      this._dict.put("IDPROJECT",getMdProject().getKey().toString());
    }
    return this._dict;
  }

  public PersistableObject getPersistableObject() {
    return getMdProject();
  }
}
