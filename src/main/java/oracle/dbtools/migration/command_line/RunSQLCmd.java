/*
 * Runs the runsql command, which executes SQL on a named connection and prints the outcome through
 * the command output. The connection and the SQL come either from parsed migration arguments
 * ("conn" and "sql") or directly from the second constructor. Both constructors set up preferences
 * and the row cap before building the inner details object, and that object resolves the arguments
 * lazily on first use. executeImpl asks the details whether the SQL value names an existing file,
 * and runs either a script or a single statement.
 */
package oracle.dbtools.migration.command_line;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.sql.Connection;

import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.scriptrunner.utils.ScriptUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.config.Preferences;

/**
 * 
 * Handles migrate runsql command
 *
 */
public class RunSQLCmd extends MigrationCmd
{
	RunSQLDetails	m_runSQLDetails		= null;
	public static final String CMDNAME = "runsql";
	public RunSQLCmd(MigrationDetails md, CMDOut cmdo, boolean bStandAloneCmd )
	{
		super(CMDNAME, md, cmdo, bStandAloneCmd);
		setupPreferences();
		m_runSQLDetails = new RunSQLDetails(md);
	}
	public RunSQLCmd(String conn, String sql, CMDOut cmdo, boolean bStandAloneCmd)
	{
		super(CMDNAME, null, cmdo, bStandAloneCmd);
		setupPreferences();  
        m_runSQLDetails = new  RunSQLDetails(conn,sql);
	}
	
	/**
	 * Load the preferences and set max rows returned
	 */
	private void setupPreferences()
	{
		DBConfig.getInstance(Preferences.getPreferences());
		// setMaxRows is called on the class rather than on an instance, so the 4000-row cap
		// applies to result sets formatted after this point.
		ResultSetFormatter.setMaxRows(4000);
	}

	protected void executeImpl() throws CMDLineError
	{
    	String ret = null;
	   // The branch depends on the file system: a value such as "emp.sql" that names an existing
	   // regular file runs as a script, and anything else is sent as statement text.
	   if(m_runSQLDetails.isSQLFile()){
			FileReader reader = null;
			try{
				reader = new FileReader(m_runSQLDetails.getSQLFile());
			} catch (FileNotFoundException fnfe) {
				// do nothing
			} 
        	// The script runner takes a connection name, so the Connection resolved from the
        	// simple name is mapped back to its registered name.
        	ScriptUtils.runAsScript(reader,Connections.getInstance().getConnectionName(m_runSQLDetails.getConnection()),null,true);
	    }
	    else{
   	    	ret = ScriptUtils.runSqlReturnResult(m_runSQLDetails.getSQLString(),m_runSQLDetails.getConnection());
	    }
	    getCmdout().printResult(ret);
	    
	}
	
	
    /**
     * RunSQLDetails class
     *
     *
     */
    private class RunSQLDetails
    {
    	MigrationDetails	m_md       = null;
    	String				m_connName = null;
    	String				m_sql = null;
    	
        public RunSQLDetails(MigrationDetails md)
        {
            m_md = md;
        }
        public RunSQLDetails(String conn,String sql)
        {
            m_connName = conn;
            m_sql = sql;
        }
       public String getSQLString()
        {
    	// In the string constructor m_sql is already set, so "sql" is read from the details only
    	// in the MigrationDetails case, and then only once.
    	if (m_sql == null) {
    		m_sql = m_md.get("sql");
    	}
            return m_sql;
        }
        public File getSQLFile()
        {
            if (isSQLFile())
               return new File(getSQLString());
            return null;
        }
        public boolean isSQLFile()
        {
        	String sql = getSQLString();
            if (new File(sql).isFile())
                return true;
            return false;
        }
        public Connection getConnection() throws CMDLineError
        {
           return CMDUtil.getConnectionFromSimpleName(getConnectionName());
        }
        public String getConnectionName()
        {
    		// For example, "conn" set to "src,target1" splits into two parts; a part starting with
    		// "super" is preferred, then one starting with "target". A single part is returned
    		// without being cached, and the result is null when no part matches either prefix.
    		if (m_connName == null) {
    			String conn = m_md.get("conn");
    			String[] connparts = conn.split(",");
    			// handle case of simple connection where only target name specified
    			if (connparts != null && connparts.length == 1) {
    				return connparts[0];
    			}
      			// use super or target if it starts with one of these
    			m_connName = getSuperConnection(connparts);
    			if (m_connName == null) {
    				m_connName = getTargetConnection(connparts);
    			}
    		}
            return m_connName;
        }
        private String getTargetConnection(String[] connparts) {
			// The match ignores case, and the first matching part wins.
			for (String conn : connparts) {
				if (conn.toLowerCase().startsWith("target")) {
					return conn;
				}
			}
			return null;
		}
		private String getSuperConnection(String[] connparts) {
			for (String conn : connparts) {
				if (conn.toLowerCase().startsWith("super")) {
					return conn;
				}
			}
			return null;
		}
    }
}
