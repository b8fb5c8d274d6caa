/*
 * Adds the schema name and id to the catalog-level record, reading SCHEMA_NAME and SCHEMA_ID after
 * all ancestor columns of the current row. The table, view and stored-program records build on
 * this class, so any query feeding them must return these columns as well.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MgvAllSchemasRec extends MgvAllCatalogsRec {
	public MgvAllSchemasRec(
			final ResultSet resultSet) throws SQLException {
		super(resultSet);
		
		final String schemaName = resultSet.getString("SCHEMA_NAME");
		
		if (resultSet.wasNull()) {
			setSchemaName(null);
		} else {
			setSchemaName(schemaName);
		}
		
		final long schemaId = resultSet.getLong("SCHEMA_ID");
		
		if (resultSet.wasNull()) {
			setSchemaId(null);
		} else {
			setSchemaId(new DBObjectId(schemaId));
		}
	}
	protected void setSchemaId(DBObjectId schemaId) {
		m_schemaId = schemaId;
	}
	protected void setSchemaName(String schemaName) {
		m_schemaName = schemaName;
	}

	protected DBObjectId m_schemaId;
	public DBObjectId getSchemaId() {
		return m_schemaId;
	}
	protected String m_schemaName;

	public String getSchemaName() {
		return m_schemaName;
	}
}
