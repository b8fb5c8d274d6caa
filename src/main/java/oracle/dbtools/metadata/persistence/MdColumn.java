/*
 * Wraps one MD_COLUMNS row of a table. The constructor fixes the table, name and position, while
 * type, precision, scale, nullability and default are set one by one. Getters cast the stored
 * values to the listed types.
 */
package oracle.dbtools.metadata.persistence;

public class MdColumn extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_COLUMNS";

    public MdColumn()
    {
        super(TABLE_NAME);
    }

    /**
     * columnOrder is boxed with Integer.valueOf so that getColumnOrder's Integer cast reads it
     * back.
     */
    public MdColumn(DBObjectId tableId, String columnName, int columnOrder)
    {
        this();
        set("TABLE_ID_FK", tableId);
        set("COLUMN_NAME", columnName);
        set("COLUMN_ORDER", Integer.valueOf(columnOrder));
    }

    public static MdColumn retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdColumn(), mgr, id);
    }

    public String getColumnName()
    { return (String) get("COLUMN_NAME"); }

    /**
     * Mirrors getColumnName, as MdConnection's getObjectName mirrors its getName.
     */
    public String getObjectName()
    { return (String) get("COLUMN_NAME"); }

    public String getColumnType()
    { return (String) get("COLUMN_TYPE"); }

    /**
     * PRECISION and SCALE must be stored as Integer or null; otherwise these casts throw
     * ClassCastException.
     */
    public Integer getPrecision()
    { return (Integer) get("PRECISION"); }

    public Integer getScale()
    { return (Integer) get("SCALE"); }

    public String getNullable()
    { return (String) get("NULLABLE"); }

    public String getDefaultValue()
    { return (String) get("DEFAULT_VALUE"); }

    public Integer getColumnOrder()
    { return (Integer) get("COLUMN_ORDER"); }

    public String getComments()
    { return (String) get("COMMENTS"); }

    public DBObjectId getTableId()
    { return (DBObjectId) get("TABLE_ID_FK"); }

    /**
     * The identity seed and increment captured by Syb12AllPlatform go into
     * MD_ADDITIONAL_PROPERTIES rows, not into this column.
     */
    public String getIdentityClause()
    { return (String) get("IDENTITY_CLAUSE"); }

    public void setColumnType(String columnType)
    { set("COLUMN_TYPE", columnType); }

    public void setPrecision(Integer precision)
    { set("PRECISION", precision); }

    public void setScale(Integer scale)
    { set("SCALE", scale); }

    public void setNullable(String nullable)
    { set("NULLABLE", nullable); }

    public void setDefaultValue(String defaultValue)
    { set("DEFAULT_VALUE", defaultValue); }
}
