/*
 * Entity for MD_TABLES rows. A table is built under a schema with its plain and qualified native
 * names, loaded whole by id, or referenced by key alone through getExistingInstance.
 */
package oracle.dbtools.metadata.persistence;

public class MdTable extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_TABLES";

    public MdTable()
    {
        super(TABLE_NAME);
    }

    /**
     * The qualified native name is kept beside the plain table name as a separate string field.
     */
    public MdTable(DBObjectId schemaId, String tableName, String qualifiedNativeName)
    {
        this();
        set("SCHEMA_ID_FK", schemaId);
        set("TABLE_NAME", tableName);
        set("QUALIFIED_NATIVE_NAME", qualifiedNativeName);
    }

    public static MdTable retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdTable(), mgr, id);
    }

    /**
     * Sets only the key and runs no query, so the getters return null until retrieve is called on
     * the handle.
     */
    public static MdTable getExistingInstance(DBObjectId id)
    {
        return handle(new MdTable(), id);
    }

    public String getTableName()
    { return (String) get("TABLE_NAME"); }

    public DBObjectId getSchemaId()
    { return (DBObjectId) get("SCHEMA_ID_FK"); }

    public String getQualifiedNativeName()
    { return (String) get("QUALIFIED_NATIVE_NAME"); }

    public String getComments()
    { return (String) get("COMMENTS"); }

    /**
     * Wrapped in ClobHelper so the field gets the CLOB type.
     */
    public void setNativeSql(String nativeSql)
    { set("NATIVE_SQL", new ClobHelper(nativeSql)); }
}
