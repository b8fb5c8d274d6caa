/*
 * Entity for MD_GROUP_PRIVILEGES rows with no typed accessors; retrieveExistingInstance sets the
 * key and reads the whole row.
 */
package oracle.dbtools.metadata.persistence;

public class MdGroupPrivilege extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_GROUP_PRIVILEGES";

    public MdGroupPrivilege()
    {
        super(TABLE_NAME);
    }

    public static MdGroupPrivilege retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdGroupPrivilege(), mgr, id);
    }
}
