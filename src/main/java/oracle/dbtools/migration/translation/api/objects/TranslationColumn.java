package oracle.dbtools.migration.translation.api.objects;

import oracle.dbtools.migration.translation.api.components.TranslationDataType;

/**
 * A column of a table or view, with its data type, as the context hands it to the translator.
 */
public class TranslationColumn {
    private TranslationDBObjectReference m_reference;
    private TranslationDataType m_dataType;
    private String m_defaultValue;
    private int m_columnIndex;

    public TranslationColumn(TranslationDBObjectReference reference, TranslationDataType dataType) {
        m_reference = reference;
        m_dataType = dataType;
    }

    public TranslationDataType getDataType() {
        return m_dataType;
    }

    public String getDefaultValue() {
        return m_defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        m_defaultValue = defaultValue;
    }

    public int getColumnIndex() {
        return m_columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        m_columnIndex = columnIndex;
    }
}
