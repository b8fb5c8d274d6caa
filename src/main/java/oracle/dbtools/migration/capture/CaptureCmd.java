/*
 * Runs the capture command, which loads source-database metadata into the migration repository
 * either online from a live source connection or offline from files a plugin produced earlier. On
 * the online path, a plugin-specific EM definition drives the work: it drops and recreates the
 * staging tables, copies rows from each source query into them with batched inserts (optionally
 * translating stored SQL text), releases a latch, and then calls a repository STAGECAPTURE
 * function that builds the model. On the offline path, a plugin is resolved from an XML path or a
 * properties file, and that plugin's OfflineCapturer runs through an OfflineCaptureWorker.
 * Instance fields hold state across these steps: current server, database and project IDs, the
 * source-to-repository database ID map, per-table row counts, and the two statement fields that
 * signalCancel can cancel. An estimation report is written at the end when the report option is
 * given.
 */
package oracle.dbtools.migration.capture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.command_line.CMDLineError;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.CMDUtil;
import oracle.dbtools.migration.command_line.MigrationCmd;
import oracle.dbtools.migration.command_line.MigrationDetails;
import oracle.dbtools.migration.estimation.MigrationEstimationAction;
import oracle.dbtools.migration.parser.internalapi.ITranslationAll;
import oracle.dbtools.migration.parser.internalapi.TranslateResultWithASTs;
import oracle.dbtools.migration.workbench.core.BasicMigrationStorer;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.QMWizard;
import oracle.dbtools.raptor.utils.Connections;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.CLOB;

public class CaptureCmd extends MigrationCmd 
{
	public final static String CMDNAME = "capture";
	
	/**
	 * Set once a debugger connect call succeeds; dbg_plsql then returns early, so the connect is
	 * issued at most once per instance.
	 */
	private boolean _remoteDebugging;
	
	/**
	 * Passes null details and output to the base class but still wraps a fresh MigrationDetails,
	 * so getCaptureDetails never returns null for an instance built this way.
	 */
	public CaptureCmd()
	{
		super(CMDNAME, null, null, true);
		m_captureDetails = new CaptureDetails(new MigrationDetails());
	}
	
	/**
	 * The same MigrationDetails goes to the base class and to CaptureDetails, so both read the
	 * same options.
	 */
	public CaptureCmd(MigrationDetails details, CMDOut cmdout, boolean replPump) 
	{
		super(CMDNAME, details, cmdout, replPump);
		m_captureDetails = new CaptureDetails(details);
	}
	
	/**
	 * Asks the given database session to attach to a JDWP debugger at localhost port 4000 through
	 * DBMS_DEBUG_JDWP.CONNECT_TCP. It does nothing for a null connection or after an earlier
	 * success. A failure is printed rather than thrown and leaves the flag false, so a later call
	 * tries again. The statement is closed in finally, and any close error is ignored.
	 */
	private final void dbg_plsql(Connection c)
	{
		if (null == c)
			return;
		
		if (_remoteDebugging)
			return;
	    OracleCallableStatement clstmt = null;

	    final String dbg_call = "{call DBMS_DEBUG_JDWP.CONNECT_TCP( ?, ? )}";

	      try
	      {
	          String h = "localhost";
	          int p = 4000;
	          clstmt = (OracleCallableStatement) c.prepareCall (dbg_call);
	          clstmt.setString(1, h);
	          clstmt.setInt(2, p);
	          
	          clstmt.execute();

	          _remoteDebugging = true;

	      }
	      catch (SQLException e)
	      {
	    	  getCmdout().printError("Debug Exception : " + e.getMessage());
	      }
	      finally
	      {
	      	try
	      	{
	      		if (null != clstmt)
	      			clstmt.close();
	      	}
	      	catch (Exception e) {}
	      } 
	      
	}
	
	/**
	 * Entry point called by the base command; the repository check comes before any capture work.
	 */
	@Override
	protected void executeImpl() throws CMDLineError 
	{
		verifyRepository();
		runCapture(getCaptureDetails());
	}
	
	private CaptureDetails getCaptureDetails() {
		return m_captureDetails;
	}

	/**
	 * Chooses the online path whenever the "conn" option is present and the offline path
	 * otherwise. Element 0 of the result goes to report as the source ID and element 1 as the
	 * model ID, and the project ID comes from getCurrentProjectID at report time.
	 */
	private void runCapture(CaptureDetails captureDetails) throws CMDLineError {
		verifyRepository();
		
		long[] results = null;

		if ( captureDetails.isOnline() )  {
			results = this.onlineCapture(captureDetails);	
		}
		else {
			results = this.offlineCapture(captureDetails);
		}
	
		
		if ((captureDetails.isReportRequired() ))
		{
			report(captureDetails,this.getCurrentProjectID(),results[0],results[1]);
		}	
	}

