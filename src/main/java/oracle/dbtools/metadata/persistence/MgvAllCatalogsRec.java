/*
 * Extends the connection-level row record with the catalog name and catalog id. Both are read from
 * the same current ResultSet row, after the superclass constructors have read the project and
 * connection columns.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MgvAllCatalogsRec extends MgvAllConnectionsRec {
	public MgvAllCatalogsRec(
			final ResultSet resultSet) throws SQLException {
		super(resultSet);
		
		final String catalog_name = resultSet.getString("CATALOG_NAME");
		
		if (resultSet.wasNull()) {
			setCatalogName(null);
		} else {
			setCatalogName(catalog_name);
		}
		
		// getLong yields 0 for SQL NULL, so a wasNull check placed right after this read is what
		// tells a real 0 id from a missing one.
		final long catalog_id = resultSet.getLong("CATALOG_ID");
		
		if (resultSet.wasNull()) {
			setCatalogId(null);
		} else {
			setCatalogId(new DBObjectId(catalog_id));
		}
	}
	protected void setCatalogId(DBObjectId m_catalogId) {
		this.m_catalogId = m_catalogId;
	}
	protected void setCatalogName(String m_catalogName) {
		this.m_catalogName = m_catalogName;
	}

	protected DBObjectId m_catalogId;
	public DBObjectId getCatalogId() {
		return m_catalogId;
	}
	protected String m_catalogName;

	public String getCatalogName() {
		return m_catalogName;
	}
}
