/*
 * Root of the row-record hierarchy: each subclass constructor calls this one first, so PROJECT_ID
 * and PROJECT_NAME are read from the current row before any subclass column. The ResultSet must
 * already be positioned on a row, and each SQL NULL becomes a null field.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class MgvAllProjectsRec {
	public MgvAllProjectsRec(
			final ResultSet resultSet) throws SQLException {
		final long project_id = resultSet.getLong("PROJECT_ID");
		
		if (resultSet.wasNull()) {
			setProjectId(null);
		} else {
			setProjectId(new DBObjectId(project_id));
		}
		
		final String project_name = resultSet.getString("PROJECT_NAME");
		
		if (resultSet.wasNull()) {
			setProjectName(null);
		} else {
			setProjectName(project_name);
		}
	}

	public DBObjectId getProjectId() {
		return m_projectId;
	}
	public String getProjectName() {
		return m_projectName;
	}
	protected void setProjectId(DBObjectId m_projectId) {
		this.m_projectId = m_projectId;
	}
	protected void setProjectName(String m_projectName) {
		this.m_projectName = m_projectName;
	}
	protected DBObjectId m_projectId;
	protected String m_projectName;
}
