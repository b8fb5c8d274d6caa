/*
 * stageCapture copies one staged server from the STAGE_* tables into the MD_* model in a fixed
 * order. It writes the project, connection, plug-in property and catalog first, then for each
 * staged database a schema with its users, tables and columns. Only once every schema exists does
 * it write the keys, indexes, views, programs and triggers, and then the log. New ids come from
 * MD_SEQ one query at a time, and progress text goes into a static map keyed by database, schema
 * and project, which getStatus reads. All SQL runs through two helpers that bind positional
 * parameters in the order given.
 */
package oracle.dbtools.metadata.createRepository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The repository's SYB12ALLPLATFORM package: Java functions registered by CREATE_REPOSITORY.sql. STAGECAPTURE turns
 * what a command-line capture staged (the STAGE_* tables of the plug-in's enterprise capture definition) into a
 * captured model; GetStatus tells, from another session, how far the capture of a project has got.
 */
public final class Syb12AllPlatform {
    /**
     * Shared by every connection in this JVM. Each capture overwrites its key's entry at every
     * phase, and the entry stays after the capture ends, so getStatus reports the last outcome
     * until the next capture of that project.
     */
    private static final Map<String, String> s_status = new ConcurrentHashMap<String, String>();

    /** The rows of one staged database (parameters: schema id, staged database id), per kind of object. */
    private static final String[] CAPTURE_SCHEMA = {
        "INSERT INTO MD_USERS (SCHEMA_ID_FK, USERNAME) SELECT CAST(? AS NUMBER), USERNAME FROM STAGE_USERS"
            + " WHERE DBID_GEN_FK = ? ORDER BY USERNAME",
        "INSERT INTO MD_TABLES (SCHEMA_ID_FK, TABLE_NAME, QUALIFIED_NATIVE_NAME) SELECT S.ID, T.TABLE_NAME, S.NAME || '.' || T.TABLE_NAME"
            + " FROM STAGE_TABLES T JOIN MD_SCHEMAS S ON S.ID = ? WHERE T.DBID_GEN_FK = ? ORDER BY T.TABLE_NAME",
        "INSERT INTO MD_COLUMNS (TABLE_ID_FK, COLUMN_NAME, COLUMN_ORDER, COLUMN_TYPE, PRECISION, SCALE, NULLABLE, DEFAULT_VALUE)"
            + " SELECT T.ID, C.COLUMN_NAME, C.COLUMN_ORDER, C.COLUMN_TYPE, C.PRECISION, C.SCALE, C.NULLABLE, C.DEFAULT_VALUE"
            + " FROM STAGE_COLUMNS C JOIN MD_TABLES T ON T.SCHEMA_ID_FK = ? AND T.TABLE_NAME = C.TABLE_NAME"
            + " WHERE C.DBID_GEN_FK = ? ORDER BY T.ID, C.COLUMN_ORDER" };

    /** What refers to the tables, once every staged database has its tables (a foreign key may cross databases). */
    private static final String[] CAPTURE_DEPENDENTS = {
        "INSERT INTO MD_ADDITIONAL_PROPERTIES (CONNECTION_ID_FK, REF_ID_FK, REF_TYPE, PROPERTY_ORDER, PROP_KEY, VALUE)"
            + " SELECT K.CONNECTION_ID_FK, M.ID, 'MD_COLUMNS', P.N, P.K, CASE P.N WHEN 0 THEN CAST(C.SEEDVALUE AS VARCHAR2(4000)) ELSE '1' END"
            + " FROM STAGE_COLUMNS C JOIN MD_SCHEMAS S ON S.ID = ? JOIN MD_CATALOGS K ON K.ID = S.CATALOG_ID_FK"
            + " JOIN MD_TABLES T ON T.SCHEMA_ID_FK = S.ID AND T.TABLE_NAME = C.TABLE_NAME"
            + " JOIN MD_COLUMNS M ON M.TABLE_ID_FK = T.ID AND M.COLUMN_NAME = C.COLUMN_NAME"
            + " CROSS JOIN (SELECT 0 N, 'SEEDVALUE' K FROM DUAL UNION ALL SELECT 1, 'INCREMENT' FROM DUAL) P"
            + " WHERE C.DBID_GEN_FK = ? AND C.SEEDVALUE IS NOT NULL ORDER BY M.ID, P.N",
        "INSERT INTO MD_INDEXES (TABLE_ID_FK, INDEX_NAME, INDEX_TYPE) SELECT DISTINCT T.ID, I.INDEX_NAME, I.INDEX_TYPE"
            + " FROM STAGE_INDEXES I JOIN MD_TABLES T ON T.SCHEMA_ID_FK = ? AND T.TABLE_NAME = I.TABLE_NAME WHERE I.DBID_GEN_FK = ?",
        "INSERT INTO MD_INDEX_DETAILS (INDEX_ID_FK, COLUMN_ID_FK) SELECT X.ID, C.ID FROM STAGE_INDEXES I"
            + " JOIN MD_TABLES T ON T.SCHEMA_ID_FK = ? AND T.TABLE_NAME = I.TABLE_NAME"
            + " JOIN MD_INDEXES X ON X.TABLE_ID_FK = T.ID AND X.INDEX_NAME = I.INDEX_NAME"
            + " JOIN MD_COLUMNS C ON C.TABLE_ID_FK = T.ID AND C.COLUMN_NAME = I.COLUMN_NAME WHERE I.DBID_GEN_FK = ? ORDER BY X.ID, I.COLUMN_ORDER",
        // a foreign key whose table is not captured is left out
        "INSERT INTO MD_CONSTRAINTS (TABLE_ID_FK, NAME, CONSTRAINT_TYPE, CONSTRAINT_TEXT, LANGUAGE, REFTABLE_ID_FK)"
            + " SELECT T.ID, K.NAME, K.CONSTRAINT_TYPE, K.CONSTRAINT_TEXT, V.PLATFORM, R.ID FROM STAGE_CONSTRAINTS K"
            + " JOIN MD_SCHEMAS S ON S.ID = ? JOIN MD_TABLES T ON T.SCHEMA_ID_FK = S.ID AND T.TABLE_NAME = K.TABLE_NAME"
            + " JOIN STAGE_SYB12_SYSDATABASES D ON D.ID = K.DBID_GEN_FK JOIN STAGE_SERVERDETAIL V ON V.ID = D.SVRID_FK"
            + " LEFT JOIN MD_SCHEMAS RS ON RS.CATALOG_ID_FK = S.CATALOG_ID_FK AND RS.NAME = K.REF_SCHEMA"
            + " LEFT JOIN MD_TABLES R ON R.SCHEMA_ID_FK = RS.ID AND R.TABLE_NAME = K.REF_TABLE"
            + " WHERE K.DBID_GEN_FK = ? AND K.COLUMN_ORDER = 1 AND (K.CONSTRAINT_TYPE <> 'FOREIGN KEY' OR R.ID IS NOT NULL)"
            + " ORDER BY T.ID, K.NAME",
        "INSERT INTO MD_CONSTRAINT_DETAILS (CONSTRAINT_ID_FK, COLUMN_ID_FK, REF_FLAG) SELECT NID, CID, FLAG FROM ("
            + " SELECT N.ID NID, C.ID CID, 'N' FLAG, K.COLUMN_ORDER ORD FROM STAGE_CONSTRAINTS K"
            + "  JOIN MD_TABLES T ON T.SCHEMA_ID_FK = ? AND T.TABLE_NAME = K.TABLE_NAME"
            + "  JOIN MD_CONSTRAINTS N ON N.TABLE_ID_FK = T.ID AND N.NAME = K.NAME"
            + "  JOIN MD_COLUMNS C ON C.TABLE_ID_FK = T.ID AND C.COLUMN_NAME = K.COLUMN_NAME WHERE K.DBID_GEN_FK = ?"
            + " UNION ALL SELECT N.ID, C.ID, 'Y', K.COLUMN_ORDER FROM STAGE_CONSTRAINTS K"
            + "  JOIN MD_TABLES T ON T.SCHEMA_ID_FK = ? AND T.TABLE_NAME = K.TABLE_NAME"
            + "  JOIN MD_CONSTRAINTS N ON N.TABLE_ID_FK = T.ID AND N.NAME = K.NAME"
            + "  JOIN MD_COLUMNS C ON C.TABLE_ID_FK = N.REFTABLE_ID_FK AND C.COLUMN_NAME = K.REF_COLUMN WHERE K.DBID_GEN_FK = ?"
            + ") X ORDER BY NID, ORD, FLAG",
        "INSERT INTO MD_VIEWS (SCHEMA_ID_FK, VIEW_NAME, NATIVE_SQL, LANGUAGE) SELECT S.ID, W.VIEW_NAME, W.NATIVE_SQL, V.PLATFORM"
            + " FROM STAGE_VIEWS W JOIN MD_SCHEMAS S ON S.ID = ? JOIN STAGE_SYB12_SYSDATABASES D ON D.ID = W.DBID_GEN_FK"
            + " JOIN STAGE_SERVERDETAIL V ON V.ID = D.SVRID_FK WHERE W.DBID_GEN_FK = ? ORDER BY W.VIEW_NAME",
        "INSERT INTO MD_STORED_PROGRAMS (SCHEMA_ID_FK, NAME, PROGRAMTYPE, NATIVE_SQL, LANGUAGE)"
            + " SELECT S.ID, P.NAME, P.PROGRAMTYPE, P.NATIVE_SQL, V.PLATFORM FROM STAGE_STORED_PROGRAMS P JOIN MD_SCHEMAS S ON S.ID = ?"
            + " JOIN STAGE_SYB12_SYSDATABASES D ON D.ID = P.DBID_GEN_FK JOIN STAGE_SERVERDETAIL V ON V.ID = D.SVRID_FK"
            + " WHERE P.DBID_GEN_FK = ? ORDER BY P.NAME",
        "INSERT INTO MD_TRIGGERS (TABLE_OR_VIEW_ID_FK, TRIGGER_ON_FLAG, TRIGGER_NAME, NATIVE_SQL, LANGUAGE)"
            + " SELECT T.ID, 'T', G.TRIGGER_NAME, G.NATIVE_SQL, V.PLATFORM FROM STAGE_TRIGGERS G"
            + " JOIN MD_TABLES T ON T.SCHEMA_ID_FK = ? AND T.TABLE_NAME = G.TABLE_NAME"
            + " JOIN STAGE_SYB12_SYSDATABASES D ON D.ID = G.DBID_GEN_FK JOIN STAGE_SERVERDETAIL V ON V.ID = D.SVRID_FK"
            + " WHERE G.DBID_GEN_FK = ? ORDER BY T.ID, G.TRIGGER_ORDER" };

    private Syb12AllPlatform() {
    }

    /**
     * Captures the server staged last for the project: the project (made when it is missing), a connection named as
     * staged with the plug-in's PLUGIN_ID, one dummy catalog named after the platform, a schema per staged database
     * with its objects, and the staged log; then the scratch identifiers and the statistics, as an online capture.
     * The translations that an analysis staged stay in STAGE_TRANSLATEDSQL.
     *
     * @param projectFlag whether the project was chosen by its id rather than made by the staging
     * @return "connection id/staged server id"
     */
    public static String stageCapture(Connection conn, long projectId, String pluginClass, boolean projectFlag,
                                      boolean analysis) throws SQLException {
        // Computed before the try, so a failure reading the connection's catalog or schema is
        // thrown without any status being recorded.
        String key = key(conn, projectId);
        try {
            // Highest ID first, so get(0) below is the project's server row with the largest ID;
            // its columns are read by position 0 to 4.
            List<Object[]> servers = query(conn, "SELECT ID, PLATFORM, DB_NAME, SERVERURL, PROJECT_NAME FROM STAGE_SERVERDETAIL"
                                           + " WHERE PROJECT_ID = ? ORDER BY ID DESC", projectId);
            // Thrown inside the try, so the catch records it as the project's status.
            if (servers.isEmpty())
                throw new SQLException("Nothing staged for project " + projectId);
            Object[] server = servers.get(0);
            // JDBC returns the driver's own numeric type for ID, so it is read through Number.
            long serverId = ((Number) server[0]).longValue();
            // The project row is inserted with the given id and the staged PROJECT_NAME only when
            // no row has that id, so a second capture reuses it.
            if (query(conn, "SELECT ID FROM MD_PROJECTS WHERE ID = ?", projectId).isEmpty())
                update(conn, "INSERT INTO MD_PROJECTS (ID, PROJECT_NAME) VALUES (?, ?)", projectId, server[4]);
            long connectionId = nextId(conn), catalogId = nextId(conn);
            // The connection takes the staged DB_NAME as its name and SERVERURL as its URL.
            update(conn, "INSERT INTO MD_CONNECTIONS (ID, PROJECT_ID_FK, NAME, DBURL) VALUES (?, ?, ?, ?)", connectionId, projectId,
                   server[2], server[3]);
            // connectionId is bound twice: once as the owning connection and once as REF_ID_FK,
            // since the property describes the connection row itself.
            update(conn, "INSERT INTO MD_ADDITIONAL_PROPERTIES (CONNECTION_ID_FK, REF_ID_FK, REF_TYPE, PROPERTY_ORDER, PROP_KEY,"
                   + " VALUE) VALUES (?, ?, 'MD_CONNECTIONS', 0, 'PLUGIN_ID', ?)", connectionId, connectionId, pluginClass);
            // Every schema below hangs from this catalog, and the constraint statements resolve
            // REF_SCHEMA only among the schemas of this catalog.
            update(conn, "INSERT INTO MD_CATALOGS (ID, CONNECTION_ID_FK, CATALOG_NAME, DUMMY_FLAG) VALUES (?, ?, ?, 'Y')", catalogId,
                   connectionId, server[1]);
            // Pairs of [new schema id, staged database id], kept for the second pass over
            // CAPTURE_DEPENDENTS.
            List<long[]> schemas = new ArrayList<long[]>();
            for (Object[] db : query(conn, "SELECT ID, NAME FROM STAGE_SYB12_SYSDATABASES WHERE SVRID_FK = ? ORDER BY NAME", serverId)) {
                // While the loop runs, the status names the database being captured, in name
                // order.
                s_status.put(key, "Capturing " + db[1]);
                // ids[1] is the STAGE_SYB12_SYSDATABASES id, which the STAGE_* rows carry as
                // DBID_GEN_FK.
                long[] ids = { nextId(conn), ((Number) db[0]).longValue() };
                update(conn, "INSERT INTO MD_SCHEMAS (ID, CATALOG_ID_FK, NAME) VALUES (?, ?, ?)", ids[0], catalogId, db[1]);
                // Array order matters: columns find their table by schema id and TABLE_NAME in
                // MD_TABLES, so tables must be inserted first. Each statement binds the schema id,
                // then the staged database id.
                for (String sql : CAPTURE_SCHEMA)
                    update(conn, sql, ids[0], ids[1]);
                schemas.add(ids);
            }
            s_status.put(key, "Capturing keys, indexes, views, programs and triggers");
            // This is a separate pass after all databases because a foreign key finds its
            // referenced table through any schema of the catalog, and a key whose table has no
            // MD_TABLES row is dropped. With databases A and B in name order, a key in A that
            // refers to a table in B would be lost if A's dependents ran before B's tables
            // existed.
            for (long[] ids : schemas)
                for (String sql : CAPTURE_DEPENDENTS)
                    update(conn, sql, ids[0], ids[1], ids[0], ids[1]);
            update(conn, "INSERT INTO MIGRLOG (CONNECTION_ID_FK, SEVERITY, LOGTEXT, PHASE, REF_OBJECT_ID, REF_OBJECT_TYPE)"
                   + " SELECT ?, SEVERITY, LOGTEXT, PHASE, REF_OBJECT_ID, REF_OBJECT_TYPE FROM STAGE_MIGRLOG WHERE SVRID_FK = ?",
                   connectionId, serverId);
            Migration.populateDerivativesTable(conn, connectionId);
            Migration.gatherConnectionStats(conn, connectionId, "");
            s_status.put(key, "Captured " + server[2]);
            // For connection 1201 and staged server 7, the result is "1201/7".
            return connectionId + "/" + serverId;
        } catch (SQLException | RuntimeException e) {
            // Any SQL or runtime failure replaces the status; a null message shows as "Capture
            // failed: null".
            s_status.put(key, "Capture failed: " + e.getMessage());
            // The exception is rethrown as is; the multi-catch rethrow keeps the precise types, so
            // only SQLException needs declaring.
            throw e;
        }
    }

    /**
     * @return what the last capture of the project is doing, or has done; empty before it starts
     */
    public static String getStatus(Connection conn, long projectId) throws SQLException {
        // Empty when no capture has run under this key in this JVM.
        return s_status.getOrDefault(key(conn, projectId), "");
    }

    /** A project of one repository: the database and the repository user's schema. */
    private static String key(Connection conn, long projectId) throws SQLException {
        // Catalog "DB1", schema "MIGR" and project 5 give "DB1.MIGR.5", and a null catalog or
        // schema appears as the text null. The capturing and polling sessions must therefore
        // connect to the same catalog and schema to share a key.
        return conn.getCatalog() + "." + conn.getSchema() + "." + projectId;
    }

    private static long nextId(Connection conn) throws SQLException {
        // One round trip per id; the single DUAL row holds NEXTVAL in column 0.
        return ((Number) query(conn, "SELECT MD_SEQ.NEXTVAL FROM DUAL").get(0)[0]).longValue();
    }

    /**
     * Reads the whole result into memory as one Object array per row, with columns by position;
     * args bind to markers 1, 2, and so on, in order.
     */
    private static List<Object[]> query(Connection conn, String sql, Object... args) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        // Try-with-resources closes the result set and the statement even when reading a row
        // throws.
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Object[] row = new Object[rs.getMetaData().getColumnCount()];
                    for (int i = 0; i < row.length; i++)
                        row[i] = rs.getObject(i + 1);
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** Binds as many of the arguments as the statement has markers. */
    private static int update(Connection conn, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            // The bound is the statement's marker count, not args.length, so trailing arguments
            // are ignored. This lets one argument list serve statements with two or four markers.
            for (int i = 0; i < ps.getParameterMetaData().getParameterCount(); i++)
                ps.setObject(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }
}
