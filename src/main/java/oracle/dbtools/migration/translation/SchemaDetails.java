package oracle.dbtools.migration.translation;

/**
 * A captured schema and its converted copy, as chosen in the navigator toolbars; the blank instance is the
 * "no choice" line.
 */
public class SchemaDetails {
    private String m_label = "";
    private long m_capProjectId;
    private long m_capConnId;
    private long m_capCatalogId;
    private long m_capSchemaId;
    private long m_conConnId;
    private long m_conCatalogId;
    private long m_conSchemaId;

    public SchemaDetails() {
    }

    public SchemaDetails(String label, long capProjectId, long capConnId, long capCatalogId, long capSchemaId,
            long conConnId, long conCatalogId, long conSchemaId) {
        m_label = label;
        m_capProjectId = capProjectId;
        m_capConnId = capConnId;
        m_capCatalogId = capCatalogId;
        m_capSchemaId = capSchemaId;
        m_conConnId = conConnId;
        m_conCatalogId = conCatalogId;
        m_conSchemaId = conSchemaId;
    }

    public String getLabel() {
        return m_label;
    }

    public long getCapConnId() {
        return m_capConnId;
    }

    public long getCapSchemaId() {
        return m_capSchemaId;
    }

    /**
     * The ids, colon separated, as stored in the repository's additional properties.
     */
    public String getPersistString() {
        return m_capProjectId + ":" + m_capConnId + ":" + m_capCatalogId + ":" + m_capSchemaId + ":" + m_conConnId
            + ":" + m_conCatalogId + ":" + m_conSchemaId;
    }
}
