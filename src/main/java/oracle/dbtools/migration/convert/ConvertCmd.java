/*
 * Runs the convert command. It opens the default migration repository when no persistence manager
 * exists, and picks a captured model when none is current. It then converts that model with its
 * plugin's converter and records the newest converted model as current. The model comes from the
 * "model" argument (either "latest" or a list index), from the only captured model, or from an
 * interactive prompt. A data type map for the project is reused if one exists, or else built and
 * persisted. Exceptions during the run are rethrown as IllegalStateException.
 */
package oracle.dbtools.migration.convert;

import java.util.HashMap;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.capture.ListCapturedModelsCmd;
import oracle.dbtools.migration.command_line.CMDLineError;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationCmd;
import oracle.dbtools.migration.command_line.MigrationCmdRegistry;
import oracle.dbtools.migration.command_line.MigrationDetails;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.persistence.MigrDatatypeTransformMap;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationFilterUtil;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.raptor.utils.Connections;

/** ConvertCmd is a MigrationCmd subclass handling the conversion side of execution
 * 
 *
 */
public class ConvertCmd extends MigrationCmd
{
	public static final String CMDNAME = "convert";
	
	private ConvertDetails	m_convertDetails	= null;
    public ConvertCmd(MigrationDetails md, CMDOut cmdo, boolean bStandAloneCmd)
    {
    	super(CMDNAME, md, cmdo,  bStandAloneCmd);
        m_convertDetails = new ConvertDetails(md);
    }
    protected void executeImpl() throws CMDLineError
    {
       // The repository check runs before any repository access in runConvert.
       verifyRepository();

        ConvertDetails ccd = getCaptureDetails();
        runConvert(ccd);
        
    }

    private ConvertDetails getCaptureDetails()
    {
        return m_convertDetails;
    }

	private void runConvert( ConvertDetails cd) {

		PersistenceManager pm = MigrationAddin.getPersistenceManager();
			boolean convOK = false;
		try {
			// check if connection to repository exists
			if(pm==null){
				String repoConnName = MigrationAddin.getDefaultMigrationRepository();
				Connections.getInstance().getConnection(repoConnName );
				MigrationAddin.openRepository(repoConnName);
				pm = MigrationAddin.getPersistenceManager();
 			}
			// check if captured model has been set
			if ( getMigrationDetails().getCurrentCapturedModel() == null) {
				int capturedModelid = -1;
				// The lscaptured command is taken from the registry and executed before the
				// single, latest and index queries below are made on it.
				ListCapturedModelsCmd lscm = (ListCapturedModelsCmd)MigrationCmdRegistry.getMigrationCmd("lscaptured", getMigrationDetails(), getCmdout(),true);
				lscm.execute();
				// check if only 1 model and choose or if use latest or interactive.
				String modelNumberString = getMigrationDetails().get("model");
				boolean modelSpecified = modelNumberString != null;
				Long modelid = null;
				// Selection order: with one captured model, or with model=latest (in any case,
				// trimmed), the latest model is used. A value such as model=2 is looked up as
				// index 2. With no model argument and several models, the list is printed and the
				// user picks an index.
				if (lscm.hasSingleCapturedModel() || (modelSpecified && "latest".equalsIgnoreCase(modelNumberString.trim()))) {
					modelid = lscm.getLatestCapturedModel();
						
				}
				else if (modelSpecified) {
					// A non-numeric value makes parseInt throw, and the outer catch rethrows that
					// as IllegalStateException.
					capturedModelid = Integer.parseInt(modelNumberString); 
					modelid = lscm.getModelIdForIndex(capturedModelid);
						
				}
				else if (lscm.hasSingleCapturedModel() || modelSpecified) {
					throw new IllegalStateException("There are no valid captured models in the repository");
				}
				else {
					lscm.printModelList();
					capturedModelid = getCmdout().promptForModelSelection();
					modelid = lscm.getModelIdForIndex( capturedModelid);
				}
				
				// A null id means the choice matched no model; capturedModelid is still -1 when
				// the latest-model path returned null.
				if (modelid == null) {
					// invalid index throw exception
					throw new IllegalStateException("Unable to locate captured model corresponding to id: "+ capturedModelid);
				}
				// The id is stored as a string and parsed back to a long on the next lines to
				// build the DBObjectId.
				getMigrationDetails().setCurrentCaptureModel(Long.toString(modelid));
			
			}
			final String inputString = getMigrationDetails().getCurrentCapturedModel();
			MdConnection mdconn = (MdConnection)MdConnection.retrieveExistingInstance(pm,new DBObjectId(Long.parseLong(inputString)));

            // When no connection is found nothing is converted, convOK stays false, and the
            // failure message is printed.
            if( mdconn!=null){
              String pluginid  = MigrationUtils.getPluginIdForConnection(mdconn);
            // Get the project id
            DBObjectId projectId = mdconn.getProjectId();

            // Get appropriate Plugin
            MigrationPlugin plugin = MigrationAddin.findPlugin(pluginid);
            SupportedDataTypesMap supportedDataTypesMap = plugin.getSupportedDataTypesMap();

            // Does the model already have a set of data types associated with it?
            MigrDatatypeTransformMap transMap = ConvertUtils.getMapForProjectId(pm, projectId);
            DBObjectId transMapId;
            if (transMap == null) {
                DataTypeConversionMap mapping = ConvertUtils.getDefaultMapFromSupportedMap(supportedDataTypesMap);
                // Persist the map
                transMapId = ConvertUtils.persistMap(pm, projectId, "SQLServerDataMap", mapping);
            } else {
                transMapId = transMap.getKey();
            }
                                    
            ConverterWorker cw = new ConverterWorker(pm, mdconn.getKey(), plugin.getConverter(), transMapId, MigrationFilterUtil.getFullFilter());

            // This boolean alone decides whether the failure message is printed after the try
            // block.
            convOK = cw.runConvert();
            // The converted models are listed after the run, and the latest one's id becomes the
            // current converted model.
            ListConvertedModelsCmd lcm = new ListConvertedModelsCmd(getMigrationDetails(), getCmdout(),true);
            // list to ensure valid data and if only 1 select it
            lcm.execute();
            long latestConvertModel = lcm.getLatestConvertedModel();
            getMigrationDetails().setCurrentConvertedModel(new Long(latestConvertModel).toString());
             }
			}
			
            catch (Exception e)
		
		{
			// This also wraps the IllegalStateExceptions thrown above, so callers see them as the
			// cause of a new IllegalStateException.
			throw new IllegalStateException(e);
			}
        
        if (!convOK){
        	getCmdout().printMessage(Messages.getString("ConvertFailed"));
        }
	}
		    
    
    
