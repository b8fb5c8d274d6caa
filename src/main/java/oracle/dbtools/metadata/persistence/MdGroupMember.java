/*
 * Entity for MD_GROUP_MEMBERS rows with no typed accessors; retrieveExistingInstance sets the key
 * and reads the whole row.
 */
package oracle.dbtools.metadata.persistence;

public class MdGroupMember extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_GROUP_MEMBERS";

    public MdGroupMember()
    {
        super(TABLE_NAME);
    }

    public static MdGroupMember retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdGroupMember(), mgr, id);
    }
}
