/*
 * Exposes only getters for one MD_APPLICATIONFILES row, a file's name and URI, which is loaded by
 * id through the inherited load.
 */
package oracle.dbtools.metadata.persistence;

public class MdApplicationFile extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_APPLICATIONFILES";

    public MdApplicationFile()
    {
        super(TABLE_NAME);
    }

    public static MdApplicationFile retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdApplicationFile(), mgr, id);
    }

    public String getName()
    { return (String) get("NAME"); }

    /**
     * Returned as the stored String, without parsing into a URI object.
     */
    public String getUri()
    { return (String) get("URI"); }
}
