/*
 * Manages the migration repository schema on a connection and the list of repository connections
 * kept in the migration config. Existence is probed through md_connections and the version read
 * from MD_REPOVERSIONS, and checkRepository combines these to install a missing repository or
 * upgrade an older one. Creation, purging and upgrade each run bundled SQL scripts through
 * RunRepositoryScripts, then the config is updated and the default repository reopened when it is
 * the one affected. Privilege checks on the connected user gate the install and upgrade paths used
 * by the dialog.
 */
package oracle.dbtools.migration.workbench.core.repository;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.metadata.createRepository.CallRunScripts;
import oracle.dbtools.metadata.createRepository.RunRepositoryScripts;
import oracle.dbtools.metadata.createRepository.UpgradeRunner;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.FileUtils;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public final class RepositoryManager 
{	
	RepositoryManager m_rman = null;
	
	public final static String		CREATE_SCRIPT_NAME		   = "CREATE_REPOSITORY.sql";
	public final static String		REMOVE_SCRIPT_NAME		   = "removeRepository.sql";
	public final static String		PURGE_SCRIPT_NAME		   = "purgeRepository.sql";
	/**
	 * Static, so the node from the most recent dialog is shared by all instances.
	 */
	private static DBObject 		m_dbObject;
	public static int FAILED_TO_GET_VERSION=999;//returned when the version query fails

	// A new version of the repository has been made, update ALWAYS when upgrade script created!!!
	public final static int			REPO_VERSION               = 42;
	private static final String		REPO_CREATE_SCRIPT		   = "CREATE_REPOSITORY.sql";	
	
	/**
	 * Upgrade scripts are named upgrade_<from>_...sql; getUpgradeScripts filters on this prefix
	 * and the extension, findNextUpgradeScript on the prefix plus version.
	 */
	private static final String		UPGRADE_STUB			   = "upgrade_";
	private static final String		UPGRADE_EXTENSION		   = ".sql";

	

	public RepositoryManager()
	{
	}
	
	public void openRepositoryRegDialog( DBObject currNode )
	{
		RepositoryDialog dlg = new RepositoryDialog( currNode );
		m_dbObject = currNode;
		
		dlg.setVisible( true );	
	}
	
	private static String[] getAssociatedRepos()
	{
		return MigrationAddin.getMigrationConfig().getRepositories();
	}
	
	public static void installRepository( DBObject connectionDb )
	{
		RepositoryManager.findOrCreateRepositoryTables( connectionDb.getConnectionName());
	}
	
	/**
	 * Runs the delete progress task on the named connection, then drops the name from the config
	 * and returns the task status. A null connection only logs a warning and returns false, and
	 * any exception is logged and also returns false, leaving the config untouched in both cases.
	 */
	public static boolean removeRepository( String connectionName )
	{
		try 
		{
			Connection conn = Connections.getInstance().getConnection( connectionName );
			MigrationConfig mconfig = MigrationAddin.getMigrationConfig();
			
			DeleteRepoProgressRunnable thread = new DeleteRepoProgressRunnable( conn );
		
			if (conn != null)
			{
				// Remove the databases name from the repository list
				thread.setUseBuzyBar(false);
				thread.updateBelowPanel(MigrationAddinArb.getString("REPOSITORY_REMOVING"));
				thread.setTitle(MigrationAddinArb.getString("DELETE_REPO_PROGRESS_TITLE"));
				thread.start( true );
				mconfig.removeRepository(connectionName);
				return thread.getStatus();
			}
			Logger logger = Logger.getLogger( "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle" );
			logger.log( Level.WARNING, "RepositoryManager.CONNECTION_ERROR", connectionName );
		} 
		catch (Exception e) 
		{
			MigrationLogUtil.logThrowable( e.getMessage(), new Object[] { }, e );
		}
		return false;
	}
	
	public static void removeDbNameFromconfig(String connectionName) 
	{
		// Compares every configured name, so all exact matches are removed; a name not in the list
		// changes nothing.
		for ( String dbname : getAssociatedRepos())
			if( dbname.equals( connectionName ))
				MigrationAddin.getMigrationConfig().removeRepository( dbname );
					
	}
	
	public static boolean findOrCreateRepositoryTables( String connectionName)
	{
		return findOrCreateRepositoryTables( connectionName, true );
	}
	/**
	 * Ensures repository tables exist on the connection and registers it as the default
	 * repository. If the tables exist, the name is added and made default, with a reopen only when
	 * it was already default and the flag is true. Otherwise the create script runs and the name
	 * is registered only on success. A null connection, failed script or any exception returns
	 * false.
	 */
	public static boolean findOrCreateRepositoryTables( String connectionName, boolean ignorebackgroundsetting)
	{
		MigrationConfig mconfig = MigrationAddin.getMigrationConfig();
		Connection conn = null;
        try 
        {
        	conn = Connections.getInstance().getConnection(connectionName);
        	if (null == conn)
        	{
        		throw new Exception("null returned from getConnection()");  //$NON-NLS-1$
        	}
        	// Check if the repository already exists
        	if ( RepositoryManager.doesRepositoryExist( conn ))
        	{
        		// If it does then just add it to the list of known repos from config and return
        		mconfig.addRepository( connectionName );
        		String prevDfltRepo = mconfig.getDefaultRepository();
    			mconfig.setDefaultRepository( connectionName );  
				// Compared with the default read before it was overwritten, e.g. with default A,
				// connection A reopens and connection B does not.
				if ( prevDfltRepo!=null && (connectionName.equals( prevDfltRepo )) ) 
				{
					if(ignorebackgroundsetting){
		      			MigrationAddin.disconnectRepository();
						return MigrationAddin.openRepository( connectionName );
					} else {
						return true;
					}
				}
				return true;
    		}
			
        	// Run the script
    		RunRepositoryScripts rrs = new RunRepositoryScripts(conn);

    		if(ignorebackgroundsetting){
    			// Run in the background
	    		CallRunScripts  crs = new CallRunScripts(rrs, 1);
	    		crs.setScript( REPO_CREATE_SCRIPT );
	    		crs.start(true);
    		} else {
    			// Run in the foreground
    			rrs.setMode(1);
    			rrs.setScript( REPO_CREATE_SCRIPT);
    			rrs.run();
    		}
    		// A failed create script returns false before the config is touched, so the name is
    		// not registered.
    		if (!rrs.getSuccess().equals(Boolean.TRUE))
    		{
    			return false;
    		}
    		
			// Add the DB to the repository list
			mconfig.addRepository(connectionName);
			String prevDfltRepo = mconfig.getDefaultRepository();
			mconfig.setDefaultRepository( connectionName );  

			if ( prevDfltRepo!=null && (connectionName.equals( prevDfltRepo )) ) 
			{
      			MigrationAddin.disconnectRepository();
				MigrationAddin.openRepository( connectionName );
			}
					
			return true;
		} 
        catch ( Exception  e ) 
        {
		}
        
        return false;
	}

	/**
	 * Probes by selecting from md_connections with a false predicate, so no rows are fetched; the
	 * query succeeding means the table is visible to this connection. A null connection or any
	 * SQLException gives false.
	 */
	public static boolean doesRepositoryExist( Connection conn )
	{
		// We have a null connection if we are trying to delete and the database is dead.
		if (conn == null)
		{
			return false;
		}
		
		ResultSet	   rset   = null;
		Statement	   stmt   = null;
        Boolean		   result = false;
		
		try 
		{
			stmt = conn.createStatement();
        	rset = stmt.executeQuery("select * from md_connections where 1=0" );
        	result = true;
		} 
		catch (SQLException e) 
		{
		}
		finally 
		{
			CloseableResultSet.close(stmt, rset);
		}

		return result;
	}
	
	
	
	/**
	 * Runs the purge script on a repository connection. A null connection returns true at once; no
	 * repository or any exception returns false. When the repository exists, true is returned even
	 * if the script fails or is cancelled, and only a successful, uncancelled run reopens it under
	 * the connection's name.
	 */
	public static boolean purgeRepository( Connection conn )
	{
		try 
		{
			if ( null == conn )
			{
				return true;
			}
			if (RepositoryManager.doesRepositoryExist( conn ))
			{
				RunRepositoryScripts  rrs = new RunRepositoryScripts(conn);
			
				CallRunScripts  crs = new CallRunScripts(rrs, 4);
				crs.setScript( PURGE_SCRIPT_NAME );
				crs.start(true);
				
				if ( !rrs.wasCancelled() && rrs.getSuccess().equals(Boolean.TRUE) )
				{
	    			String dbName = Connections.getInstance().getConnectionName( conn );
					MigrationAddin.disconnectRepository();
					MigrationAddin.openRepository( dbName );
				}
				return true;
			}
		} 
		catch (Exception e) 
		{
			// do nothing
		}
		return false;
	}
	
    /**
     * Adds the node's name to the config if missing, installs a missing repository and upgrades
     * one whose stored revision is below REPO_VERSION. A higher revision or a failed read (999)
     * leaves it as it is. A DBException while connecting is reported, and the null connection then
     * fails the existence test, so the install path runs.
     */
    public static void checkRepository( DBObject currNode )
    {
    	MigrationConfig mconfig = MigrationAddin.getMigrationConfig();
    	Connections conns = Connections.getInstance();
		Connection con = null;
		try
		{
			con = conns.getConnection( currNode.getConnectionName() ); 
		} 
		catch (DBException e) 
		{
			ExceptionHandler.handleException( e );
		}
	
		String targetName = currNode.getConnectionName();

		// Is the connection associated as a repository
		if ( !repoAssociated( targetName ))
		{
			mconfig.addRepository( targetName );
		}

		// does the repository exist?
		if ( doesRepositoryExist( con ))
		{
			// Check the repo versions
			if ( checkRepoVersion( con ))
			{
				if ( !checkRepoValid( con ))
				{
					RepositoryManager.removeRepository( targetName );
					RepositoryManager.installRepository( currNode );
				}
			}
			else
			{
				int origVerion = RepositoryManager.getCurentRepoVersion( con );
				if(origVerion < REPO_VERSION){
					upgradeRepository( currNode.getConnectionName(), origVerion );
				}
				
			}

		}
		else
		{
			installRepository( currNode );
		}
	}
    
    /**
     * Runs the bundled upgrade scripts from origVerion to REPO_VERSION through UpgradeRunner on
     * the named connection. If the script list can't be built, an error dialog is shown and false
     * returned; a runner exception is logged and returns false; otherwise only a FALSE success
     * flag counts as failure.
     */
    public static boolean upgradeRepository(String targetName, int origVerion)
	{
		int finalVersion = REPO_VERSION;
		UpgradeRunner upgFrame = null;
		ArrayList<String> upgScripts = null;
    	Connections conns = Connections.getInstance();
		Connection con = null;
		try
		{
			upgScripts = getUpgradeScripts();
			con = conns.getConnection( targetName ); 
		}
		catch (RepositoryException e) 
		{
			MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb.getString("MIGRATION_REPO_UPG_SCRIPT_ERR"), null, null);
			return false;
		} 
		catch (DBException e) 
		{
			ExceptionHandler.handleException( e );
		}
		RunRepositoryScripts rrs = new RunRepositoryScripts(con);
		upgFrame = new UpgradeRunner(origVerion,finalVersion,upgScripts,rrs);
		try {
			upgFrame.start(true);
		} catch (Exception e) {
			Logger.getLogger(RepositoryManager.class.getClass().getName()).log( Level.WARNING, e.getStackTrace()[0].toString(), e);
			return false;
		}
		if(rrs.getSuccess().equals(Boolean.FALSE)){
			return false;
		}
		
		return true;
	}

	/**
	 * Returns the first script in list order whose name starts with upgrade_<currVersion>_, or
	 * null; the trailing underscore means 41 matches upgrade_41_42.sql but 4 does not.
	 */
	public static String findNextUpgradeScript( int currVersion, ArrayList<String> scripts )
	{
		for ( String script : scripts )
		{
			if ( script.startsWith(UPGRADE_STUB + currVersion + "_"))
			{
				return script;
			}
		}

		return null;
	}

	/**
	 * Lists the .sql resources in the createRepository package and keeps bare file names starting
	 * with upgrade_, in listing order; any failure while listing becomes a RepositoryException
	 * without a message.
	 */
	public static ArrayList<String> getUpgradeScripts() throws RepositoryException
	{
		ArrayList<String> scripts = new ArrayList<String>();
		String packagename = "oracle.dbtools.metadata.createRepository";
		try 
		{
			List<URL> files = (List<URL>) (List) FileUtils.getFilesInPackage( packagename, "sql");
		
			for ( URL url : files )
			{
				File testFile = new File( url.getFile());
				String fname = testFile.getName();
	
				if ((fname.startsWith(UPGRADE_STUB))
						&& 
					(fname.endsWith( UPGRADE_EXTENSION )))
				{
					scripts.add( testFile.getName());
				}
			}
		} catch (Exception e) 
		{
			throw new RepositoryException();
		}
		return scripts;
	}
	
	/**
	 * False only when the stored revision is above REPO_VERSION; a failed read returns 999, so it
	 * also counts as invalid.
	 */
	private static boolean checkRepoValid( final Connection connection )
	{
		int revision = getCurentRepoVersion( connection );
		if ( revision > REPO_VERSION )
		{
			return( false );
		}

		return( true );
	}
	
	private static boolean repoAssociated( String targetName )
	{
		for ( String val : getAssociatedRepos() )
		{
			if ( val.equals( targetName ))
			{
				return( true );
			}
		}
  
		return( false );
	}
	
    /**
     * Reads REVISION from the first row of MD_REPOVERSIONS. A null connection returns 0, which is
     * below REPO_VERSION, and any SQLException returns FAILED_TO_GET_VERSION; the statement and
     * result set are closed in both cases.
     */
    public static int getCurentRepoVersion( final Connection connection )
    {
		// Get the current version of the repository in the DB
		int revision=0;
	    ResultSet	rset = null;
	    Statement	  stmt = null;
	    
		try 
		{
			if ( connection != null )
			{
				stmt = connection.createStatement();
				rset = stmt.executeQuery("SELECT REVISION FROM MD_REPOVERSIONS" );
				rset.next();
				revision = rset.getInt("REVISION");
			}	
		} 
		catch (SQLException e) 
		{
			return FAILED_TO_GET_VERSION;
		}
		finally 
		{
            CloseableResultSet.close(stmt, rset);
			rset = null;
			stmt = null;
		}
		return( revision );

	} 
    
    private static boolean checkRepoVersion( final Connection connection )
    {
		int revision = getCurentRepoVersion( connection );
		if ( revision == REPO_VERSION )
		{
			return( true );
		}
 
		return( false );
	} 
    
    /**
     * Requires each of TABLE, VIEW, SEQUENCE, PROCEDURE and TYPE to appear as a substring of some
     * system privilege held directly or through a role. For example, holding CREATE TABLE, CREATE
     * VIEW, CREATE SEQUENCE and CREATE PROCEDURE but nothing containing TYPE gives false; no
     * privileges at all also gives false.
     */
    public static boolean gotUserPermission(DBObject db)
    {
    	// Check for the following 
    	String [] privs = new String[] {"TABLE", "VIEW", "SEQUENCE", "PROCEDURE", "TYPE"};
    	String [] userprivs = getUserPrivileges( db );
    	
    	if ( userprivs!=null && userprivs.length >0 )
    	{
    		for ( int i = 0; i < privs.length; i++ )
    		{
      		  	boolean got = false;
    			for ( int is = 0; is < userprivs.length; is++ )
    			{
    				String chk = userprivs[is];
    				if ( chk.contains( privs[i]))
    				{
    					got = true;
    				}
    			}
    			// if not found then bale
    			if ( !got )
    			{
    				return( false );
    			}
    		}
    	}
    	else	
    		return( false );	
    	
    	return( true );
    }
    
    @SuppressWarnings("unused")
	private static boolean testUserPrivileges(DBObject db, 
      		  String item)
    {
      HashMap<String,Object> binds = new HashMap<String,Object>();
      PreparedStatement pstmt = null;
 	  ResultSet rset = null;
 	  boolean rv = false;
 	  
 	 String sql =  "select PRIVILEGE from role_sys_privs PRIVILEGE LIKE '%:TYPE%' UNION select privilege from user_sys_privs " +
	          "WHERE PRIVILEGE LIKE '%TYPE%'";
      try
      {
        binds.clear();
        binds.put("OWNER", db.getSchemaName());
        binds.put("TYPE", item);   

        pstmt = db.getConnection().prepareStatement(sql);
        DBUtil.bind(pstmt, binds);
        rset = pstmt.executeQuery();
        
        if (rset.next())
        	rv=true;
        else
        	rv=false;
 	  }
      catch (SQLException e)
      {
    		try {rset.close();pstmt.close();} catch (SQLException e1) {return rv;}
      }finally{
    		  try {rset.close();pstmt.close();} catch (SQLException e1) {return rv;}
      }
	return( rv );

    }

   /**
    * Collects system privilege names granted directly or through roles, holding the connection's
    * lock for the query and releasing it in finally. A null connection gives an empty array, and
    * an SQLException keeps the names read so far.
    */
   public static String[] getUserPrivileges(Connection conn)
   {
	   if(conn==null){
		   return new String [0];
	   }
	   	ArrayList<String> privslist = new ArrayList<String>();

		HashMap<String,Object> binds = new HashMap<String,Object>();
	
		PreparedStatement pstmt = null;
     	  ResultSet rset = null;	
     	  
     	  	String sql = "select PRIVILEGE from role_sys_privs UNION select PRIVILEGE from user_sys_privs";
	        try
	        {
	        	
	            Connections.getInstance().getLock(conn).lock();
	        	binds.clear();
 
	            pstmt = conn.prepareStatement(sql);
	            DBUtil.bind(pstmt, binds);
	            rset = pstmt.executeQuery();
	   
				while ( rset.next() )
				{
					String priv = rset.getString("PRIVILEGE");
					privslist.add( priv );
				}
	  	  }
	      catch (SQLException e)
	      {
	              // don't do anything - return what has been read so far
	      }finally{
	    		  if (rset!=null){
	    			  try{
						rset.close();
	    			  } catch (SQLException e1) {}
	    		  }
	    		  if (pstmt!=null){
	    			  try {
	    			  pstmt.close();
	    			  } catch (SQLException e1) {}
	    		  }
  	            Connections.getInstance().getLock(conn).unlock();
	      }
	 
		return (String[]) privslist.toArray(new String[privslist.size()]);

 	    
   }

   public static String[] getUserPrivileges(DBObject dbobject)
   {
	   return getUserPrivileges(dbobject.getConnection());
   }
   /**
    * Moves the config entry from the old name to the new one and reopens the repository under the
    * new name only if that connection is open.
    */
   public static void renameConnection(String oldName,	String newName) {
		RepositoryManager.removeDbNameFromconfig(oldName);
		MigrationAddin.getMigrationConfig().addRepository(newName);
		if (Connections.getInstance().isConnectionOpen(newName)) {
			MigrationAddin.openRepository(newName);
		}
	}
   
}
