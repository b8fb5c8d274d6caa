/*
 * Entity for MD_PRIVILEGES rows with no typed accessors; retrieveExistingInstance sets the key and
 * reads the whole row.
 */
package oracle.dbtools.metadata.persistence;

public class MdPrivilege extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_PRIVILEGES";

    public MdPrivilege()
    {
        super(TABLE_NAME);
    }

    public static MdPrivilege retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdPrivilege(), mgr, id);
    }
}
