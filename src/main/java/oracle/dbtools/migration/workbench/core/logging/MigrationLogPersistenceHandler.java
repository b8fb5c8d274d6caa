/*
 * A java.util.logging handler that writes each loggable record, together with the child records
 * carried in its LogInfo, as MIGRLOG rows and then commits. publish runs only while a repository
 * is open. It takes the connection id from the LogInfo's supplementary info, inserts the parent
 * row, reads back that row's generated id and stores each child row with that id as PARENT_LOG_ID.
 * The one shared instance comes from getInstance, and publish is synchronized, so one record's
 * parent and child rows are written before the next record starts.
 */
package oracle.dbtools.migration.workbench.core.logging;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;

/**
 * Writes the migration log records (with their child records) into the repository's MIGRLOG table,
 * under the migration connection of the current log session.
 */
public class MigrationLogPersistenceHandler extends Handler {

    /**
     * Eight placeholders in column order; the object id column is requested back as a generated
     * key.
     */
    private static final String INSERT = "INSERT INTO MIGRLOG (PARENT_LOG_ID, CONNECTION_ID_FK, LOG_DATE, SEVERITY, LOGTEXT, PHASE, REF_OBJECT_ID, REF_OBJECT_TYPE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$
    private static MigrationLogPersistenceHandler s_instance;

    private MigrationLogPersistenceHandler() {
    }

    /**
     * Built lazily under the class lock, so concurrent first calls still get a single instance.
     */
    public static synchronized MigrationLogPersistenceHandler getInstance() {
        if (s_instance == null) {
            s_instance = new MigrationLogPersistenceHandler();
        }
        return s_instance;
    }

    @Override
    public synchronized void publish(LogRecord record) {
        // Records below the handler's level, and any record that arrives while no repository is
        // open, are dropped silently.
        if (!isLoggable(record) || !MigrationAddin.isRepositoryOpen()) {
            return;
        }
        // the formatter adds the log info and the session's connection id to the parameters
        String text = getFormatter().format(record);
        // Precondition: the parameters hold at least one LogInfo, because get(0) on an empty list
        // throws IndexOutOfBoundsException.
        LogInfo info = MigrationLogUtil.searchParameterByType(record.getParameters(), LogInfo.class).get(0);
        DBObjectId connectionId = getConnectionId(info);
        // Without a connection id there is no migration connection to attach the rows to, so
        // nothing is written.
        if (connectionId == null) {
            return;
        }
        PersistenceManager pm = MigrationAddin.getLogPersistenceConnection();
        try {
            // The top-level row gets a null parent id; its generated id becomes the parent of each
            // child row.
            long id = insert(pm, null, connectionId, record, text, info);
            for (LogRecord child : info.getChildRecords()) {
                List<LogInfo> childInfo = MigrationLogUtil.searchParameterByType(child.getParameters(), LogInfo.class);
                // Child text comes from formatMessage alone, not from the full formatter. A child
                // without a LogInfo stores phase and referenced object as NULL.
                insert(pm, id, connectionId, child, getFormatter().formatMessage(child),
                       childInfo.isEmpty() ? null : childInfo.get(0));
            }
            // One commit covers the parent and all its children; an exception before this line
            // skips the commit.
            pm.commit();
        } catch (SQLException e) {
            // SQL errors go to the handler's ErrorManager instead of propagating into the logging
            // call.
            reportError(e.getMessage(), e, ErrorManager.WRITE_FAILURE);
        }
    }

    private static DBObjectId getConnectionId(LogInfo info) {
        for (Object o : info.getSupplementaryInfo()) {
            // Takes the first Object[] whose element 0 equals FILTER_KEY and treats element 1 as
            // the connection id.
            if (o instanceof Object[] && MigrationLogUtil.FILTER_KEY.equals(((Object[]) o)[0])) {
                return (DBObjectId) ((Object[]) o)[1];
            }
        }
        return null;
    }

    private static long insert(PersistenceManager pm, Long parentId, DBObjectId connectionId, LogRecord record,
                               String text, LogInfo info) throws SQLException {
        PreparedStatement ps = pm.getPreparedStatement(INSERT, new String[] { PersistableObject.COLNAME_OBJECTID });
        // setObject with NUMERIC lets a null parent id be bound for top-level rows.
        ps.setObject(1, parentId, Types.NUMERIC);
        ps.setLong(2, connectionId.getId());
        ps.setTimestamp(3, new Timestamp(record.getMillis()));
        // Stores the Level's int value, for example 1000 for SEVERE or 800 for INFO.
        ps.setInt(4, record.getLevel().intValue());
        ps.setString(5, text);
        ps.setString(6, info == null ? null : info.getSourceDisplayString());
        Object source = info == null ? null : info.getSourceObject();
        // Only an object that already has a key fills REF_OBJECT_ID and REF_OBJECT_TYPE; anything
        // else stores both as NULL.
        if (source instanceof PersistableObject && ((PersistableObject) source).getKey() != null) {
            ps.setLong(7, ((PersistableObject) source).getKey().getId());
            ps.setString(8, ((PersistableObject) source).getObjectType());
        } else {
            ps.setNull(7, Types.NUMERIC);
            ps.setNull(8, Types.VARCHAR);
        }
        ps.executeUpdate();
        ResultSet rs = ps.getGeneratedKeys();
        try {
            // Reads the single generated object id of the row just inserted.
            rs.next();
            return rs.getLong(1);
        } finally {
            rs.close();
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
