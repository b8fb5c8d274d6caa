/*
 * Entity for MD_GROUPS rows, loaded by id through retrieveExistingInstance and read through
 * getters that cast the stored field values.
 */
package oracle.dbtools.metadata.persistence;

public class MdGroup extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_GROUPS";

    public MdGroup()
    {
        super(TABLE_NAME);
    }

    public static MdGroup retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdGroup(), mgr, id);
    }

    /**
     * Returns null when the field was never loaded or the column was null.
     */
    public String getGroupName()
    { return (String) get("GROUP_NAME"); }

    public String getGroupFlag()
    { return (String) get("GROUP_FLAG"); }
}
