/*
 * Holds one parameter of a stored program as plain mutable fields that a translator fills through
 * setters; ITranslationMetaData hands back lists of these for the signatures before and after
 * translation.
 */
package oracle.dbtools.migration.translation.api.components;

/**
 * A parameter of a stored program; "extra" marks one the translation added.
 */
public class TranslationParameter {
    private boolean m_extra;
    /**
     * Stays 0, like every other primitive field here, until its setter runs; object fields stay
     * null until set.
     */
    private int m_paramPosition;
    private String m_name;
    private String m_paramType;
    /**
     * Carries the type name with its precision, scale and schema; null until setDataType is
     * called.
     */
    private TranslationDataType m_dataType;
    private String m_defaultValueStr;

    public boolean isExtra() {
        return m_extra;
    }

    public void setExtra(boolean extra) {
        m_extra = extra;
    }

    public int getParamPosition() {
        return m_paramPosition;
    }

    public void setParamPosition(int paramPosition) {
        m_paramPosition = paramPosition;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getParamType() {
        return m_paramType;
    }

    public void setParamType(String paramType) {
        m_paramType = paramType;
    }

    public TranslationDataType getDataType() {
        return m_dataType;
    }

    public void setDataType(TranslationDataType dataType) {
        m_dataType = dataType;
    }

    public void setDefaultValueStr(String defaultValueStr) {
        m_defaultValueStr = defaultValueStr;
    }
}
