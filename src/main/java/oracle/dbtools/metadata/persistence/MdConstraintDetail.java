/*
 * Wraps one MD_CONSTRAINT_DETAILS row, which links a constraint to one of its columns.
 */
package oracle.dbtools.metadata.persistence;

public class MdConstraintDetail extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_CONSTRAINT_DETAILS";

    public MdConstraintDetail()
    {
        super(TABLE_NAME);
    }

    /**
     * refFlag tells which side the column is on: Syb12AllPlatform writes 'N' for a column of the
     * constrained table and 'Y' for a column of the referenced table.
     */
    public MdConstraintDetail(DBObjectId constraintId, DBObjectId columnId, String refFlag)
    {
        this();
        set("CONSTRAINT_ID_FK", constraintId);
        set("COLUMN_ID_FK", columnId);
        set("REF_FLAG", refFlag);
    }

    public static MdConstraintDetail retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdConstraintDetail(), mgr, id);
    }

    public DBObjectId getColumnId()
    { return (DBObjectId) get("COLUMN_ID_FK"); }

    public String getRefFlag()
    { return (String) get("REF_FLAG"); }

    public ClobHelper getConstraintText()
    { return (ClobHelper) get("CONSTRAINT_TEXT"); }
}
