/*
 * Record for one table row: the schema-level constructors run first, then TABLE_ID and TABLE_NAME
 * are read, and each SQL NULL gives a null field. MgvAllTableTriggersRec extends this class, so
 * its query must also carry these two columns.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MgvAllTablesRec extends MgvAllSchemasRec {
	public MgvAllTablesRec(
			final ResultSet resultSet) throws SQLException {
		super(resultSet);

		final long tableId = resultSet.getLong("TABLE_ID");
		
		if (resultSet.wasNull()) {
			setTableId(null);
		} else {
			setTableId(new DBObjectId(tableId));
		}
		
		final String tableName = resultSet.getString("TABLE_NAME");
		
		if (resultSet.wasNull()) {
			setTableName(null);
		} else {
			setTableName(tableName);
		}
	}
	
	public DBObjectId getTableId() {
		return m_tableId;
	}
	public String getTableName() {
		return m_tableName;
	}
	protected void setTableId(DBObjectId m_tableId) {
		this.m_tableId = m_tableId;
	}
	protected void setTableName(String m_tableName) {
		this.m_tableName = m_tableName;
	}
	private DBObjectId m_tableId;
	private String m_tableName;
}
