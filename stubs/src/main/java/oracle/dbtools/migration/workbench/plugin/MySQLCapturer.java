// Stand-in for a platform plug-in of the migration workbench (see MySQLPlugin): the online capture of a MySQL or
// MariaDB server from its information_schema. Each database is a schema of one dummy catalog.
package oracle.dbtools.migration.workbench.plugin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdIndexDetail;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.CaptureQueries;
import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

public class MySQLCapturer implements OnlineCapturer, CaptureQueries {
    static final String LANGUAGE = "MySQL";
    private static final Logger LOG = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
    static final String SYSTEM_DATABASES = "'information_schema', 'mysql', 'performance_schema', 'sys'";

    private final Connection m_source;
    private final MigrationStorer m_storer;

    public MySQLCapturer(Connection source, MigrationStorer storer) {
        m_source = source;
        m_storer = storer;
    }

    public MigrationStorer getStorer() {
        return m_storer;
    }

    public String getModelName() {
        return null;
    }

    public String getSourceURL() throws CaptureException {
        try {
            return m_source.getMetaData().getURL().replaceAll("(?i)([?&;]password=)[^&;]*", "$1********");
        } catch (SQLException e) {
            throw new CaptureException(e);
        }
    }

    public Connection getSourceConnection() {
        return m_source;
    }

    public CaptureQueries getCaptureQueries() {
        return this;
    }

    /** The chosen databases (the MD_SCHEMAS filter's list), else all but the system ones; then the base tables. */
    public String getQueryForType(String type, MigrationObjectFilter filter) {
        if (type.equals("MD_SCHEMAS")) {
            String chosen = filter == null ? null : filter.getSelectedDatabaseListString();
            return "SELECT SCHEMA_NAME FROM information_schema.SCHEMATA WHERE SCHEMA_NAME "
                + (chosen == null || chosen.isEmpty() ? "NOT IN (" + SYSTEM_DATABASES + ")" : "IN (" + chosen + ")")
                + " ORDER BY SCHEMA_NAME";
        }
        if (type.equals("MD_TABLES"))
            return "SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA = '${SCHEMA}'"
                + " AND TABLE_TYPE = 'BASE TABLE' ORDER BY TABLE_NAME";
        return null;
    }

    public void captureObjects(String type, CaptureContext context, MigrationObjectFilter filter)
        throws PersistenceException, CaptureException {
        try {
            switch (type) {
            case "MD_CATALOGS":
                MdCatalog catalog = new MdCatalog((DBObjectId) context.getContextVariable("CONNECTIONID"));
                catalog.setCatalogName(LANGUAGE);
                catalog.setDummyFlag("Y");
                m_storer.storeObject(catalog);
                break;
            case "MD_USERS":
                captureUsers(context);
                break;
            case "MD_COLUMNS":
                captureColumns(context);
                break;
            case "MD_INDEXES":
                captureIndexes(context);
                break;
            case "MD_CONSTRAINTS":
                captureConstraints(context);
                break;
            case "MD_VIEWS":
                captureViews(context);
                break;
            case "MD_STORED_PROGRAMS":
                capturePrograms(context);
                break;
            case "MD_TRIGGERS":
                if ("MD_TABLES".equals(context.getContextVariable("PER_CONTEXT")))
                    captureTriggers(context);
                break;
            default: // details are stored with their index or constraint; MySQL has no groups or synonyms
            }
        } catch (SQLException e) {
            throw new CaptureException(e);
        }
    }

    private ResultSet query(String sql, CaptureContext context, String... names) throws SQLException {
        PreparedStatement ps = m_source.prepareStatement(sql);
        ps.closeOnCompletion();
        for (int i = 0; i < names.length; i++)
            ps.setString(i + 1, (String) context.getContextVariable(names[i]));
        return ps.executeQuery();
    }

    private PersistenceUtility utility() {
        return m_storer.getPersistenceUtility();
    }

    private DBObjectId id(CaptureContext context, String name) {
        return (DBObjectId) context.getContextVariable(name);
    }

    private void captureUsers(CaptureContext context) throws SQLException, PersistenceException {
        try (ResultSet rs = query("SELECT DISTINCT GRANTEE FROM information_schema.SCHEMA_PRIVILEGES"
                                  + " WHERE TABLE_SCHEMA = ? ORDER BY GRANTEE", context, "SCHEMA")) {
            while (rs.next())
                m_storer.storeObject(new MdUser(id(context, "SCHEMAID"), rs.getString(1)));
        }
    }

