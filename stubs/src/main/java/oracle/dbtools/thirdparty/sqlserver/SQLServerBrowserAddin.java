// Stand-in for SQL Developer's SQL Server connection type (oracle.dbtools.thirdparty.sqlserver): its connection subtype.
package oracle.dbtools.thirdparty.sqlserver;

public final class SQLServerBrowserAddin {
    public static final String SUBTYPE_SQL_SERVER = "SQLServer";

    private SQLServerBrowserAddin() {
    }
}
