package oracle.dbtools.metadata.persistence;

public class MdUser extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_USERS";

    public MdUser()
    {
        super(TABLE_NAME);
    }

    public static MdUser retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdUser(), mgr, id);
    }
}
