/*
 * Builds a record for one row of a connections query. The superclass reads the project columns
 * first, then this constructor reads HOST, PORT, USERNAME and CONNECTION_ID from the same row.
 * Each value is read and then tested with wasNull before the next read, because wasNull reports
 * only on the column read last.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MgvAllConnectionsRec extends MgvAllProjectsRec {
	public MgvAllConnectionsRec(
			final ResultSet resultSet) throws SQLException {
		super(resultSet);
		
		final String host = resultSet.getString("HOST");
		
		if (resultSet.wasNull()) {
			setHost(null);
		} else {
			setHost(host);
		}
		
		final int port = resultSet.getInt("PORT");
		
		// An int cannot hold null, so a NULL port is stored as -1 and callers of getPort must
		// treat -1 as no port.
		if (resultSet.wasNull()) {
			setPort(-1);
		} else {
			setPort(port);
		}
		
		final String username = resultSet.getString("USERNAME");
		
		if (resultSet.wasNull()) {
			setUsername(null);
		} else {
			setUsername(username);
		}
		
		final long connection_id = resultSet.getLong("CONNECTION_ID");
		
		if (resultSet.wasNull()) {
			setConnectionId(null);
		} else {
			setConnectionId(new DBObjectId(connection_id));
		}
	}

	public String getDbUrl() {
		return m_dbUrl;
	}
	public String getHost() {
		return m_host;
	}
	public int getPort() {
		return m_port;
	}
	public String getUsername() {
		return m_username;
	}
	protected void setDbUrl(String m_dbUrl) {
		this.m_dbUrl = m_dbUrl;
	}

	protected void setHost(String m_host) {
		this.m_host = m_host;
	}

	protected void setPort(int m_port) {
		this.m_port = m_port;
	}

	protected void setUsername(String m_username) {
		this.m_username = m_username;
	}
	protected String m_host;
	protected int m_port;
	protected String m_username;
	protected String m_dbUrl;
	protected DBObjectId m_connectionId;

	public DBObjectId getConnectionId() {
		return m_connectionId;
	}

	public void setConnectionId(DBObjectId m_connectionId) {
		this.m_connectionId = m_connectionId;
	}
}
