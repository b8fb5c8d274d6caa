/*
 * Identifies an object by up to five name parts plus a type, as a mutable reference that
 * translator and context pass between them; TranslationDBObject delegates its type, name and
 * repository object to it. The six-argument constructor chains to the seven-argument one with a
 * null repository object, which setOMWBObj can fill in later. Both alias fields start null and
 * change only through their setters.
 */
package oracle.dbtools.migration.translation.api.objects;

/**
 * Names an object (server.database.owner.object.part) for the translator, with the repository object
 * (the "OMWB" object) it stands for once it is known.
 */
public class TranslationDBObjectReference {
    private String m_serverName;
    private String m_databaseName;
    private String m_ownerName;
    private String m_objName;
    private String m_partName;
    private TranslationObjectType m_type;
    /**
     * Null when built through the six-argument constructor, until setOMWBObj sets it.
     */
    private Object m_omwbObj;
    private String m_alias;
    private String m_objectAlias;

    public TranslationDBObjectReference(String serverName, String databaseName, String ownerName, String objName,
            String partName, TranslationObjectType type) {
        this(serverName, databaseName, ownerName, objName, partName, type, null);
    }

    public TranslationDBObjectReference(String serverName, String databaseName, String ownerName, String objName,
            String partName, TranslationObjectType type, Object omwbObj) {
        m_serverName = serverName;
        m_databaseName = databaseName;
        m_ownerName = ownerName;
        m_objName = objName;
        m_partName = partName;
        m_type = type;
        m_omwbObj = omwbObj;
    }

    public String getServerName() {
        return m_serverName;
    }

    public void setServerName(String serverName) {
        m_serverName = serverName;
    }

    public String getDatabaseName() {
        return m_databaseName;
    }

    public void setDatabaseName(String databaseName) {
        m_databaseName = databaseName;
    }

    public String getOwnerName() {
        return m_ownerName;
    }

    public void setOwnerName(String ownerName) {
        m_ownerName = ownerName;
    }

    /**
     * Object and part names have no setters, so they keep their constructed values while server,
     * database, owner, type and repository object can change.
     */
    public String getObjName() {
        return m_objName;
    }

    public String getPartName() {
        return m_partName;
    }

    /**
     * The name this reference identifies: the part (column, constraint) if there is one, else the object.
     */
    public String getIdentifierName() {
        // Example: owner "dbo", object "T1", part "C1" yields "C1"; with a null part it yields
        // "T1". Only null falls back, so an empty part string is returned as is.
        return m_partName != null ? m_partName : m_objName;
    }

    public TranslationObjectType getType() {
        return m_type;
    }

    public void setType(TranslationObjectType type) {
        m_type = type;
    }

    public Object getOMWBObj() {
        return m_omwbObj;
    }

    public void setOMWBObj(Object omwbObj) {
        m_omwbObj = omwbObj;
    }

    public String getAlias() {
        return m_alias;
    }

    public void setAlias(String alias) {
        m_alias = alias;
    }

    public String getObjectAlias() {
        return m_objectAlias;
    }

    public void setObjectAlias(String objectAlias) {
        m_objectAlias = objectAlias;
    }
}
