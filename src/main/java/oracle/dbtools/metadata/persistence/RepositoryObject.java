/*
 * Subclasses pass their table name to the constructor and expose columns through get and set. set
 * wraps each value in a Field whose type follows the value's class. retrieve fills those fields
 * from the query result, choosing each Java type from the column name first and then from its SQL
 * type. load combines setKey and retrieve, while handle sets only the key.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Common part of the entity classes generated for the repository tables: one Field per column,
 * read back from the row with the object's key.
 */
public abstract class RepositoryObject extends PersistableObject
{
    private final String m_tableName;

    protected RepositoryObject(String tableName)
    {
        m_tableName = tableName;
    }

    protected String getStorageTableName()
    {
        return m_tableName;
    }

    /**
     * Reads every column of this object's row into its fields, then its additional properties.
     */
    public void retrieve(PersistenceManager mgr) throws PersistenceException, NoSuchObjectException
    {
        CloseableResultSet crs = issueRetrieveQuery(mgr);
        try
        {
            ResultSet rs = crs.getResultSet();
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++)
            {
                // Upper-casing lets the comparisons with the key column name and the _ID and _FK
                // suffixes work whatever case the driver reports.
                String col = md.getColumnName(i).toUpperCase();
                int type = md.getColumnType(i);
                Object v;
                // The key column is skipped; the key comes from setKey, not from a field.
                if (col.equals(COLNAME_OBJECTID))
                    continue;
                else if (col.endsWith("_ID") || col.endsWith("_FK"))
                    v = new DBObjectId(rs.getLong(i));
                else if (type == Types.CLOB || type == Types.NCLOB)
                    v = new ClobHelper(rs.getString(i));
                else if (type == Types.DATE || type == Types.TIMESTAMP)
                    v = rs.getTimestamp(i) == null ? null : new Date(rs.getTimestamp(i).getTime());
                else if (type == Types.NUMERIC || type == Types.DECIMAL || type == Types.INTEGER || type == Types.BIGINT)
                    v = Integer.valueOf(rs.getInt(i));
                else
                    v = rs.getString(i);
                set(col, rs.wasNull() ? null : v);
            }
        }
        catch (SQLException e)
        {
            throw new PersistenceException(e);
        }
        finally
        {
            crs.close();
        }
        // Clearing updated fields and the changed flag comes after the additional properties, so
        // values set by either step are reset as well.
        retrieveAdditionalProperties(mgr);
        clearUpdatedFields();
        setChanged(false);
    }

    /**
     * The key is set before retrieve so the query reads the row with this id;
     * NoSuchObjectException propagates to the caller.
     */
    protected static <T extends RepositoryObject> T load(T obj, PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        obj.setKey(id);
        obj.retrieve(mgr);
        return obj;
    }

    /** A handle on an existing row that holds only the key. */
    protected static <T extends RepositoryObject> T handle(T obj, DBObjectId id)
    {
        obj.setKey(id);
        return obj;
    }

    protected void set(String column, Object value)
    {
        // The type follows the value's class: 5 gives TYPE_INTEGER, a ClobHelper gives
        // TYPE_CLOBHELPER, and null or any unlisted class gives TYPE_STRING.
        String type = value instanceof Integer ? Field.TYPE_INTEGER
            : value instanceof DBObjectId ? Field.TYPE_DBOBJECTID
            : value instanceof ClobHelper ? Field.TYPE_CLOBHELPER
            : value instanceof Date ? Field.TYPE_DATE : Field.TYPE_STRING;
        Field f = new Field(column, type);
        f.setValue(value);
        setField(f);
    }

    protected Object get(String column)
    {
        Field f = getField(column);
        // A column with no field yields null instead of an exception.
        return f == null ? null : f.getValue();
    }
}
