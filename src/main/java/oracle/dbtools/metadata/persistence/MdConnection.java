/*
 * Wraps one MD_CONNECTIONS row that belongs to a project through PROJECT_ID_FK. Besides the name
 * and URL, it reads the host, type, comments and creation date, and it can set a status.
 */
package oracle.dbtools.metadata.persistence;

public class MdConnection extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_CONNECTIONS";

    public MdConnection()
    {
        super(TABLE_NAME);
    }

    public MdConnection(DBObjectId projectId)
    {
        this();
        set("PROJECT_ID_FK", projectId);
    }

    public static MdConnection retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdConnection(), mgr, id);
    }

    /**
     * Takes no PersistenceManager and declares no exceptions, going through the inherited handle
     * rather than load.
     */
    public static MdConnection getExistingInstance(DBObjectId id)
    {
        return handle(new MdConnection(), id);
    }

    public DBObjectId getProjectId()
    { return (DBObjectId) get("PROJECT_ID_FK"); }

    public String getName()
    { return (String) get("NAME"); }

    public String getObjectName()
    { return getName(); }

    public String getDburl()
    { return (String) get("DBURL"); }

    public String getHost()
    { return (String) get("HOST"); }

    public String getType()
    { return (String) get("TYPE"); }

    public String getComments()
    { return (String) get("COMMENTS"); }

    /**
     * CREATED_ON must be stored as java.sql.Date; a java.sql.Timestamp, which is not a subclass of
     * it, would fail this cast.
     */
    public java.sql.Date getCreatedOn()
    { return (java.sql.Date) get("CREATED_ON"); }

    public void setName(String name)
    { set("NAME", name); }

    public void setDburl(String dburl)
    { set("DBURL", dburl); }

    public void setStatus(String status)
    { set("STATUS", status); }
}
