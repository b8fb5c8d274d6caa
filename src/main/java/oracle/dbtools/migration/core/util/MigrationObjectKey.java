/*
 * Pairs a stored object's id with a type string.
 */
package oracle.dbtools.migration.core.util;

import oracle.dbtools.metadata.persistence.DBObjectId;

public class MigrationObjectKey
{
	private DBObjectId m_dbObjectId;
	private String m_type;
	
	public long getDbObjectId()
	{
		// Unwraps to the numeric id; this throws NullPointerException if setDbObjectId was never
		// called.
		return m_dbObjectId.getId();
	}
	public void setDbObjectId(DBObjectId dbObjectId)
	{
		m_dbObjectId = dbObjectId;
	}
	public String getType()
	{
		return m_type;
	}
	public void setType(String type)
	{
		m_type = type;
	}
	
}