	/**
	 * Returns null when no "ocp" option is set. A path ending in XML is taken as an MSAccessPlugin
	 * capture file and is itself used as the output location. Any other readable file is loaded as
	 * properties: its OfflinePluginIdentifier names the plugin, and its parent directory becomes
	 * the output directory. The result's element 0 receives the captured connection's key ID, and
	 * element 1 stays 0.
	 */
	private long[] offlineCapture(CaptureDetails details) throws CMDLineError {
		if (!details.isOffline()) {
			return null;
		}
		
		long[] results = new long[2]; 
		
		String captureObjTabXml = details.getOCP();
		
		File f = new File(captureObjTabXml);
		String temp = f.getAbsolutePath();
		
		String pluginForConnection = null;
		
		Properties captureProperties = new Properties();
		String[] dbList = details.getDBList();

		String outputDir = null;
		
		if (f != null)  
		{
			/*XML Files. Do not look for outputdir, just uses the given file as captureobadtab xml file */
			File captureobj = f;
			// The test runs on the upper-cased absolute path, so "/work/capture.xml" and
			// "/work/CAPTURE.XML" both match.
			if((temp).toUpperCase().endsWith("XML") == true){
				pluginForConnection = "oracle.dbtools.migration.workbench.plugin.MSAccessPlugin";
				outputDir =  temp;
				
			}
			else if ((null != captureobj) & (captureobj.canRead())) {
				FileInputStream in = null;
				try {
					in = new FileInputStream(captureobj);
				} catch (FileNotFoundException e) {
					// The message is formatted and the method returns null without capturing
					// anything.
					MigrationAddinArb.format( "ERR_FILE_MISSING", captureobj.getName()) ;
					return null;
				}
				try {
					outputDir = captureobj.getParent();
					// Every property in the file is kept, because captureProperties is passed
					// whole to captureInitialize later, not just the plugin identifier.
					captureProperties.load(in);
					pluginForConnection = captureProperties.getProperty("OfflinePluginIdentifier");
					
				} catch (IOException e) {
					String reason = MigrationAddinArb.format("READ_OFFLINE_OUTPUT_FAILED", captureobj.getName(), e.getMessage());
					throw new CMDLineError("capture", reason , null);
				}
				finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		
			// A missing or whitespace-only identifier means the file is not a usable capture
			// description, so the command fails and names the file.
			if (pluginForConnection == null || pluginForConnection.trim().length() == 0) {
				String reason = MigrationAddinArb.format( "ERR_FILE_INVALID_FORMAT", captureobj.getName() ) ;
				throw new CMDLineError("capture", reason , null);
			}
			// The identifier must match a plugin that is currently installed; otherwise the
			// capture stops before any repository work.
			MigrationPlugin plugin = MigrationAddin.findPlugin(pluginForConnection);
			if ( plugin == null ) {
				String reason = MigrationAddinArb.getString( "MSG_PLUGIN_NO_LONGER_AVAILABLE");
				throw new CMDLineError("capture", reason , null);				
			}
			
			OfflineCapturer oc =  plugin.getOfflineCapturer();
			
			if (oc == null)  {
				String reason = MigrationAddinArb.getString("ERR_OFFLINE_NOT_SUPPORTED");
				throw new CMDLineError("capture", reason, null);
			}
			
			// An explicit dblist is split on commas. Without one, the available databases are read
			// from the capture file for the plugin's platform, using the path exactly as it was
			// given.
			ArrayList<String> dbNames = null;
			if (dbList != null) {
				dbNames = new ArrayList<String>(Arrays.asList(dbList));
			} else {
				String platform = plugin != null? plugin.getPlatformName() : "MSAccess";
				dbNames = new ArrayList<String>(QMWizard.ContextHelper.getAvailableDBListOffline(platform, captureObjTabXml));
			}
			
			oc.setSelectedDatabaseList(dbNames);
			
			try {
				// The storer writes through this command's persistence manager. A null project
				// name is turned into an exception so that it goes through the same logging and
				// CMDLineError path as any other failure. A -project option then overrides the
				// name the capturer chose.
				String projectName = oc.captureInitialize(outputDir, captureProperties, new BasicMigrationStorer(this.getPersistenceManager()));
				if (projectName == null) {
					throw new OfflineCaptureException(new NullPointerException());
				}
				
				if  (details.getProjectName() != null) {
					projectName = details.getProjectName();
				}
				
				OfflineCaptureWorker worker = new OfflineCaptureWorker(oc, projectName, pluginForConnection) ;
				worker.runCapture();
				results[0] = worker.getCapturedConnection().getKey().getId();
				
			} catch (Exception  e) {
				MigrationLogUtil.logThrowable(e.getMessage(), Messages.getString("CaptureInitiator.2"), e);
				
				Logger cat = Logger.getLogger(this.getClass().getName());

				cat.log(Level.WARNING,e.getStackTrace()[0].toString(), e);
				throw new CMDLineError("capture", (e.getLocalizedMessage()) , (Exception)e);			
			
			}
		}
		return results;
	}

	/**
	 * The order matters. The EM definition must load first, because the translator, the staging
	 * DDL and the data movers all read m_emManager. Staging tables are dropped before they are
	 * created, so rows from an earlier run are gone. The latch is released only after staging
	 * finishes, and only then does the repository capture start.
	 */
	private long[] onlineCapture(CaptureDetails captureDetails) throws CMDLineError {
		MigrationPlugin plugin = MigrationAddin.getPluginForConnection(CMDUtil.getConnectionFromSimpleName(captureDetails.getSourceName()));

		InputStream is = getEnterpriseCaptureDefinition(plugin);
		try {
			m_emManager = new EMManager(is);
		} catch (Exception e) {
			// Any failure while building EMManager from the resource stream, including a resource
			// that could not be found, is reported as this single CMDLineError.
			throw new CMDLineError("capture", "Problem reading xmlfiles", (Exception) e);
		}
		m_inlineSQLTranslator = new InlineSQLTranslator(plugin,m_emManager);
		dropStagingTables(plugin);
		createStagingTables(plugin);
		captureIntoStagingTables(captureDetails);

		_latch.countDown();
		
		return kickOffRepositoryCapture();
	}

	/**
	 * Passes the project ID and source ID to MigrationEstimationAction. Errors while locating the
	 * report file are printed with their stack trace and are not thrown.
	 */
	private void report(CaptureDetails captureDetails,long projectId, long sourceId, long modelId) {
		
		 MigrationEstimationAction m = new MigrationEstimationAction();
		  
		 File reportFile = null;
		 
		 try {
			 reportFile = this.getReportFile();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (CMDLineError e) {
			e.printStackTrace();
		}

		  m.saveReport(reportFile, projectId, sourceId);
		
	}
	
	/**
	 * Normalizes the report destination so it ends with a separator: "out" becomes "out" plus
	 * file.separator, and "out/" or "out\" is left as it is. Missing directories are then created.
	 * If mkdirs reports failure, a FileNotFoundException naming the directory is thrown. The file
	 * is named MigrationEstimation_ followed by the -model option, or else the model connection
	 * name, and then ".xls".
	 */
	private File getReportFile () throws CMDLineError, FileNotFoundException
	{
		String outputDir = getCaptureDetails().getReportDestination();
		File reportDir = null;
		
		File errorFile = null;
		
		if (outputDir != null && !outputDir.trim().equals(""))
		 {
		        // add dir separator if missing
		        if (!(outputDir.endsWith ("/")))
		        {
		            if (!(outputDir.endsWith ("\\")))
		            {
		                outputDir = outputDir + System.getProperty ("file.separator");
		            }
		        }
		  }
		  else if (outputDir == null)
		  {
		      // current directory
		      outputDir = "";
		  }
		
		  boolean dirExists = false;
		    
		        try
		        {
		        	reportDir = new File(outputDir);
		            if (!(reportDir.exists ()))
		            {
		                dirExists = new File (outputDir).mkdirs ();
		            }
		            else
		                dirExists = true;
		        }
		        catch (Exception e)
		        {
		            // Wraps a SecurityException or any other exception from the existence check or
		            // mkdirs into a CMDLineError that names the directory.
		            throw new CMDLineError("capture", "failed to create or find directory:" + outputDir, (Exception)e);
		        }
		    
		    if (dirExists == false)
		    {
		    	throw new FileNotFoundException (outputDir);
		    }
		    
		    try {
				errorFile =  new File(reportDir, "MigrationEstimation_"+ getDB_name() +".xls");
			} catch (CaptureException e) {
				e.printStackTrace();
			}
		
		return errorFile;
	}

	/**
	 * Builds the STAGECAPTURE call text. The package prefix is chosen by substrings of the source
	 * plugin's class name; it defaults to SYB12ALLPLATFORM and is overridden by the two checks
	 * that follow. The flags are inlined as TRUE/FALSE literals. For example, project 42, a class
	 * containing SQLServer2008Plugin, no PROJECT_ID option and analysis on give "{call ? :=
	 * SS2K5ALLPLATFORM.STAGECAPTURE(42,'<class>',FALSE,TRUE)}". By this point the project ID may
	 * already come from the server-detail generated keys.
	 */
	private long[] kickOffRepositoryCapture() throws CMDLineError {
		String analysis = getCaptureDetails().isAnalysisRequired() ? "TRUE" : "FALSE";
		String projectFlag = getCaptureDetails().get("PROJECT_ID") !=null ? "TRUE" : "FALSE";
		String platform = "SYB12ALLPLATFORM";
		MigrationPlugin p = MigrationAddin.getPluginForConnection(CMDUtil.getConnectionFromSimpleName(m_captureDetails.getSourceName()));
		if(p.getClass().getName().indexOf("SQLServer2005Plugin")!=-1||p.getClass().getName().indexOf("SQLServer2008Plugin")!=-1){ // for sql server 
			platform = "SS2K5ALLPLATFORM"; 
		}
		/*
		 * Teradata
		 */
		if(p.getClass().getName().indexOf("Teradata12Plugin")!=-1||p.getClass().getName().indexOf("Teradata13Plugin")!=-1){
			platform = "TDALLPLATFORM";
		}
		
		return this.performCapture("{call ? := "+platform+".STAGECAPTURE(" + this.getCurrentProjectID() + ",'"+p.getClass().getName()+"',"+ projectFlag+","+ analysis +")}",
				CMDUtil.getRepositoryConnectionName());
	}

    /**
     * Resolves the project lazily. While the cached ID is 0 it looks up the named project and
     * caches that project's key ID. If no project exists, it returns 0 and looks again on the next
     * call. Persistence errors become IllegalStateException. setCurrentServerID can also overwrite
     * the cache from generated keys.
     */
    public long getCurrentProjectID() {
        MdProject mdProject = null;
        if (0 == m_currentProjectID) {
            try
            {
                mdProject = getPersistenceUtility().getNamedProject(getProjectName());
            }
            catch (PersistenceException e) {
                throw new IllegalStateException(e);
            }
            if (mdProject != null) {
                m_currentProjectID = mdProject.getKey().getId();
            }
        }
        return m_currentProjectID;
    }
 
	
	/*
	 * Methods for EnterpriseRepository and StagingRepository creation
	 */

	public final static String STAGE_PULL = "stage pull";
	
	
	/**
	 * Resolves the plugin's enterprise capture file name as a classpath resource relative to this
	 * class; getResourceAsStream returns null when no such resource exists.
	 */
	private InputStream getEnterpriseCaptureDefinition(MigrationPlugin plugin) {
		String fileName = plugin.getOfflineCapturer().getEnterpriseCaptureFileName();
		return  getClass().getResourceAsStream(fileName);
	}

	/**
	 * Drops each table named in the stage DDL. Each drop's CMDLineError is swallowed, so tables
	 * that do not exist yet, as on a first run, do not stop the capture.
	 */
	private void dropStagingTables(MigrationPlugin plugin) throws CMDLineError {
		String connection = CMDUtil.getRepositoryConnectionName();
		m_captureDetails.m_details.getOut().printMessage(Messages.getString("StageInitiated"));
		ArrayList<String> drops = getDropStageSQL();
		
		for(String drop : drops)
		{
			try
			{
				executeSQL(drop, connection, false);
			}
			catch (CMDLineError e) {}
		}
	}
	
	/**
	 * Produces one statement per DDL entry that has a "tablename" property; for example, STAGE_X
	 * gives "DROP TABLE STAGE_X". Entries without the property are skipped.
	 */
	private ArrayList<String> getDropStageSQL()
	{
		ArrayList<String> results = new ArrayList<String>();
		
		for(EMSQL sql: getEMManager().getStageDDL())
		{
			if(sql.getProperty("tablename")!=null)
				results.add("DROP TABLE "+sql.getProperty("tablename"));
		}
		
		return results;
	}

	/**
	 * Runs every stage DDL statement in definition order. Unlike the drops, any failure propagates
	 * as a CMDLineError and stops the capture.
	 */
	private void createStagingTables(MigrationPlugin plugin) throws CMDLineError {
		String connection = CMDUtil.getRepositoryConnectionName();
		
		for(EMSQL sql: getEMManager().getStageDDL())
		{
			executeSQL(sql.getSQL(), connection, true);
		}	
	}
	
	/**
	 * Keeps the running statement in _stmt for an Oracle connection and in _stmtTp otherwise, so
	 * that signalCancel can reach it. Both are closed and reset to null in finally. A close
	 * failure throws its own CMDLineError, which by Java finally rules replaces any exception
	 * raised in the try.
	 */
	private void executeSQL(String sql, String connection, boolean terminateOnError) throws CMDLineError
	{
		try
	    {
	      Connection conn = Connections.getInstance().getConnection(connection);
	      if(Connections.getInstance().isOracle(connection))
	      {
	      	_stmt = conn.createStatement();
	      	_stmt.execute(sql);
	      }
	      else
	      {
	    	_stmtTp = conn.createStatement();
	      	_stmtTp.execute(sql);
	      }
	    }
	    catch (Exception ex)
	    {
	    	throw new CMDLineError("capture", "Problem executing SQL : "+sql, (Exception) ex);
	    }
	    finally
	    {
	      	try
	      	{
	      		if(null!=_stmt)
	      		{
	      			_stmt.close();
	      			_stmt = null;
	      		}
    		}
	      	catch (Exception e) 
	    	{
	      		throw new CMDLineError("capture", "Problem closing statement", (Exception) e);
    		}
	      	try
	      	{
	      		if(null!=_stmtTp)
	      		{
	      			_stmtTp.close();
	      			_stmtTp = null;
	      		}
    		}
	      	catch (Exception e) 
	    	{
	      		throw new CMDLineError("capture", "Problem closing statement", (Exception) e);
    		}      	
	      
	    }	
	}
	
	/**
	 * First builds the map of source database names to source DBIDs. The server-wide one-off
	 * movers then run; any database and server-detail rows they insert fill m_sourceToRepoDBID and
	 * the server and project IDs through processOutResult. Each database then gets its repository
	 * DB ID resolved from that map before the per-database movers run. HashMap key order means
	 * databases are visited in no fixed order.
	 */
	private void captureIntoStagingTables(CaptureDetails captureDetails) throws CMDLineError {
		m_databaseMap = this.getListOfSourceDatabasesOnServer(captureDetails);
		/*
		 * Capture server one off tables
		 */
		this.captureOneOffs(captureDetails,CMDUtil.getRepositoryConnectionName());

		/*
		 * per database capture
		 */ 
		for (String dbName : m_databaseMap.keySet()) {
			this.setCurrentDatabaseID(m_databaseMap.get(dbName));
			this.captureDatabaseMetadata(dbName,captureDetails,CMDUtil.getRepositoryConnectionName());
		}
		
		printSummaryInfo();
	}

	private void setCurrentDatabaseID(int sourceDBID) {
		m_currentDBID = this.getRepoDBID(sourceDBID);
	}
	
	/**
	 * Returns 0 for a source DBID that no database insert has mapped, and 0 is then bound as the
	 * DB ID.
	 */
	private long getRepoDBID(int sourceDBID)
	{
		if(null==m_sourceToRepoDBID.get(sourceDBID))
			return 0L;
		return m_sourceToRepoDBID.get(sourceDBID);
	}

	/**
	 * A CMDLineError from a table is rethrown with the mover's "source" property in the message,
	 * which stops the remaining one-offs.
	 */
	private void captureOneOffs(CaptureDetails captureDetails,String connection) throws CMDLineError {
		// get oneoffs from EM file;
		reportServerStart();
		for (EMDataMover dataMover: getOneOffs())
		{
			try {
				captureTable(dataMover, captureDetails, CMDUtil.getRepositoryConnectionName(), null);
			} catch (CMDLineError e) {
				throw new CMDLineError("capture", "Problem capturing table "+dataMover.getSourceQuery().getProperty("source"), (Exception) e);
			}
		}
	}

	private void reportServerStart() {
		getCmdout().printResult("*** Server Information ***");
	}
	
	/**
	 * Collects movers not flagged per-database, keeping their order in the EM definition.
	 */
	private ArrayList<EMDataMover> getOneOffs()
	{
		ArrayList<EMDataMover> oneOffs = new ArrayList<EMDataMover>();
		for(EMDataMover em:  getEMManager().getStageTableCapture())
		{
			if(!em.isPerDatabaseRequired())
				oneOffs.add(em);
		}
		return oneOffs;
	}
	
	/**
	 * Reads the counts that logInsertInformationHistory has accumulated. The two translation keys
	 * are filled by InlineSQLTranslator, and when no object was counted under a key the printed
	 * value is 0.
	 */
	private void printSummaryInfo() {

		getCmdout().printResult("********************");
		getCmdout().printResult("*SUMMARY************");
		getCmdout().printResult("********************");

		getCmdout().printResult(this.m_databaseMap.size() + " source databases metadata captured");
		for(String table : this.getSourceTableNames())
		{
			getCmdout().printResult(m_tableToNumberOfRows.get(table) + " rows inserted from "+table + " to "+this.getOracleTableName(table));
		}

		Integer count = m_tableToNumberOfRows.get("FAILED TO TRANSLATE");
		if(count==null)
			count = 0;
		Integer success = m_tableToNumberOfRows.get("STAGE_TRANSLATEDSQL");
		if(success==null)
			success = 0;
		getCmdout().printResult(count + " SQL Objects failed to translate");
		getCmdout().printResult(success + " SQL Objects successfully translated and inserted into STAGE_TRANSLATEDSQL");
	}
	
	/**
	 * Lists the "source" property of each mover's source query, skipping movers that have none.
	 */
	private ArrayList<String> getSourceTableNames()
	{
		ArrayList<String> dbTables = new ArrayList<String>();
		for (EMDataMover dm: getEMManager().getStageTableCapture())
		{
			String source = dm.getSourceQuery().getProperty("source");
			if(source!=null)
				dbTables.add(source);
		}
		return dbTables;
	}
	
	/**
	 * Errors from one mover are printed and logged to stage, and the loop moves on, so one
	 * database that cannot be reached does not stop the others.
	 */
	private void captureDatabaseMetadata(String dbName,CaptureDetails captureDetails,String connection) 
	{

		reportStartingDatabase(dbName);

		for (EMDataMover dataMover: getPerDatabaseDataMovers())
		{
			try {
				captureTable(dataMover, captureDetails, CMDUtil.getRepositoryConnectionName(), dbName);
			} catch (CMDLineError e) {
				/* don't error out if you couldnt open a connection to one database */
				getCmdout().printError( e);
				logToStage(getCurrentServerID(),this.getCurrentDBID(), 0, null, 1000, "captureDatabaseMetadata method: " + dbName +":"+e.getMessage(), STAGE_PULL);
			}
		}

	}
	
	/**
	 * Holds the movers flagged per-database; these run once for each database in m_databaseMap.
	 */
	private ArrayList<EMDataMover> getPerDatabaseDataMovers()
	{
		ArrayList<EMDataMover> perDatabaseDataMovers = new ArrayList<EMDataMover>();
		for (EMDataMover em: getEMManager().getStageTableCapture())
		{
				if(em.isPerDatabaseRequired())
				perDatabaseDataMovers.add(em);
		}
		return perDatabaseDataMovers;
	}

	private void reportStartingDatabase(String dbName) {
		getCmdout().printMessage("*** " +dbName + " ***");
	}
	
	/**
	 * Returns the stage-insert "target" of the first mover whose source property equals the given
	 * name, or null when none matches.
	 */
	private String getOracleTableName(String sourceTableName) {

		for (EMDataMover em: getEMManager().getStageTableCapture())
		{
			if(sourceTableName.equals(em.getSourceQuery().getProperty("source")))
				return em.getStageInsert().getProperty("target");
		}
		return null;
	}

	private void captureTable(EMDataMover em, CaptureDetails captureDetails, String stageCapture, String dbName) throws CMDLineError{
		
		String sql = null;
		ResultSet rs =  null;
		
		ArrayList<KeyValue> allBindValues = new ArrayList<KeyValue>();
		if (dbName != null)
		{
			allBindValues.add(new KeyValue("/*DBNAME*/", dbName));
		}

		allBindValues.add(new KeyValue("/*DB_WHERE_CLAUSE*/", getDBFilter(captureDetails)));

		try
	    {
			sql = em.getSourceQuery().getSQL(allBindValues); 
			if(sql!=null)
			{
				// The source query runs through _stmtTp so that signalCancel can cancel a long
				// read.
				_stmtTp = CMDUtil.getConnectionFromSimpleName(captureDetails.getSourceName()).prepareStatement(sql);
				rs = ((PreparedStatement) _stmtTp).executeQuery();
			}
	        String sourceTableName = em.getSourceQuery().getProperty("source");
		    int rowsinserted = insertResultSet(rs,em,captureDetails);
	        
	        // Movers without a source query fall back to the stage insert's "source" property for
	        // the row-count key.
	        if(sourceTableName==null)
	        	sourceTableName = em.getStageInsert().getProperty("source");
	        	
		    logInsertInformation(rowsinserted,captureDetails,dbName,sourceTableName,em.getStageInsert().getProperty("target"));
	    }
	    catch (Exception ex)
	    {
	    	getCmdout().printError(ex.getLocalizedMessage());
	    	logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, "captureTable method: " + dbName+":"+sql+":"+ex.getMessage(), STAGE_PULL);
	    }
	    finally 					
	    {
	      	try 
	      	{
	      		if(null!=rs)
	      		{
	      			rs.close();
	      			rs = null;
	      		}
	      		if(null!=_stmtTp)
	      		{				      		
	      			_stmtTp.close();
	      		}
    		}
	      	catch (Exception e) 
	    	{
	    		getCmdout().printError( e);
	    		logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, "captureTable method: rs/stmt close issue : " + e.getMessage(), STAGE_PULL);
    		}
	    }
		
	}
	