    /** Types, sizes, nullability and defaults; an AUTO_INCREMENT column gets the seed and increment properties. */
    private void captureColumns(CaptureContext context) throws SQLException, PersistenceException {
        try (ResultSet rs = query("SELECT C.COLUMN_NAME, C.DATA_TYPE,"
                                  + " LEAST(COALESCE(C.CHARACTER_MAXIMUM_LENGTH, C.NUMERIC_PRECISION, 0), 2147483647),"
                                  + " COALESCE(C.NUMERIC_SCALE, 0), C.IS_NULLABLE, NULLIF(C.COLUMN_DEFAULT, 'NULL'),"
                                  + " C.EXTRA, T.AUTO_INCREMENT FROM information_schema.COLUMNS C JOIN information_schema.TABLES T"
                                  + " ON T.TABLE_SCHEMA = C.TABLE_SCHEMA AND T.TABLE_NAME = C.TABLE_NAME"
                                  + " WHERE C.TABLE_SCHEMA = ? AND C.TABLE_NAME = ? ORDER BY C.ORDINAL_POSITION",
                                  context, "SCHEMA", "TABLE")) {
            for (int order = 1; rs.next(); order++) {
                MdColumn column = new MdColumn(id(context, "TABLEID"), rs.getString(1), order);
                column.setColumnType(rs.getString(2));
                column.setPrecision(rs.getInt(3));
                column.setScale(rs.getInt(4));
                column.setNullable("YES".equals(rs.getString(5)) ? "Y" : "N");
                column.setDefaultValue(rs.getString(6));
                if (rs.getString(7).contains("auto_increment")) {
                    column.addProperty("SEEDVALUE", String.valueOf(Math.max(1, rs.getLong(8))), id(context, "CONNECTIONID"));
                    column.addProperty("INCREMENT", "1", id(context, "CONNECTIONID"));
                }
                m_storer.storeObject(column);
            }
        }
    }

    /** Indexes other than the primary key's, with their columns. */
    private void captureIndexes(CaptureContext context) throws SQLException, PersistenceException {
        try (ResultSet rs = query("SELECT INDEX_NAME, NON_UNIQUE, COLUMN_NAME FROM information_schema.STATISTICS"
                                  + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND INDEX_NAME <> 'PRIMARY'"
                                  + " ORDER BY INDEX_NAME, SEQ_IN_INDEX", context, "SCHEMA", "TABLE")) {
            MdIndexe index = null;
            while (rs.next()) {
                if (index == null || !rs.getString(1).equals(index.getIndexName()))
                    index = (MdIndexe) m_storer.storeObject(new MdIndexe(id(context, "TABLEID"), rs.getString(1),
                                                                         rs.getInt(2) == 0 ? "UNIQUE" : "NON UNIQUE"));
                m_storer.storeObject(new MdIndexDetail(index.getKey(), column(context, "TABLEID", rs.getString(3))));
            }
        }
    }

    private DBObjectId column(CaptureContext context, String table, String name) throws PersistenceException {
        return utility().getIdForColumn(id(context, table), name);
    }

    /** Primary and foreign keys with their columns (and referenced columns), and check constraints with their text. */
    private void captureConstraints(CaptureContext context) throws SQLException, PersistenceException {
        DBObjectId tableId = id(context, "TABLEID");
        try (ResultSet rs = query("SELECT K.CONSTRAINT_NAME, T.CONSTRAINT_TYPE, K.COLUMN_NAME, K.REFERENCED_TABLE_SCHEMA,"
                                  + " K.REFERENCED_TABLE_NAME, K.REFERENCED_COLUMN_NAME"
                                  + " FROM information_schema.KEY_COLUMN_USAGE K JOIN information_schema.TABLE_CONSTRAINTS T"
                                  + " ON T.CONSTRAINT_SCHEMA = K.CONSTRAINT_SCHEMA AND T.TABLE_NAME = K.TABLE_NAME"
                                  + " AND T.CONSTRAINT_NAME = K.CONSTRAINT_NAME"
                                  + " WHERE K.TABLE_SCHEMA = ? AND K.TABLE_NAME = ?"
                                  + " AND T.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'FOREIGN KEY')"
                                  + " ORDER BY K.CONSTRAINT_NAME, K.ORDINAL_POSITION", context, "SCHEMA", "TABLE")) {
            MdConstraint constraint = null;
            String skipped = null;
            while (rs.next()) {
                boolean foreign = rs.getString(2).equals("FOREIGN KEY");
                DBObjectId refTable = foreign ? referencedTable(context, rs.getString(4), rs.getString(5)) : null;
                if (foreign && refTable == null) { // the referenced database is not captured: said once in the migration log
                    if (!rs.getString(1).equals(skipped))
                        LOG.log(Level.WARNING, "Capture.CONSTRAINTSKIPPED", skipped = rs.getString(1));
                    continue;
                }
                if (constraint == null || !rs.getString(1).equals(constraint.getName())) {
                    constraint = new MdConstraint(tableId, rs.getString(1), foreign ? "FOREIGN KEY" : "PK");
                    constraint.setLanguage(LANGUAGE);
                    if (foreign)
                        constraint.setReftableId(refTable);
                    constraint = (MdConstraint) m_storer.storeObject(constraint);
                }
                m_storer.storeObject(new MdConstraintDetail(constraint.getKey(), column(context, "TABLEID", rs.getString(3)), "N"));
                if (foreign)
                    m_storer.storeObject(new MdConstraintDetail(constraint.getKey(),
                                                                utility().getIdForColumn(refTable, rs.getString(6)), "Y"));
            }
        }
        try (ResultSet rs = query("SELECT CONSTRAINT_NAME, CHECK_CLAUSE FROM information_schema.CHECK_CONSTRAINTS"
                                  + " WHERE CONSTRAINT_SCHEMA = ? AND TABLE_NAME = ? ORDER BY CONSTRAINT_NAME",
                                  context, "SCHEMA", "TABLE")) {
            while (rs.next()) {
                MdConstraint check = new MdConstraint(tableId, rs.getString(1), "CHECK");
                check.setConstraintText(rs.getString(2));
                check.setLanguage(LANGUAGE);
                m_storer.storeObject(check);
            }
        }
    }

