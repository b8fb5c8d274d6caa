package oracle.dbtools.migration.datamove.offline;

import java.io.File;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.command_line.CMDLineError;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationCmd;
import oracle.dbtools.migration.command_line.MigrationCmdRegistry;
import oracle.dbtools.migration.command_line.MigrationDetails;
import oracle.dbtools.migration.convert.ListConvertedModelsCmd;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Command registered as "datamove". It writes offline data-move files for one converted model into
 * a "datamove" folder under the "output" directory.
 */
public class OfflineDataMoveCmd extends MigrationCmd {
	
    public final static String CMDNAME = "datamove";
	
	/**
	 * Constructor for this class
	 * @param migdetails MigrationDetails object that will supply job details for this data move operation.
	 * @param cmdout CMDOut object that is used for output.
	 * @param overwrite flag passed on to the base command.
	 */
	public OfflineDataMoveCmd(
        MigrationDetails migdetails, 
        CMDOut cmdout, 
        boolean overwrite
    ) {
        super(CMDNAME, migdetails, cmdout, overwrite);
    }   
	
	@Override
	protected void executeImpl () throws CMDLineError
	{            
		verifyRepository();        
		// Get repository
		PersistenceManager pm = MigrationAddin.getPersistenceManager();
		String pluginId = null;

		String convertedModelId = "";

		// setup output directory
		File outputDir = null;
		String outputDirName = null;

		try
		{
	    	// The repository is opened only when no persistence manager exists yet. The manager is
	    	// then fetched again so that the later lookups have one.
	    	if (pm == null) {
	    		// Pointless opening the repository again if it's already opened
                String mc = MigrationAddin.getDefaultMigrationRepository();                
                Connections c = Connections.getInstance();
                c.getConnection(mc);
                MigrationAddin.openRepository(mc);
	    		pm = MigrationAddin.getPersistenceManager();
	    	}

	    	// Is a converted model specified? If not, prompt user to choose from list of 
	    	// available models.
	    	if (getMigrationDetails().getCurrentConvertedModel() == null) {
	    		// We need a converted model.         
                int convertedModelNumber = -1;
                // Get list of converted models
                ListConvertedModelsCmd lscmc = (ListConvertedModelsCmd)MigrationCmdRegistry.getMigrationCmd("lsconverted",getMigrationDetails(),getCmdout(),true);
                lscmc.execute();
                    
                // Get the latest model
                Long latestModelId = null;
                String modelarg = getMigrationDetails().get("model");
                // Model choice: use the latest model when only one exists or the "model" argument
                // is "latest". A numeric argument is an index into the list. With no argument, the
                // list is printed and the user is prompted.
                if(lscmc.hasSingleConvertedModel() || (modelarg!=null && "latest".equalsIgnoreCase(modelarg.trim()))){      		
                 latestModelId = lscmc.getLatestConvertedModel();       			
                }else{      			
                 if (modelarg!=null){          		            				
                	// A non-numeric argument throws NumberFormatException, which the catch below
                	// wraps.
                	convertedModelNumber = Integer.parseInt(modelarg);
                 	latestModelId = lscmc.getModelIdForIndex(convertedModelNumber);
                 }else{            		          		
                  if (lscmc.hasSingleConvertedModel() || modelarg!=null){     
                 	throw new IllegalStateException("There are no valid converted models in the repository");
                  }
                   lscmc.printModelList();
                   convertedModelNumber = getCmdout().promptForModelSelection();
                   latestModelId = lscmc.getModelIdForIndex(convertedModelNumber);
                  }  
                }               
                // On the "latest" path convertedModelNumber is still -1, so the message shows -1.
                if( latestModelId == null){
                 throw new IllegalStateException("Unable to locate converted model corresponding to id: "+convertedModelNumber);
                }               
                // Stored on the details so the read below sees the same id whichever path chose
                // it.
                getMigrationDetails().setCurrentConvertedModel(Long.toString(latestModelId)); 
	    	}

	    	convertedModelId = getMigrationDetails().getCurrentConvertedModel();

	    	// Look up the connection of the converted model by its ID.
	    	MdConnection mdConnection = MdConnection.retrieveExistingInstance(pm, new DBObjectId(Long.parseLong(convertedModelId)));
	    	// With no connection for the model id, nothing is written and the command returns
	    	// normally.
	    	if (mdConnection != null) {
	    		// We can use plugin id as a unique identifier.
	    		pluginId = MigrationUtils.getPluginIdForConnection(mdConnection);
	    		mdConnection.getProjectId();
	    		// We have a valid converted model
	    		MigrationPlugin migrationAddin = MigrationAddin.findPlugin(pluginId);
	    		// get the print writers from the plugins if they exist or use core generic implementation           
				outputDirName = getMigrationDetails().get("output");
				String checkdir = outputDirName;
	    		// The "output" argument is required; a missing or blank value fails. The canonical
	    		// path makes a relative directory absolute.
	    		if (checkdir != null && checkdir.trim().length() > 0) {	
    				outputDir = new File(outputDirName);
    				outputDirName = outputDir.getCanonicalPath();
    			} else {
    				throw new IllegalArgumentException("output directory is invalid or not found");
    			}	        			
	    		// For example "/tmp/out" becomes "/tmp/out/datamove".
	    		outputDirName += File.separator + "datamove";           			
	    		outputDir = new File(outputDirName);
	    		// An existing directory passes; only a failed mkdirs stops the run.
	    		boolean exists = true;
	    		if (!outputDir.exists()) {
	    			exists = outputDir.mkdirs();
	    		}
	    		if (!exists) {
	    			throw new IllegalStateException("Unable to create necessary output directory");
	    		}	    
	    		String sourcePlatform = migrationAddin.getPlatformName();
	    		// The platform name "sql server" is passed to the print streams as "Sybase".
	    		if (sourcePlatform.equals("sql server")) {
	    			sourcePlatform = "Sybase";
	    		}
	    		//Create filename based on system time
	    		String timestamp = OfflineDatamovePrintStream.getTimeStamp().replaceFirst(":", "h").replaceFirst(":", "m");
	    		String fileName = timestamp +'s';
	    		//create third party print stream 
	    		Offline3rdPartyPrintStream third = migrationAddin.getOffline3rdPartyPrintStream(fileName, outputDirName);
	    		// A plugin may supply its own third-party stream; otherwise the generic one for
	    		// the platform is used.
	    		if (third == null) {
	    		 third = new Offline3rdPartyPrintStream(sourcePlatform, fileName, outputDirName);
	    		}
	    		// Create a custom print stream for SQL files
	    		OfflineSQLLoaderPrintStream sql = new OfflineSQLLoaderPrintStream(sourcePlatform, fileName, outputDirName);
	    		
	    		// Create instance of offline datamove worker and set it up
	    		OfflineDataMoveWorker dmw = new OfflineDataMoveWorker(pm, mdConnection, outputDirName, third, sql);
	    		dmw.doWork();
	    	}
		}
		catch(Exception e)
		{
			// Every failure inside the try, checked or not, leaves as an IllegalStateException
			// carrying the cause.
			throw new IllegalStateException(e);
		}

	}
	

}
