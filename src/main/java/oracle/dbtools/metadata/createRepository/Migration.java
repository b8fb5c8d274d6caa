package oracle.dbtools.metadata.createRepository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;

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
     * Marks the connection's state in its COMMENTS: a new marker (such as a convert stage) replaces the markers
     * there; other comment text stays.
     *
     * @return the number of connections updated
     */
    public static int gatherConnectionStats(Connection conn, long connectionId, String marker) throws SQLException {
        if (marker == null || marker.isEmpty())
            return 0;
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

    private static int update(Connection conn, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }
}
