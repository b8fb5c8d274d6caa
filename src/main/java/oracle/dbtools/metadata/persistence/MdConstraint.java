/*
 * Wraps one MD_CONSTRAINTS row of a table. A foreign key also points at the referenced table
 * through REFTABLE_ID_FK, and the constraint text is held as a ClobHelper.
 */
package oracle.dbtools.metadata.persistence;

public class MdConstraint extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_CONSTRAINTS";

    public MdConstraint()
    {
        super(TABLE_NAME);
    }

    /**
     * Fixes the owning table, name and type; the text, language and referenced table are set
     * afterwards.
     */
    public MdConstraint(DBObjectId tableId, String name, String constraintType)
    {
        this();
        set("TABLE_ID_FK", tableId);
        set("NAME", name);
        set("CONSTRAINT_TYPE", constraintType);
    }

    public static MdConstraint retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdConstraint(), mgr, id);
    }

    public String getName()
    { return (String) get("NAME"); }

    public String getConstraintType()
    { return (String) get("CONSTRAINT_TYPE"); }

    public ClobHelper getConstraintText()
    { return (ClobHelper) get("CONSTRAINT_TEXT"); }

    public String getLanguage()
    { return (String) get("LANGUAGE"); }

    public DBObjectId getTableId()
    { return (DBObjectId) get("TABLE_ID_FK"); }

    /**
     * Null when no referenced table is set, as for constraints that are not foreign keys in
     * Syb12AllPlatform's capture.
     */
    public DBObjectId getReftableId()
    { return (DBObjectId) get("REFTABLE_ID_FK"); }

    public String getDeleteClause()
    { return (String) get("DELETE_CLAUSE"); }

    /**
     * The String is wrapped in a new ClobHelper, so getConstraintText returns that wrapper rather
     * than the String.
     */
    public void setConstraintText(String constraintText)
    { set("CONSTRAINT_TEXT", new ClobHelper(constraintText)); }

    public void setLanguage(String language)
    { set("LANGUAGE", language); }

    public void setReftableId(DBObjectId reftableId)
    { set("REFTABLE_ID_FK", reftableId); }
}
