package oracle.dbtools.migration.convert;

/**
 * The converted names of a captured object: schema, main object (name, type) and the object itself (name, type).
 */
public class ObjectNameEntity {
    private String m_schemaName;
    private String m_mainObjName;
    private String m_mainObjType;
    private String m_objName;
    private String m_objType;
    private boolean m_converted;

    public ObjectNameEntity(String schemaName, String mainObjName, String mainObjType, String objName,
            String objType, boolean converted) {
        m_schemaName = schemaName;
        m_mainObjName = mainObjName;
        m_mainObjType = mainObjType;
        m_objName = objName;
        m_objType = objType;
        m_converted = converted;
    }

    public String getSchemaName() {
        return m_schemaName;
    }

    public String getMainObjName() {
        return m_mainObjName;
    }

    public String getMainObjType() {
        return m_mainObjType;
    }

    public String getObjName() {
        return m_objName;
    }

    public String getObjType() {
        return m_objType;
    }

    /**
     * @return true if the names come from the converted model
     */
    public boolean isConverted() {
        return m_converted;
    }
}
