/*
 * Abstract base that keeps the JDBC connection given at construction, and leaves subclasses to
 * supply a capturer for a storer and a connection label.
 */
package oracle.dbtools.migration.workbench.core;

import java.sql.Connection;

import oracle.dbtools.migration.capture.OnlineCapturer;

public abstract class ThirdPartyDbProvider {
	
	protected Connection _conn;
	
	public ThirdPartyDbProvider(Connection conn)
	{
		_conn = conn;
	}
	abstract public OnlineCapturer getCapturer(MigrationStorer storer);
	
	abstract public String getConnectionLabel();
	
	public Connection getConnection()
	{
		return _conn;
	}
}
