/*
 * Entity for MD_USER_DEFINED_DATA_TYPES rows, loaded by id and read through getters for the type
 * name and definition.
 */
package oracle.dbtools.metadata.persistence;

public class MdUserDefinedDataType extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_USER_DEFINED_DATA_TYPES";

    public MdUserDefinedDataType()
    {
        super(TABLE_NAME);
    }

    public static MdUserDefinedDataType retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdUserDefinedDataType(), mgr, id);
    }

    public String getDataTypeName()
    { return (String) get("DATA_TYPE_NAME"); }

    /**
     * Cast to String, so this works only if DEFINITION is not a CLOB column; retrieve would load a
     * CLOB as ClobHelper.
     */
    public String getDefinition()
    { return (String) get("DEFINITION"); }
}