	/**
	 * True only when the mover needs translation and the column name equals its columnToTranslate
	 * property, ignoring case.
	 */
	private boolean requiresTranslation(EMDataMover dataMover,String columnName)
	{
		if(!dataMover.isTranslationRequired())
			return false;
		if(columnName.equalsIgnoreCase(dataMover.getSourceQuery().getProperty("columnToTranslate")))
				return true;
		return false;
	}
	
	/**
	 * Prints the per-table line, for example "sales..sysobjects" when dbName is "sales", and adds
	 * the count to the running totals.
	 */
	private void logInsertInformation(int rowsInserted,CaptureDetails captureDetails,String dbName, String sourceTableName, String targetTable)
	{
		String displayName = sourceTableName;
		if(dbName!=null)
			displayName = dbName+".."+sourceTableName;
		String summaryInfo = " "+Messages.getString("Inserted") + " "+rowsInserted + " "+Messages.getString("RowsFrom") + " "+displayName + " "+Messages.getString("Into") + " "+ targetTable ;

		getCmdout().printMessage(summaryInfo);
		logInsertInformationHistory(rowsInserted,captureDetails,sourceTableName,targetTable);
	}

	/**
	 * Counts add up across databases and movers: 10 rows already logged for a table plus 5 more
	 * stores 15.
	 */
	private void logInsertInformationHistory(int rowsInserted,CaptureDetails captureDetails,String sourceTableName, String targetTable)
	{
		String key = sourceTableName;
		if(m_tableToNumberOfRows.containsKey(key))
		{
			Integer rows = m_tableToNumberOfRows.get(key);
			m_tableToNumberOfRows.remove(key);
			rowsInserted += rows;
		}
		m_tableToNumberOfRows.put(key, rowsInserted);
	}
	
