// Stand-in for SQL Developer's SQL Server connection type (oracle.dbtools.thirdparty.sqlserver): its "default password" property.
package oracle.dbtools.thirdparty.sqlserver;

public final class SQLServerConnectionPanel {
    public static final String SQLSERVER_DEFAULT_PASSWORD = "SQLServerDefaultPassword";

    private SQLServerConnectionPanel() {
    }
}
