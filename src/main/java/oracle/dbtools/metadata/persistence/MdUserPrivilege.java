/*
 * Entity for MD_USER_PRIVILEGES rows with no typed accessors; retrieveExistingInstance sets the
 * key and reads the whole row.
 */
package oracle.dbtools.metadata.persistence;

public class MdUserPrivilege extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_USER_PRIVILEGES";

    public MdUserPrivilege()
    {
        super(TABLE_NAME);
    }

    public static MdUserPrivilege retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdUserPrivilege(), mgr, id);
    }
}
