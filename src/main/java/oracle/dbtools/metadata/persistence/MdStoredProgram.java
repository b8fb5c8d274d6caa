/*
 * Entity for MD_STORED_PROGRAMS rows. A program is built from its schema id, name and program
 * type, then given native SQL and a language. It can also be loaded by id, after which the getters
 * cast the loaded values.
 */
package oracle.dbtools.metadata.persistence;

public class MdStoredProgram extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_STORED_PROGRAMS";

    public MdStoredProgram()
    {
        super(TABLE_NAME);
    }

    /**
     * NATIVE_SQL and LANGUAGE are left unset here, so their getters return null until the setters
     * or retrieve fill them.
     */
    public MdStoredProgram(DBObjectId schemaId, String name, String programtype)
    {
        this();
        set("SCHEMA_ID_FK", schemaId);
        set("NAME", name);
        set("PROGRAMTYPE", programtype);
    }

    public static MdStoredProgram retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdStoredProgram(), mgr, id);
    }

    public String getName()
    { return (String) get("NAME"); }

    public String getProgramtype()
    { return (String) get("PROGRAMTYPE"); }

    public DBObjectId getSchemaId()
    { return (DBObjectId) get("SCHEMA_ID_FK"); }

    /**
     * A ClobHelper, because setNativeSql wraps the text and retrieve loads CLOB columns this way.
     */
    public ClobHelper getNativeSql()
    { return (ClobHelper) get("NATIVE_SQL"); }

    public String getLanguage()
    { return (String) get("LANGUAGE"); }

    public void setNativeSql(String nativeSql)
    { set("NATIVE_SQL", new ClobHelper(nativeSql)); }

    public void setLanguage(String language)
    { set("LANGUAGE", language); }
}
