/*
 * Walks every table recorded for the target connection and, instead of moving data, writes offline
 * load scripts: a SQL*Loader control file per table and, where the target plugin supplies them,
 * unload commands. Output is grouped into catalog and schema directories under the two print
 * streams' starting directories, and both streams' write directories are shared state that each
 * step resets before writing. When the catalog or schema changes from one table to the next,
 * doWork closes the previous schema with enable statements and control scripts, then opens the new
 * schema with disable statements and optional truncates. Listeners receive events at the start,
 * for each table and for each finished schema.
 */
package oracle.dbtools.migration.datamove.offline;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MgvAllTablesRec;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.core.Cancelable;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.datamove.DataMoveDescriptor;
import oracle.dbtools.migration.datamove.DataMoveException;
import oracle.dbtools.migration.datamove.DataMoveMarshal;
import oracle.dbtools.migration.datamove.DataMoveUtils;
import oracle.dbtools.migration.datamove.online.ConstraintHandler;
import oracle.dbtools.migration.datamove.online.DataMoveAudience;
import oracle.dbtools.migration.datamove.online.DataMoveEvent;
import oracle.dbtools.migration.datamove.online.DataMoveListener;
import oracle.dbtools.migration.datamove.online.IdentityHandler;
import oracle.dbtools.migration.datamove.online.TriggerHandler;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.ide.Ide;
import oracle.ide.dialogs.MessageDialog;

/**
 * This is a datamove worker that prepares sql loader scripts. It is used for
 * export, MS Access, etc. It doesn't connect to any tables directly, it instead
 * prepares scripts for the caller to run by hand.
 */
public class OfflineDataMoveWorker implements Cancelable, DataMoveMarshal {

	private static Logger s_log =  Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
	
	public static final String MY_ID = "OfflineDataMoveWorker";
	
	/**
	 * Set at the start of doWork and consumed one record at a time by getDescriptor, so
	 * getDescriptor cannot be called before doWork.
	 */
	private CloseableIterator<MgvAllTablesRec> m_tables;
	private PersistenceManager m_persistenceManager;
	private PersistenceUtility m_persistenceUtility;
	private DBObjectId m_targetConnectionId;
	private DataMoveAudience m_audience;
	/**
	 * Target connection; it selects the plugin, and its key is passed to every handler.
	 */
	private MdConnection m_mdConnection; // target
	private Offline3rdPartyPrintStream thirdPartyPrintStream;
	private OfflineSQLLoaderPrintStream sqlloaderPrintStream;
	/**
	 * When true, each schema directory gets a trunc.sql with one TRUNCATE per table, and the
	 * schema script calls it.
	 */
	private boolean _truncate = false;
	
  /**
   * Constructor without truncate statements.
   * 
   * @param manager Persistence Manager.
   * @param connection Target DB Connection.
   * @param targetDataName Directory Name.
   * @throws DataMoveException
   */
	public OfflineDataMoveWorker(PersistenceManager manager, MdConnection connection, String targetDataName, Offline3rdPartyPrintStream thirdPartyPrintStream, OfflineSQLLoaderPrintStream sqlloaderPrintStream) throws DataMoveException {
		// Delegates with truncate disabled.
		this(manager, connection, targetDataName, thirdPartyPrintStream, sqlloaderPrintStream, false);
	}

	/**
	 * Constructor with Truncate Flag.
	 * 
	 * @param manager Persistence Manager.
	 * @param connection Target DB Connection.
	 * @param targetDataName Directory Name.
	 * @param truncate Set to true to add truncate statements.
	 * @throws DataMoveException
	 */
	public OfflineDataMoveWorker(PersistenceManager manager, MdConnection connection, String targetDataName, Offline3rdPartyPrintStream thirdPartyPrintStream, OfflineSQLLoaderPrintStream sqlloaderPrintStream, boolean truncate) throws DataMoveException {
		setPersistenceManager(manager);
		setPersistenceUtility(PersistenceUtility.getInstance(manager));
		setTargetConnectionId(connection.getKey());
		setTargetConnection(connection);
		this.sqlloaderPrintStream=sqlloaderPrintStream;
		this.thirdPartyPrintStream=thirdPartyPrintStream;
		this.m_audience =  new DataMoveAudience();
		_truncate = truncate;
	}

	private void setTargetConnection(MdConnection mdConnection) {
		this.m_mdConnection = mdConnection;
	}
	