    private DBObjectId referencedTable(CaptureContext context, String database, String table) throws PersistenceException {
        DBObjectId schemaId = database.equals(context.getContextVariable("SCHEMA")) ? id(context, "SCHEMAID")
            : utility().getIdForSchema(id(context, "CATALOGID"), database);
        return schemaId == null ? null : utility().getIdForTable(schemaId, table);
    }

    private void captureViews(CaptureContext context) throws SQLException, PersistenceException {
        try (ResultSet rs = query("SELECT TABLE_NAME, VIEW_DEFINITION FROM information_schema.VIEWS"
                                  + " WHERE TABLE_SCHEMA = ? ORDER BY TABLE_NAME", context, "SCHEMA")) {
            while (rs.next()) {
                MdView view = new MdView(id(context, "SCHEMAID"), rs.getString(1));
                view.setNativeSql("CREATE VIEW " + rs.getString(1) + " AS\n" + rs.getString(2));
                view.setLanguage(LANGUAGE);
                m_storer.storeObject(view);
            }
        }
    }

    /** Procedures and functions, their text put together from the routine's parameters, return type and body. */
    private void capturePrograms(CaptureContext context) throws SQLException, PersistenceException {
        try (ResultSet rs = query("SELECT R.ROUTINE_NAME, R.ROUTINE_TYPE, R.DTD_IDENTIFIER, R.ROUTINE_DEFINITION,"
                                  + " (SELECT GROUP_CONCAT(TRIM(CONCAT(IF(R.ROUTINE_TYPE = 'PROCEDURE', P.PARAMETER_MODE, ''), ' ', P.PARAMETER_NAME,"
                                  + " ' ', P.DTD_IDENTIFIER)) ORDER BY P.ORDINAL_POSITION SEPARATOR ', ')"
                                  + " FROM information_schema.PARAMETERS P WHERE P.SPECIFIC_SCHEMA = R.ROUTINE_SCHEMA"
                                  + " AND P.SPECIFIC_NAME = R.SPECIFIC_NAME AND P.ORDINAL_POSITION > 0)"
                                  + " FROM information_schema.ROUTINES R WHERE R.ROUTINE_SCHEMA = ? ORDER BY R.ROUTINE_NAME",
                                  context, "SCHEMA")) {
            while (rs.next()) {
                boolean function = rs.getString(2).equals("FUNCTION");
                MdStoredProgram program = new MdStoredProgram(id(context, "SCHEMAID"), rs.getString(1), rs.getString(2));
                program.setNativeSql("CREATE " + rs.getString(2) + " " + rs.getString(1) + "("
                                     + (rs.getString(5) == null ? "" : rs.getString(5)) + ")"
                                     + (function ? " RETURNS " + rs.getString(3) : "") + "\n" + rs.getString(4));
                program.setLanguage(LANGUAGE);
                m_storer.storeObject(program);
            }
        }
    }

    private void captureTriggers(CaptureContext context) throws SQLException, PersistenceException {
        try (ResultSet rs = query("SELECT TRIGGER_NAME, ACTION_TIMING, EVENT_MANIPULATION, ACTION_ORIENTATION, ACTION_STATEMENT"
                                  + " FROM information_schema.TRIGGERS WHERE EVENT_OBJECT_SCHEMA = ? AND EVENT_OBJECT_TABLE = ?"
                                  + " ORDER BY ACTION_ORDER", context, "SCHEMA", "TABLE")) {
            while (rs.next()) {
                MdTrigger trigger = new MdTrigger(id(context, "TABLEID"), "T", LANGUAGE);
                trigger.setTriggerName(rs.getString(1));
                trigger.setNativeSql("CREATE TRIGGER " + rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3)
                                     + " ON " + context.getContextVariable("TABLE") + " FOR EACH " + rs.getString(4) + "\n"
                                     + rs.getString(5));
                m_storer.storeObject(trigger);
            }
        }
    }
}
