/*
 * Turns a connection's table constraints off with ALTER TABLE statements and back on again, either
 * by running the statements over a JDBC connection or by printing them to an offline script.
 * disableConstraints reads the constraints from the repository ordered by kind, skips those
 * flagged DO_NOT_ENABLE_DISABLE, runs each disable and records the successes in order. The
 * re-enable methods walk that record backwards, so the constraint disabled last is enabled first.
 * A disable must come before a re-enable on the same handler, because the record is the only state
 * they share.
 */
package oracle.dbtools.migration.datamove.online;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.datamove.offline.OfflineDatamoveOutputStream;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;

/**
 * Disables the constraints of a converted model's tables for a data move
 * (checks, then foreign keys, primary keys, unique keys) and enables them again in reverse order.
 */
public class ConstraintHandler {

    /**
     * DECODE maps CHECK to 1, FOREIGN KEY to 2, PK to 3 and UNIQUE to 4, so ORDER BY puts checks
     * first and unique keys last. A type not listed decodes to NULL, which Oracle sorts last in
     * ascending order. Column 6 is the constraint id used to load its properties.
     */
    private static final String QUERY_FIND_CONSTRAINTS =
        "SELECT A.SCHEMA_NAME, A.TABLE_NAME, B.NAME, B.CONSTRAINT_TYPE, DECODE(B.CONSTRAINT_TYPE, 'CHECK', 1, 'FOREIGN KEY',2, 'PK', 3, 'UNIQUE', 4) CONSCODE, B.ID "
            + "FROM MGV_ALL_TABLES A, MD_CONSTRAINTS B "
            + "WHERE A.TABLE_ID = B.TABLE_ID_FK AND A.CONNECTION_ID = ? ORDER BY CONSCODE";
    /**
     * A SQLException carrying this vendor code is not logged while disabling; the constraint still
     * stays out of the record.
     */
    private static final int ORA_ERR_NO_SUCH_CONSTRAINT = 2431;

    /**
     * Constraints disabled successfully, in the order they were disabled; the re-enable reads it
     * from the end.
     */
    protected ArrayList<ConstraintDetail> m_disabledConstraints = new ArrayList<ConstraintDetail>();
    protected PersistenceManager m_persistenceManager;
    protected DBObjectId m_connectionId;

    public ConstraintHandler(DBObjectId connectionId, PersistenceManager persistenceManager) {
        m_connectionId = connectionId;
        m_persistenceManager = persistenceManager;
    }

    public void disableConstraints(Connection conn, boolean qualify) throws SQLException {
        // Each call starts a new record, so a re-enable after a second disable covers only the
        // second run's constraints.
        m_disabledConstraints = new ArrayList<ConstraintDetail>();
        PreparedStatement stmt = m_persistenceManager.getPreparedStatement(QUERY_FIND_CONSTRAINTS);
        stmt.setLong(1, m_connectionId.getId());
        ResultSet rs = stmt.executeQuery();
        try {
            while (rs.next()) {
                // Schema, table and constraint name come from columns 1 to 3.
                ConstraintDetail cd = new ConstraintDetail(rs.getString(1), rs.getString(2), rs.getString(3));
                try {
                    MdConstraint constraint =
                        MdConstraint.retrieveExistingInstance(m_persistenceManager, new DBObjectId(rs.getLong(6)));
                    // A constraint carrying this property, whatever its value, is neither disabled
                    // nor recorded, so the re-enable leaves it alone too.
                    if (constraint.getProperty("DO_NOT_ENABLE_DISABLE") != null) {
                        continue;
                    }
                    disableDetail(cd, conn, qualify);
                    // Reached only when the disable succeeded; each exception below skips it, so a
                    // constraint that failed to disable is not re-enabled.
                    m_disabledConstraints.add(cd);
                } catch (PersistenceException e) {
                    logFailure("DataMove.DISABLE_CONSTRAINTS_FAILED", e);
                } catch (NoSuchObjectException e) {
                    logFailure("DataMove.DISABLE_CONSTRAINTS_FAILED", e);
                } catch (SQLException e) {
                    if (e.getErrorCode() != ORA_ERR_NO_SUCH_CONSTRAINT) {
                        logFailure("DataMove.DISABLE_CONSTRAINTS_FAILED", e);
                    }
                }
            }
        } finally {
            // The result set is closed even when the loop throws; an exception from next() goes to
            // the caller.
            CloseableResultSet.close(null, rs);
        }
    }

    /**
     * Hook for subclasses to change how one constraint is disabled; by default the ALTER TABLE
     * runs directly on conn.
     */
    protected void disableDetail(ConstraintDetail cd, Connection conn, boolean qualify) throws SQLException {
        execute(conn, cd.toOracleDisableString(qualify));
    }

    public void reenableConstraints(Connection conn, boolean qualify) {
        reenableConstraints(null, conn, qualify);
    }

    public void reenableConstraints(OfflineDatamoveOutputStream output, boolean qualify) {
        reenableConstraints(output, null, qualify);
    }

    /**
     * With an output stream the statements are only printed with ';' and conn is not used.
     * Otherwise each statement is executed, and a failure is logged while the loop goes on with
     * the next one. Counting down from size-1 to 0 reverses the disable order: checks, disabled
     * first, are enabled last.
     */
    private void reenableConstraints(OfflineDatamoveOutputStream output, Connection conn, boolean qualify) {
        for (int i = m_disabledConstraints.size() - 1; i >= 0; i--) {
            String enable = m_disabledConstraints.get(i).toOracleEnableString(qualify);
            if (output != null) {
                output.println(enable + ";");
                continue;
            }
            try {
                execute(conn, enable);
            } catch (SQLException e) {
                logFailure("DataMove.ENABLE_CONSTRAINT_FAILED", e);
            }
        }
    }

    /**
     * Runs one DDL statement on a new Statement, which is closed in finally even when the update
     * fails.
     */
    private static void execute(Connection conn, String sql) throws SQLException {
        Statement stmt = conn.createStatement();
        try {
            stmt.executeUpdate(sql);
        } finally {
            stmt.close();
        }
    }

    private static void logFailure(String key, Exception e) {
        MigrationLogUtil.logThrowable(key, new Object[] { Messages.getString("ConstraintHandler.8"), //$NON-NLS-1$
            new LogInfo(Messages.getString("ConstraintHandler.9")) }, e); //$NON-NLS-1$
    }

    /**
     * A constraint of a table, by name.
     */
    public static class ConstraintDetail {
        private final String m_schemaName;
        private final String m_tableName;
        private final String m_constraintName;

        public ConstraintDetail(String schemaName, String tableName, String constraintName) {
            m_schemaName = schemaName;
            m_tableName = tableName;
            m_constraintName = constraintName;
        }

        /**
         * With schema HR, table EMP and constraint EMP_PK, qualify gives ALTER TABLE HR.EMP
         * DISABLE CONSTRAINT EMP_PK; without qualify the HR. prefix is dropped.
         */
        public String toOracleDisableString(boolean qualify) {
            return alterTable(qualify) + " DISABLE CONSTRAINT " + m_constraintName;
        }

        public String toOracleEnableString(boolean qualify) {
            return alterTable(qualify) + " ENABLE CONSTRAINT " + m_constraintName;
        }

        private String alterTable(boolean qualify) {
            return "ALTER TABLE " + (qualify ? m_schemaName + "." : "") + m_tableName;
        }
    }
}