	/**
	 * Add Listener.
	 * 
	 * @param listener Data Move Listener.
	 */
	public void addListener(DataMoveListener listener) {
		this.m_audience.addListener(listener);
	}
	
	private void setTargetConnectionId(DBObjectId targetConnectionId) {
		this.m_targetConnectionId = targetConnectionId;
	}
	
	private void setPersistenceManager(PersistenceManager manager) {
		this.m_persistenceManager = manager;
	}
	
	/**
	 * Loops until getDescriptor returns null, comparing each table's catalog and schema names with
	 * the previous table's to decide when to close one schema section and open the next; a final
	 * close-out runs after the last table.
	 */
	public void doWork() throws PersistenceException {
		String previousCatalog = null;
		String catalogName = null;
		String previousSchema = null;
		String schemaName = null;
		MdCatalog catalog = null;
		MdSchema currentSchema = null;
		MdSchema previousMdSchema = null;
		@SuppressWarnings("unused")
		int loop = 0;
		PrintWriter truncWriter = null;
		String truncFile;
		@SuppressWarnings("unused")
		String targetTablePath= null;
		@SuppressWarnings("unused")
		String sourceTablePath= null;
		@SuppressWarnings("unused")
		String controlFileName = null;
		String scriptReportDir = null;
		String rootDir = null;
		
		// This iterator drives every later getDescriptor call.
		m_tables = this.getPersistenceUtility().getTablesForConnectionId(m_targetConnectionId);
		DataMoveDescriptor desc = null;
		// Type 3 event announcing that script generation has started.
		DataMoveEvent de = new DataMoveEvent(3, Messages.getString("OfflineDataMoveWorker.1"), Messages.getString("OfflineDataMoveWorker.2"));
		this.m_audience.fireListeners(de);
		MigrationPlugin targPlugin = null;
		try {
			// Without a plugin for the target connection an error dialog is shown and nothing is
			// written.
			targPlugin = MigrationUtils.getPluginForConnection(m_mdConnection);
		} catch (MigrationPluginException e) {
			MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb.getString("MIGRATION_OFFLINE_DATA_NOPLUGIN_TEXT"), MigrationAddinArb.getString("MIGRATION_OFFLINE_DATA_NOPLUGIN_TITLE"), "f1_offlineDatamovePluginFound_html");		
			return;
		}
		// The handlers share the target connection key, so statements disabled when a schema opens
		// can be re-enabled when it is closed.
		OfflineConstraintHandler constraintHandler = new OfflineConstraintHandler(m_mdConnection.getKey(), this.m_persistenceManager);
		OfflineTriggerHandler trigHandler = new OfflineTriggerHandler(m_mdConnection.getKey(), this.m_persistenceManager);
		ClobToBlobHandler clobToBlobHandler = new ClobToBlobHandler(m_mdConnection.getKey(), this.m_persistenceManager);
		IdentityHandler identityHandler = new IdentityHandler(m_mdConnection.getKey(), this.m_persistenceManager);
		OfflineSQLLoaderGenerator sqlldrGen = new OfflineSQLLoaderGenerator();
		
