/*
 * Entity for MD_INDEXES rows. A new index is built from its table id, name and type, and its
 * native SQL is added afterwards. An existing one is loaded by id and read through casting
 * getters.
 */
package oracle.dbtools.metadata.persistence;

public class MdIndexe extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_INDEXES";

    public MdIndexe()
    {
        super(TABLE_NAME);
    }

    /**
     * The table id becomes a DBObjectId field; the name and type become string fields.
     */
    public MdIndexe(DBObjectId tableId, String indexName, String indexType)
    {
        this();
        set("TABLE_ID_FK", tableId);
        set("INDEX_NAME", indexName);
        set("INDEX_TYPE", indexType);
    }

    public static MdIndexe retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdIndexe(), mgr, id);
    }

    public String getIndexName()
    { return (String) get("INDEX_NAME"); }

    public String getIndexType()
    { return (String) get("INDEX_TYPE"); }

    public DBObjectId getTableId()
    { return (DBObjectId) get("TABLE_ID_FK"); }

    /**
     * The text is wrapped in ClobHelper so that set gives the field the CLOB type.
     */
    public void setNativeSql(String nativeSql)
    { set("NATIVE_SQL", new ClobHelper(nativeSql)); }
}