	/**
	 * Builds the stage insert from context binds and prepares it on the repository connection.
	 * Without OUT columns, Oracle batching is used with autocommit off, and the last partial batch
	 * is sent and committed in finally. With OUT columns, autocommit is on and generated keys are
	 * handled after each row. Source columns are bound by position, with CLOBs copied into
	 * temporary repository CLOBs. A failing row is logged and skipped. The return value counts
	 * rows whose executeUpdate was called.
	 */
	private int insertResultSet(ResultSet rs, EMDataMover dataMover,CaptureDetails captureDetails) throws CMDLineError {
		String activeConnection = CMDUtil.getRepositoryConnectionName();
		int i = 0;
		
		Connection con = null;
		String sql = null;
		
		boolean autoCommit = true;
		try
	    {
			/* get autocommit to set cached commits back so they don't carry over
			 * when this statement  and connection is closed. We never want the next
			 * connection i.e. PUMP to be stuck with that cache wire of updates or
			 * inserts
			 */
			Connections conns = Connections.getInstance(); 
			// The connection's autocommit setting is saved here and restored in finally, so
			// changes made for this insert do not carry over to later users of the shared
			// connection.
			con = conns.getConnection(activeConnection);
			autoCommit = con.getAutoCommit();
			con.setAutoCommit(true);

			ArrayList<KeyValue> alStageBindValues = new ArrayList<KeyValue>();
			if (rs != null )
			{
				// Expands to ":x1,:x2,...,:xN", where N is the result's column count without
				// translate_flag columns.
				alStageBindValues.add(new KeyValue("/*ALLSOURCEBINDS*/", this.getBindList(rs.getMetaData(),0)));
			}
			
			alStageBindValues.add(new KeyValue("/*DB_ID*/", ""+getCurrentDBID()));
			alStageBindValues.add(new KeyValue("/*SERVER_ID*/", ""+getCurrentServerID()));
			alStageBindValues.add(new KeyValue("/*SERVERURL*/",getServerURL()));
			String name = this.getDB_name();
			alStageBindValues.add(new KeyValue("/*DB_NAME*/", name));
			// With no known project, the bind is the text NULL, which the EM SQL receives as a
			// literal.
			String pstatus;
			if(this.getCurrentProjectID() == 0)
				pstatus = "NULL";
			else
				pstatus = ""+this.getCurrentProjectID();
			alStageBindValues.add(new KeyValue("/*PROJECT_ID*/", pstatus));
			alStageBindValues.add(new KeyValue("/*PROJECTNAME*/", getProjectName()));

			sql = dataMover.getStageInsert().getSQL(alStageBindValues);
			sql = sql.trim();
			
	        // With OUT columns, the statement is prepared to return the generated values that
	        // getOUT names, which processOutResult reads.
	        if (!dataMover.hasOUT())
	            _stmt = con.prepareStatement(sql);
	        else  
		        _stmt = con.prepareStatement(sql,dataMover.getOUT()); 

			// setExecuteBatch(5) makes the Oracle driver send rows to the server on every fifth
			// executeUpdate; sendBatch in finally flushes the remainder.
			if (!dataMover.hasOUT())
			{
				con.setAutoCommit(false);
				((OraclePreparedStatement) _stmt).setExecuteBatch(5);
			}  
			else 
				con.setAutoCommit(true);

			CLOB clob = null;
			
			if (rs != null)
			{				
				while(rs.next())
				{	
					try 
					{
						
						// Positions 1..N are bound, where N excludes translate_flag, so any
						// translate_flag column has to come after the columns the insert binds.
						for(int index = 1;index <= this.getColumnCount(rs.getMetaData()); index++)
						{
							Object o = rs.getObject(index);
							if(o instanceof Clob)
							{
								clob = downloadUpload((Clob)o, con);								
								((OraclePreparedStatement) _stmt).setObject(index, clob);								
							}
							else{
								((OraclePreparedStatement) _stmt).setObject(index, rs.getObject(index));
							}
							
							// Translation is fed only when the analysis option is on, and only for
							// the column that the mover names; processSQLObject reads the whole
							// current row.
							if (this.getCaptureDetails().isAnalysisRequired())
							{
								if(requiresTranslation(dataMover,rs.getMetaData().getColumnName(index)))
								{
									m_inlineSQLTranslator.setTranslationDataMover(dataMover);	
									m_inlineSQLTranslator.processSQLObject(rs);
								}
							}
						}
						// A row found with the repository connection closed is reported, not
						// executed and not counted.
						if (Connections.getInstance().isConnectionOpen(activeConnection))
						{
							((OraclePreparedStatement) _stmt).executeUpdate();		
							
							if (dataMover.hasOUT())
							{
								processOutResult(((OraclePreparedStatement) _stmt).getGeneratedKeys(),dataMover,rs,captureDetails);
							}			

							i++;
						}
						else
						{
							getCmdout().printError( "The connection is closed");
						}
					}
					catch (Exception ex)
					{
				    	getCmdout().printError(ex.getMessage());
				    	logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, "insertResultSet method : "+name+":"+sql+" : " + ex.getMessage(), STAGE_PULL);				    	
					}	
				}		
			}

			else{				
				if (Connections.getInstance().isConnectionOpen(activeConnection))
				{
					((OraclePreparedStatement) _stmt).executeUpdate();		
					if (dataMover.hasOUT()){
						processOutResult(((OraclePreparedStatement) _stmt).getGeneratedKeys(),dataMover,rs,captureDetails);
					}
					i++; 
				}
				else
				{
					getCmdout().printError( "The connection is closed");
				}
			}
	    }	    	 
	    catch (Exception ex)
	    {
	    	getCmdout().printError(ex.getLocalizedMessage());
	    	logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, "insertResultSet method : "+m_serverName+":"+sql+" : " + ex.getMessage(), STAGE_PULL);	    	
	    }
	    finally 
	    {	    	
	      	try 
	      	{
	      		if (null != con)
		      		con.setAutoCommit(autoCommit);
	    	}
	      	catch (Exception ex) {}
	      	
	        // Flushes the translator's pending object so its text does not merge with the next
	        // mover's rows.
	        if (dataMover.isTranslationRequired())
			{
				m_inlineSQLTranslator.finished();
			}

	        try 
			{
				if (!dataMover.hasOUT()){
					((OraclePreparedStatement) _stmt).sendBatch(); 
					con.commit();
				}
				
				freeClob();
			}
			catch (SQLException ex)
			{
		    	getCmdout().printError(ex.getLocalizedMessage());
		    	logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, "insertResultSet method : sendBatch/commit/freeClob failed : " + ex.getMessage(), STAGE_PULL);		    	
			}
	      	
	      	try 
	      	{
	      		if(null!=_stmt)
	      		{
	      			_stmt.close();
	      			_stmt = null;
	      		}
    		}
	      	catch (Exception e) {}
	      	
	    }				 			 
		return i;
	}
	
	/*
	 * Column count without any translate_flag column.
	 */
	private int getColumnCount(ResultSetMetaData rsmd)
	{
		int i = 0;
		try
		{
			int columnCount = rsmd.getColumnCount();
			i = columnCount;
			
			for(int index = 1;index <= columnCount;index++)
			{
				String columnName = rsmd.getColumnName(index);
				if (columnName.equalsIgnoreCase("translate_flag"))
				{
					i--;
				}
			}
		}
		catch (SQLException ex)
		{
	    	getCmdout().printError(ex);
	    	logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, m_serverName + ":" + "getColumnCount method" + " : " + ex.getMessage(), STAGE_PULL);

		}	
	
		return i;
	}
	
	/**
	 * Temporary CLOBs created for the current insert; freeClob empties this list once the batch is
	 * committed.
	 */
	private ArrayList<CLOB> downloadUploadList = new ArrayList<CLOB>();
	private PersistenceUtility _persistenceUtility;

	/**
	 * Frees the list from the front until it is empty; a failure on one CLOB is logged and the
	 * remaining ones are still freed.
	 */
	private void freeClob()
	{
		while(downloadUploadList.size() !=0)
		{
			CLOB clob= downloadUploadList.remove(0);			
			try 
		    {
				clob.freeTemporary();
			} 
			catch (SQLException ex)
			{
		    	getCmdout().printError(ex);
		    	logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, m_serverName + ":" + "freeClob method" + " : " + ex.getMessage(), STAGE_PULL);
			}			
		}
	}
		
	/**
	 * Copies a source Clob into a session-duration temporary Oracle CLOB on the repository
	 * connection, in chunks of that CLOB's chunk size. The new CLOB is registered for freeing
	 * before any data is copied, so it is released even if the copy throws. Returns null for null
	 * input.
	 */
	private CLOB downloadUpload(Clob clob, Connection con) throws IOException, SQLException {
		
		if (clob == null){
			return null;
		}
		
		CLOB temporaryClob = CLOB.createTemporary(con, true, CLOB.DURATION_SESSION);				
		downloadUploadList.add(temporaryClob);
		temporaryClob.open(CLOB.MODE_READWRITE);
		
		Reader reader = clob.getCharacterStream();
		Writer writer = temporaryClob.setCharacterStream(1);
		
		int chunkSize = temporaryClob.getChunkSize();
		char[] buffer = new char[chunkSize];
		int length = 0;
		
		while((length=reader.read(buffer,0,chunkSize)) != -1) {
			
			writer.write(buffer,0,length);
		}
		
		reader.close();
		writer.flush();
		writer.close();		
		
		return  temporaryClob;
	}
	
	
	/**
	 * Cached after the first computed value and reused for every query in this command.
	 */
	private String m_dbFilter = null;
	/**
	 * With the db option, the name is the text after the last '/' of the connection's customUrl,
	 * so ".../sales" gives "WHERE UPPER(name) = 'SALES' ". With dblist, the names are joined as
	 * OR'd equalities. Otherwise the exclusion list is joined as AND'd inequalities. Single quotes
	 * are doubled. When dblist is set but yields null, the filter stays null and is computed again
	 * on the next call.
	 */
	private String getDBFilter(CaptureDetails captureDetails)  throws CMDLineError
	{
		if(m_dbFilter == null) {
			if (captureDetails.isDatabaseCapture())
			{
				Connection conn=CMDUtil.getConnectionFromSimpleName(captureDetails.getSourceName());
				Connections cm= Connections.getInstance();
				String connectionName = cm.getConnectionName(conn);
				String jdbcURL=(String)cm.getConnectionInfo(connectionName).get("customUrl");
				String dbName = jdbcURL.substring(jdbcURL.lastIndexOf('/')+1);
				m_dbFilter = "WHERE UPPER(name) = '"+dbName.toUpperCase().replace("'", "''")+"' ";			
			}
			else if (captureDetails.isDBListSpecified()){
				String[] dbNameArray =  captureDetails.getDBList();
				if(dbNameArray!= null) {
					String dbList = " WHERE "+ this.getConditions("UPPER(name) =", dbNameArray);
					m_dbFilter = dbList + " ";
				}
				
			}
			else
			{
				m_dbFilter =  " WHERE "+ this.getConditions("UPPER(name) <>", excludeDBArray);
			}
				
		}
		return m_dbFilter ;

	}
	
	/**
	 * Example: ("UPPER(name) =", ["a","b"]) gives " (UPPER(name) ='A' OR UPPER(name) ='B') "; an
	 * operator containing "<>" joins with AND instead. An empty list gives " () ".
	 */
	private String getConditions (String compareOp,String[] list)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(" "+"(");
		for (int i=0; i<list.length ; i++)
		{
			String name = list[i].toUpperCase().replace("'", "''");
			
			if(i!=0) 
				buffer.append((compareOp.contains("<>") ? " AND " : " OR ")+compareOp+"'"+name +"'");
			else 
				buffer.append(compareOp+"'"+name +"'");
		}
		buffer.append(")"+" ");
		return buffer.toString();
	}
	
	/**
	 * Flattens every generated-key column of every returned row into one list of longs, row by
	 * row, then dispatches on the mover's target. The key result set is closed in finally.
	 */
	private void processOutResult(ResultSet rs, EMDataMover dataMover,ResultSet sourceRS,CaptureDetails captureDetails)
	{

		try
		{
			ArrayList<Long> indyResults = new ArrayList<Long>();
			ResultSetMetaData md = rs.getMetaData();
			int columns = md.getColumnCount();
			while (rs.next())
			{
				for(int i=1; i<=columns;i++)
					indyResults.add(rs.getLong(i));
			}
			this.processOutResult(indyResults, dataMover, sourceRS,captureDetails);
		}
		catch (Exception ex)
		{
			getCmdout().printError(ex);
			logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, "processOutResult method : "+m_serverName+":"+ex.getMessage(), STAGE_PULL);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
			}
			catch (SQLException ex)
			{
				getCmdout().printError(ex);
				logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, "processOutResult method : close resultset failed "+m_serverName+":"+ex.getMessage(), STAGE_PULL);				
				
			}
		}
	}

	/**
	 * For the four database-level targets, the first key is recorded as the repository ID of the
	 * current source row's database. For STAGE_SERVERDETAIL, the first two keys become the server
	 * and project IDs. Any other target is ignored.
	 */
	private void processOutResult(ArrayList<Long> rs, EMDataMover dataMover,ResultSet sourceRS,CaptureDetails captureDetails)
	{
		String targetTable = dataMover.getStageInsert().getProperty("target");
		if(targetTable.equals("STAGE_SYB12_SYSDATABASES"))
			processOutDatabases(rs.get(0),sourceRS);
		else if(targetTable.equals("STAGE_SS2K5_DATABASES"))
			processOutDatabases(rs.get(0),sourceRS);
		else if(targetTable.equals("STAGE_TERADATA12_DBASE"))
			processOutDatabases(rs.get(0),sourceRS);
		else if(targetTable.equals("STAGE_TERADATA12_TVM"))
			processOutDatabases(rs.get(0),sourceRS);		
		else if(targetTable.equals("STAGE_SERVERDETAIL"))
		{
			setCurrentServerID(rs);
			checkAndUpdateProjectDetail(captureDetails);
		}
	}

	/**
	 * Expects at least two keys: element 0 becomes the server ID and element 1 the project ID,
	 * replacing any cached project ID.
	 */
	private void setCurrentServerID(ArrayList<Long> rs) {
		m_currentServerID = rs.get(0);
		m_currentProjectID = rs.get(1);

	}

	/**
	 * Acts only when a PROJECT_ID option is given. It rewrites the server-detail rows carrying the
	 * project ID just returned, setting the given ID and name with quotes doubled, so "Q1'data" is
	 * written as 'Q1''data'. Errors are logged to stage.
	 */
	private void checkAndUpdateProjectDetail(CaptureDetails captureDetails) {
		String projectID = captureDetails.get("PROJECT_ID");
		String projectName = captureDetails.get("project");
		if(projectName!=null)
			projectName = projectName.replace("'", "''");
		String sql = "UPDATE STAGE_SERVERDETAIL SET PROJECT_ID="+projectID+", PROJECT_NAME= '"+projectName +"' WHERE PROJECT_ID="+m_currentProjectID;
		if(projectID!=null)
		{
		   try
		   {
			   DBUtil.getInstance(CMDUtil.getRepositoryConnectionName()).execute(sql);
		   }
		   catch (Exception ex)
		   {
			   getCmdout().printError(ex);
			   logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, m_serverName + ":" + "checkAndUpdateProjectDetail method" + " : " + ex.getMessage(), STAGE_PULL);
		   }
		}
	}

	/**
	 * Reads the "dbid" column of the source row that was just inserted and maps it to the
	 * repository ID.
	 */
	private void processOutDatabases(Long repositoryDBID,ResultSet resultSet)
	{
		try
		{
			int sourceDBID = resultSet.getInt("dbid");
			m_sourceToRepoDBID.put(sourceDBID, repositoryDBID);
		}
		catch (SQLException ex)
		{
			getCmdout().printError(ex);
			logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, m_serverName + ":" + "processOutDatabases method" + " : " + ex.getMessage(), STAGE_PULL);
		}
	}
	
	/**
	 * Created on first use from this command's persistence manager and reused afterwards.
	 */
	private PersistenceUtility getPersistenceUtility()
	{
		if (null== _persistenceUtility)
		{
			_persistenceUtility = PersistenceUtility.getInstance(this.getPersistenceManager());
		}
		return _persistenceUtility;
	}
	
	private String m_projectName = null;

	/**
	 * Takes the -project option and caches it. Without -append, an existing project with that name
	 * prints an error, logs it and ends the JVM with status 1. Without -project, the name falls
	 * back to the source connection's RaptorConnectionType property.
	 */
	private String getProjectName() {
		if(m_projectName == null){
		
			 CaptureDetails captureDetails =  this.getCaptureDetails();
		
			m_projectName = captureDetails.getProjectName();
			if(null !=  m_projectName && !captureDetails.isAppend())
			{
				try {
					if (getPersistenceUtility().getNamedProject(m_projectName) != null)
					{
						getCmdout().printError("That project name is already in use. Please enter a unique name, include the -append to add to an existing project, or do not specify a -project to have the system create the name.");
						logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, "getProjectName method : "+m_serverName +":" + getPersistenceUtility().getNamedProject(m_projectName)+" already in use & non unique ", STAGE_PULL);
						System.exit(1);
					}
				} catch (PersistenceException e) {
					throw new IllegalStateException(e);
					
				}
	
			}	
			
		}
	
		if(m_projectName==null)
		{
			m_projectName =  Connections.getInstance().getConnectionInfo(CMDUtil.getQualifiedName(this.getCaptureDetails().getSourceName())).getProperty("RaptorConnectionType");		
		}
		return m_projectName;
	}
	
	private String getServerURL()
	{
		String u = null;
		try {
			u = CMDUtil.getConnectionFromSimpleName(getCaptureDetails().getSourceName()).getMetaData().getURL();
		}
		catch (Exception e) {
			getCmdout().printError(e.getLocalizedMessage());
			logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, "getServerURL method : " + m_serverName +":"+ e.getMessage(), STAGE_PULL);
		}
		return u;
		
	}
	
	
	private String m_serverName = null;

	/**
	 * The -model option wins. Otherwise the model connection name is fetched once and cached in
	 * m_serverName, which the log messages also use.
	 */
	private String getDB_name() throws CaptureException
	{
		if(getModelName()!=null)
			return getModelName();
		
		if(m_serverName==null)
			m_serverName = CaptureWorker.getModelConnectionName();
			
		return m_serverName;
	}

	private String getModelName() {
		return this.getCaptureDetails().getModelName();
	}

    /**
     * Holds 0 until a server-detail insert returns keys, so log rows written earlier carry server
     * ID 0.
     */
    private long getCurrentServerID() 
    {
       return m_currentServerID;
    }

    private long getCurrentDBID() {
       return m_currentDBID;
    }
	
	/**
	 * Example: three bindable columns and firstCount 0 give ":x1,:x2,:x3"; firstCount adds that
	 * many extra placeholders at the end.
	 */
	private String getBindList(ResultSetMetaData md, int firstCount)
	{
		StringBuffer bindList = new StringBuffer();
		int bindCount = this.getColumnCount(md);

		for (int i =1 ; i<= bindCount+firstCount  ;i++) 
		{
			bindList.append(":x"+i+",");
		}
		bindList.deleteCharAt(bindList.length()-1);
		return bindList.toString();
	}
    
    /**
     * Runs the EM database-list query with the current filter and keeps each CATALOG_NAME whose
     * lower-cased form is not in the exclusion list, mapped to its DBID. Errors are logged, and
     * whatever was read before the error is returned.
     */
    private HashMap<String,Integer> getListOfSourceDatabasesOnServer(CaptureDetails captureDetails)
    {
    	ArrayList<String> exclude_db_list = new ArrayList<String>(Arrays.asList(excludeDBArray));
    	HashMap<String,Integer> dbList = new HashMap<String,Integer>();
    	ResultSet rs =  null;
    	
    	try
		{
    		_stmtTp = CMDUtil.getConnectionFromSimpleName(captureDetails.getSourceName()).createStatement();
			rs = _stmtTp.executeQuery(getDatabaseListQuery());
            while (rs.next())
            {
                String dbName = rs.getString("CATALOG_NAME");
                int dbid = rs.getInt("DBID");
                if (!exclude_db_list.contains(dbName.toLowerCase()))
                {
                	dbList.put(dbName,dbid);
                }
            }
		}
    	catch (Exception ex)
    	{
    		getCmdout().printError(ex);
    		logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, "getListOfSourceDatabasesOnServer method : " + ex.getMessage(), STAGE_PULL);
    	}
		finally
		{
			try 
			{
				if(null!=rs)
					rs.close();
				if(null!=_stmtTp)
				{
					_stmtTp.close();
					_stmtTp = null;
				}
			}
			catch (Exception ex)
			{
				getCmdout().printError(ex);
				logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, "getListOfSourceDatabasesOnServer method : rs/stmt close issue : " + ex.getMessage(), STAGE_PULL);
			}
		}
		return dbList;
    }

    private String getDatabaseListQuery() throws CMDLineError
 	{
 		ArrayList<KeyValue> allBindValues = new ArrayList<KeyValue>();
		allBindValues.add(new KeyValue("/*DB_WHERE_CLAUSE*/", getDBFilter(getCaptureDetails())));
 		return this.getEMManager().getDatabaseListQuery().getSQL(allBindValues);
 	}

   /**
    * Builds its own EMManager for the named connection's plugin instead of using m_emManager, so
    * it can run before onlineCapture. The filter still comes from this command's options. It
    * returns names only, applying the same exclusion list.
    */
   public ArrayList<String> getListOfOnlineSourceDatabases(String connectionName)
   {
	   ArrayList<String> exclude_db_list = new ArrayList<String>(Arrays.asList(excludeDBArray));
	   ArrayList<String> dbList = new ArrayList<String>();
	   EMManager emm = null;
	   ResultSet rs =  null;
	   String sql = null;

	   ArrayList<KeyValue> allBindValues = new ArrayList<KeyValue>();
	   try
	   {
		   allBindValues.add(new KeyValue("/*DB_WHERE_CLAUSE*/", getDBFilter(getCaptureDetails())));

		   Connection conn = Connections.getInstance().getConnection(connectionName);
		   InputStream is = getEnterpriseCaptureDefinition(MigrationAddin.getPluginForConnection(conn));
		   emm = new EMManager(is);

		   _stmtTp = conn.createStatement();
		   sql = emm.getDatabaseListQuery().getSQL(allBindValues);
		   rs = _stmtTp.executeQuery(sql);

		   while (rs.next())
		   {
			   String dbName = rs.getString("CATALOG_NAME");
			   if (!exclude_db_list.contains(dbName.toLowerCase()))
			   {
				   dbList.add(dbName);
			   }       
		   }
	   }
	   catch (Exception ex)
	   {
		   getCmdout().printError(ex);
		   logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, "getListOfOnlineSourceDatabases method : " + ex.getMessage(), STAGE_PULL);
	   }
	   finally 
	   {
		   try
		   {
			   if(null!=rs)
				   rs.close();
			   if(null!=_stmtTp)
				   _stmtTp.close();	
		   }
		   catch (Exception ex)
		   {
			   getCmdout().printError(ex);
			   logToStage(getCurrentServerID(),getCurrentDBID(),0,null,1000, "getListOfOnlineSourceDatabases method : stmt/rs close issue : " + ex.getMessage(), STAGE_PULL);
		   }
	   }
	   return dbList;
   }
   
   /**
    * Writes one STAGE_MIGRLOG row on the repository connection and commits. Failures are only
    * printed, so logging never throws back into the capture steps that call it.
    */
   private void logToStage(long serverId, long dbId, long refObjectId, String refObjectType, int severity, String logtext, String phase){
	
	   String sql = "INSERT INTO STAGE_MIGRLOG(svrid_fk, dbid_gen_fk, ref_object_id, ref_object_type, severity, logtext, phase) VALUES(?,?,?,?,?,?, ?)";

	   // own statement, so the statement of a running insert is left untouched
	   PreparedStatement pstmt = null;
	   try
	   {
		   String activeConnection = CMDUtil.getRepositoryConnectionName();			
		   Connection conn = Connections.getInstance().getConnection(activeConnection);
		   pstmt = conn.prepareStatement(sql);
		   pstmt.setLong(1, serverId);
		   pstmt.setLong(2, dbId);
		   pstmt.setLong(3, refObjectId);
		   pstmt.setString(4, refObjectType);
		   pstmt.setInt(5, severity);
		   pstmt.setString(6, logtext);
		   pstmt.setString(7, phase);
		   pstmt.executeUpdate();
		   conn.commit();
	   }
	   catch (Exception ex)
	   {
		   getCmdout().printError(ex);
	   }
	   finally 
	   {
		   try
		   {
			   if(null!=pstmt)
				   pstmt.close();	
		   }
		   catch (SQLException e)
		   {
			   getCmdout().printError(e);
		   }
	   }

   }


	private long m_currentDBID = 0;	
	private long m_currentServerID = 0;	
	private long m_currentSchemaID = 0;
	private InlineSQLTranslator m_inlineSQLTranslator = null;
	/**
	 * Row totals keyed by source table name, plus the two translation keys, read by
	 * printSummaryInfo.
	 */
	private HashMap<String,Integer> m_tableToNumberOfRows = new HashMap<String,Integer>();
	/**
	 * Database names to source DBIDs for the databases that were not excluded; each key gets one
	 * pass of the per-database movers.
	 */
	private HashMap<String,Integer> m_databaseMap = null;
	/**
	 * Source DBID to repository DB ID, filled from generated keys as database rows are inserted.
	 */
	private HashMap<Integer,Long> m_sourceToRepoDBID = new HashMap<Integer,Long>();
	private long m_currentProjectID = 0;
	private CaptureDetails m_captureDetails = null;
	private EMManager m_emManager = null;
	private static Logger s_logger =  Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle") ;

	/**
	 * Compared against lower-cased names when listing databases, and upper-cased into the SQL
	 * filter when no db or dblist option is given.
	 */
	private String[] excludeDBArray = {"model", "master", "sybsystemprocs", "sybsystemdb", "tempdb", "sybsecurity", "dbccdb","sybmgmtdb","sybmigratedb","mtpdb$1$1"};
	/**
	 * Has a single count, released by onlineCapture after staging; waitForPackageCreation blocks
	 * until then.
	 */
	private CountDownLatch _latch = new CountDownLatch(1);
	public void waitForPackageCreation() throws InterruptedException {
		_latch.await();
	}
	
	private EMManager getEMManager()
	{
		return m_emManager;
	}
	
	public class KeyValue {
		String m_key = null;
		String m_value = null;
		
		public KeyValue(String key, String value)
		{
			m_key = key;
			m_value = value;
		}
		
		public String getKey() {
			return m_key;
		}
		
		public void setKey(String key) {
			m_key = key;
		}
		public String getValue() {
			return m_value;
		}
		public void setValue(String value) {
			m_value = value;
		}		
	}
	
	/**
	 * Rebuilds SQL object text from chunk rows: while consecutive rows share an object ID their
	 * text is appended, and when the ID changes the previous object is translated with the
	 * plugin's platform translator and stored in STAGE_TRANSLATEDSQL. Text is appended in row
	 * order and the chunk number is not used to reorder, so the source rows must arrive grouped by
	 * object and in chunk order.
	 */
	private class InlineSQLTranslator {
		
		int m_currentObjectID = 0;
		int m_currentChunkNum = 0;
		StringBuffer m_textSoFar = new StringBuffer();
		MigrationPlugin m_plugin = null;
		EMManager m_emManager = null;
		EMDataMover m_translationDataMover = null;
		
		public EMDataMover getTranslationDataMover() {
			return m_translationDataMover;
		}

		public void setTranslationDataMover(EMDataMover translationDataMover) {
			m_translationDataMover = translationDataMover;
		}

		public InlineSQLTranslator(MigrationPlugin plugin,EMManager emManager)
		{
			m_plugin = plugin;
			m_emManager = emManager;
		}

		/**
		 * Only rows with translate_flag equal to 1 take part. For example, rows (10,1,"CREATE")
		 * and (10,2," PROC") build "CREATE PROC", which is translated when a row for object 11
		 * arrives or when finished runs.
		 */
		public void processSQLObject(ResultSet rs)
		{
			if(sqlTypeRequiresTranslation(rs))
			{
				int objectID = getObjectID(rs);
				int objectChunkNum = getObjectChunkNum(rs);
				String objectTextChunk = getObjectTextChunk(rs);
				
				if(objectID == m_currentObjectID)//we are still working on the same object
				{
					m_textSoFar.append(objectTextChunk);							
				}
				else//this is a new object
				{
					// Object ID 0 stands for "nothing pending", which is the state that
					// startNewObject(0,0,"") sets up.
					if(m_currentObjectID!=0)//if there was a object previously being dealt with
					{
						processLastObject();
					}
					startNewObject(objectID,objectChunkNum,objectTextChunk);
				}
			}
		}

		/**
		 * The flag is read by column name; a read error is logged and counts as 0, so the row is
		 * not translated.
		 */
		private boolean sqlTypeRequiresTranslation(ResultSet rs) {
			int columnNum = 0;
			try {
				columnNum = rs.getInt("translate_flag");
			} catch (SQLException ex) {
				getCmdout().printError(ex);
				logToStage(getCurrentServerID(),CaptureCmd.this.getCurrentDBID(),0,null,1000, "sqlTypeRequiresTranslation method : " + ex.getMessage(), STAGE_PULL);
			}
			if(columnNum == 1)
			{
				return true;
			}
			return false;
		}

		/**
		 * The source text and the translation, which may be null, are inserted on their own
		 * statement and committed. Each successful insert adds one to the STAGE_TRANSLATEDSQL
		 * count, and a null translation also adds one to FAILED TO TRANSLATE.
		 */
		private void processLastObject()
		{
			
			String translation =  getTranslatedSQL();
			String sql = "INSERT INTO STAGE_TRANSLATEDSQL VALUES(?,?,?,?,?,?)";

			// own statement, so the statement of a running insert is left untouched
			PreparedStatement pstmt = null;
			try
			{
				String activeConnection = CMDUtil.getRepositoryConnectionName();			
				Connection conn = Connections.getInstance().getConnection(activeConnection);
				pstmt = conn.prepareStatement(sql);
				pstmt.setLong(1, CaptureCmd.this.getCurrentServerID());
				pstmt.setLong(2, CaptureCmd.this.getCurrentDBID());
				pstmt.setLong(3, this.getCurrentSchemaID());
				pstmt.setInt(4, m_currentObjectID);
				pstmt.setString(5, m_textSoFar.toString());
				pstmt.setString(6, translation);
				pstmt.executeUpdate();
				conn.commit();
				CaptureCmd.this.logInsertInformationHistory(1, null, "STAGE_TRANSLATEDSQL", "");					
			}
			catch (Exception ex)
			{
				getCmdout().printError(ex);
			}
			finally {
				try
				{
					if(null!=pstmt)
						pstmt.close();	
				}
				catch (SQLException e)
				{
					getCmdout().printError(e);
				}
			}

			if(translation==null)
				this.logFailedToTranslate();

		}
		
		private long getCurrentSchemaID() {
			return 0;
		}

		private void logFailedToTranslate()
		{
			CaptureCmd.this.logInsertInformationHistory(1, null, "FAILED TO TRANSLATE", "");
		}
		
		/**
		 * Any exception from the translator is logged to stage together with the source text, and
		 * null is returned, which marks the object as failed.
		 */
		private String getTranslatedSQL()
		{
			ITranslationAll platformTranslator = (ITranslationAll) m_plugin.getConverter().getPlaformTranslator();
			TranslateResultWithASTs result = null;
			try
			{
				result = platformTranslator.translateAndGetASTS(m_textSoFar.toString());
			}
			catch (Exception e)
			{
				CaptureCmd.this.logToStage(getCurrentServerID(),CaptureCmd.this.getCurrentDBID(),0,null,1000, "getTranslatedSQL method : source sql : "+m_textSoFar.toString()+ " : " + e.getMessage(), STAGE_PULL);
				return null;
			}
			return result.getTargetString();				
		}
		
		private long getCurrentObjectID()
		{
			return 0;
		}
		
		private String getCurrentObjectType()
		{
			return null;
		}
		
		/**
		 * The parameters shadow the fields of the same names, so the fields are set through this;
		 * the buffer is reset before the first chunk is appended.
		 */
		private void startNewObject(int m_currentObjectID,int m_currentChunkNum,String objectTextChunk)
		{
			m_textSoFar.setLength(0);
			m_textSoFar.append(objectTextChunk);
			this.m_currentObjectID = m_currentObjectID;
			this.m_currentChunkNum = m_currentChunkNum;
		}
		
		/**
		 * Each of these three readers takes its column name from a source-query property; on error
		 * they log and return null or 0.
		 */
		private String getObjectTextChunk(ResultSet rs)
		{
			String text = null;
			try {
				text = rs.getString(getTranslationDataMover().getSourceQuery().getProperty("columnToTranslate"));
			} catch (SQLException ex) {
				getCmdout().printError(ex);
				logToStage(getCurrentServerID(),CaptureCmd.this.getCurrentDBID(),0,null,1000, "getObjectTextChunk method : " + ex.getMessage(), STAGE_PULL);
			}
			return text;
		}
		
		private int getObjectChunkNum(ResultSet rs)
		{
			try {
				return rs.getInt(getTranslationDataMover().getSourceQuery().getProperty("columnToSpecifyTextOrder"));
			} catch (SQLException ex) {
				getCmdout().printError(ex);
				logToStage(getCurrentServerID(),CaptureCmd.this.getCurrentDBID(),0,null,1000, "getObjectChunkNum method : " + ex.getMessage(), STAGE_PULL);
			}
			return 0;
		}
		
		private int getObjectID(ResultSet rs)
		{
			try {
				return rs.getInt(getTranslationDataMover().getSourceQuery().getProperty("columnToSpecifyObject"));
			} catch (SQLException ex) {
				getCmdout().printError(ex);
				logToStage(getCurrentServerID(),CaptureCmd.this.getCurrentDBID(),0,null,1000, "getObjectID method : " + ex.getMessage(), STAGE_PULL);
			}
			return 0;
		}
		
		/**
		 * Flushes a pending object only when its text is longer than one character, then resets to
		 * object 0 so the next mover starts empty.
		 */
		public void finished()
		{
			if(m_textSoFar.length() > 1)
				processLastObject();
			startNewObject(0, 0, "");
		}			
	}
	
	/**
	 * Cancels whichever shared statement is currently open, on either the source or the repository
	 * side; errors are ignored, since the statement may finish or close meanwhile.
	 */
	@Override
	public void signalCancel()
	{
		try 
		{
			if(_stmt!=null && !_stmt.isClosed())
				_stmt.cancel();
		}
		catch (Exception ex) {}
		try 
		{
			if(_stmtTp!=null && !_stmtTp.isClosed())
				_stmtTp.cancel();
		}
		catch (Exception ex) {}
		
	}
	
   /**
    * _stmt holds the repository-side statement (stage inserts, Oracle DDL, the STAGECAPTURE call);
    * _stmtTp holds the source-side query or non-Oracle DDL.
    */
   private Statement _stmt = null;
   private Statement _stmtTp = null;
   
   /**
    * The call's single VARCHAR OUT value has the form "sourceID/modelID"; "123/456" gives
    * {123,456}, and "123" is stored as the current capture model. Any failure, including a value
    * with no '/', is printed, and the method returns {0,0}.
    */
   private long[] performCapture(String sql, String connection)
   {
	   long repositoryModelId = 0L;
	   long srcModelId = 0L;
	   try
       {
         Connection conn = Connections.getInstance().getConnection(connection);
         _stmt = conn.prepareCall(sql);
         ((OracleCallableStatement)_stmt).registerOutParameter(1, Types.VARCHAR);
         
         m_captureDetails.m_details.getOut().printMessage(Messages.getString("InitiatingCapture"));
         
         ((OracleCallableStatement)_stmt).execute();
         String s = ((OracleCallableStatement)_stmt).getString(1);
         String sourceID = s.substring(0,s.indexOf("/"));
         String modelID = s.substring(s.indexOf("/")+1);
         repositoryModelId = Long.parseLong(sourceID);
         srcModelId  = Long.parseLong(modelID);
         
         m_captureDetails.m_details.setCurrentCaptureModel(sourceID);    
       }
	   
	   catch (Exception ex)
       {
         getCmdout().printError(ex);
       }
       finally
       {
       	try {if (_stmt!=null)((OracleCallableStatement)_stmt).close();}
       	catch (Exception ex) {getCmdout().printError(ex);}
       }
	   
	   return new long[]{repositoryModelId, srcModelId};
   }

	/**
	 * Reads the command-line options from MigrationDetails by key; "contains" tests whether an
	 * option is present and "get" returns its value.
	 */
	class CaptureDetails {
		MigrationDetails m_details = null;
		
		CaptureDetails(MigrationDetails details) {
			m_details = details;
		}
	
		public boolean isAnalysisRequired() {
			return m_details.contains("analysis");
		}
	
		public boolean isRepositorySpecified() {
			return m_details.contains("repo");
		}
	
		public String getRepositorySpecified() {
			String[] arr = getNameAndPassword(m_details.get("repo"));
			return arr[0];
		}
	
		public boolean isRepositoryPasswordSpecified() {
			return isPasswordSpecified(m_details.get("repo"));
		}
	
		private boolean isPasswordSpecified(String s) {
			return s.indexOf("/") != -1;
		}
	
		/**
		 * Splits at the first '/': "user/pw" gives ["user","pw"], and "user" gives ["user", null].
		 */
		private String[] getNameAndPassword(String s) {
			int i = s.indexOf("/");
			if (i == -1) {
				return new String[] { s, null };
			}
			return new String[] { s.substring(0, i), s.substring(i + 1) };
		}
	
		public String getRepositoryPassword() {
			return getNameAndPassword(m_details.get("repo"))[1];
				}
	
		/**
		 * False only when "database" is given without "server"; every other combination, including
		 * neither, counts as a server capture.
		 */
		public boolean isServerCapture() {
			boolean server = m_details.contains("server");
			boolean database = m_details.contains("database");
			if (!server && database) {
				return false;
			}
			return true;
		}
	
		public boolean isDatabaseCapture() {
			return m_details.contains("db");
		}
	
		/**
		 * The "conn" value is split on commas. A single entry is used as it is; otherwise the
		 * first entry starting with "source", ignoring case, is chosen. Example:
		 * "sourceA/pw,targetB" gives "sourceA". Returns null when no entry qualifies.
		 */
		public String getSourceName() {
			String s = getSourceConnection(m_details.get("conn").split(","));
	
			if (s != null) {
				return getNameAndPassword(s)[0];
			}
			return null;
		}
		private String getSourceConnection(String[] source) {		
			if (source.length == 1) {
				return source[0];
			}
			for (String s : source) {
				if (s.toLowerCase().startsWith("source")) {
					return s;
				}
			}
			return null;
		}
	
		public boolean isSourcePasswordSpecified() {
			return isPasswordSpecified(getSourceConnection(m_details.get("conn").split(",")));
		}
	
		public String getSourcePassword() {
			return getNameAndPassword(getSourceConnection(m_details.get("conn").split(",")))[1];
		}
	
		public boolean isDBListSpecified() {
			return m_details.contains("dblist");
		}
	
		public String[] getDBList() {
			String dbList = m_details.get("dblist");
			if(dbList!=null)
				return dbList.split(",");
			return null;
		}
	
		public boolean isLogSpecified() {
			return m_details.contains("log");
		}
	
	    public boolean isOnline() {
			return m_details.contains("conn");
	    }

	    public boolean isOffline() {
			return m_details.contains("ocp");
	    }
	    
	    public String getOCP() {
			return m_details.get("ocp");
		}
	    	    

		public String getLog() {
			return m_details.get("log");
		}
	
		/**
		 * False when the source name cannot be resolved, or when repo, dblist or log is present
		 * without a usable value.
		 */
		public boolean isValid() {
			if (getSourceName() == null) {
				return false;
			}
			if (isRepositorySpecified()) {
				if (getRepositorySpecified() == null) {
					return false;
				}
			}
			if (isDBListSpecified()) {
				if (getDBList() == null) {
					return false;
				}
			}
			if (isLogSpecified()) {
				if (getLog() == null) {
					return false;
				}
			}
			return true;
		}
	    
	    public boolean isReportRequired()
	    {
	    	return m_details.contains("report");
	    }
	    
	    /**
	     * "[xml]out" gives "out", a value without a leading bracket is returned whole, and a
	     * missing option gives "".
	     */
	    public String getReportDestination() {
	    	String reporttype = m_details.get("report");
			
			if(reporttype==null){
				reporttype="";
			}else if(reporttype.startsWith("[")){
				reporttype=reporttype.substring(reporttype.indexOf(']')+1);
			}
	    	return reporttype; 	
	    }
	    
	    
	    /**
	     * "[XML]out" gives "xml". A missing option or one without a leading bracket gives "html",
	     * and any bracketed type other than xml or html prints a warning and also gives "html".
	     */
	    public String getReportType() {
	    	String reporttype = m_details.get("report");
			
			if(reporttype!=null&&reporttype.startsWith("[")){
				reporttype=reporttype.substring(1, reporttype.indexOf(']')).toLowerCase();
			}else{
				return "html";
			}
			
			if(!(reporttype.equals("xml")||reporttype.equals("html"))){
				getCmdout().printError("Warning:-reportType:xml or -reportType:html are only supported");
				getCmdout().printError("Warning: the default -reportType:html will be used");
				return "html";	
			}
	    	
	    	return reporttype; 	
	    }	  

		public String getProjectName() {
			return m_details.get("project");
		}
	
		public boolean isAppend() {
			return m_details.contains("append");
		}
	
	    public String get(String name)
	    {
	    	return m_details.get(name);
	    }

		public String getModelName() {
			return m_details.get("model");
		}


		
	}	

}