		while (true) {
			try {
				// Runs only on the first pass: the root directories are read once here, because
				// later setWriteDir calls change what getWriteDir returns.
				if(desc == null){
					desc = this.getDescriptor();
					rootDir = sqlloaderPrintStream.getWriteDir();
					scriptReportDir=thirdPartyPrintStream.getWriteDir();
				}
				
				if (desc  != null) {
					String sourceTableName = desc.getSourceTableName();
					MdColumn srcCol[] = desc.getSourceColumns();
					MdColumn targcol[] = desc.getTargetColumns();
					// Both column arrays are put in ascending column order before the control file
					// is generated.
					Arrays.sort(srcCol, new MdColumnComparator());
					Arrays.sort(targcol, new MdColumnComparator());
					String targTableName = desc.getTargetTableName(true);
					
					// step 1 if we are going into a new instance then do the 3rd party ddl
					MdTable table = desc.getSourceTable();
					// With no source table, currentSchema and schemaName keep the previous table's
					// values, so the table stays in the previous schema section.
					if (table != null) {
						currentSchema = MdSchema.retrieveExistingInstance(this.m_persistenceManager, table.getSchemaId());
						if (currentSchema != null) {
							schemaName = currentSchema.getName();
						} else {
							schemaName = null;
						}
					}
					if (currentSchema != null) {
						catalog = MdCatalog.retrieveExistingInstance(this.m_persistenceManager, currentSchema.getCatalogId());
						if (catalog != null) {
							catalogName = catalog.getCatalogName();
						} else {
							catalogName = null;
						}
					}
					// Names become directory components, so spaces are replaced first.
					catalogName = processSourceName(catalogName);
					schemaName = processSourceName(schemaName);
					boolean newCat = false;
					// A null catalog always counts as new. A missing name becomes the directory
					// "bad_catalog".
					if (catalogName == null || !catalogName.equals(previousCatalog)) {
						newCat = true;
						String cat = rootDir +File.separator+ (catalogName != null ? catalogName : "bad_catalog");
						String dummyCat = scriptReportDir +File.separator+ (catalogName != null ? catalogName : "bad_catalog");
						sqlloaderPrintStream.setWriteDir(cat);
						thirdPartyPrintStream.setWriteDir(dummyCat);
					}
					// Starts a schema section when the schema is null, differs from the previous
					// one, or the catalog changed; for example, going from (A, dbo) to (B, dbo)
					// starts a section, and (A, dbo) to (A, dbo) does not.
					if (!(schemaName != null && schemaName.equals(previousSchema) && newCat == false)) {
						// On the first table the previous names are null, so there is no earlier
						// schema to close.
						if (previousCatalog != null && previousSchema != null) {
							identityHandler.setSchema(previousMdSchema);
							postProcessingOnSchemaChange(targPlugin, clobToBlobHandler, constraintHandler, trigHandler, identityHandler, sqlldrGen, previousCatalog, previousSchema, rootDir, scriptReportDir);

							// Once the previous schema is closed, a catalog change also finishes
							// the previous catalog's caller scripts.
							if (newCat == true) {
								makeCallerScripts(rootDir, scriptReportDir, previousCatalog, targPlugin.getPlatformName());
							}
						}						
						
						// start schema level stuff
						String schema = rootDir +File.separator+ (catalogName != null ? catalogName : "bad_catalog") +File.separator+ (schemaName != null ? schemaName : "bad_schema");
						String dummySchema = scriptReportDir +File.separator+ (catalogName != null ? catalogName : "bad_catalog") +File.separator+ (schemaName != null ? schemaName : "bad_schema");
						sqlloaderPrintStream.setWriteDir(schema);
						thirdPartyPrintStream.setWriteDir(dummySchema);
						// Plugins that return unload scripts get a schema-level script that first
						// creates data and log directories.
						if(targPlugin.doIReturnUnloadScripts()){
							thirdPartyPrintStream.startDatabase();
							thirdPartyPrintStream.println("mkdir data");
							thirdPartyPrintStream.println("mkdir log");
						}
						sqlloaderPrintStream.startDatabase();
						// Lets the disable statements continue past errors, for example on objects
						// that do not exist.
						sqlloaderPrintStream.println("WHENEVER SQLERROR CONTINUE;");
						// deal with schema based pre-load triggers/constraints
						constraintHandler.disableConstraints(sqlloaderPrintStream, catalogName, desc.getTargetSchema().getName(), true);
						trigHandler.disableTriggers(sqlloaderPrintStream, catalogName, desc.getTargetSchema().getName(), true);
						if (targPlugin.usesClobToBlob() && MigrationAddin.getMigrationConfig().getGenerateClobToBlob()) {
							clobToBlobHandler.writeAddAndModify(sqlloaderPrintStream, catalogName, desc.getTargetSchema().getName(), true);
						}
						// Closes the previous schema's trunc.sql, opens a new one in the current
						// schema directory, and adds an @@ call to it so it runs from the schema
						// script.
						if(_truncate) {
							if(truncWriter != null) {
								truncWriter.flush();
								truncWriter.close();
							}
							// you can run this from the command line or do @@ trunc order/or the read order is important.
							truncFile = this.sqlloaderPrintStream.getWriteDir() +File.separator + "trunc.sql";
							truncWriter =  new PrintWriter(truncFile);
							generateTruncStatements(truncWriter, desc.getTargetTableName(true));
							this.sqlloaderPrintStream.println("@@trunc.sql");
						}
						sqlloaderPrintStream.finished();
					} 
					
					// The plugin names the data file; the same name goes to the unload command and
					// to the control file.
					String dataFile = targPlugin.createDataFileName(targTableName, sourceTableName);
					boolean doIReturn = true;
					// Without unload scripts doIReturn stays true, which selects the success
					// message in the per-table event.
					if(targPlugin.doIReturnUnloadScripts()){
						doIReturn = targPlugin.getDataExportCommmand(sourceTableName, srcCol, dataFile, thirdPartyPrintStream);
					}
					de = new DataMoveEvent(1,  sourceTableName, doIReturn ? Messages.getString("OfflineDataMoveWorker.5") : Messages.getString("OfflineDataMoveWorker.6"));
					this.m_audience.fireListeners(de);
					if(_truncate) {
						generateTruncStatements(truncWriter, desc.getTargetTableName(true));
					}
					boolean generatedCtl;
					generatedCtl = sqlldrGen.generateCtl(sourceTableName, targTableName, srcCol, targcol, dataFile, this.sqlloaderPrintStream, targPlugin);
					de = new DataMoveEvent(2, sourceTableName, generatedCtl);
					// Advances to the next table; null ends the loop below.
					desc = this.getDescriptor();
				} 
			} catch (NoSuchObjectException e) {
				e.printStackTrace();
				desc = this.getDescriptor();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				desc = this.getDescriptor();
			} // catch

			// Recorded even after an exception, so the next table is compared with these values.
			previousCatalog = catalogName;
			previousSchema = schemaName;
			previousMdSchema = currentSchema;
			// After the last table, the truncate file is closed, and if a catalog was ever
			// resolved the last schema and catalog are closed out.
			if (desc == null) {
					// break loop
					if(truncWriter != null) {
						truncWriter.flush();
						truncWriter.close();
					}
					if (catalog != null) {
						identityHandler.setSchema(previousMdSchema);
						postProcessingOnSchemaChange(targPlugin, clobToBlobHandler, constraintHandler, trigHandler, identityHandler, sqlldrGen, previousCatalog, previousSchema, rootDir, scriptReportDir);
						makeCallerScripts(rootDir, scriptReportDir, previousCatalog, targPlugin.getPlatformName());
					}
				break;
			} // if
		} // while
	}
	
	/**
	 * Replaces spaces with underscores, and replaces matches of the doubled separator (treated as
	 * a regex) with an underscore; null passes through.
	 */
	private String processSourceName(String s) {
		if (s == null) {
			return null;
		}
		s = s.replaceAll(" ", "_").replaceAll(File.separator+File.separator, "_");
		return s;
	}

	/**
	 * Writes, for example, "TRUNCATE TABLE EMP;" for target table EMP.
	 */
	private void generateTruncStatements(PrintWriter pw,  String targetTable) {
		pw.println("TRUNCATE TABLE "+targetTable + ";");
	}
	
	/**
	 * Builds the SQL*Loader caller script in the catalog directory and then in the root directory;
	 * the third-party stream does the same unless the target platform name equals the literal
	 * checked here. The write directories are left at the roots afterwards.
	 */
	private void makeCallerScripts(String rootDirectory, String scriptreportDirectory, String catalogName, String targetPlatformName) {
		String catalogDirName = rootDirectory + File.separator + catalogName;
		String catalogFileName = scriptreportDirectory + File.separator + catalogName;
		sqlloaderPrintStream.setWriteDir(catalogDirName);
		sqlloaderPrintStream.buildCallerScript();
		sqlloaderPrintStream.setWriteDir(rootDirectory);
		sqlloaderPrintStream.buildCallerScript();
		if(!"MSAccess".equals(targetPlatformName)){
			thirdPartyPrintStream.setWriteDir(catalogFileName);
			thirdPartyPrintStream.buildCallerScript();
			thirdPartyPrintStream.setWriteDir(scriptreportDirectory);
			thirdPartyPrintStream.buildCallerScript();
		}
	}
	
	/**
	 * Writes the enable scripts and control files for a finished schema.
	 */
	protected void postProcessingOnSchemaChange(MigrationPlugin targetPlugin, ClobToBlobHandler clobToBlobHandler, ConstraintHandler constraintHandler, TriggerHandler trigHandler, IdentityHandler identityHandler, OfflineSQLLoaderGenerator sqlldrGen, String cat, String schem, String rootDirectory, String scriptReportDirectory){
		
		// Points both streams at the finished schema's directories, using the same "bad_catalog"
		// and "bad_schema" placeholders as doWork, so enable scripts land beside that schema's
		// load scripts.
		String schemaDirName = rootDirectory+ File.separator + (cat != null ? cat : "bad_catalog") + File.separator + (schem != null ? schem : "bad_schema");
		String schemaFileName = scriptReportDirectory+ File.separator + (cat != null ? cat : "bad_catalog") + File.separator + (schem != null ? schem : "bad_schema");
		sqlloaderPrintStream.setWriteDir(schemaDirName);
		thirdPartyPrintStream.setWriteDir(schemaFileName);
		sqlloaderPrintStream.openEnableSQLFile();
		if (targetPlugin.usesClobToBlob() && MigrationAddin.getMigrationConfig().getGenerateClobToBlob()) {
			// The schema argument gets "_" plus the catalog when the catalog is non-blank, for
			// example "dbo_Sales".
			clobToBlobHandler.writeProcedureCallAndNotNull(sqlloaderPrintStream, cat, schem +(cat != null && cat.trim().length() > 0? "_" + cat: ""), true);
		}
		sqlloaderPrintStream.println("WHENEVER SQLERROR CONTINUE;");
		// Re-enables what the schema's opening script disabled, after the load has run.
		constraintHandler.reenableConstraints(sqlloaderPrintStream, true);
		trigHandler.enableTriggers(sqlloaderPrintStream, true);
		identityHandler.enableIdentity(sqlloaderPrintStream, true);
		sqlloaderPrintStream.finished();
		if(targetPlugin.doIReturnUnloadScripts()){
			thirdPartyPrintStream.endDatabase();
		}
		targetPlugin.setConnectStatement(thirdPartyPrintStream);
		sqlloaderPrintStream.endDatabase();

		boolean scriptsGenned = false;
		// Control scripts are built from the files this schema created; the second pass, with the
		// flag set, runs only after winPrintstream and only if the first pass returned true.
		boolean grantsGranted = sqlldrGen.generateScriptCtl(sqlloaderPrintStream.m_createdFiles, sqlloaderPrintStream, false);
		sqlloaderPrintStream.winPrintstream();
		if (grantsGranted) {
			scriptsGenned = sqlldrGen.generateScriptCtl(sqlloaderPrintStream.m_createdFiles, sqlloaderPrintStream, true);
		}
		DataMoveEvent de = new DataMoveEvent(3,  Messages.getString("OfflineDataMoveWorker.8"), (scriptsGenned ? Messages.getString("OfflineDataMoveWorker.9") : Messages.getString("OfflineDataMoveWorker.10")));
		this.m_audience.fireListeners(de);
		sqlloaderPrintStream.finished();
		thirdPartyPrintStream.finished();
		// Clearing the list stops the next schema's control scripts from including this schema's
		// files.
		sqlloaderPrintStream.m_createdFiles.clear();
	}
	
	
	
	protected PersistenceUtility getPersistenceUtility() {
		return m_persistenceUtility;
	}
	
	protected void setPersistenceUtility(PersistenceUtility persistenceUtility) {
		this.m_persistenceUtility = persistenceUtility;
	}
	
  @Override
  public void signalCancel() {
    //Not implemented.
  }
  
	/**
	 * Orders columns by ascending column order. equals treats every instance of this comparator as
	 * equal.
	 */
	class MdColumnComparator implements Comparator<MdColumn> {
		@Override
		public int compare(MdColumn a, MdColumn b) {
			return a.getColumnOrder() - b.getColumnOrder();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof MdColumnComparator) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns null once the tables are exhausted, and also when loading a descriptor fails (the
	 * failure is logged); doWork ends its loop on either.
	 */
	@Override
	public DataMoveDescriptor getDescriptor() {
		if (m_tables.hasNext() == false) {
			return null;
		}
		MgvAllTablesRec table = m_tables.next();
		
		// retrieve DataMoveDescriptor
		DataMoveDescriptor descriptor = null;
		try {
			descriptor = DataMoveUtils.loadDescriptor(m_persistenceManager, table.getTableId(), m_targetConnectionId);
		} catch (PersistenceException e) {
			 MigrationLogUtil.logThrowable("OfflineDataMove.RETRIEVE_DESCRIPTOR_FAILED", Messages.getString("OfflineDataMoveWorker.12"), e);
		}
		return descriptor;
	}
}
