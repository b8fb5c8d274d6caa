/*
 * Entity for MD_MIGR_PARAMETER rows, each describing one parameter of a captured object. The
 * constructor fills every column except DEFAULT_VALUE. retrieveExistingInstance reads the whole
 * row by id, after which the casting getters return the loaded values.
 */
package oracle.dbtools.metadata.persistence;

public class MdMigrParameter extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_MIGR_PARAMETER";

    public MdMigrParameter()
    {
        super(TABLE_NAME);
    }

    /**
     * The int arguments are boxed to Integer so that set types their fields as integers, matching
     * what retrieve produces for numeric columns.
     */
    public MdMigrParameter(DBObjectId connectionId, DBObjectId objectId, String objectType, int paramExisting, int paramOrder, String paramName, String paramType, String paramDataType, String scriptType)
    {
        this();
        set("CONNECTION_ID_FK", connectionId);
        set("OBJECT_ID", objectId);
        set("OBJECT_TYPE", objectType);
        set("PARAM_EXISTING", Integer.valueOf(paramExisting));
        set("PARAM_ORDER", Integer.valueOf(paramOrder));
        set("PARAM_NAME", paramName);
        set("PARAM_TYPE", paramType);
        set("PARAM_DATA_TYPE", paramDataType);
        set("SCRIPT_TYPE", scriptType);
    }

    public static MdMigrParameter retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdMigrParameter(), mgr, id);
    }

    /**
     * After retrieve this holds an Integer only if the column is numeric; a column of any other
     * type is loaded as a String, and this cast throws.
     */
    public Integer getParamExisting()
    { return (Integer) get("PARAM_EXISTING"); }

    public Integer getParamOrder()
    { return (Integer) get("PARAM_ORDER"); }

    public String getParamName()
    { return (String) get("PARAM_NAME"); }

    public String getParamType()
    { return (String) get("PARAM_TYPE"); }

    public String getParamDataType()
    { return (String) get("PARAM_DATA_TYPE"); }

    /**
     * The constructor never sets DEFAULT_VALUE, so on a newly built instance this returns null;
     * only retrieve fills it.
     */
    public String getDefaultValue()
    { return (String) get("DEFAULT_VALUE"); }
}