    /**
     * ConvertDetails class
     *
     *
     */
    class ConvertDetails
    {
        MigrationDetails   m_details = null;
		HashMap<Integer,Long> m_modelList = new HashMap<Integer,Long>();
        ConvertDetails(MigrationDetails md)
        {
            m_details = md;
        }
        public String getModel()
        {
            return m_details.get("model");
        }
        public boolean isRepositorySpecified()
        {
            return m_details.contains("repo");
        }
        public String		getRepositorySpecified()
        {
            // The "repo" value is split at its first slash: "migr/abc" gives the name "migr", and
            // "migr" alone gives the name with a null password.
            return getNameAndPassword(m_details.get("repo"))[0];
        }
        public boolean isRepositoryPasswordSpecified()
        {
            return isPasswordSpecified(m_details.get("repo"));
        }
        private boolean isPasswordSpecified(String pwdStr)
        {
            boolean bSpecified = true;
            // A slash counts as a password even when nothing follows it, as in "migr/".
            if (pwdStr.indexOf("/") == -1 )
                bSpecified = false;
            return bSpecified;
         }
        private String[] getNameAndPassword(String pwdStr)
        {

            int slashIdx = pwdStr.indexOf("/");
            if (slashIdx == -1 )
            {
                return new String[]{pwdStr,null};
            }
            else return new String[]{pwdStr.substring(0, slashIdx),pwdStr.substring(slashIdx +1)};
        }
        public String		getRepositoryPassword()
        {
             return getNameAndPassword(m_details.get("repo"))[1];
        }
        public boolean 		isLogSpecified()
        {
            return m_details.contains("log");
        }

        public String				getLog()
        {
            return m_details.get("log");
        }
        /**
         * Reports invalid when a "repo" or "log" key is present but its value reads back as null.
         */
        public boolean isValid()
        {
            boolean bIsValid = true;
            if ( isRepositorySpecified() && getRepositorySpecified() == null )
                bIsValid = false;
            if ( isLogSpecified() && getLog() == null )
                bIsValid = false;
            return bIsValid;
        }
    }

}
