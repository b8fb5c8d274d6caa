package oracle.dbtools.migration.translation.api.components;

/**
 * A data type name with its precision and scale as text, and the schema of a user defined type.
 */
public class TranslationDataType {
    private String m_dataType;
    private String m_precision;
    private String m_scale;
    private String m_schema;

    public TranslationDataType(String dataType) {
        m_dataType = dataType;
    }

    public String getDataType() {
        return m_dataType;
    }

    public String getPrecision() {
        return m_precision;
    }

    public void setPrecision(String precision) {
        m_precision = precision;
    }

    public String getScale() {
        return m_scale;
    }

    public void setScale(String scale) {
        m_scale = scale;
    }

    public String getSchema() {
        return m_schema;
    }

    public void setSchema(String schema) {
        m_schema = schema;
    }
}
