/*
 * Entity for MD_VIEWS rows. A view is built under a schema with its name, loaded whole by id, or
 * referenced by key alone. Its native SQL is held as ClobHelper and its language as a string.
 */
package oracle.dbtools.metadata.persistence;

public class MdView extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_VIEWS";

    public MdView()
    {
        super(TABLE_NAME);
    }

    public MdView(DBObjectId schemaId, String viewName)
    {
        this();
        set("SCHEMA_ID_FK", schemaId);
        set("VIEW_NAME", viewName);
    }

    public static MdView retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdView(), mgr, id);
    }

    /**
     * Sets only the key and runs no query; every getter returns null until retrieve is called.
     */
    public static MdView getExistingInstance(DBObjectId id)
    {
        return handle(new MdView(), id);
    }

    public String getViewName()
    { return (String) get("VIEW_NAME"); }

    public DBObjectId getSchemaId()
    { return (DBObjectId) get("SCHEMA_ID_FK"); }

    public ClobHelper getNativeSql()
    { return (ClobHelper) get("NATIVE_SQL"); }

    public String getLanguage()
    { return (String) get("LANGUAGE"); }

    public void setNativeSql(String nativeSql)
    { set("NATIVE_SQL", new ClobHelper(nativeSql)); }

    public void setLanguage(String language)
    { set("LANGUAGE", language); }
}
