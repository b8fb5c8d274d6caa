package oracle.dbtools.migration.convert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.workbench.core.MigrationAddin;

/**
 * The converted names of all objects of a converted connection, read once from the repository and looked up by
 * the captured names (ignoring case).
 */
public class ObjectIdentifierTranslationCache {
    private static final String QUERY_DERIVED_NAMES =
        "select capschemaname, capmainobjtype, capmainobjname, capobjtype, capobjname, "
            + "conschemaname, conmainobjname, conmainobjtype, conobjname, conobjtype "
            + "from mgv_derived_details where conconnid = ?";

    private DBObjectId m_connectionId;
    private HashMap<String, ObjectNameEntity> m_cache = new HashMap<String, ObjectNameEntity>();

    public ObjectIdentifierTranslationCache(DBObjectId connectionId) {
        m_connectionId = connectionId;
    }

    public void initCache() throws PersistenceException {
        m_cache.clear();
        Connection conn = MigrationAddin.getPersistenceManager().getConn();
        try (PreparedStatement ps = conn.prepareStatement(QUERY_DERIVED_NAMES)) {
            ps.setLong(1, m_connectionId.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    m_cache.put(key(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)),
                        new ObjectNameEntity(rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9),
                            rs.getString(10), true));
                }
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * @return the converted names, or null if the object is not in the converted connection
     */
    public ObjectNameEntity getTransformedObjectIdentifier(String capSchemaName, String capMainObjType,
            String capMainObjName, String capObjType, String capObjName) {
        return m_cache.get(key(capSchemaName, capMainObjType, capMainObjName, capObjType, capObjName));
    }

    private static String key(String... parts) {
        return String.join("\u0000", parts).toUpperCase(Locale.ENGLISH);
    }
}
