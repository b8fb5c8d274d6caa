package oracle.dbtools.metadata.createRepository;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.DataTypeConversionMap;
import oracle.dbtools.migration.convert.DataTypeMappingRule;
import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/**
 * The repository's MIGRATION package: Java functions registered by CREATE_REPOSITORY.sql. Each one takes the
 * caller's session as its first argument, so the MD_* names resolve to the calling repository user's tables.
 */
public final class Migration {
    private static final Pattern s_marker = Pattern.compile("/\\*[A-Z ]+\\*/");

    /** Captured objects with their proposed Oracle names; a schema of a real catalog becomes SCHEMA_CATALOG. */
    private static final String POPULATE_SCRATCH = "INSERT INTO MD_DERIVATIVES (SRC_ID, SRC_TYPE, DERIVED_ID, DERIVED_TYPE,"
        + " DERIVED_CONNECTION_ID_FK, ORIGINAL_IDENTIFIER, NEW_IDENTIFIER, TRANSFORMED, DERIVATIVE_REASON)"
        + " SELECT OBJID, OBJTYPE, OBJID, OBJTYPE, ?, OBJNAME, NEWNAME, CASE WHEN OBJNAME = NEWNAME THEN 'N' ELSE 'Y' END, 'SCRATCH'"
        + " FROM (SELECT OBJTYPE, OBJID, OBJNAME, MIGRATION_TRANSFORMER.TRANSFORM_IDENTIFIER(BASENAME) NEWNAME FROM ("
        + "  SELECT 'MD_CATALOGS' OBJTYPE, CATALOG_ID OBJID, CATALOG_NAME OBJNAME, CATALOG_NAME BASENAME FROM MGV_ALL_CATALOGS"
        + "  WHERE CONNECTION_ID = ?"
        + "  UNION ALL SELECT D.OBJTYPE, D.OBJID, D.OBJNAME, CASE WHEN D.OBJTYPE = 'MD_SCHEMAS' AND NVL(K.DUMMY_FLAG, 'N') <> 'Y'"
        + "   THEN D.OBJNAME || '_' || K.CATALOG_NAME ELSE D.OBJNAME END FROM MGV_ALL_DETAILS D JOIN MD_CATALOGS K ON K.ID = D.CATALOGID"
        + "  WHERE D.CONNID = ?) X) Y";

    /**
     * The tables a model copy takes, parents first: table, name column (null: a part that goes with its parent,
     * without filter or MD_DERIVATIVES row), parent column, parent table(s).
     */
    private static final String[][] s_model = {
        { "MD_CATALOGS", "CATALOG_NAME", "CONNECTION_ID_FK", "MD_CONNECTIONS" },
        { "MD_SCHEMAS", "NAME", "CATALOG_ID_FK", "MD_CATALOGS" },
        { "MD_USERS", "USERNAME", "SCHEMA_ID_FK", "MD_SCHEMAS" },
        { "MD_GROUPS", "GROUP_NAME", "SCHEMA_ID_FK", "MD_SCHEMAS" },
        { "MD_PRIVILEGES", "PRIVILEGE_NAME", "SCHEMA_ID_FK", "MD_SCHEMAS" },
        { "MD_TABLESPACES", "TABLESPACE_NAME", "SCHEMA_ID_FK", "MD_SCHEMAS" },
        { "MD_OTHER_OBJECTS", "NAME", "SCHEMA_ID_FK", "MD_SCHEMAS" },
        { "MD_TABLES", "TABLE_NAME", "SCHEMA_ID_FK", "MD_SCHEMAS" },
        { "MD_COLUMNS", "COLUMN_NAME", "TABLE_ID_FK", "MD_TABLES" },
        { "MD_INDEXES", "INDEX_NAME", "TABLE_ID_FK", "MD_TABLES" },
        { "MD_INDEX_DETAILS", null, "INDEX_ID_FK", "MD_INDEXES" },
        { "MD_CONSTRAINTS", "NAME", "TABLE_ID_FK", "MD_TABLES" },
        { "MD_CONSTRAINT_DETAILS", null, "CONSTRAINT_ID_FK", "MD_CONSTRAINTS" },
        { "MD_VIEWS", "VIEW_NAME", "SCHEMA_ID_FK", "MD_SCHEMAS" },
        { "MD_TRIGGERS", "TRIGGER_NAME", "TABLE_OR_VIEW_ID_FK", "MD_TABLES", "MD_VIEWS" },
        { "MD_PACKAGES", "NAME", "SCHEMA_ID_FK", "MD_SCHEMAS" },
        { "MD_STORED_PROGRAMS", "NAME", "SCHEMA_ID_FK", "MD_SCHEMAS" },
        { "MD_SEQUENCES", "NAME", "SCHEMA_ID_FK", "MD_SCHEMAS" },
        { "MD_SYNONYMS", "NAME", "SCHEMA_ID_FK", "MD_SCHEMAS" },
        { "MD_USER_DEFINED_DATA_TYPES", "DATA_TYPE_NAME", "SCHEMA_ID_FK", "MD_SCHEMAS" },
        { "MD_GROUP_MEMBERS", null, "GROUP_ID_FK", "MD_GROUPS" },
        { "MD_GROUP_PRIVILEGES", null, "GROUP_ID_FK", "MD_GROUPS" },
        { "MD_USER_PRIVILEGES", null, "USER_ID_FK", "MD_USERS" } };

