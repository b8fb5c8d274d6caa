package oracle.dbtools.migration.translation.api.objects;

/**
 * An object handed to or returned by the translator: its reference and its DDL text.
 */
public class TranslationDBObject {
    private TranslationDBObjectReference m_reference;
    private String m_ddl;

    public TranslationDBObject(TranslationDBObjectReference reference, String ddl) {
        m_reference = reference;
        m_ddl = ddl;
    }

    public TranslationDBObjectReference getDBObjectReference() {
        return m_reference;
    }

    public String getDdl() {
        return m_ddl;
    }

    public TranslationObjectType getType() {
        return m_reference.getType();
    }

    public String getObjName() {
        return m_reference.getObjName();
    }

    public Object getOMWBObj() {
        return m_reference.getOMWBObj();
    }
}
