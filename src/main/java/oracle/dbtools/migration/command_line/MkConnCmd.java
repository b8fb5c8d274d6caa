/*
 * Creates a named database connection from command-line details, tests it and saves it in the IDE
 * connection store. executeImpl first stops with a warning when the qualified name is already in
 * use, then builds connection properties for the requested database type. The mkrepouser type
 * instead runs SQL that creates a user through the super connection. When a super connection is
 * named, its stored properties replace whatever was built, with only the user, password and
 * save-password flag changed. Connection failures become a CMDLineError.
 */
package oracle.dbtools.migration.command_line;

import java.util.Properties;

import oracle.dbtools.raptor.connections.OracleConnectionType;
import oracle.dbtools.raptor.standalone.connection.ConnectionUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.thirdparty.sqlserver.SQLServerBrowserAddin;
import oracle.dbtools.thirdparty.sqlserver.SQLServerConnectionPanel;
import oracle.dbtools.thirdparty.sybase.SybaseBrowserAddin;
import oracle.dbtools.thirdparty.sybase.SybaseConnectionPanel;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.DatabaseConnections;

public class MkConnCmd
  extends ConnectionCmd
{
  public static final String CMDNAME = "mkconn";
  /**
   * Holds two semicolon-separated statements with <USERNAME> and <PASSWORD> placeholders;
   * executeImpl fills them in and runs the SQL.
   */
  public static final String MIGREPOSQL = "CREATE USER <USERNAME> IDENTIFIED BY <PASSWORD>;GRANT CREATE SESSION,RESOURCE,CONNECT,CREATE VIEW TO <USERNAME>;";
  
  public MkConnCmd(MigrationDetails details, CMDOut out, boolean isSilent)
  {
    super("mkconn", details, out, isSilent);
  }
  
  public MkConnCmd(String connectionName, CMDOut out, boolean isSilent) {
    super("mkconn", connectionName, out, isSilent);
  }
  

  protected void executeImpl()
    throws CMDLineError
  {
    Properties connInfo = null;
    String folder = null;
    // Names are compared after qualification and ignoring case, so an existing connection is not
    // overwritten; the command then returns normally without raising an error.
    if (isNameAlreadyUsed(this.m_connectionDetails.getConnName())) {
      getCmdout().printError("Warning: Name already used: Connection " + this.m_connectionDetails.getConnName() + " not created");
      return;
    }
    

    if (this.m_connectionDetails.getDbType().equalsIgnoreCase("oracle")) {
      connInfo = getOracleProperties();
    } else if (this.m_connectionDetails.getDbType().equalsIgnoreCase("sybase")) {
      connInfo = getSybaseProperties();
      
      String url = (String)connInfo.get("customUrl");
      connInfo.setProperty("customUrl", url + ";maxStatements=0");
    }
    else if (this.m_connectionDetails.getDbType().equalsIgnoreCase("sqlserver")) {
      connInfo = getSybaseProperties();
      String url = ((String)connInfo.get("customUrl")).replace("jdbc:jtds:sybase://", "jdbc:jtds:sqlserver://");
      connInfo.setProperty("customUrl", url);
      connInfo.setProperty("subtype", SQLServerBrowserAddin.SUBTYPE_SQL_SERVER);
      Object obj = connInfo.get(SybaseConnectionPanel.SYBASE_DEFAULT_PASSWORD);
      connInfo.remove(SybaseConnectionPanel.SYBASE_DEFAULT_PASSWORD);
      connInfo.put(SQLServerConnectionPanel.SQLSERVER_DEFAULT_PASSWORD, obj);
      
      connInfo.setProperty("RaptorConnectionType", "Microsoft SQL Server");
    }
    else if (this.m_connectionDetails.getDbType().equalsIgnoreCase("mkrepouser")) {
      String superConnString = this.m_connectionDetails.getSuperConn();
      
      try
      {
        // The placeholders are filled with the new connection's username and password, and the SQL
        // runs through the super connection. connInfo is not set in this branch; its properties
        // come from the super-connection step below.
        String sql = "CREATE USER <USERNAME> IDENTIFIED BY <PASSWORD>;GRANT CREATE SESSION,RESOURCE,CONNECT,CREATE VIEW TO <USERNAME>;".replaceAll("<USERNAME>", this.m_connectionDetails.getUsername()).replaceAll("<PASSWORD>", this.m_connectionDetails.getPassword());
        
        RunSQLCmd runSQLCmd = new RunSQLCmd(superConnString, sql, getCmdout(), isSilent());
        runSQLCmd.execute();
      } catch (Exception e) {
        // Any failure creating the user is wrapped as a CMDLineError, and no connection is stored.
        throw new CMDLineError("mkconn", "Problem creating the new user and its privileges", e);
      }
    }
    
    try
    {
      // The super connection's properties are fetched by qualified name and edited. Only the
      // credentials and save flag change, so host, port and driver come from the super connection.
      if (this.m_connectionDetails.getSuperConn() != null)
      {
        String superConnName = CMDUtil.getQualifiedName(this.m_connectionDetails.getSuperConn());
        
        connInfo = Connections.getInstance().getConnectionInfo(superConnName);
        connInfo.put("user", this.m_connectionDetails.getUsername());
        connInfo.put("password", this.m_connectionDetails.getPassword());
        connInfo.put("SavePassword", Boolean.TRUE.toString());
      }
      
      // A failing test throws ConnectionException, which skips adding the connection, stored with
      // a null folder, and saving the IdeConnections store.
      DatabaseConnections.getInstance().testConnection(connInfo);
      ConnectionUtils.addConnToStore(this.m_connectionDetails.getConnName(), connInfo, folder);
      DatabaseConnectionStores.getInstance().getStore("IdeConnections").saveConnections();
    } catch (ConnectionException e) {
      throw new CMDLineError("mkconn", "Problem creating connection", e);
    }
  }
  
  /**
   * Compares each existing connection name with the qualified form of connName, ignoring case.
   */
  private boolean isNameAlreadyUsed(String connName)
  {
    String qualifiedName = CMDUtil.getQualifiedName(connName);
    String[] strings = Connections.getInstance().getConnNames();
    for (String string : strings) {
      if (qualifiedName.equalsIgnoreCase(string)) {
        return true;
      }
    }
    return false;
  }
  
  private Properties getSybaseProperties() {
    Properties connInfo = new Properties();
    String url = null;
    
    connInfo.setProperty("user", this.m_connectionDetails.getUsername());
    if (this.m_connectionDetails.getPassword() != null) {
      connInfo.setProperty("password", this.m_connectionDetails.getPassword());
    }
    
    if (this.m_connectionDetails.isDefaultPasswordUsed()) {
      connInfo.put(SybaseConnectionPanel.SYBASE_DEFAULT_PASSWORD, Boolean.TRUE.toString());
      connInfo.setProperty("password", "");
      connInfo.setProperty("NoPasswordConnection", Boolean.FALSE.toString());
    }
    else {
      if (this.m_connectionDetails.getPassword() != null) {
        connInfo.setProperty("password", this.m_connectionDetails.getPassword());
        connInfo.setProperty("SavePassword", Boolean.TRUE.toString());
      }
      else {
        connInfo.setProperty("SavePassword", Boolean.FALSE.toString());
      }
      
      connInfo.put(SybaseConnectionPanel.SYBASE_DEFAULT_PASSWORD, Boolean.FALSE.toString());
      connInfo.setProperty("NoPasswordConnection", Boolean.TRUE.toString());
    }
    
    connInfo.setProperty("subtype", SybaseBrowserAddin.SUBTYPE_SYBASE);
    String driverClass = "net.sourceforge.jtds.jdbc.Driver";
    connInfo.setProperty("driver", driverClass);
    
    connInfo.setProperty("RaptorConnectionType", "Sybase");
    
    if (this.m_connectionDetails.getHost() != null) {
      connInfo.setProperty("hostname", this.m_connectionDetails.getHost());
    }
    if (this.m_connectionDetails.getPort() != null) {
      connInfo.setProperty("port", this.m_connectionDetails.getPort());
    }
    if (this.m_connectionDetails.getSid() == null) {
      url = "jdbc:jtds:sybase://" + this.m_connectionDetails.getHost() + ":" + this.m_connectionDetails.getPort() + "/";
    } else
      url = "jdbc:jtds:sybase://" + this.m_connectionDetails.getHost() + ":" + this.m_connectionDetails.getPort() + "/" + this.m_connectionDetails.getSid();
    connInfo.setProperty("customUrl", url);
    
    return connInfo;
  }
  
  private Properties getOracleProperties() {
    String driverClass = "oracle.jdbc.OracleDriver";
    Properties connInfo = new Properties();
    String url = null;
    
    if (this.m_connectionDetails.getUsername().equals("/")) {
      connInfo.setProperty("oraDriverType", "oci8");
      url = "jdbc:oracle:oci8:@";
    } else {
      url = "jdbc:oracle:thin:@";
      connInfo.setProperty("user", this.m_connectionDetails.getUsername());
      if (this.m_connectionDetails.getPassword() != null) {
        connInfo.setProperty("password", this.m_connectionDetails.getPassword());
        connInfo.setProperty("SavePassword", Boolean.TRUE.toString());
      } else {
        connInfo.setProperty("SavePassword", Boolean.FALSE.toString());
      }
      connInfo.setProperty("oraDriverType", "thin");
    }
    
    if (this.m_connectionDetails.getHost() != null) {
      url = url + this.m_connectionDetails.getHost();
    }
    if (this.m_connectionDetails.getPort() != null) {
      url = url + ":" + this.m_connectionDetails.getPort();
    }
    if (this.m_connectionDetails.getSid() != null) {
      url = url + ":" + this.m_connectionDetails.getSid();
    } else if (this.m_connectionDetails.getService() != null) {
      url = url + "/" + this.m_connectionDetails.getService();
    }
    connInfo.setProperty("subtype", "oraJDBC");
    connInfo.setProperty("driver", driverClass);
    
    connInfo.setProperty("RaptorConnectionType", "Oracle");
    
    // Role, host, port and sid or service are also stored as separate properties, and a sid takes
    // precedence over a service name here as in the URL.
    if (this.m_connectionDetails.getRole() != null) {
      connInfo.setProperty("role", this.m_connectionDetails.getRole());
    }
    if (this.m_connectionDetails.getHost() != null) {
      connInfo.setProperty("hostname", this.m_connectionDetails.getHost());
    }
    if (this.m_connectionDetails.getPort() != null) {
      connInfo.setProperty("port", this.m_connectionDetails.getPort());
    }
    if (this.m_connectionDetails.getSid() != null) {
      connInfo.setProperty("sid", this.m_connectionDetails.getSid());
    } else if (this.m_connectionDetails.getService() != null) {
      connInfo.setProperty("serviceName", this.m_connectionDetails.getService());
    }
    connInfo.setProperty("customUrl", url);
    
    connInfo.setProperty("OracleConnectionType", OracleConnectionType.BASIC.name());
    
    // Either the OS-authentication option or the "/" username marks the connection as
    // OS-authenticated.
    if ((this.m_connectionDetails.isOSAuthentication()) || (this.m_connectionDetails.getUsername().equals("/")))
    {
      connInfo.setProperty("OS_AUTHENTICATION", "TRUE");
      connInfo.setProperty("NoPasswordConnection", "FALSE");
    } else {
      connInfo.setProperty("NoPasswordConnection", "TRUE");
    }
    
    return connInfo;
  }
}
