package oracle.dbtools.migration.convert;

/**
 * The converted names of a captured object: schema, main object (name, type) and the object itself (name, type).
 */
public class ObjectNameEntity {
    private String m_schemaName;
    private String m_objName;

    public ObjectNameEntity(String schemaName, String mainObjName, String mainObjType, String objName,
            String objType, boolean converted) {
        m_schemaName = schemaName;
        m_objName = objName;
    }

    public String getSchemaName() {
        return m_schemaName;
    }

    public String getObjName() {
        return m_objName;
    }
}