    /** References to other copied rows; a row whose reference was not copied is left out. */
    private static final Set<String> s_requiredReferences =
        Set.of("COLUMN_ID_FK", "REFTABLE_ID_FK", "PACKAGE_ID_FK", "GROUP_MEMBER_ID_FK", "PRIVILEGE_ID_FK");

    private static final String INSERT_DERIVATIVE = "INSERT INTO MD_DERIVATIVES (SRC_ID, SRC_TYPE, DERIVED_ID, DERIVED_TYPE,"
        + " DERIVED_CONNECTION_ID_FK, ORIGINAL_IDENTIFIER, NEW_IDENTIFIER, DERIVATIVE_REASON) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

    /** The column lists of a table's indexes, and of its primary key and unique constraints. */
    private static final String INDEX_KEYS = "SELECT X.INDEX_ID_FK, X.COLUMN_ID_FK FROM MD_INDEX_DETAILS X"
        + " JOIN MD_INDEXES I ON I.ID = X.INDEX_ID_FK WHERE I.TABLE_ID_FK = ? ORDER BY X.ID";
    private static final String CONSTRAINT_KEYS = "SELECT X.CONSTRAINT_ID_FK, X.COLUMN_ID_FK FROM MD_CONSTRAINT_DETAILS X"
        + " JOIN MD_CONSTRAINTS N ON N.ID = X.CONSTRAINT_ID_FK WHERE N.TABLE_ID_FK = ? AND N.CONSTRAINT_TYPE IN ('PK', 'UNIQUE')"
        + " AND NVL(X.REF_FLAG, 'N') = 'N' ORDER BY X.ID";

    /**
     * The named objects of a converted model, the ones to keep their names first, each with the name the identifier
     * mapping holds for its captured original.
     */
    private static final String NAMED_OBJECTS = "SELECT * FROM (SELECT D.OBJTYPE, D.OBJID, D.OBJNAME, D.SCHEMAID, D.MAINOBJID,"
        + " P.PACKAGE_ID_FK, S.NEW_IDENTIFIER FROM MGV_ALL_DETAILS D LEFT JOIN MD_STORED_PROGRAMS P ON P.ID = D.OBJID"
        + " LEFT JOIN MD_DERIVATIVES C ON C.DERIVED_ID = D.OBJID AND C.DERIVED_CONNECTION_ID_FK = D.CONNID"
        + "  AND C.DERIVATIVE_REASON IS NULL AND C.SRC_TYPE = C.DERIVED_TYPE"
        + " LEFT JOIN MD_DERIVATIVES S ON S.SRC_ID = C.SRC_ID AND S.DERIVATIVE_REASON = 'SCRATCH' WHERE D.CONNID = ?"
        + " UNION ALL SELECT 'MD_USERS', U.ID, U.USERNAME, U.SCHEMA_ID_FK, U.ID, NULL, NULL FROM MD_USERS U"
        + " JOIN MGV_ALL_SCHEMA S ON S.SCHEMA_ID = U.SCHEMA_ID_FK WHERE S.CONNECTION_ID = ?) O"
        + " ORDER BY CASE OBJTYPE WHEN 'MD_SCHEMAS' THEN 0 WHEN 'MD_TABLES' THEN 1 WHEN 'MD_VIEWS' THEN 2 ELSE 3 END, OBJID";
    private static final String UPDATE_NEW_IDENTIFIER = "UPDATE MD_DERIVATIVES SET NEW_IDENTIFIER = ?,"
        + " TRANSFORMED = CASE WHEN ORIGINAL_IDENTIFIER = ? THEN 'N' ELSE 'Y' END"
        + " WHERE DERIVED_ID = ? AND DERIVED_CONNECTION_ID_FK = ? AND DERIVATIVE_REASON IS NULL";

    private static final String COLUMNS_OF_MODEL = "SELECT C.ID, C.COLUMN_TYPE, C.PRECISION, C.SCALE FROM MD_COLUMNS C"
        + " JOIN MGV_ALL_TABLES T ON T.TABLE_ID = C.TABLE_ID_FK WHERE T.CONNECTION_ID = ? AND C.COLUMN_TYPE IS NOT NULL";
    /** Plain indexes on large object columns (Oracle cannot build them), with their captured originals. */
    private static final String LOB_INDEXES = "SELECT DISTINCT I.ID, I.TABLE_ID_FK, (SELECT MIN(D.SRC_ID) FROM MD_DERIVATIVES D"
        + "  WHERE D.DERIVED_ID = I.ID AND D.SRC_TYPE = 'MD_INDEXES' AND D.DERIVATIVE_REASON IS NULL)"
        + " FROM MD_INDEXES I JOIN MD_INDEX_DETAILS X ON X.INDEX_ID_FK = I.ID JOIN MD_COLUMNS C ON C.ID = X.COLUMN_ID_FK"
        + " JOIN MGV_ALL_TABLES T ON T.TABLE_ID = I.TABLE_ID_FK WHERE T.CONNECTION_ID = ?"
        + " AND UPPER(C.COLUMN_TYPE) IN ('CLOB', 'NCLOB', 'BLOB')"
        + " AND NOT EXISTS (SELECT 1 FROM MD_ADDITIONAL_PROPERTIES P WHERE P.REF_ID_FK = I.ID AND P.PROP_KEY = 'EXTENDEDINDEXTYPE')";

