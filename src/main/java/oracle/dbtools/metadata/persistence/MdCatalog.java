/*
 * Wraps one MD_CATALOGS row, which belongs to a connection through CONNECTION_ID_FK; its other
 * columns here are the catalog name and the dummy flag.
 */
package oracle.dbtools.metadata.persistence;

public class MdCatalog extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_CATALOGS";

    public MdCatalog()
    {
        super(TABLE_NAME);
    }

    public MdCatalog(DBObjectId connectionId)
    {
        this();
        set("CONNECTION_ID_FK", connectionId);
    }

    public static MdCatalog retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdCatalog(), mgr, id);
    }

    /**
     * Unlike retrieveExistingInstance, it takes no PersistenceManager and declares no exceptions,
     * going through the inherited handle instead of load.
     */
    public static MdCatalog getExistingInstance(DBObjectId id)
    {
        return handle(new MdCatalog(), id);
    }

    public String getCatalogName()
    { return (String) get("CATALOG_NAME"); }

    public DBObjectId getConnectionId()
    { return (DBObjectId) get("CONNECTION_ID_FK"); }

    public String getDummyFlag()
    { return (String) get("DUMMY_FLAG"); }

    public void setCatalogName(String catalogName)
    { set("CATALOG_NAME", catalogName); }

    /**
     * Syb12AllPlatform writes 'Y' to this column for the catalog it makes for each captured
     * connection.
     */
    public void setDummyFlag(String dummyFlag)
    { set("DUMMY_FLAG", dummyFlag); }
}
