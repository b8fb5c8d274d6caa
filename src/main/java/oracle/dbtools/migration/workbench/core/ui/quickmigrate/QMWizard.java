/*
 * Builds the step-by-step migration wizard dialog and holds, in static fields, the context and
 * settings that its pages share. getWizard wraps the state machine from getFSM in a dialog. That
 * machine chains the welcome, repository, project, source database, capture, convert, target
 * database, move-data and summary pages, and the states up to step5 also get a
 * TRANSITION_TO_SUMMARY edge to the summary state step8. launch calls ContextHelper.init before
 * the dialog runs, because init reads the IDE context the wizard was opened from and fills the
 * project, connection and selection fields that the pages read. Per-project choices such as
 * capture, script-generation and data-move modes, output directory and connection names go to the
 * migration configuration under keys built from the project name and the captured connection key.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.MgvAllCatalogsRec;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.DatabaseProviderRegistry;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.QMLauncher;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedObjectsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CatalogFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.ConvertedModelsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.SchemaFolderNode;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.navigator.impl.CatalogFolder;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dialogs.DialogUtil;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.explorer.TNode;
import oracle.ide.model.Element;
import oracle.ide.net.URLChooser;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;
import oracle.javatools.dialogs.MessageDialog;

/**
 *
 * The main entry-point for the Quick migrate wizard
 * Along with the main wizard driver class, following key classes are also present in this package:
 *
 *   1. ContextHelper - Helps to :
 *      (1) Detect the context details from which the wizard has been invoked
 *      (2) Set context specific/UI settings for the respective UI
 *      (3) Set and Retrieve capture settings from configuration cache
 *
 */
public class QMWizard {

    /**
     * Command name from which QM_ACTION obtains its IDE command id through Ide.findOrCreateCmdID
     * when the class is initialized.
     */
    public static final String QM_NAME = "raptor.qmwizard";

    /**
     * Builds a new FSM and an empty Namespace on every call, so each dialog starts at the first
     * step with no values left from an earlier run; the wizard is 800 by 800, shows step numbers
     * and a roadmap, and is parented on the IDE main window.
     */
    public WizardDialog getWizard() {
      // getFSM returns null when the state graph is invalid, so any change to the states there
      // must keep the graph valid for this wizard to be built.
      FSM fsm = getFSM();
      Namespace namespace = new Namespace();
      FSMWizard wizard = new FSMWizard(fsm,namespace);
      wizard.setWizardTitle(QMWizardArb.getString("MAIN_TITLE"));
      wizard.setLogoImage(MigrationAddinArb.getImage("MIGRATION_PROJECT_WIZARD_HEADER"));

      wizard.setShowStepNumber(true);
      wizard.updateImage(QMWizardArb.getImage("WIZ_IMAGE"));
      wizard.setRoadmapVisible(true);
      wizard.setSize(800,800);

      WizardDialog wizardDialog = wizard.getDialog(Ide.getMainWindow());
      return wizardDialog;
    }

    /**
     * Returns the shared wizard instance, creating it on first use.
     */
    public static QMWizard getInstance() {
      // The check and assignment are not synchronized; the instance holds no fields of its own,
      // since all wizard state lives in the static fields of ContextHelper and of this class.
      if (INSTANCE == null) {
        INSTANCE = new QMWizard();
      }
      return INSTANCE;
    }

    /**
     * Each call pairs a localized page title, a page class and a help id with string state names;
     * the names link the pages in the order welcome, repository, project, source database,
     * capture, convert, target database, move data, summary.
     */
    private static FSM getFSM(){
      FSMBuilder bldr= new FSMBuilder();

      // The welcome page is the start state and is linked to the state named step0, which the next
      // call defines.
      bldr.newStartState(new Step(QMWizardArb.getString("STEP0"), WelcomePageMigration.class, "f1_qmhelp_id_for_step0"), "step0");

      bldr.newState("step0", new Step(QMWizardArb.getString("STEP1"), RepoPageMigration.class, "f1_qmhelp_id_for_step1"), "step1");
      // Called right after each newState, this attaches the TRANSITION_TO_SUMMARY edge (the same
      // string as the constant near the end of the class) to the state defined on the line above,
      // so that page can jump to step8 and skip the rest.
      bldr.addStateTrans("TRANSITION_TO_SUMMARY", "step8");

      bldr.newState("step1", new Step(QMWizardArb.getString("STEP2"), ProjectPageMigration.class, "f1_qmhelp_id_for_step2"), "step2");
      bldr.addStateTrans("TRANSITION_TO_SUMMARY", "step8");

      bldr.newState("step2", new Step(QMWizardArb.getString("STEP3"), SourceDBPageMigration.class, "f1_qmhelp_id_for_step3"), "step3");
      bldr.addStateTrans("TRANSITION_TO_SUMMARY", "step8");

      bldr.newState("step3", new Step(QMWizardArb.getString("STEP4"), CapturePageMigration.class, "f1_qmhelp_id_for_step4"), "step4");
      bldr.addStateTrans("TRANSITION_TO_SUMMARY", "step8");

      bldr.newState("step4", new Step(QMWizardArb.getString("STEP5"), ConvertPageMigration.class, "f1_qmhelp_id_for_step5"), "step5");
      bldr.addStateTrans("TRANSITION_TO_SUMMARY", "step8");

      // No state named step6 exists: the convert state leads straight to step7, and the resource
      // keys and help ids skip STEP6 and its help id in the same way, so new pages must keep these
      // names consistent.
      bldr.newState("step5", new Step(QMWizardArb.getString("STEP7"), TargetDBPageMigration.class, "f1_qmhelp_id_for_step7"), "step7");
      bldr.addStateTrans("TRANSITION_TO_SUMMARY", "step8");

      // The move-data state gets no extra summary edge, because its only successor is step8
      // itself.
      bldr.newState("step7", new Step(QMWizardArb.getString("STEP8"), MoveDataPageMigration.class, "f1_qmhelp_id_for_step8"), "step8");
      //Summary Page Step:
      bldr.newFinalState("step8", new Step(QMWizardArb.getString("STEP9"), SummaryPageMigration.class, "f1_qmhelp_id_for_step9"));

      // An FSMInvalidException is dropped here and null is returned, so getWizard receives no
      // state machine.
      try {
        return bldr.getFSM();
      } catch (FSMInvalidException e) {
        return null;
      }
    }