    /** Identity columns (a SEEDVALUE property) not transformed yet. */
    private static final String IDENTITY_COLUMNS = "SELECT C.ID, C.COLUMN_NAME, T.TABLE_ID, T.TABLE_NAME, T.SCHEMA_ID, P.VALUE,"
        + " (SELECT MIN(I.VALUE) FROM MD_ADDITIONAL_PROPERTIES I WHERE I.REF_ID_FK = C.ID AND I.PROP_KEY = 'INCREMENT')"
        + " FROM MD_COLUMNS C JOIN MGV_ALL_TABLES T ON T.TABLE_ID = C.TABLE_ID_FK"
        + " JOIN MD_ADDITIONAL_PROPERTIES P ON P.REF_ID_FK = C.ID AND P.PROP_KEY = 'SEEDVALUE'"
        + " WHERE T.CONNECTION_ID = ? AND C.IDENTITY_CLAUSE IS NULL"
        + " AND NOT EXISTS (SELECT 1 FROM MD_DERIVATIVES D WHERE D.SRC_ID = C.ID AND D.DERIVED_TYPE = 'MD_SEQUENCES') ORDER BY C.ID";
    private static final String SCHEMA_OBJECT_NAMES = "SELECT OBJNAME FROM MGV_ALL_DETAILS WHERE SCHEMAID = ?"
        + " AND OBJTYPE NOT IN ('MD_SCHEMAS', 'MD_COLUMNS', 'MD_INDEXES', 'MD_CONSTRAINTS', 'MD_TRIGGERS')";
    private static final String TRIGGER_NAMES = "SELECT OBJNAME FROM MGV_ALL_DETAILS WHERE SCHEMAID = ? AND OBJTYPE = 'MD_TRIGGERS'";
    private static final String IDENTITY_TRIGGER = "CREATE OR REPLACE TRIGGER %1$s BEFORE INSERT ON %2$s\nFOR EACH ROW\nBEGIN\n"
        + "  IF :NEW.%3$s IS NULL THEN\n    SELECT %4$s.NEXTVAL INTO :NEW.%3$s FROM DUAL;\n  END IF;\nEND;";

    private static final Pattern s_triggerHeader = Pattern.compile(
        "(?is)^(\\s*CREATE\\s+(?:OR\\s+REPLACE\\s+)?TRIGGER\\s+)(\"[^\"]+\"|[\\w$#.]+)(.*?\\sON\\s+)(\"[^\"]+\"|[\\w$#.]+)");
    private static final String ORACLE_TRIGGERS = "SELECT G.ID, G.TRIGGER_NAME, G.NATIVE_SQL, NVL(T.TABLE_NAME, V.VIEW_NAME)"
        + " FROM MD_TRIGGERS G LEFT JOIN MGV_ALL_TABLES T ON T.TABLE_ID = G.TABLE_OR_VIEW_ID_FK"
        + " LEFT JOIN MGV_ALL_VIEWS V ON V.VIEW_ID = G.TABLE_OR_VIEW_ID_FK"
        + " WHERE NVL(T.CONNECTION_ID, V.CONNECTION_ID) = ? AND G.LANGUAGE = 'OracleSQL'";

    private static final String GATHER_STATISTICS = "UPDATE MD_CONNECTIONS M SET (NUM_SCHEMAS, NUM_TABLES, NUM_COLUMNS,"
        + " NUM_INDEXES, NUM_CONSTRAINTS, NUM_VIEWS, NUM_STORED_PROGRAMS, NUM_TRIGGERS) = (SELECT"
        + " COUNT(CASE OBJTYPE WHEN 'MD_SCHEMAS' THEN 1 END), COUNT(CASE OBJTYPE WHEN 'MD_TABLES' THEN 1 END),"
        + " COUNT(CASE OBJTYPE WHEN 'MD_COLUMNS' THEN 1 END), COUNT(CASE OBJTYPE WHEN 'MD_INDEXES' THEN 1 END),"
        + " COUNT(CASE OBJTYPE WHEN 'MD_CONSTRAINTS' THEN 1 END), COUNT(CASE OBJTYPE WHEN 'MD_VIEWS' THEN 1 END),"
        + " COUNT(CASE OBJTYPE WHEN 'MD_STORED_PROGRAMS' THEN 1 END), COUNT(CASE OBJTYPE WHEN 'MD_TRIGGERS' THEN 1 END)"
        + " FROM MGV_ALL_DETAILS WHERE CONNID = M.ID) WHERE ID = ?";

    private Migration() {
    }

    /**
     * Fills MD_DERIVATIVES with one 'SCRATCH' row per captured object (source = derived = the object): the names the
     * identifier mapping shows and lets the user change before convert.
     */
    public static void populateDerivativesTable(Connection conn, long connectionId) throws SQLException {
        update(conn, "DELETE FROM MD_DERIVATIVES WHERE DERIVED_CONNECTION_ID_FK = ? AND DERIVATIVE_REASON = 'SCRATCH'", connectionId);
        update(conn, POPULATE_SCRATCH, connectionId, connectionId, connectionId);
    }

