/*
 * Keeps one migration repository connection by name, plus a cloned second connection used for
 * logging, and hands out a lazily created PersistenceManager for each. openConnections starts from
 * a connection already open in the IDE. It checks the repository version and may upgrade it,
 * clones the connection, tags both sessions with a module name, and only then records the name.
 * closeConnections closes just the logger connection, releases caches and clears all fields.
 */
package oracle.dbtools.migration.workbench.core;

import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.dialogs.MessageDialog;
import oracle.javatools.db.DBException;
import oracle.jdeveloper.db.ConnectionException;

/**
 * Manage connections for migration repositories.
 */
public class MigrationRepositoryManager
{
  private Connection m_connection;
  private String m_name;
  private Connection m_loggerConnection;
  private PersistenceManager m_persistenceManager;
  private PersistenceManager m_loggerPersistenceManager;

  /**
   * Throws IllegalStateException unless connected. One manager is built per open session, because
   * closeConnections sets it back to null.
   */
  public PersistenceManager getLoggerPersistenceManager()
  {
    if (!isConnected())
      throw new IllegalStateException(Messages.getString("MigrationRepositoryManager.1"));
    if (m_loggerPersistenceManager == null)
      m_loggerPersistenceManager = new PersistenceManager(m_loggerConnection);

    return m_loggerPersistenceManager;
  }

  public PersistenceManager getPersistenceManager()
  {
    if (!isConnected())
      throw new IllegalStateException(Messages.getString("MigrationRepositoryManager.2"));
    if (m_persistenceManager == null)
      m_persistenceManager = new PersistenceManager(m_connection);

    return m_persistenceManager;
  }

  /**
   * The name is set only as the last step of a successful open. A failure part way through leaves
   * this false even if m_connection was already assigned.
   */
  public boolean isConnected()
  {
    if (m_name == null)
      return false;
    if (m_connection != null)
      return true;
    return false;
  }

  protected String getName()
  {
    return m_name;
  }

  protected void setName(String m_name)
  {
    this.m_name = m_name;
  }

  public void closeConnections()
  {
    // Only the logger connection, which was cloned here, is closed. The main connection is
    // released from its manager's cache and dropped, but not closed.
    closeConnection(m_loggerPersistenceManager, m_loggerConnection);
    if (m_persistenceManager != null)
      m_persistenceManager.releaseCache();

    m_connection = null;
    m_persistenceManager = null;
    m_loggerConnection = null;
    m_loggerPersistenceManager = null;
    // Clearing the name last makes isConnected report false from here on.
    setName(null);
  }

  private void closeConnection(PersistenceManager pm, Connection connection)
  {
    if (connection != null)
    {
      try
      {
        if (pm != null)
          pm.releaseCache();
        connection.close();
      }
      catch (SQLException sqle)
      {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, sqle.getStackTrace()[0].toString(), sqle);
      }
    }
  }

  public boolean openConnections(String conName)
  {
    // Asking again for the connection already in use returns true at once. Any other name first
    // closes the current session.
    if (isConnected())
    {
      if (getName().equals(conName))
        return true;
      closeConnections();
    }

    Connections connections = Connections.getInstance();
    // Only connections already open in the IDE are used. Otherwise this returns false without
    // trying to connect.
    if (connections.isConnectionOpen(conName))
    {
      try
      {
        Connection c1 = connections.getConnection(conName);
        int version = RepositoryManager.getCurentRepoVersion(c1);
        // For example, repository version 41 triggers an upgrade attempt, while 42 or higher is
        // used as it is.
        if (version < 42)
        {
          // see if we can upgrade the repository
          URL conUrl = DBURLFormatHelper.getURL("sqldev.nav", conName);
          DBObject dbo = new DBObject(conUrl);
          // The upgrade looks the connection up by the name taken from a navigator URL built for
          // conName. If no upgrade is done, the user is told and the open fails.
          boolean upgraded = RepositoryManager.upgradeRepository(dbo.getConnectionName(), version);
          if (!upgraded)
          {
            MessageDialog.information(Ide.getMainWindow(), "Cannot use this connection for the Migration Repository, No upgrade available", null, null);
            return false;
          }
        }

        m_connection = c1;
        // Log writes go through their own cloned connection rather than the main one.
        m_loggerConnection = connections.cloneConnection(c1);

        try
        {
          Statement stmt = m_connection.createStatement();
          stmt.execute("begin dbms_application_info.set_module('" + "SQL Developer MigrationWorkbench"
                       + "','" + "Main connection" + "'); end;");
          stmt.close();

          Statement stmt2 = m_loggerConnection.createStatement();
          stmt2.execute("begin dbms_application_info.set_module('" + "SQL Developer MigrationWorkbench"
                        + "','" + "Migration log connection" + "'); end;");
          stmt2.close();

        }
        catch (SQLException sqle)
        {
          // Failing to set the module name is only logged, and the connection is still accepted.
          Logger.getLogger(getClass().getName()).log(Level.WARNING, sqle.getStackTrace()[0].toString(), sqle);
        }

        setName(conName);
        return true;
      }
      catch (DBException dbe)
      {
        // On failure this returns false, but fields assigned before the error are not cleared.
        Logger.getLogger(getClass().getName()).log(Level.WARNING, dbe.getStackTrace()[0].toString(), dbe);
        return false;
      }
      catch (ConnectionException ce)
      {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, ce.getStackTrace()[0].toString(), ce);
        return false;
      }
    }
    return false;
  }
}