    /**
     * The one handler this class has attached to the migration logger, kept so the next call can
     * detach and close it; it is only touched inside the synchronized updateLogFileHandler.
     */
    private static FileHandler s_logFileHandler;

    /**
     * Writes the migration log to the project's output directory from now on.
     */
    static synchronized void updateLogFileHandler(String outDir) {
        Logger logger = Logger.getLogger(MigrationLogUtil.MIGRATIONLOG);
        // Detaching and closing the previous handler first stops the logger from writing to two
        // files at once and releases the old file.
        if (s_logFileHandler != null) {
            logger.removeHandler(s_logFileHandler);
            s_logFileHandler.close();
            s_logFileHandler = null;
        }
        try {
            // The file is placed in outDir, e.g. "/tmp/out" gives "/tmp/out/MigrationLog.xml"; a
            // FileHandler without a set formatter writes XML records.
            s_logFileHandler = new FileHandler(new File(outDir, "MigrationLog.xml").getPath());
            logger.addHandler(s_logFileHandler);
        } catch (IOException e) {
            // When the file cannot be opened the error is logged as a warning and s_logFileHandler
            // stays null, so the next call has nothing to close.
            logger.log(Level.WARNING, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Launches the Quick Migrate wizard.
     */
    public void launch(){
        // init must run before the dialog is built, since it resets the shared state and reads the
        // IDE context that the pages query while they are shown.
        ContextHelper.init();
        WizardLauncher.runDialog(getWizard());
    }

    /**
     * Holds context and UI specific settings
     */
    public static class ContextHelper{

        /**
         * All fields are static, so there is one wizard context at a time; init rewrites them on
         * every launch after setNodesToNull has cleared most of them.
         */
        private static String     _actnCmdStr    = null;
        private static String     _ctxProtocol   = null;
        private static String     _ctxObjType    = null;
        private static String     _ctxFldrType   = null;
        private static String     _ctxObjName    = null;
        private static String     _connName      = null;
        private static String     _connType      = null;
        private static String     _catalogName   = null;
        private static String     _schemaName    = null;
        /**
         * Long labels of the catalog and schema folders selected in the navigator: an empty list
         * when nodes were selected but none was such a folder, and null when no nodes were
         * selected.
         */
        private static Collection<String> _dbFromNavSel  = null;
        private static String     _defaultRepos  = null;
        /**
         * Catalog names of the captured connection, filled lazily by getCaptureDBList;
         * um_captureDBList below is the read-only view handed out to callers.
         */
        private static ArrayList<String>  _captureDBList = null;
        private static Collection<String> um_captureDBList = null;
        private static String     _targetConnName = null;
        private static MigrationWizardFinisher _finisher = null;
        private static Element    _nodeElem = null;
        private static MdProject _project = null;
        private static MdConnection _captConnection = null;
        private static MdConnection _convConnection = null;
        /**
         * Ids of pages currently marked for commit; init creates it empty, so the commit-page
         * methods need init to have run first.
         */
        private static HashSet<String> _commitSet = null;
        /**
         * Summary providers keyed by page id, recreated empty by init on every launch.
         */
        private static HashMap<String, SummaryProvider> _summaryProvider = null;

        /////////////////////////////////////////////////
        //////   P R E F E R E N C E   K E Y S     //////
        /////////////////////////////////////////////////
        // Do not allow changes to any of these values !
        private static final String KEY_DELIMITER = "$#$";

        /**
         * Initializes the helper with UI and context related elements
         */
        static void init() {
          // Clearing first keeps the project, connections and names of an earlier launch from
          // leaking into this run.
          setNodesToNull();
 
          Context lctxt = QMLauncher.getStaticContext();
          // The selected navigator nodes come from the ExplorerContext.TNODES property; when it is
          // absent numNodes stays 0 and _dbFromNavSel ends up null.
          TNode[] tnodesArray = (TNode[])lctxt.getProperty("ExplorerContext.TNODES");
          
          int numNodes = 0;
          
          if(tnodesArray != null)
          {
              numNodes = tnodesArray.length;
          }
          
          ArrayList _list = null;
          // The list is created on the first node, and only CatalogFolder and SchemaFolder
          // elements add a label; e.g. selecting two catalog folders and one table node yields a
          // two-entry list.
          for (int i = 0; i < numNodes; i++) 
          {
              if (_list == null) 
              {
                  _list = new ArrayList();
              }  
        
              Element elem = tnodesArray[i].getData();
              if (elem instanceof CatalogFolder || elem instanceof SchemaFolder) 
              {
                  _list.add(elem.getLongLabel());
              }
          }
          _dbFromNavSel = _list;
        
            // _nodeElem stays null unless the context carries a DBObject, in which case none of
            // the node-type branches below runs.
            _nodeElem = null;
            // A new finisher per launch; getWizardFinisher resets its commit action mask each time
            // it is fetched.
            _finisher = new MigrationWizardFinisher();

            //-- Retrieve context information and URL
            DBObject dbObj = (DBObject)lctxt.getProperty("ObjectAction.DBOBJECT");
            Object tmpObj = lctxt.getProperty("Context.EVENT");
            // Only an ActionEvent carries the menu command text; any other event object is treated
            // as no event.
            ActionEvent actnEvnt = tmpObj instanceof ActionEvent ? (ActionEvent)tmpObj:null;
          //--
            
          if(dbObj != null){
            if(actnEvnt != null){
              _actnCmdStr=actnEvnt.getActionCommand();

              //Strip mnemonic char from the action label
              if(_actnCmdStr!=null){
                // Strips the mnemonic from the menu label, e.g. "&Migrate..." becomes
                // "Migrate...".
                _actnCmdStr=extractLabelTextWithoutMnemonic(_actnCmdStr);
              }
            }

            URL url = dbObj.getURL();
            // The protocol is null when the object has no URL; isMigrationAction treats null the
            // same as the migration protocol.
            _ctxProtocol  = (url==null)?null:url.getProtocol();
            _ctxObjType   = dbObj.getObjectType();
            _ctxFldrType  = dbObj.getObjectFolderType();
            _ctxObjName   = dbObj.getObjectName();
            _connType     = dbObj.getConnectionType();
            _connName     = dbObj.getConnectionName();
            // The action name survives only for the MIGREPO and MIGPROJ connection types; a null
            // or other type clears it, and the projects-folder branch below clears it again.
            if(_connType == null || !(_connType.equals("MIGREPO") || _connType.equals("MIGPROJ"))){
              //Reset actnCmdStr for connections other than migration repository or project
              _actnCmdStr = null;
            }
            _catalogName  = dbObj.getCatalog();
            _schemaName   = dbObj.getSchemaName();
            _nodeElem = dbObj.getElement();
          }

          // Fresh collections for every launch, so page registrations from an earlier run are
          // dropped.
          _commitSet = new HashSet< String>() ;
          _summaryProvider = new HashMap< String,SummaryProvider>();
          
          // The node type chooses where _project and the captured and converted connections come
          // from; each branch reads ids from the node and loads persisted objects. A failure is
          // passed to ExceptionHandler and leaves the fields as far as they were set, e.g. a
          // captured connection with no project.
          if(_nodeElem instanceof CapturedConnectionNode){

            CapturedConnectionNode ccNode = (CapturedConnectionNode)_nodeElem;
            _captConnection = ccNode.getMdConnection();
            // The captured connection is taken from the node itself, and its project id drives the
            // project lookup.
            DBObjectId prjId = _captConnection.getProjectId();

            PersistenceManager pm = MigrationAddin.getPersistenceManager();
            try {
              _project = MdProject.retrieveExistingInstance(pm, prjId);
            } catch (Exception e) {
              ExceptionHandler.handleException( e);
            }
          }
          else if(_nodeElem instanceof MigrationProjectsFolderNode){
            MigrationProjectsFolderNode ccNode = (MigrationProjectsFolderNode)_nodeElem;
            // From the projects folder there is no single project, so only the action name is
            // cleared and project and connections stay null.
            _actnCmdStr = null; //disable Launch from repository
          }
          else if(_nodeElem instanceof MigrationProjectNode){
            MigrationProjectNode ccNode = (MigrationProjectNode)_nodeElem;
            // A project node already holds its MdProject, so no lookup is needed and both
            // connections stay null.
            _project = ccNode.getMdProject();
          }
          else if( _nodeElem instanceof CapturedObjectsFolderNode){
            PersistenceManager pm = MigrationAddin.getPersistenceManager();;
            CapturedObjectsFolderNode ccNode = (CapturedObjectsFolderNode)_nodeElem;
            DBObjectId prjId = null;
            // The captured connection id comes from the node's CONNECTION_OBJID entry; the project
            // lookup then uses that loaded connection, so it depends on the first lookup
            // succeeding.
            DBObjectId captConId = (DBObjectId)ccNode.getDict().get("CONNECTION_OBJID");
            try {
              _captConnection = MdConnection.retrieveExistingInstance(pm, captConId);
              _project = MdProject.retrieveExistingInstance(pm, _captConnection.getProjectId());
            }
            catch (Exception e) {
              ExceptionHandler.handleException( e);
            }
          }
          else if( _nodeElem instanceof ConvertedModelsFolderNode){
            PersistenceManager pm = MigrationAddin.getPersistenceManager();;
            ConvertedModelsFolderNode ccNode = (ConvertedModelsFolderNode)_nodeElem;
            _convConnection = ccNode.getConvertedConnection();
            // The converted connection comes from the node, the captured connection id from
            // CAPT_CONNECTION_OBJID, and the project from the converted connection's project id.
            DBObjectId captConId = (DBObjectId)ccNode.getDict().get("CAPT_CONNECTION_OBJID");
            DBObjectId convConId = ccNode.getConvertedConnection().getProjectId();
            try {
              _project = MdProject.retrieveExistingInstance(pm, convConId);
              _captConnection = MdConnection.retrieveExistingInstance(pm, captConId);
            }
            catch (Exception e) {
              ExceptionHandler.handleException( e);
            }
          }
          else if( _nodeElem instanceof CatalogFolderNode){
            CatalogFolderNode node = (CatalogFolderNode)_nodeElem;
            // The captured connection id is read from the catalog instance, while the converted id
            // comes from the node dictionary and is null for a catalog that has only been
            // captured.
            DBObjectId captConId = (DBObjectId)node.getCatalogInstance().getProperty("CAPT_CONNECTION_OBJID");
            PersistenceManager pm = MigrationAddin.getPersistenceManager();
            //Could be null
            DBObjectId convConId = (DBObjectId)node.getDict().get("CONNECTION_OBJID");
            try {
              _captConnection = MdConnection.retrieveExistingInstance(pm, captConId);
              _convConnection = (convConId == null) ? null : MdConnection.retrieveExistingInstance(pm, convConId);
              // The project comes from the converted connection when one exists and otherwise from
              // the captured one, e.g. a captured-only catalog with convConId null uses the
              // captured connection's project id.
              _project = MdProject.retrieveExistingInstance(pm, (_convConnection != null ? _convConnection : _captConnection).getProjectId());
            }
            catch (Exception e) {
              ExceptionHandler.handleException( e);
            }
          }
          else if( _nodeElem instanceof SchemaFolderNode){
            SchemaFolderNode node = (SchemaFolderNode)_nodeElem;
            DBObjectId captConId = (DBObjectId)node.getSchemaInstance().getProperty("CAPT_CONNECTION_OBJID");
            PersistenceManager pm = MigrationAddin.getPersistenceManager();
            // Both ids are read from the schema instance properties, and the project is taken from
            // the converted connection's project id.
            DBObjectId convConId = (DBObjectId)node.getSchemaInstance().getProperty("CONNECTION_OBJID");
            try {
              _captConnection = MdConnection.retrieveExistingInstance(pm, captConId);
              _convConnection = MdConnection.retrieveExistingInstance(pm, convConId);
              _project = MdProject.retrieveExistingInstance(pm, _convConnection.getProjectId());
            }
            catch (Exception e) {
              ExceptionHandler.handleException( e);
            }
          }
        }

        /**
         * Connection name and type come from the launch context's DBObject and are null when the
         * wizard was opened without one.
         */
        static String getConnName(){
          return _connName;
        }

        static String getConnType(){
           return _connType;
        }

        /**
         * Reads the configuration on every call and caches the result in _defaultRepos; a missing
         * configuration gives "", and an empty or blank name is returned as null.
         */
        static String getDefaultRepository(){
           MigrationConfig mainConfig=MigrationAddin.getMigrationConfig();
           _defaultRepos = (mainConfig!=null)?mainConfig.getDefaultRepository():"";
           _defaultRepos=(_defaultRepos.trim().length()==0)?null:_defaultRepos;
           return _defaultRepos;
         }
         
         static boolean isMigrationAction(){
             boolean isMigAction = false;
             // True when no protocol was recorded (no DBObject, or one without URL) or when the
             // protocol is sqldev.migration; any other protocol gives false.
             if(_ctxProtocol==null||_ctxProtocol.equals("sqldev.migration")){
                 isMigAction = true;
             }
             return isMigAction;
         }

         /**
          * Catalog, schema and object names come from the launch DBObject and are null without
          * one.
          */
         static String getCtxCatalogName(){
          return _catalogName;
         }

         static String getCtxSchemaName(){
          return _schemaName;
         }

         static String getCtxObjName(){
          return _ctxObjName;
         }

         static String getCtxFolderType() {
           return _ctxFldrType;
         }

         /**
          * The stripped menu label, kept only for launches from repository or project connections
          * with an action event.
          */
         static String getActionName(){
           return _actnCmdStr;
         }
         
         /**
          * Backed by a HashSet, so adding an id twice keeps one entry and removing an unknown id
          * does nothing.
          */
         static void addCommitPage(String id) {
           _commitSet.add(id);  
         }
         
         static void removeCommitPage(String id) {
           _commitSet.remove(id);  
         }
         
         static boolean isActiveCommitPage(String id) {
           return _commitSet.contains(id);
         }
         
         static void addSummaryProvider(String id, SummaryProvider cp) {  
             
             // Null, empty and blank ids are ignored, as are calls before init creates the map; a
             // second put for the same id replaces the earlier provider.
             if (_summaryProvider != null && id != null && id.trim().length() > 0)
                 _summaryProvider.put(id, cp);  
         }
         
         /**
          * Returns null instead of an empty iterator before init; the iterator walks the live set,
          * so adding or removing commit pages while iterating throws
          * ConcurrentModificationException.
          */
         static Iterator<String> getActiveCommitPages() {
             if (_commitSet != null) {
                return _commitSet.iterator();
             }
             return null;
         }
         
         /**
          * Null for an unknown id, for a null stored provider, and before init.
          */
         static SummaryProvider getProjectSummaryProvider(String id) {
             if ( _summaryProvider != null) {
                 SummaryProvider cp = _summaryProvider.get(id);
                 return cp;
             }
             return null;
         }
         

         /**
          * These project getters return null when init resolved no project from the context.
          */
         static String getProjectName(){
           String projectName = null;
           if(_project != null){
             projectName = _project.getProjectName();
           }
           return projectName;
         }

         static MdProject getProject()
         {
             return _project;
         }
         
         static String getProjectDescription(){
           String projectDesc = null;
           if(_project != null){
             projectDesc = _project.getComments();
           }
           return projectDesc;
         }

         /**
          * The directory is stored under the project name plus "_outdir", e.g. project HR reads
          * HR_outdir; the result is null without a project, without a configuration, or when
          * nothing is stored.
          */
         static String getProjectOutputDir() {
           String projectOutpudir = null;

           String projName = (_project == null) ? null : _project.getProjectName();
           String propName = "";
           MigrationConfig conf = MigrationAddin.getMigrationConfig();

           if (projName != null) {
             propName = projName + "_" + "outdir";
             //Default to Null if not found
             projectOutpudir = (conf!=null)?conf.getStringProperty(propName,null):null;
           }
           return projectOutpudir;
         }
         
         /**
          * Only when showOpenDialog returns 0 is the selected URL read; any other result returns
          * null, and so does a choice that is not an existing directory, after an information
          * message.
          */
         static String showDirectoryChooser() {
             String folder = null;
             URLChooser urlChooser = DialogUtil.newURLChooser();
             urlChooser.clearChooseableURLFilters();
             urlChooser.setSelectionScope(1);
             urlChooser.setSelectionMode(0);
             
             int showDialog = urlChooser.showOpenDialog(Ide.getMainWindow(), QMWizardArb.getString("ChooseDir"));
             if (showDialog == 0) {
                 URL selectedURL = urlChooser.getSelectedURL();
                 if(selectedURL != null && selectedURL.toString().length() > 0){
                     // The URL path is used as a file path, e.g. a URL with path /tmp/out gives
                     // /tmp/out, and the absolute form is returned.
                     File selectedDir = new File(selectedURL.getPath());
                     if(selectedDir.isDirectory()){
                         folder = selectedDir.getAbsolutePath();
                     } else {
                         MessageDialog.information(Ide.getMainWindow(), QMWizardArb.getString("InvalidOutputDir"),
                                 QMWizardArb.getString("ChooseFile"), null);
                     }
                 }
             } else {
                 //do nothing
                 folder = null;
             }
             return folder;
         }
         
         /**
          * Writes to the same project plus "_outdir" key that getProjectOutputDir reads; without a
          * project nothing is stored.
          */
         static void setProjectOutputDir(String outputDir){
           String propName = "";
           String projName = (_project == null) ? null : _project.getProjectName();
 
           if(projName != null){
             propName = projName + "_" + "outdir";
             MigrationConfig conf = MigrationAddin.getMigrationConfig();
             conf.setStringProperty(propName, outputDir);
           }
         }

         /**
          * Mode keys have the form project, "$#$", captured connection key, "$#$", suffix, e.g.
          * project HR and key K give "HR$#$K$#$captmode_on"; the result is false without a
          * project, a captured connection or a configuration.
          */
         static boolean isCaptureModeOnline() {
           boolean isCaptModeOn = false;
           
           MigrationConfig conf = MigrationAddin.getMigrationConfig();
           String projName = (_project == null) ? null : _project.getProjectName();
 
           if(projName != null && _captConnection != null){
             String propName = projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"captmode_on";
             isCaptModeOn = (conf!=null)?conf.getBooleanProperty(propName):false;
           }
           return isCaptModeOn;
         }

         /**
          * Writes the on and off flags as a pair, so after this call on is true and off is false;
          * nothing is written without a project and captured connection.
          */
         static void setCaptureModeOnline() {
           String projName = (_project == null) ? null : _project.getProjectName();
           if(projName != null && _captConnection != null){
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"captmode_on",true);
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"captmode_off",false);
           }
         }

         /**
          * Reads the off flag on its own, so this and isCaptureModeOnline can both be false, e.g.
          * after clearCaptureMode or before any choice.
          */
         static boolean isCaptureModeOffline() {
           boolean isCaptModeOff = false;
           MigrationConfig conf = MigrationAddin.getMigrationConfig();
           String projName = (_project == null) ? null : _project.getProjectName();
           if(projName != null && _captConnection != null){
             String propName = projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"captmode_off";
             isCaptModeOff =  (conf!=null)?conf.getBooleanProperty(propName):false;
           }
           return isCaptModeOff;
         }

         static void setCaptureModeOffline() {
           String projName = (_project == null) ? null : _project.getProjectName();
           if(projName != null && _captConnection != null){
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"captmode_off",true);
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"captmode_on",false);
           }
          }