    /**
     * Counts the connection's objects into its NUM_* columns, and marks its state in its COMMENTS: a new marker
     * (such as a convert stage) replaces the markers there; other comment text stays.
     *
     * @return the number of connections updated
     */
    public static int gatherConnectionStats(Connection conn, long connectionId, String marker) throws SQLException {
        int updated = update(conn, GATHER_STATISTICS, connectionId);
        if (marker == null || marker.isEmpty())
            return updated;
        String comments = null;
        try (PreparedStatement ps = conn.prepareStatement("SELECT COMMENTS FROM MD_CONNECTIONS WHERE ID = ?")) {
            ps.setLong(1, connectionId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next())
                    return 0;
                comments = rs.getString(1);
            }
        }
        comments = comments == null ? "" : s_marker.matcher(comments).replaceAll("").trim();
        return update(conn, "UPDATE MD_CONNECTIONS SET COMMENTS = ? WHERE ID = ?", (comments + " " + marker).trim(), connectionId);
    }

    /**
     * Copies a captured model into a new converted model (MD_CONNECTIONS.TYPE 'CONVERTED'), as far as the filters
     * let it: given filters, a type without one is left out; a part goes with its parent. Each copied object gets an
     * MD_DERIVATIVES row (source, copy, names, no reason). A schema of a real catalog is named SCHEMA_CATALOG and
     * gets a second row, from the catalog. An index on the columns of a primary key or unique constraint is not
     * copied; one on the columns of an index copied before is not either, and gets a 'DUPIND' row to that copy.
     *
     * @param filterSet MIGR_FILTER_SET: per filter its attributes {filter type, object type, ids, names, where clause}
     * @return the id of the new model
     */
    public static long copyConnectionCascade(Connection conn, long sourceId, Object filterSet) throws SQLException {
        MigrationObjectFilterList filters = filterList(filterSet);
        long copyId = nextId(conn);
        String source;
        try (PreparedStatement ps = conn.prepareStatement("SELECT NAME FROM MD_CONNECTIONS WHERE ID = ?")) {
            ps.setLong(1, sourceId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next())
                    throw new SQLException("No model " + sourceId);
                source = rs.getString(1);
            }
        }
        String name = "Converted:" + source + "@" + new SimpleDateFormat("dd-MMM-yyyy_hh:mm:ss_a").format(new Date());
        update(conn, "INSERT INTO MD_CONNECTIONS (ID, PROJECT_ID_FK, TYPE, NAME, HOST, PORT, USERNAME, DBURL, STATUS)"
            + " SELECT ?, PROJECT_ID_FK, 'CONVERTED', ?, HOST, PORT, USERNAME, DBURL, STATUS FROM MD_CONNECTIONS WHERE ID = ?",
            copyId, name, sourceId);
        ModelCopy copy = new ModelCopy(conn, copyId);
        copy.copied(sourceId, copyId, "MD_CONNECTIONS");
        update(conn, INSERT_DERIVATIVE, sourceId, "MD_CONNECTIONS", copyId, "MD_CONNECTIONS", copyId, source, name, null);
        boolean constraints = condition(filters, "MD_CONSTRAINTS") != null;
        for (String[] table : s_model) {
            String condition = table[1] == null ? "" : condition(filters, table[0]);
            if (condition == null)
                continue;
            for (int p = 3; p < table.length; p++)
                for (long parent : copy.sourceIds(table[p]))
                    copy.children(table, parent, condition, constraints);
        }
        copy.additionalProperties(sourceId);
        return copyId;
    }

    /**
     * Gives every object of a converted model a valid, unique Oracle name: the name the identifier mapping holds for
     * its captured original (else its own), the prefix in front (not for schemas, users, columns), Oracle's rules,
     * then a _n suffix where the name is taken in its namespace. The MD_DERIVATIVES rows of the copy get the new
     * name and TRANSFORMED Y or N.
     *
     * @return NAME_AND_COUNT_ARRAY: {object type, number renamed} for each type with renamed objects
     */
    public static Object transformAllIdentifiers(Connection conn, long connectionId, String prefix) throws SQLException {
        List<Object[]> result = new ArrayList<>();
        for (Map.Entry<String, Integer> e : rename(conn, connectionId, prefix == null ? "" : prefix, true).entrySet())
            result.add(new Object[] { e.getKey(), BigDecimal.valueOf(e.getValue()) });
        return result.toArray();
    }

    /** Renames the objects whose names clash in their namespace, once convert has added its own objects. */
    public static void transformClashes(Connection conn, long connectionId) throws SQLException {
        rename(conn, connectionId, "", false);
    }

    /**
     * Maps the column types of a converted model by the rules of a data type map (the most specific rule, as
     * DataTypeConversionMap finds it; a type without a rule stays). A character type longer than Oracle takes
     * ({@code bytesPerChar} bytes a character; 4000 bytes, 32767 for 12c, 2000 for CHAR) becomes a LOB, a NUMBER of
     * more than 38 digits a NUMBER; these columns get an 'INVDTTYPE' row. Plain indexes on LOB columns are dropped,
     * each with an 'NCLOBIND' row from the captured index to the table.
     *
     * @return the number of columns changed
     */
    public static int transformDatatypes(Connection conn, long connectionId, long mapId, int bytesPerChar, String is12c)
        throws SQLException {
        DataTypeConversionMap map = new DataTypeConversionMap();
        try (PreparedStatement ps = conn.prepareStatement("SELECT SOURCE_DATA_TYPE_NAME, SOURCE_PRECISION, SOURCE_SCALE,"
            + " TARGET_DATA_TYPE_NAME, TARGET_PRECISION, TARGET_SCALE FROM MIGR_DATATYPE_TRANSFORM_RULE WHERE MAP_ID_FK = ? ORDER BY ID")) {
            ps.setLong(1, mapId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    map.addOrReplaceRule(new DataTypeMappingRule(spec(rs, 1), spec(rs, 4)));
            }
        }
        List<Object[]> changes = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(COLUMNS_OF_MODEL)) {
            ps.setLong(1, connectionId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    DataTypeSpecification source = spec(rs, 2);
                    DataTypeSpecification target = map.mapDataType(source);
                    target = target == null ? source : target;
                    DataTypeSpecification fitted = fit(target, bytesPerChar, "Y".equals(is12c));
                    if (!fitted.equals(source) || !fitted.getName().equals(source.getName()))
                        changes.add(new Object[] { fitted, rs.getLong(1), fitted != target });
                }
            }
        }
        for (Object[] c : changes) {
            DataTypeSpecification type = (DataTypeSpecification) c[0];
            update(conn, "UPDATE MD_COLUMNS SET COLUMN_TYPE = ?, PRECISION = ?, SCALE = ? WHERE ID = ?",
                type.getName(), type.getPrecision(), type.getScale(), c[1]);
            if ((Boolean) c[2])
                update(conn, INSERT_DERIVATIVE, c[1], null, c[1], "MD_COLUMNS", connectionId, null, null, "INVDTTYPE");
        }
        List<long[]> dropped = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(LOB_INDEXES)) {
            ps.setLong(1, connectionId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    dropped.add(new long[] { rs.getLong(1), rs.getLong(2), rs.getLong(3) });
            }
        }
        for (long[] index : dropped) {
            update(conn, "DELETE FROM MD_DERIVATIVES WHERE DERIVED_ID = ?", index[0]);
            update(conn, "DELETE FROM MD_ADDITIONAL_PROPERTIES WHERE REF_ID_FK = ?", index[0]);
            update(conn, "DELETE FROM MD_INDEXES WHERE ID = ?", index[0]);
            if (index[2] != 0)
                update(conn, INSERT_DERIVATIVE, index[2], "MD_INDEXES", index[1], "MD_TABLES", connectionId, null, null, "NCLOBIND");
        }
        return changes.size();
    }

    /**
     * Turns the identity columns of a converted model (those with a SEEDVALUE property) into Oracle ones: for 12c an
     * identity clause and a REALIDENTITY property (data move sets the start after loading), else a sequence (with the
     * column's seed and increment as its SEEDVALUE and INCREMENT properties) and a BEFORE INSERT trigger that fills
     * the column, with MD_DERIVATIVES rows from the column.
     *
     * @return the number of identity columns transformed
     */
    public static int transformIdentityColumns(Connection conn, long connectionId, String is12c) throws SQLException {
        List<Object[]> columns = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(IDENTITY_COLUMNS)) {
            ps.setLong(1, connectionId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    columns.add(new Object[] { rs.getLong(1), rs.getString(2), rs.getLong(3), rs.getString(4), rs.getLong(5),
                        number(rs.getString(6)), number(rs.getString(7)) });
            }
        }
        for (Object[] c : columns) {
            if ("Y".equals(is12c)) {
                update(conn, "UPDATE MD_COLUMNS SET IDENTITY_CLAUSE = ?, DEFAULT_VALUE = NULL WHERE ID = ?",
                    "GENERATED BY DEFAULT ON NULL AS IDENTITY (START WITH " + c[5] + " INCREMENT BY " + c[6] + ")", c[0]);
                update(conn, "INSERT INTO MD_ADDITIONAL_PROPERTIES (CONNECTION_ID_FK, REF_ID_FK, REF_TYPE, PROP_KEY, VALUE)"
                    + " VALUES (?, ?, 'MD_COLUMNS', 'REALIDENTITY', 'Y')", connectionId, c[0]);
                continue;
            }
            String stem = c[3] + "_" + c[1];
            stem = stem.substring(0, Math.min(stem.length(), ConvertUtils.MAX_ORACLE_IDENTIFIER_LENGTH - 4));
            String sequence = unique(DefaultTranslationContext.createValidIdentifier(stem + "_SEQ", "object"),
                names(conn, SCHEMA_OBJECT_NAMES, c[4]));
            String trigger = unique(DefaultTranslationContext.createValidIdentifier(stem + "_TRG", "object"),
                names(conn, TRIGGER_NAMES, c[4]));
            long sequenceId = nextId(conn);
            long triggerId = nextId(conn);
            update(conn, "INSERT INTO MD_SEQUENCES (ID, SCHEMA_ID_FK, NAME) VALUES (?, ?, ?)", sequenceId, c[4], sequence);
            for (Object[] p : new Object[][] { { "SEEDVALUE", c[5] }, { "INCREMENT", c[6] } })
                update(conn, "INSERT INTO MD_ADDITIONAL_PROPERTIES (CONNECTION_ID_FK, REF_ID_FK, REF_TYPE, PROP_KEY, VALUE)"
                    + " VALUES (?, ?, 'MD_SEQUENCES', ?, ?)", connectionId, sequenceId, p[0], p[1]);
            update(conn, "INSERT INTO MD_TRIGGERS (ID, TABLE_OR_VIEW_ID_FK, TRIGGER_ON_FLAG, TRIGGER_NAME, NATIVE_SQL, LANGUAGE)"
                + " VALUES (?, ?, 'T', ?, ?, 'OracleSQL')", triggerId, c[2], trigger,
                String.format(IDENTITY_TRIGGER, trigger, c[3], c[1], sequence));
            update(conn, INSERT_DERIVATIVE, c[0], "MD_COLUMNS", sequenceId, "MD_SEQUENCES", connectionId, null, null, null);
            update(conn, INSERT_DERIVATIVE, c[0], "MD_COLUMNS", triggerId, "MD_TRIGGERS", connectionId, null, null, null);
        }
        return columns.size();
    }

    /**
     * Puts the current names of the converted triggers, and of their tables or views, into the header of their
     * Oracle text (CREATE [OR REPLACE] TRIGGER name ... ON table), which renames after translation leave stale.
     *
     * @return the number of triggers rewritten
     */
    public static int transformRewriteTrigger(Connection conn, long connectionId) throws SQLException {
        Map<Long, String> texts = new LinkedHashMap<>();
        try (PreparedStatement ps = conn.prepareStatement(ORACLE_TRIGGERS)) {
            ps.setLong(1, connectionId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String text = rs.getString(3);
                    Matcher m = s_triggerHeader.matcher(text == null ? "" : text);
                    if (!m.find())
                        continue;
                    String header = m.group(1) + rs.getString(2) + m.group(3) + rs.getString(4);
                    if (!header.equals(m.group()))
                        texts.put(rs.getLong(1), header + text.substring(m.end()));
                }
            }
        }
        for (Map.Entry<Long, String> e : texts.entrySet())
            update(conn, "UPDATE MD_TRIGGERS SET NATIVE_SQL = ? WHERE ID = ?", e.getValue(), e.getKey());
        return texts.size();
    }

    /** Renames the objects of a converted model (see transformAllIdentifiers); returns the renames by type. */
    private static Map<String, Integer> rename(Connection conn, long connectionId, String prefix, boolean transform)
        throws SQLException {
        Map<String, Set<String>> namespaces = new HashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        Set<Long> seen = new HashSet<>();
        List<Object[]> renames = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(NAMED_OBJECTS)) {
            ps.setLong(1, connectionId);
            ps.setLong(2, connectionId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String type = rs.getString(1), name = rs.getString(3);
                    if (name == null || !seen.add(rs.getLong(2)))
                        continue;
                    String newName = name;
                    if (transform) {
                        String base = rs.getString(7) != null ? rs.getString(7) : name;
                        boolean plain = type.equals("MD_SCHEMAS") || type.equals("MD_USERS") || type.equals("MD_COLUMNS");
                        newName = DefaultTranslationContext.createValidIdentifier((plain ? "" : prefix) + base,
                            type.equals("MD_COLUMNS") ? "part" : "object");
                    }
                    String namespace = namespace(type, rs.getLong(4), rs.getLong(5), rs.getLong(6));
                    if (namespace != null)
                        newName = unique(newName, namespaces.computeIfAbsent(namespace, k -> new HashSet<>()));
                    if (!newName.equals(name))
                        counts.merge(type, 1, Integer::sum);
                    if (transform || !newName.equals(name))
                        renames.add(new Object[] { type, rs.getLong(2), name, newName });
                }
            }
        }
        for (Object[] r : renames) {
            if (!r[2].equals(r[3]))
                update(conn, "UPDATE " + r[0] + " SET " + nameColumn((String) r[0]) + " = ? WHERE ID = ?", r[3], r[1]);
            update(conn, UPDATE_NEW_IDENTIFIER, r[3], r[3], r[1], connectionId);
        }
        return counts;
    }

    /** Oracle's namespaces: schemas, users; per table its columns; per schema its objects, indexes, constraints, triggers. */
    private static String namespace(String type, long schemaId, long mainId, long packageId) {
        switch (type) {
        case "MD_SCHEMAS":
        case "MD_USERS":
            return type;
        case "MD_COLUMNS":
            return type + mainId;
        case "MD_INDEXES":
        case "MD_CONSTRAINTS":
        case "MD_TRIGGERS":
            return type + schemaId;
        default:
            return type.equals("MD_STORED_PROGRAMS") && packageId != 0 ? null : "OBJECTS" + schemaId; // package members overload
        }
    }

    private static String nameColumn(String table) {
        for (String[] t : s_model)
            if (t[0].equals(table))
                return t[1];
        return null;
    }

    /** The name, or the name with a _n suffix (within Oracle's length) where it is taken already, ignoring case. */
    private static String unique(String name, Set<String> taken) {
        String candidate = name;
        for (int n = 1; taken.contains(candidate.toUpperCase(Locale.ENGLISH)); n++) {
            String suffix = "_" + n;
            candidate = name.substring(0, Math.min(name.length(), ConvertUtils.MAX_ORACLE_IDENTIFIER_LENGTH - suffix.length())) + suffix;
        }
        taken.add(candidate.toUpperCase(Locale.ENGLISH));
        return candidate;
    }

    private static Set<String> names(Connection conn, String sql, Object id) throws SQLException {
        Set<String> names = new HashSet<>();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setObject(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    names.add(rs.getString(1).toUpperCase(Locale.ENGLISH));
            }
        }
        return names;
    }

    private static DataTypeSpecification spec(ResultSet rs, int column) throws SQLException {
        int precision = rs.getInt(column + 1);
        Integer p = rs.wasNull() ? null : precision;
        int scale = rs.getInt(column + 2);
        Integer s = rs.wasNull() ? null : scale;
        return new DataTypeSpecification(rs.getString(column), p, s);
    }

    /** The type, or the type Oracle takes instead. */
    private static DataTypeSpecification fit(DataTypeSpecification type, int bytesPerChar, boolean is12c) {
        String name = type.getName().toUpperCase(Locale.ENGLISH);
        Integer precision = type.getPrecision();
        int bytes = name.matches("N?VARCHAR2?") ? (is12c ? 32767 : 4000) : name.matches("N?CHAR") ? 2000 : 0;
        if (precision != null && bytes > 0 && precision * Math.max(bytesPerChar, 1) > bytes)
            return new DataTypeSpecification(name.startsWith("N") ? "NCLOB" : "CLOB");
        if (precision != null && (name.equals("NUMBER") || name.equals("DECIMAL")) && precision > 38)
            return new DataTypeSpecification("NUMBER");
        return type;
    }

    private static String number(String value) {
        return value != null && value.trim().matches("-?\\d+") ? value.trim() : "1";
    }

    private static MigrationObjectFilterList filterList(Object filterSet) {
        if (filterSet == null)
            return null;
        MigrationObjectFilterList list = new MigrationObjectFilterList();
        for (Object element : (Object[]) filterSet) {
            Object[] f = (Object[]) element;
            String type = (String) f[1];
            switch (((Number) f[0]).intValue()) {
            case MigrationObjectFilter.FILTERTYPE_NAMELIST:
                list.addFilter(new MigrationObjectFilter(type, (String[]) f[3]));
                break;
            case MigrationObjectFilter.FILTERTYPE_WHERECLAUSE:
                list.addFilter(new MigrationObjectFilter(type, (String) f[4]));
                break;
            case MigrationObjectFilter.FILTERTYPE_OBJECTIDLIST:
                Long[] ids = (Long[]) f[2];
                DBObjectId[] objectIds = new DBObjectId[ids.length];
                for (int i = 0; i < ids.length; i++)
                    objectIds[i] = new DBObjectId(ids[i]);
                list.addFilter(new MigrationObjectFilter(type, objectIds));
                break;
            default:
                list.addFilter(new MigrationObjectFilter(type));
            }
        }
        return list;
    }

    /** The condition the filters put on a type: null to leave the type out, "" for all of it. */
    private static String condition(MigrationObjectFilterList filters, String type) {
        MigrationObjectFilter filter = filters == null ? null : filters.getFilterForType(type);
        if (filters == null || filter != null && filter.getFilterType() == MigrationObjectFilter.FILTERTYPE_ALL)
            return "";
        return filter == null ? null : " AND " + filter.toWhereConditionForMigrationRepository();
    }

    private static long nextId(Connection conn) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT MD_SEQ.NEXTVAL FROM DUAL"); ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private static int update(Connection conn, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }

    /** One model copy: which row was copied to which. */
    private static final class ModelCopy {
        private final Connection m_conn;
        private final long m_copyId;
        private final Map<Long, Long> m_copies = new HashMap<>();
        private final Map<String, List<Long>> m_sourceIds = new HashMap<>();
        private final Map<Long, String> m_catalogSuffixes = new HashMap<>();

        ModelCopy(Connection conn, long copyId) {
            m_conn = conn;
            m_copyId = copyId;
        }

        void copied(long sourceId, long copyId, String table) {
            m_copies.put(sourceId, copyId);
            m_sourceIds.computeIfAbsent(table, k -> new ArrayList<>()).add(sourceId);
        }

        List<Long> sourceIds(String table) {
            return m_sourceIds.getOrDefault(table, List.of());
        }

        /** Copies the rows of a table under one copied parent, but indexes the table has already (see the copy). */
        void children(String[] table, long parent, String condition, boolean constraints) throws SQLException {
            boolean indexes = table[0].equals("MD_INDEXES");
            Map<Long, String> indexKeys = indexes ? keys(INDEX_KEYS, parent) : Map.of();
            Set<String> constraintKeys = new HashSet<>(indexes && constraints ? keys(CONSTRAINT_KEYS, parent).values() : Set.of());
            Map<String, Long> kept = new HashMap<>();
            List<Object[]> rows = new ArrayList<>();
            String[] columns;
            try (PreparedStatement ps = m_conn.prepareStatement(
                "SELECT * FROM " + table[0] + " WHERE " + table[2] + " = ?" + condition + " ORDER BY ID")) {
                ps.setLong(1, parent);
                try (ResultSet rs = ps.executeQuery()) {
                    ResultSetMetaData md = rs.getMetaData();
                    columns = new String[md.getColumnCount()];
                    for (int i = 0; i < columns.length; i++)
                        columns[i] = md.getColumnName(i + 1);
                    while (rs.next()) {
                        Object[] row = new Object[columns.length];
                        for (int i = 0; i < columns.length; i++)
                            row[i] = md.getColumnType(i + 1) == Types.CLOB ? rs.getString(i + 1) : rs.getObject(i + 1);
                        rows.add(row);
                    }
                }
            }
            for (Object[] row : rows) {
                long id = ((Number) row[0]).longValue();
                String key = indexKeys.get(id);
                if (key != null && constraintKeys.contains(key))
                    continue;
                if (key != null && kept.containsKey(key)) {
                    update(m_conn, INSERT_DERIVATIVE, id, "MD_INDEXES", m_copies.get(kept.get(key)), "MD_INDEXES", m_copyId, null, null,
                        "DUPIND");
                    continue;
                }
                Object[] values = values(table, columns, row);
                if (values == null)
                    continue;
                insert(table[0], columns, values);
                long copyId = ((Number) values[0]).longValue();
                copied(id, copyId, table[0]);
                if (key != null)
                    kept.put(key, id);
                if (table[1] != null)
                    named(table[0], columns, row, values, table[1]);
            }
        }

        /** The copy of a row: a new id, references to copies; null if a reference was not copied. */
        private Object[] values(String[] table, String[] columns, Object[] row) throws SQLException {
            Object[] values = row.clone();
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                if (column.equals("ID")) {
                    values[i] = nextId(m_conn);
                } else if (row[i] != null && (column.endsWith("_FK") || column.equals("SYNONYM_FOR_ID"))) {
                    Long copy = m_copies.get(((Number) row[i]).longValue());
                    if (copy == null && s_requiredReferences.contains(column))
                        return null;
                    values[i] = copy != null ? copy : row[i];
                } else if (table[0].equals("MD_SCHEMAS") && column.equals("NAME") && row[i] != null) {
                    String suffix = m_catalogSuffixes.get(((Number) row[indexOf(columns, "CATALOG_ID_FK")]).longValue());
                    values[i] = suffix == null ? row[i] : row[i] + "_" + suffix;
                }
            }
            return values;
        }

        /** The MD_DERIVATIVES rows of a copied object; a catalog that is no dummy names the schemas copied from it. */
        private void named(String table, String[] columns, Object[] row, Object[] values, String nameColumn) throws SQLException {
            int name = indexOf(columns, nameColumn);
            update(m_conn, INSERT_DERIVATIVE, row[0], table, values[0], table, m_copyId, row[name], values[name], null);
            if (table.equals("MD_CATALOGS") && !"Y".equals(row[indexOf(columns, "DUMMY_FLAG")]))
                m_catalogSuffixes.put(((Number) row[0]).longValue(), (String) row[name]);
            int catalog = indexOf(columns, "CATALOG_ID_FK");
            String suffix = catalog < 0 ? null : m_catalogSuffixes.get(((Number) row[catalog]).longValue());
            if (table.equals("MD_SCHEMAS") && suffix != null)
                update(m_conn, INSERT_DERIVATIVE, row[catalog], "MD_CATALOGS", values[0], "MD_SCHEMAS", m_copyId, suffix, values[name], null);
        }

        /** Copies the additional properties of the copied objects. */
        void additionalProperties(long sourceId) throws SQLException {
            List<Object[]> properties = new ArrayList<>();
            try (PreparedStatement ps = m_conn.prepareStatement("SELECT REF_ID_FK, REF_TYPE, PROPERTY_ORDER, PROP_KEY, VALUE"
                + " FROM MD_ADDITIONAL_PROPERTIES WHERE CONNECTION_ID_FK = ? ORDER BY ID")) {
                ps.setLong(1, sourceId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next())
                        if (m_copies.containsKey(rs.getLong(1)))
                            properties.add(new Object[] { m_copyId, m_copies.get(rs.getLong(1)), rs.getString(2), rs.getObject(3),
                                rs.getString(4), rs.getString(5) });
                }
            }
            for (Object[] p : properties)
                update(m_conn, "INSERT INTO MD_ADDITIONAL_PROPERTIES (CONNECTION_ID_FK, REF_ID_FK, REF_TYPE, PROPERTY_ORDER, PROP_KEY,"
                    + " VALUE) VALUES (?, ?, ?, ?, ?, ?)", p);
        }

        /** Per index or constraint of a table, its column ids in detail order. */
        private Map<Long, String> keys(String sql, long tableId) throws SQLException {
            Map<Long, String> keys = new HashMap<>();
            try (PreparedStatement ps = m_conn.prepareStatement(sql)) {
                ps.setLong(1, tableId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next())
                        keys.merge(rs.getLong(1), rs.getString(2), (a, b) -> a + "," + b);
                }
            }
            return keys;
        }

        private void insert(String table, String[] columns, Object[] values) throws SQLException {
            update(m_conn, "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
                + "?, ".repeat(columns.length - 1) + "?)", values);
        }

        private static int indexOf(String[] columns, String column) {
            for (int i = 0; i < columns.length; i++)
                if (columns[i].equals(column))
                    return i;
            return -1;
        }
    }
}
