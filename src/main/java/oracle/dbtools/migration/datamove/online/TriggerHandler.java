package oracle.dbtools.migration.datamove.online;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.datamove.offline.OfflineDatamoveOutputStream;

/**
 * Disables the triggers of the connection's tables before a data move. Afterwards it re-enables
 * only the triggers it recorded as disabled.
 */
public class TriggerHandler
{
  protected static final int ORA_ERR_NO_SUCH_TRIGGER = 4080;
  protected static Logger s_log = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
  /**
   * Filled only by disableTriggers and read by enableTriggers. TriggerInformation defines no
   * equals or hashCode, so each disable run adds new entries. Iteration order is unspecified.
   */
  protected HashSet<TriggerInformation> m_disabledTriggers = new HashSet();
  private static final String GET_TRIGGERS_QUERY = 
    "SELECT TRIGGER_NAME, SCHEMA_NAME FROM MGV_ALL_TABLE_TRIGGERS WHERE CONNECTION_ID = ?";

  protected DBObjectId m_connectionId;
  protected PersistenceManager m_persistenceManager;

  public TriggerHandler(DBObjectId connectionId, PersistenceManager persistenceManager)
  {
    setConnectionId(connectionId);
    setPersistenceManager(persistenceManager);
  }

  /**
   * Exactly one target is allowed. A trigger is recorded only when its DISABLE succeeded online or
   * was written to the script, since the script runs later.
   */
  protected void disableTriggers(OfflineDatamoveOutputStream datamovePrintWriter, Connection connection, boolean uqField) {
    PreparedStatement pstmt;
    ResultSet rs;
    if ((datamovePrintWriter == null) && (connection == null)) {
      throw new IllegalArgumentException(Messages.getString("TriggerHandler.1"));
    }

    if ((datamovePrintWriter != null) && (connection != null)) {
      throw new IllegalArgumentException(Messages.getString("TriggerHandler.2"));
    }

    pstmt = null;
    rs = null;
    try {
      pstmt = this.m_persistenceManager.getPreparedStatement("SELECT TRIGGER_NAME, SCHEMA_NAME FROM MGV_ALL_TABLE_TRIGGERS WHERE CONNECTION_ID = ?");
      pstmt.setLong(1, this.m_connectionId.getId());
      rs = pstmt.executeQuery();
    } catch (SQLException e) {
      s_log.warning(e.getLocalizedMessage());
      return;
    }try
    {
      if (rs != null) {
        while (rs.next()) {
          TriggerInformation ti = new TriggerInformation(rs);
          boolean success = false;
          if (connection != null) {
            success = issueTriggerStmt(connection, ti.getDisableStatment(uqField));
          } else {
            // The trailing ";" ends the statement for the script runner.
            datamovePrintWriter.println(ti.getDisableStatment(uqField) + ";");
            success = true;
          }
          if (success) {
            this.m_disabledTriggers.add(ti);
          }
        }
      }

      rs.close();
    } catch (SQLException e) {
      s_log.warning(e.getLocalizedMessage());
    } finally {
       CloseableResultSet.close(null, rs);
    }
  }

  public void disableTriggers(Connection connection, boolean uqField)
  {
    disableTriggers(null, connection, uqField);
  }

  /**
   * Re-enables only the triggers recorded by disableTriggers. Failures on a live connection are
   * logged but not retried.
   */
  private void enableTriggers(OfflineDatamoveOutputStream datamovePrintWriter, Connection connection, boolean uqField)
  {
    Iterator i = this.m_disabledTriggers.iterator();
    while (i.hasNext()) {
      TriggerInformation ti = (TriggerInformation)i.next();
      if (connection != null) {
        issueTriggerStmt(connection, ti.getEnableStatement(uqField));
      }
      else
        datamovePrintWriter.println(ti.getEnableStatement(uqField) + ";");
    }
  }

  public void enableTriggers(OfflineDatamoveOutputStream datamovePrintWriter, boolean uqField)
  {
    enableTriggers(datamovePrintWriter, null, uqField);
  }

  public void enableTriggers(Connection connection, boolean uqField)
  {
    enableTriggers(null, connection, uqField);
  }

  protected void setConnectionId(DBObjectId id)
  {
    this.m_connectionId = id;
  }

  protected void setPersistenceManager(PersistenceManager persistenceManager)
  {
    this.m_persistenceManager = persistenceManager;
  }

  /**
   * Returns false on failure, so the trigger is not recorded for re-enabling.
   */
  protected boolean issueTriggerStmt(Connection connection, String triggerStmt)
  {
    Statement stmt = null;
    try {
      stmt = connection.createStatement();
      stmt.executeUpdate(triggerStmt);
      stmt.close();
      return true;
    } catch (SQLException e) {
      // 4080 is ORA_ERR_NO_SUCH_TRIGGER. A trigger that no longer exists is skipped without
      // logging a warning.
      if (e.getErrorCode() != 4080)
        s_log.warning(e.getLocalizedMessage());
    }
    return false;
  }

  protected static class TriggerInformation
  {
    private String m_triggerName;
    private String m_schemaName;

    public TriggerInformation(ResultSet rs)
      throws SQLException
    {
      this.m_triggerName = rs.getString(1);
      this.m_schemaName = rs.getString(2);
    }

    /**
     * With uqField, the trigger is qualified as schema.trigger. Names are never quoted.
     */
    private String getAlterStatement(boolean uqField)
    {
      StringBuffer sb = new StringBuffer("ALTER TRIGGER ");

      if (uqField) {
        sb.append(this.m_schemaName);
        sb.append('.');
      }

      sb.append(this.m_triggerName);

      return sb.toString();
    }

    public String getDisableStatment(boolean useQuotedIdentifiers)
    {
      String disableStatement = getAlterStatement(useQuotedIdentifiers);

      disableStatement = disableStatement + " DISABLE";

      return disableStatement;
    }

    public String getEnableStatement(boolean useQuotedIdentifiers)
    {
      String enableStatement = getAlterStatement(useQuotedIdentifiers);

      enableStatement = enableStatement + " ENABLE";

      return enableStatement;
    }
  }
}