         /**
          * Sets both flags false, giving the third state in which no capture mode is chosen.
          */
         static void clearCaptureMode() {
           String projName = (_project == null) ? null : _project.getProjectName();
           if(projName != null && _captConnection != null){
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"captmode_on",false);
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"captmode_off",false);
           }
          }

         /**
          * Same key scheme as the capture mode, with the suffixes genmode_on and genmode_off.
          */
         static boolean isScriptGenModeOnline(){
           String propName = "";
           String projName = (_project == null) ? null : _project.getProjectName();
           boolean isGenModeOn = false;
           MigrationConfig conf = MigrationAddin.getMigrationConfig();
           if(projName != null && _captConnection != null){
             propName =  projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"genmode_on";
             isGenModeOn = (conf!=null)?conf.getBooleanProperty(propName):false;
           }
           return isGenModeOn;
         }

         /**
          * After this call genmode_on is true and genmode_off false for the current project and
          * captured connection.
          */
         static void setScriptGenModeOnline(){
           String projName = (_project == null) ? null : _project.getProjectName();
           if(projName != null && _captConnection != null){
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"genmode_on",true);
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"genmode_off",false);
           }
         }

         static boolean isScriptGenModeOffline(){
           String projName = (_project == null) ? null : _project.getProjectName();
           boolean isOffLineGenMode = false;
           MigrationConfig conf = MigrationAddin.getMigrationConfig();
           if(projName != null && _captConnection != null){
             String propName = projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"genmode_off";
             isOffLineGenMode = (conf!=null)?conf.getBooleanProperty(propName):false;
           }
           return isOffLineGenMode;
         }

         /**
          * The mirror of setScriptGenModeOnline: off becomes true and on becomes false.
          */
         static void setScriptGenModeOffline(){
           String projName = (_project == null) ? null : _project.getProjectName();
           if(projName != null && _captConnection != null){
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"genmode_off",true);
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"genmode_on",false);
           }
         }

         /**
          * Clears both script-generation flags so neither mode reads as chosen.
          */
         static void clearScriptGenMode() {
           String projName = (_project == null) ? null : _project.getProjectName();
           if(projName != null && _captConnection != null){
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"genmode_on",false);
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"genmode_off",false);
           }
         }

         /**
          * Same key scheme with the suffixes datamove_mode_on and datamove_mode_off; false without
          * a project, captured connection or configuration.
          */
         static boolean isDataMoveModeOnline(){
           String projName = (_project == null) ? null : _project.getProjectName();
           boolean isOnlineDataMove = false;
           MigrationConfig conf = MigrationAddin.getMigrationConfig();
           if(projName != null && _captConnection != null){
             String propName = projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"datamove_mode_on";
             isOnlineDataMove = (conf!=null)?conf.getBooleanProperty(propName):false;
           }
           return isOnlineDataMove;
         }

         /**
          * After this call the online data-move flag is true and the offline flag false.
          */
         static void setDataMoveModeOnline() {
           String projName = (_project == null) ? null : _project.getProjectName();
           if(projName != null && _captConnection != null){
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"datamove_mode_on",true);
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"datamove_mode_off",false);
           }
         }

         static boolean isDataMoveModeOffline(){
           String projName = (_project == null) ? null : _project.getProjectName();
           boolean isOfflineDataMove = false;
           MigrationConfig conf = MigrationAddin.getMigrationConfig();
           if(projName != null && _captConnection != null) {
             String propName = projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"datamove_mode_off";
             isOfflineDataMove = (conf!=null)?conf.getBooleanProperty(propName):false;
           }
           return isOfflineDataMove;
         }

         /**
          * The mirror of setDataMoveModeOnline: offline becomes true and online false.
          */
         static void setDataMoveModeOffline(){
           String projName = (_project == null) ? null : _project.getProjectName();
           if(projName != null && _captConnection != null){
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"datamove_mode_off",true);
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"datamove_mode_on",false);
           }
         }

         /**
          * Clears both data-move flags, leaving no data-move mode chosen.
          */
         static void clearDataMoveMode() {
           String projName = (_project == null) ? null : _project.getProjectName();
           if(projName != null && _captConnection != null){
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"datamove_mode_off",false);
             MigrationAddin.getMigrationConfig().setBooleanProperty(projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"datamove_mode_on",false);
           }
         }

         /**
          * Stored under the suffix offline_captdir; null without a project, a captured connection
          * or a stored value.
          */
         static String getOfflineCaptureDir(){
           String projName = (_project == null) ? null : _project.getProjectName();
           String offlineCaptDir = null;
           if(projName!=null && _captConnection != null){
             String propName = projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"offline_captdir";
             offlineCaptDir = MigrationAddin.getMigrationConfig().getStringProperty(propName,null); 
           }
           return offlineCaptDir;
         }

         static void setOfflineCaptureDir(String offlineCaptDir){
           String projName = (_project == null) ? null : _project.getProjectName();
           if(projName != null && _captConnection != null){
             String propName = projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"offline_captdir";
             MigrationAddin.getMigrationConfig().setStringProperty(propName,offlineCaptDir);
           }
         }

         /**
          * Takes the project name as an argument instead of reading _project; without a captured
          * connection the key part is empty, e.g. "HR$#$$#$source_conn", a form
          * setProjectSourceConnection never writes.
          */
         static String getProjectSourceConnection(String projName){
           MdConnection captMdConnection = null; 
           String sourceConName = null;
           String ck = _captConnection != null?_captConnection.getKey().toString():"";
           
           MigrationConfig conf = MigrationAddin.getMigrationConfig();
           String propName = projName+KEY_DELIMITER+ck+KEY_DELIMITER+"source_conn";
           
           sourceConName = conf.getStringProperty(propName,null);
           
           return sourceConName;
         }

         /**
          * Nothing is written without a captured connection, since the key needs its id.
          */
         static void setProjectSourceConnection(String projName, String connName){
           String propName = "";
           
           if(_captConnection != null){
             
             MigrationConfig conf = MigrationAddin.getMigrationConfig();
             propName = projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"source_conn";
             conf.setStringProperty(propName,connName);
             
           }
         }

         /**
          * Requires a captured connection: the key is read from _captConnection without a null
          * check, so calling this without one throws NullPointerException.
          */
         static String getProjectTargetConnection(String projName)
         {
           MdConnection  captMdConnection = null; 
           
           MigrationConfig conf = MigrationAddin.getMigrationConfig();
           
           //use the capt connection key to retrieve target name
           String propName = projName+KEY_DELIMITER+_captConnection.getKey()+KEY_DELIMITER+"target_conn";

           String targetConName = conf.getStringProperty(propName, null);
           
           return targetConName;
         }
         
          /**
           * Same precondition as getProjectTargetConnection: a captured connection must be set, or
           * the key cannot be built.
           */
          static void setProjectTargetConnection(String projName, String connName) {
           MigrationConfig conf = MigrationAddin.getMigrationConfig();
           
           String propName = projName + KEY_DELIMITER + _captConnection.getKey() + KEY_DELIMITER + "target_conn";
           
           conf.setStringProperty(propName, connName);
         }
        
         /**
          * The database URL of the captured connection, or null when none was resolved.
          */
         static String getCapturedConnectionURL() {
           String connURL = null;
           if(_captConnection != null){
             connURL = _captConnection.getDburl();
           }
           return connURL;
         }

         static MdConnection getCapturedConnectionObject() { 
          return _captConnection;
         }

         static MdConnection getConvertedConnectionObject() { 
           return _convConnection;
         }
         
         static String getTargetConnectionName(){
           return _targetConnName;
         }

         /**
          * Both list lookups delegate to DatabaseProviderRegistry, either with a live connection
          * name and type or with offline target and capture paths.
          */
         static Collection<String> getAvailableDBListOnline(String connName, String conType){
           return DatabaseProviderRegistry.getAvailableDBListOnline(connName, conType);
         }

         public static Collection<String> getAvailableDBListOffline(String offlineTrgtPath, String offlineCaptPath){
           return DatabaseProviderRegistry.getAvailableDBListOffline(offlineTrgtPath, offlineCaptPath);
         }

         /**
          * Returns a one-element list holding the named connection's current catalog; the element
          * is null when no connection is found or the lookup fails, in which case the error is
          * reported through ExceptionHandler.
          */
         static ArrayList<String> getCapturedDBList(String connName){
           ArrayList<String> captDBList = new ArrayList<String>();
           String dbName = null;
           Connection dbConn = null;
           try {
             dbConn = Connections.getInstance().getConnection(connName);
             dbName = (dbConn!=null)?dbConn.getCatalog():null;
           } catch (Exception e) {
             ExceptionHandler.handleException( e);
           }
           captDBList.add(dbName);
           return captDBList;
         }

         /**
          * The catalogs are loaded at most once until resetCapturedDBList; the result is null
          * without a captured connection or when it has no catalogs, and an error is reported
          * through ExceptionHandler without updating the returned view.
          */
         static Collection<String> getCaptureDBList(){
           PersistenceUtility pu = PersistenceUtility.getInstance(MigrationAddin.getPersistenceManager());
           CloseableIterator<MgvAllCatalogsRec> allCats  = null;
           MgvAllCatalogsRec gvCat = null;
           if(_captureDBList == null && _captConnection != null){
             try {
               allCats = pu.getCatalogsForConnectionId(_captConnection.getKey());
               while(allCats != null && allCats.hasNext()){
                 if(_captureDBList == null){
                   _captureDBList = new ArrayList<String>();
                 }
                 gvCat = (MgvAllCatalogsRec)allCats.next();
                 _captureDBList.add(gvCat.getCatalogName());
               }
               // Callers get an unmodifiable view, so only this class can change the underlying
               // list.
               um_captureDBList = (_captureDBList==null)?null:Collections.unmodifiableCollection(_captureDBList);
             } catch (Exception e) {
               ExceptionHandler.handleException( e);
             }
           }
           return um_captureDBList;
         }

         /**
          * Clearing both fields makes the next getCaptureDBList call reload the catalogs from
          * persistence.
          */
         static void resetCapturedDBList(){
           _captureDBList = null;
           um_captureDBList = null;
         }

         /**
          * Creates a new plugin by reflection from the class name in the captured connection's
          * PLUGIN_ID property; null without a captured connection or when loading fails, with the
          * error passed to ExceptionHandler.
          */
         static MigrationPlugin getPlugin() {
           MigrationPlugin mp = null;
           try {
             MdConnection captMdConn = getCapturedConnectionObject();
             if(captMdConn != null){ //could be offline
              String pluginName = captMdConn.getProperty("PLUGIN_ID");
              mp = (MigrationPlugin)Class.forName(pluginName).newInstance();
             }
         } catch (Exception e) {
                   ExceptionHandler.handleException( e);
         }
         return mp;
         }

         /**
          * Finds the plugin for a live connection; throws with the localized plugin-unavailable
          * message when the connection or its plugin is missing.
          */
         static MigrationPlugin  getMigrationPluginOnline(String connName)
               throws Exception {

             MigrationPlugin plugin = null;

             Connection conn = Connections.getInstance().getConnection(connName);

             if (conn != null) {
               plugin = MigrationAddin.getPluginForConnection(conn);
             }
             
             if (plugin == null) {
               throw (new Exception (MigrationAddinArb.getString("MSG_PLUGIN_NO_LONGER_AVAILABLE")));
             }

             return plugin;
          }

         /**
          * A capture file name ending in XML, in any case, maps to one fixed plugin class name;
          * any other file is read as Java properties whose OfflinePluginIdentifier entry names the
          * plugin.
          */
         public static MigrationPlugin getMigrationPluginOffline(String captureFilePath)
                 throws Exception {
             File captureFile = null;
             Properties props = null;
             
             captureFile = new File(captureFilePath);
             // Keeps only the part from the last separator on, e.g. "/data/cap/model.xml" becomes
             // "/model.xml", which ends with XML after upper-casing.
             captureFilePath = captureFilePath.substring(captureFilePath.lastIndexOf(File.separatorChar));
             if (captureFilePath.toUpperCase().endsWith("XML")) {
                return MigrationAddin.findPlugin("oracle.dbtools.migration.workbench.plugin.MSAccessPlugin");
             }
             {
                props = new Properties();
                // Properties.load parses key=value lines, so the file needs a line such as
                // OfflinePluginIdentifier=<plugin id>.
                props.load(new FileInputStream(captureFile));
                String pluginIdentifier = (String) props
                        .get("OfflinePluginIdentifier");
                
                // A missing or blank identifier rejects the file with a message naming it; an
                // unknown identifier fails with the plugin-unavailable message instead.
                if (pluginIdentifier ==  null || pluginIdentifier.trim().length() == 0) {
                    throw new Exception(MigrationAddinArb.format("ERR_FILE_INVALID_FORMAT", captureFile.getName()));
                }
                //Check if plugin is available...
                MigrationPlugin plugin = MigrationAddin.findPlugin(pluginIdentifier);
    
                if (plugin == null) {
                   throw(new Exception(MigrationAddinArb.getString("MSG_PLUGIN_NO_LONGER_AVAILABLE")));
                }
                
                return plugin;
             }
            }

         /**
          * Needs init to have created the finisher; the commit action mask is reset on every call
          * before the same per-launch instance is returned.
          */
         static MigrationWizardFinisher getWizardFinisher(){
           _finisher.initCommitActionMask();
           return _finisher;
         }

         static Element getContextElement()
         {
             return _nodeElem;
         }
         
         /**
          * Strips the mnemonic marker from a menu label.
          * @param label the label text
          * @return the label without mnemonic, trimmed
          */
         public static String extractLabelTextWithoutMnemonic(String label) {
           // Handles two label styles: an '&' marker and a trailing "(X)" mnemonic with no '&'.
           String text=label;

           //Remove any mnemonic character from the string
           int j = label.length();
           // An empty label is returned unchanged.
           if(label==null||j<=0){
             return text;
           }     
           // Only the last '&' is treated as the marker; any earlier '&' stays.
           int k = label.lastIndexOf('&');
           if(k >= 0)
           {
             int i1 = label.lastIndexOf('(', k - 1);
             int j1 = label.indexOf(')', k + 1);
             StringBuffer sb = new StringBuffer(label);
             // A "(&X)" group around the marker is removed whole, e.g. "Quick Migrate(&Q)" gives
             // "Quick Migrate"; otherwise only the '&' goes, e.g. "Mi&grate" gives "Migrate".
             if(i1 == k - 1 && j1 == k + 2)
               sb.delete(i1, j1 + 1);
             else
               sb.deleteCharAt(k);
             text = sb.toString();
           } 
           else
           {
             int ellipsisIdx = -1;
             String ellipsis = "...";
             // A trailing "..." is split off first so a "(X)" before it can be found, then added
             // back, e.g. "Migrate(M)..." gives "Migrate...".
             if(label != null && label.trim().endsWith(ellipsis))
             {
               ellipsisIdx = label.indexOf(ellipsis);
               label = label.substring(0, ellipsisIdx).trim();
             }

             int lbllen = label.length();      
             // \w matches a letter, digit or underscore, so "(1)" is stripped too; with no match
             // the original label, ellipsis included, is kept.
             if (lbllen >= 3 && label.substring(lbllen-3).matches("\\(\\w\\)")) {
               text = label.substring(0,lbllen-3);
               if (ellipsisIdx > 0)
                 text = text + ellipsis;
             }
           }
           //Trim any white space at the start and end of the label
           if(text!=null && text.length()>0){
             // Trims the result, e.g. a label "Quick Migrate (&Q)" becomes "Quick Migrate" and not
             // "Quick Migrate ".
             text = text.trim();
           }
         return text;
        }
         
         /**
          * Null when init found no navigator nodes; otherwise the stored selection is passed with
          * the connection name to DatabaseProviderRegistry.bleachSystemObjects, and a read-only
          * view of it is returned.
          */
         static Collection<String> getMultiCatalogListFromNavSelection(String conName){

           if(_dbFromNavSel==null){
             return null;
           }

           //Bleach off System Objects
           DatabaseProviderRegistry.bleachSystemObjects(conName, _dbFromNavSel);
           
           return  Collections.unmodifiableCollection(_dbFromNavSel);
         }

         /**
          * Clears the context fields at the start of init; _nodeElem, the finisher, the commit set
          * and the summary map are replaced by init itself right after.
          */
         private static void setNodesToNull(){
          _convConnection = null;
          _project = null;
          _captConnection = null;
          _ctxFldrType  = null;
          _ctxProtocol   = null;
          _ctxObjType    = null;
          _actnCmdStr= null;
          _ctxObjName    = null;
          _connName      = null;
          _connType      = null;
          _catalogName   = null;
          _schemaName    = null;
          _defaultRepos  = null;
          _targetConnName = null;
          _captureDBList = null;
          _dbFromNavSel  = null;
         }
    }

  /**
   * Looked up or created once, when the class is initialized, from QM_NAME.
   */
  public static final int QM_ACTION = Ide.findOrCreateCmdID(QM_NAME);

  private static QMWizard INSTANCE;

  // Wizard Page Action Commands
  static final String TRANSITION_TO_SUMMARY      = "TRANSITION_TO_SUMMARY";

  /*
   * Common key values which may be used across wizard page
   * UI library
   */
  static final String               IS_PROJECT_NAME_PRESET = "IS_PROJECT_NAME_PRESET";

  /**
   * Shared key names that the wizard pages use for their page titles and for their project, mode
   * and connection values.
   */
  static final String               PAGE_TITLE_KEY   = "pagetitle";

  /*
   * Project Page Keys
   */

  static final String               PROJECT_NAME     = "PROJECT_NAME";
  static final String               PROJECT_DESC     = "PROJECT_DESC";
  static final String               OUTPUT_DIR       = "OUTPUT_DIR";

  //////////////
  /// M O D E /////
  //////////////

  static final String               CAPT_MODE_ONLINE   = "CAPT_MODE_ONLINE";
  /**
   * These mode key names differ from the configuration suffixes such as captmode_on that
   * ContextHelper writes.
   */
  static final String               CAPT_MODE_OFFLINE  = "CAPT_MODE_OFFLINE";
  static final String               GEN_MODE_ONLINE    = "GEN_MODE_ONLINE";
  static final String               GEN_MODE_OFFLINE   = "GEN_MODE_OFFLINE";
  // Move Data Modes
  static final String               DATMV_MODE_ONLINE  = "DATMV_MODE_ONLINE";
  static final String               DATMV_MODE_OFFLINE = "DATMV_MODE_OFFLINE";
  //Source DB Connection for Data Move
  static final String               SOURCE_DM_CONN  = "SOURCE_DM_CONN";
  // Source Connection Filter
  static final String               SOURCE_CONN    = "SOURCE_CONN";


  static final String               OFF_CAPTURE_CONTROL = "OFF_CAPTURE_CONTROL";

  static final String               AVAILABLE_DB_LIST = "AVAILABLE_DB_LIST";

  static final String               SELECTED_DB_LIST = "SELECTED_DB_LIST";

  static final String               TARGET_CONN = "TARGET_CONN";
  
  static final String               DROP_TARGET_OBJECTS = "DROP_TARGET_OBJECTS" ;
  static final String               TRUNC_TARGET_OBJECTS = "TRUNC_TARGET_OBJECTS" ;
  /**
   * Page ids are the same localized step titles that getFSM gives its Step objects, e.g.
   * REPO_PAGE_ID and the repository step both read STEP1; they are loaded when the class is
   * initialized.
   */
  static final String               REPO_PAGE_ID       = QMWizardArb.getString("STEP1");
  static final String               PROJ_PAGE_ID       = QMWizardArb.getString("STEP2");
  static final String               SRCDB_PAGE_ID      = QMWizardArb.getString("STEP3");
  static final String               CAPT_PAGE_ID       = QMWizardArb.getString("STEP4");
  static final String               CONV_PAGE_ID       = QMWizardArb.getString("STEP5");
  static final String               TGTDB_PAGE_ID      = QMWizardArb.getString("STEP7");
  static final String               MVDAT_PAGE_ID      = QMWizardArb.getString("STEP8");
  

}
