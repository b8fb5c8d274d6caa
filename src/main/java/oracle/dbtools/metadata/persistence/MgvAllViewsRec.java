/*
 * Record for one view row: after the schema-level columns it reads VIEW_ID and VIEW_NAME, turning
 * SQL NULLs into null fields. View-trigger queries must also return both columns.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MgvAllViewsRec extends MgvAllSchemasRec {
	public MgvAllViewsRec(
			final ResultSet resultSet) throws SQLException {
		super(resultSet);

		final long viewId = resultSet.getLong("VIEW_ID");
		
		if (resultSet.wasNull()) {
			setViewId(null);
		} else {
			setViewId(new DBObjectId(viewId));
		}
		
		final String viewName = resultSet.getString("VIEW_NAME");
		
		if (resultSet.wasNull()) {
			setViewName(null);
		} else {
			setViewName(viewName);
		}
	}
	
	public DBObjectId getViewId() {
		return m_viewId;
	}
	protected void setViewId(DBObjectId m_viewId) {
		this.m_viewId = m_viewId;
	}
	/**
	 * Because this getter is protected, only subclasses and classes in this package can call it.
	 */
	protected String getViewName() {
		return m_viewName;
	}
	protected void setViewName(String m_viewName) {
		this.m_viewName = m_viewName;
	}
	private DBObjectId m_viewId;
	private String m_viewName;
}
