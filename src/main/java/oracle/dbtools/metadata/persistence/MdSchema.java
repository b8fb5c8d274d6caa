/*
 * Entity for MD_SCHEMAS rows, each owned by a catalog. A schema can be loaded whole by id,
 * referenced by key alone with getExistingInstance, or built new under a catalog id and then
 * named.
 */
package oracle.dbtools.metadata.persistence;

public class MdSchema extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_SCHEMAS";

    public MdSchema()
    {
        super(TABLE_NAME);
    }

    /**
     * The catalog id is stored as a DBObjectId field; NAME is set separately through setName.
     */
    public MdSchema(DBObjectId catalogId)
    {
        this();
        set("CATALOG_ID_FK", catalogId);
    }

    public static MdSchema retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdSchema(), mgr, id);
    }

    /**
     * No query is run: only the key is set, so every getter returns null until retrieve is called.
     */
    public static MdSchema getExistingInstance(DBObjectId id)
    {
        return handle(new MdSchema(), id);
    }

    public String getName()
    { return (String) get("NAME"); }

    public DBObjectId getCatalogId()
    { return (DBObjectId) get("CATALOG_ID_FK"); }

    public void setName(String name)
    { set("NAME", name); }

    public void setNativeSql(String nativeSql)
    { set("NATIVE_SQL", new ClobHelper(nativeSql)); }
}
