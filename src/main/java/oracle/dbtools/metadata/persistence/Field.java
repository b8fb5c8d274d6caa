/*
 * Describes one column of a persistable object: its name, one of the TYPE_ string constants,
 * whether null is allowed, an updated flag and the current value. Typed getters return the value
 * only when it holds the matching Java class and otherwise throw IllegalStateException, while
 * getSQLType maps the type constant to a java.sql.Types code for binding. setValue enforces the
 * nullable rule and leaves the updated flag alone; the constructor sets that flag through
 * setColumnName, and only clearUpdated resets it.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.Types;

/**
 * A field is part of a persistable object
 * 
 * 
 */
public class Field {
	public static final String TYPE_LONG = "LONG";
	public static final String TYPE_STRING = "STRING";
	public static final String TYPE_INTEGER = "INTEGER";
	public static final String TYPE_CLOBHELPER = "CLOBHELPER";
	public static final String TYPE_DBOBJECTID = "DBOBJECTID";
	public static final String TYPE_TIMESTAMP = "TIMESTAMP";
	public static final String TYPE_DATE = "DATE";
	public static final String TYPE_READER = "READER";

	private String m_columnName;
	private String m_datatype;
	private boolean m_isNullable;
	private boolean m_updated;
	/**
	 * Because this field is public, assigning it directly skips the nullable check that setValue
	 * makes.
	 */
	public Object m_value;

	/**
	 * @return Returns the datatype.
	 */
	public String getDatatype() {
		return m_datatype;
	}

	/**
	 * @param datatype
	 *            The datatype to set.
	 */
	protected void setDatatype(String datatype) {
		m_datatype = datatype;
	}

	/**
	 * @return Returns the columnName.
	 */
	public String getColumnName() {
		return m_columnName;
	}

	/**
	 * @param columnName
	 *            The columnName to set.
	 */
	protected void setColumnName(String columnName) {
		m_columnName = columnName;
		// Setting the column name marks the field as updated, so every newly built Field starts
		// with isUpdated true until clearUpdated is called.
		setUpdated(true);
	}

	/**
	 * @return Returns the updated.
	 */
	public boolean isUpdated() {
		return m_updated;
	}

	/**
	 * @param updated
	 *            The updated to set.
	 */
	private void setUpdated(boolean updated) {
		m_updated = updated;
	}

	public Field(String columnName, String type) {
		this(columnName, type, true);

	}

	/**
	 * Nullability is set after the column name and type and before any value; the two-argument
	 * constructor makes the field nullable.
	 */
	public Field(String columnName, String type, boolean isNullable) {
		setColumnName(columnName);
		setDatatype(type);
		setNullable(isNullable);
	}

	/**
	 * The getters make no numeric conversion: a Long stored where an Integer is requested throws,
	 * and a null value returns null whatever the datatype.
	 */
	public Long getLong() {
		if (m_value == null)
			return null;
		if (m_value instanceof Long) {
			return (Long) m_value;
		}
		throw new IllegalStateException("Value is not a long");
	}

	public String getString() {
		if (m_value == null)
			return null;
		if (m_value instanceof String) {
			return (String) m_value;
		}
		throw new IllegalStateException("Value is not a string");
	}

	public Integer getInteger() {
		if (m_value == null)
			return null;
		if (m_value instanceof Integer) {
			return (Integer) m_value;
		}
		throw new IllegalStateException("Value is not an integer");
	}

	public DBObjectId getDBObjectId() {
		if (m_value == null)
			return null;
		if (m_value instanceof DBObjectId) {
			return (DBObjectId) m_value;
		}
		throw new IllegalStateException("Value is not a DBObjectId");
	}

	public ClobHelper getClobHelper() {
		if (m_value == null)
			return null;
		if (m_value instanceof ClobHelper) {
			return (ClobHelper) m_value;
		}
		throw new IllegalStateException("Value is not a Clob");
	}

	public java.sql.Timestamp getTimestamp() {
		if (m_value == null)
			return null;
		if (m_value instanceof java.sql.Timestamp) {
			return (java.sql.Timestamp) m_value;
		}
		throw new IllegalStateException("Value is not a timestamp");
	}
	
	public java.sql.Date getDate() {
		if (m_value == null)
			return null;
		if (m_value instanceof java.sql.Date) {
			return (java.sql.Date) m_value;
		}
		throw new IllegalStateException("Value is not a date");
	}

	public void setValue(Object value) {
		// The value's class is not checked against the datatype, so a mismatch only shows up later
		// in the typed getters.
		if (isNullable() == false && value == null)
			throw new IllegalStateException("Field is not nullable");
		m_value = value;
	}

	public void clearUpdated() {
		m_updated = false;
	}

	public boolean isNullable() {
		return m_isNullable;
	}

	protected void setNullable(boolean isNullable) {
		m_isNullable = isNullable;
	}

	protected Object getValue() {
		return m_value;
	}
	
	/**
	 * TYPE_LONG and TYPE_DBOBJECTID both map to NUMERIC, since an ID holds a long. TYPE_READER has
	 * no mapping and, like any other unknown type, raises AssertionError.
	 */
	public int getSQLType() {
		if (this.getDatatype().equals(Field.TYPE_LONG)) {
			return Types.NUMERIC;
		} else if (this.getDatatype().equals(Field.TYPE_STRING)) {
			return Types.VARCHAR;
		} else if (this.getDatatype().equals(Field.TYPE_INTEGER)) {
			return Types.INTEGER;
		} else if (this.getDatatype().equals(Field.TYPE_DATE)) {
			return Types.DATE;
		} else if (this.getDatatype().equals(Field.TYPE_TIMESTAMP)) {
			return Types.TIMESTAMP;
		}
		else if (this.getDatatype().equals(Field.TYPE_CLOBHELPER)) {
			return Types.CLOB;
		}
		else if (this.getDatatype().equals(Field.TYPE_DBOBJECTID)) {
			return Types.NUMERIC;
		}
		throw new AssertionError("Unknown data type found :" + getDatatype());
	}

}
