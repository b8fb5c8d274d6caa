/*
 * Entity for MD_USERS rows, built from a schema id and user name or loaded whole by id.
 */
package oracle.dbtools.metadata.persistence;

public class MdUser extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_USERS";

    public MdUser()
    {
        super(TABLE_NAME);
    }

    /**
     * The schema id becomes a DBObjectId field and the user name a string field.
     */
    public MdUser(DBObjectId schemaId, String username)
    {
        this();
        set("SCHEMA_ID_FK", schemaId);
        set("USERNAME", username);
    }

    public static MdUser retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdUser(), mgr, id);
    }
}
