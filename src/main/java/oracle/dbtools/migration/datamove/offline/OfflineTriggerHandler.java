/*
 * Finds the triggers recorded for one catalog and schema of a connection in the repository view.
 * Instead of running anything, it prints a disable statement ending in ';' for each trigger into
 * an offline script stream. It reuses the state of the online TriggerHandler it extends: each call
 * replaces the inherited set of disabled triggers, so that set holds only the triggers written by
 * the latest call.
 */
package oracle.dbtools.migration.datamove.offline;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.datamove.online.TriggerHandler;

/**
 * Writes the statements disabling the triggers of one schema into an offline script.
 */
public class OfflineTriggerHandler extends TriggerHandler {

    private static final String QUERY_FIND_TRIGGERS =
        "SELECT TRIGGER_NAME, SCHEMA_NAME FROM MGV_ALL_TABLE_TRIGGERS "
            + "WHERE CONNECTION_ID = ? AND CATALOG_NAME = ? AND SCHEMA_NAME = ?";

    public OfflineTriggerHandler(DBObjectId connectionId, PersistenceManager persistenceManager) {
        super(connectionId, persistenceManager);
    }

    public void disableTriggers(OfflineDatamoveOutputStream output, String catalog, String schema, boolean qualify) {
        // A fresh set for each call, so triggers of a schema handled earlier are dropped from it.
        m_disabledTriggers = new HashSet<TriggerInformation>();
        ResultSet rs = null;
        try {
            PreparedStatement stmt = m_persistenceManager.getPreparedStatement(QUERY_FIND_TRIGGERS);
            stmt.setLong(1, m_connectionId.getId());
            stmt.setString(2, catalog);
            stmt.setString(3, schema);
            rs = stmt.executeQuery();
            while (rs.next()) {
                TriggerInformation ti = new TriggerInformation(rs);
                // The trailing ';' turns each disable statement into a complete script line.
                output.println(ti.getDisableStatment(qualify) + ";");
                m_disabledTriggers.add(ti);
            }
        } catch (SQLException e) {
            // A query failure is only logged; the triggers printed before it stay both in the
            // script and in the set.
            s_log.warning(e.getLocalizedMessage());
        } finally {
            CloseableResultSet.close(null, rs);
        }
    }
}
