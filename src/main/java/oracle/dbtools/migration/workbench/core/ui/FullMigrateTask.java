/*
 * Runs a database migration as one modal background task, choosing its steps from the bits of an
 * action mask. The steps can create or purge a repository, create a project, capture a source
 * online or offline, write an estimation workbook, convert the captured model, generate DDL and
 * move data. Every step reads its inputs from the shared Properties given to the constructor. It
 * also reads fields that earlier steps fill (project, captured connection, converted connection),
 * so it falls back to the parameters only when no earlier step ran. Steps run in a fixed order
 * inside doWork, and each sets its own cancel flag before checking the top-level cancel, so
 * cancel() can forward the signal to the live worker. Progress reaches the task message through an
 * inner listener and, for command-based capture, through a polling thread and a wrapped command
 * output.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.Desktop;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.metadata.createRepository.RunRepositoryScripts;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.CaptureCmd;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureEventListener;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.CaptureWorker;
import oracle.dbtools.migration.capture.OfflineCaptureWorker;
import oracle.dbtools.migration.capture.OnlineCaptureWorker;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationCmd;
import oracle.dbtools.migration.command_line.MigrationCmdRegistry;
import oracle.dbtools.migration.command_line.MigrationDetails;
import oracle.dbtools.migration.convert.ConvertEvent;
import oracle.dbtools.migration.convert.ConvertEventListener;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.ConverterWorker;
import oracle.dbtools.migration.convert.DataTypeConversionMap;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.datamove.offline.OfflineDataMoveWorker;
import oracle.dbtools.migration.datamove.offline.OfflineSQLLoaderPrintStream;
import oracle.dbtools.migration.datamove.online.DataMoveEvent;
import oracle.dbtools.migration.datamove.online.DataMoveListener;
import oracle.dbtools.migration.datamove.online.DataMoveWorker;
import oracle.dbtools.migration.estimation.RSTableMigrationEstimateXLS;
import oracle.dbtools.migration.generate.GenerateEvent;
import oracle.dbtools.migration.generate.GenerateEventListener;
import oracle.dbtools.migration.generate.GenerateWorker;
import oracle.dbtools.migration.generate.GenerationOutputStream;
import oracle.dbtools.migration.generate.SimpleGenerationOutputStream;
import oracle.dbtools.migration.workbench.core.BasicMigrationStorer;
import oracle.dbtools.migration.workbench.core.Messages;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationFilterUtil;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.CapturedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.QMWizardArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTableModel;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.worksheet.editor.OpenWorksheetWizard;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.db.ConnectionException;

/**
 * The Boolean result is TRUE unless a step throws. Fields such as _project, _captConn and
 * _convConn are filled during a run and are not cleared afterwards, so each instance carries the
 * state of one run.
 */
public class FullMigrateTask extends DatabaseQueryTask<Boolean> {
  /**
   * Set by initPlugin before any step; later supplies the platform name, converter, platform mask
   * and offline print streams.
   */
  private MigrationPlugin m_plugin;
  private URL m_url;

  private String m_generationConnectionName;
  private String m_sourceConnectionName;
  /**
   * Holds the generated script; createPrintStream sets it, and doGenerate replaces it with the
   * generator's master file when there is one. runGenerateScript executes it and the worksheet
   * opens it.
   */
  private File m_generateSQLFile;

  /**
   * Script path without extension, for example "/out/P.C"; runGenerateScript appends ".out" to it
   * even after the SQL file has been replaced by the master file.
   */
  private String _scriptName;

  /**
   * True only when the configuration asks for single-schema least privilege and exactly one schema
   * is generated; doDataMove resets it to false.
   */
  private boolean m_leastPrivilege = false;

  private boolean m_needToCreateARepo = false;

  private String m_currentStep = null;

  private ThirdPartyDbProvider m_provider;

  /**
   * The workers are non-null only while their step runs: classic capture, convert, generate and
   * data move clear them in finally blocks, so passCancelOn skips a finished step.
   */
  private CaptureWorker m_captureWorker;
  private DataMoveWorker m_dataMoveWorker;
  private ConverterWorker m_convertWorker;
  private GenerateWorker m_generateWorker;
  /**
   * Latch with count 1, created just before the command capture starts; counting it down wakes
   * _cancelThread.
   */
  private CountDownLatch _cancelSignal;

  /**
   * Command object for the enterprise capture path; its presence tells passCancelOn that the latch
   * route applies.
   */
  private MigrationCmd captCmd;
  private Thread _cancelThread;
  /**
   * Polls capture status while the command capture runs; doWork and the cancel thread also
   * interrupt it.
   */
  private Thread _eeStatusThread;

  // temporary variables for cancel
  private volatile boolean m_topLevelCancel = false;
  /**
   * Volatile because cancel() can run on another thread while the task thread sets these flags.
   * Once a step sets its flag it stays true for the rest of the run.
   */
  private volatile boolean m_cancelCapture = false;
  private volatile boolean m_cancelConvert = false;
  private volatile boolean m_cancelDataMove = false;
  private volatile boolean m_cancelGenerateWorker = false;

  /**
   * Bitwise OR of the ACTN_ constants; each set bit enables one step in doMaskBasedActions.
   */
  private int _actionMask;
  /**
   * Shared by all steps and written to as well: doCreateProject stores the new project under
   * PARAM_PROJ for later steps.
   */
  private Properties _actionParams;
  /**
   * Project id read from the capture command; the status thread passes it to the status call.
   */
  private long _projectId;
  /**
   * Repository connection name from PARAM_REPO_CONN, or the default repository when that is blank;
   * doCreateRepository overwrites it when it adopts an existing repository.
   */
  private String _repoName;

  private MdProject _project;
  private MdConnection _captConn;
  private MdConnection _convConn;

  private Connection _genTargetConn;
  private Connection _dmTargetConn;

  /**
   * Logger looked up under a resource-bundle class name; the capture failures here are logged with
   * the "Capture.EXCEPTION" message.
   */
  private static Logger s_logger = Logger.getLogger(
      "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
  protected static final Logger LOGGER = Logger.getLogger(FullMigrateTask.class.getName());

  public static final String MIGRATION_TYPE = "MIGRATION_TYPE";
  public static final String PROJECT_NAME = "PROJECT_NAME";
  public static final String PROJ_OUTPUTDIR = "PROJ_OUTPUTDIR";
  public static final String PLUGIN = "PLUGIN";

  public static final String REPOSITORY_CONNECTION = "REPOSITORY_CONNECTION";
  public static final String REPOSITORY_KEEP = "REPOSITORY_KEEP";

  public static final String SOURCE_CONNECTION = "SOURCE_CONNECTION";
  public static final String SOURCE_CONNECTION_OBJ = "SOURCE_CONNECTION_OBJ";
  public static final String TARGET_CONNECTION = "TARGET_CONNECTION";

  public static final String DO_CAPTURE = "DO_CAPTURE";
  public static final String DO_CONVERT = "DO_CONVERT";

  public static final String CAPTURED_CONNECTION = "CAPTURED_CONNECTION";
  /**
   * Holds a navigator Element, so it is read with get; Properties.getProperty returns null for
   * values that are not Strings.
   */
  public static final String PARAM_ELEMENT = "CTX_ELEMENT";   // used in contextual launching 
  public static final String PARAM_REPO_CONN = "REPO_CONN";    // used for creating repository as well as capture/convert/generate/datamove steps
  public static final String PARAM_REPO_TRUNC = "REPO_TRUNC";
  public static final String PARAM_PROJ_NAME = "PROJ_NAME";
  public static final String PARAM_PROJ = "PARAM_PROJ";
  public static final String PARAM_PROJ_DESC = "PROJ_DESC";
  public static final String PARAM_PROJ_OUTDIR = "PROJ_OUTDIR";
  /**
   * Value is compared with CAPTURE_MODE_ONLINE or CAPTURE_MODE_OFFLINE; any other value, or none,
   * captures nothing new.
   */
  public static final String PARAM_CAPT_MODE = "CAPT_MODE";
  public static final String PARAM_CAPT_SRCCONN = "CAPT_SRCCONN";
  public static final String PARAM_CAPT_OCPPATH = "CAPT_OCPPATH";

  /**
   * Holds a Collection<String> of database names, read with get and cast.
   */
  public static final String PARAM_CAPT_DBLIST = "CAPT_DBLIST";
  public static final String PARAM_PLATFORM_NAME = "PLATFORM_NAME";

  /**
   * Holds a java.io.File for the workbook, not a String.
   */
  public static final String PARAM_ESTIMATION_XLSNAME = "PARAM_ESTIMATION_XLSNAME";

  /**
   * Holds an MdConnection, used when no capture step ran in this task.
   */
  public static final String PARAM_CONV_CATPCONN = "CONV_CATPCONN";   // captured connection used by convert/generate/datamove
  public static final String PARAM_CONV_CONVCONN = "CONV_CONVCONN";   // output connection
  public static final String PARAM_CONV_DTMAP = "CONV_DTMAP";
  public static final String PARAM_CONV_DTMAP_CHANGED = "CONV_DTMAP_CHANGED";
  public static final String PARAM_CONV_IDMAP = "CONV_IDMAP";
  public static final String PARAM_CONV_IDMAP_CHANGED = "CONV_IDMAP_CHANGED";
  public static final String PARAM_CONV_IDMAP_TBLMODEL = "CONV_IDMAP_TBLMODEL";

  /**
   * String compared with the capture mode constants: null or "Offline" opens the script in a
   * worksheet, and "Online" executes it against the target.
   */
  public static final String PARAM_GEN_MODE = "GEN_MODE";
  public static final String PARAM_GEN_TGTCONN = "GEN_TGTCONN";
  /**
   * Holds a Boolean that doGenerate unboxes, so it must be present when the generate bit is set or
   * unboxing throws NullPointerException.
   */
  public static final String PARAM_GEN_DROP_ENABLED = "GEN_DROP_ENABLED";
  public static final String PARAM_GEN_SCRIPTDIR = "GEN_SCRIPTDIR";

  public static final String PARAM_DM_MODE = "DM_MODE";
  public static final String PARAM_DM_SRCCONN = "DM_SRCCONN";
  public static final String PARAM_DM_TGTCONN = "DM_TGTCONN";
  /**
   * Holds a Boolean that doDataMove unboxes, so it must be present when the data move bit is set.
   */
  public static final String PARAM_DM_TRUNC_ENABLED = "DM_TRUNC_ENABLED";
  public static final String PARAM_DM_SCRIPTDIR = "DM_SCRIPTDIR";

  /**
   * These two values also serve as the generate and data move modes.
   */
  private static final String CAPTURE_MODE_ONLINE = "Online";
  private static final String CAPTURE_MODE_OFFLINE = "Offline";

  // Action code are used in combination.  For example, "ACTN_REPO_CREATE | ACTN_PROJ_CREATE | ACTN_CAPTURE | ACTN_CONVERT" 
  // perform all four actions
  public static final int ACTN_REPO_CREATE = 1 << 1;
  public static final int ACTN_PROJ_CREATE = 1 << 2;
  public static final int ACTN_CAPTURE = 1 << 3;
  public static final int ACTN_CONVERT= 1 << 4;
  public static final int ACTN_GENERATE = 1 << 5;
  public static final int ACTN_DATAMOVE = 1 << 6;
  public static final int ACTN_ESTIMATION = 1 << 7;

  /**
   * Separates parts of configuration keys, as in projName + "$#$" + connection key +
   * "$#$captmode_on".
   */
  private static final String KEY_DELIMITER = "$#$";
  /**
   * True when assertions are disabled for this class; only ignore() reads it.
   */
  private static final boolean assertionsOff = !FullMigrateTask.class.desiredAssertionStatus();

  /**
   * Creates a task that runs the actions selected in the action mask.
   */
  public FullMigrateTask(int actionMask, Properties actionParams, String title) {
    // A null title falls back to the localized full-migration title, and the task is created in
    // modal run mode.
    super(title == null ? MigrationAddinArb.get("FULLMIGRATION_TITLE") : title,
          IRaptorTaskRunMode.MODAL, false, true, true);

    _actionMask = actionMask;
    _actionParams = actionParams;
    // getProperty is used, so a non-String value here counts as absent and triggers the
    // default-repository fallback.
    _repoName = actionParams.getProperty(PARAM_REPO_CONN);

    try {
      // fall back to the default repository when none is given
      if (_repoName == null || _repoName.trim().length() == 0)
        _repoName = MigrationAddin.getDefaultMigrationRepository();

      // Obtains the repository connection so it exists before the repository is opened.
      Connections.getInstance().getConnection(_repoName);
      if (!MigrationAddin.isRepositoryOpen())
        MigrationAddin.openRepository(_repoName);
    } catch (Exception e1) {
      // Failures are reported through the handler instead of thrown, so the task is still built
      // and a later step fails if the repository is unusable.
      ExceptionHandler.handleException(e1);
    }
  }

  /**
   * Uses the default localized title.
   */
  public FullMigrateTask(int actionMask, Properties actionParams) {
    this(actionMask, actionParams, null);
  }

  @Override
  protected Boolean doWork() throws TaskException {
    // Stays TRUE unless the catch below runs.
    Boolean ret = Boolean.TRUE;
    Exception ex = null;

    try {
      // Must run first: the capture, convert and data move steps all dereference m_plugin.
      initPlugin();
      doMaskBasedActions();

      // doMaskBasedActions already refreshed the context element when one was given; otherwise the
      // whole projects folder is refreshed.
      if (this._actionParams.get(PARAM_ELEMENT) == null)
        notifyNavigator(MigrationProjectsFolderNode.getInstance());
    } catch (Exception e) {
      ex = e;
      // An exception from the command capture skips the interrupt that follows execute(), so the
      // polling thread is stopped here.
      if (_eeStatusThread != null) {
        _eeStatusThread.interrupt();
      }
      e.printStackTrace();
      ret = Boolean.FALSE;
    }

    // Either condition means a step failed; the warning combines the task message with the
    // localized failure text.
    if ((ret != null && ret.equals(Boolean.FALSE)) || ex != null) {
      setMessage(this.getDescriptor().getMessage() + ": " +
                 MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_TEST_FAIL"));
      s_logger.log(Level.WARNING,
                   this.getDescriptor().getMessage() + " : " + MigrationAddinArb.getString("QUICKMIGRATE_DIALOG_TITLE") +
                   " : " + MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_TEST_FAIL"));
    } else {
      setMessage(MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_TEST_SUCCESS"));
    }

    // Ends the migration log session on success and on failure alike.
    oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil.endMigrationLogSession();

    if (ex != null)
      throw new TaskException(ex);

    return ret;
  }

  public String getConnectionName() {
    return m_sourceConnectionName;
  }

  /**
   * Returns the localized dialog title as the task's query text.
   */
  public String getQuery() {
    return MigrationAddinArb.getString("QUICKMIGRATE_DIALOG_TITLE");
  }

  /**
   * Flags the cancel and passes it on to the running workers.
   */
  public boolean cancel() {
    // Steps check this flag before starting their work, so steps not yet begun return at once.
    this.m_topLevelCancel = true;
    // Forwards the cancel to whichever workers have set their flags.
    passCancelOn();
    return true;
  }

  private void passCancelOn() {
    // The capture flag covers both paths: the classic worker is signalled directly, and the
    // command path is reached by releasing the latch that _cancelThread waits on.
    if (this.m_cancelCapture) {
      if (this.m_captureWorker != null)
        this.m_captureWorker.signalCancel();
      // The latch is counted down only when the command capture exists and the latch has been
      // created; otherwise there is no cancel thread to wake.
      if (this.captCmd != null && _cancelSignal != null)
        _cancelSignal.countDown();
    }
    if (this.m_cancelConvert) {
      if (this.m_convertWorker != null)
        this.m_convertWorker.signalCancel();
    }
    if (this.m_cancelDataMove) {
      if (this.m_dataMoveWorker != null)
        this.m_dataMoveWorker.signalCancel();
    }
    if (this.m_cancelGenerateWorker) {
      if (this.m_generateWorker != null)
        this.m_generateWorker.signalCancel();
    }
  }

  // ------ Implementation of Capture, Convert, Generate and Data Movement

  /**
   * Runs each action selected in the action mask, in order.
   */
  private void doMaskBasedActions() throws Exception {
    // Order is fixed: repository, project, capture, estimation, convert, generate, data move.
    // Estimation runs before convert even though its bit is higher, because it needs the project
    // and captured connection.
    if ((_actionMask & ACTN_REPO_CREATE) > 0)  // this also reset _repoName if per task operation
      doCreateRepository();

    if ((_actionMask & ACTN_PROJ_CREATE) > 0)
      doCreateProject();

    if ((_actionMask & ACTN_CAPTURE) > 0){
      doCapture();
    }

    if ((_actionMask & ACTN_ESTIMATION) > 0){
      doEstimationToXls();
    }

    if ((_actionMask & ACTN_CONVERT) > 0)
      doConvert();

    if ((_actionMask & ACTN_GENERATE) > 0)
      doGenerate();

    if ((_actionMask & ACTN_DATAMOVE) > 0)
      doDataMove();

    // A null element makes notifyNavigator return without refreshing.
    Element element = (Element)_actionParams.get(PARAM_ELEMENT);
    this.notifyNavigator(element);
  }

  private void doCreateRepository() throws Exception {
    // Purge is skipped unless PARAM_REPO_TRUNC holds Boolean.TRUE; the value is stored with put
    // and cast here.
    boolean reset = false;
    if (m_topLevelCancel)
      return;

    if (_actionParams.get(PARAM_REPO_TRUNC) != null)
      reset = (Boolean)_actionParams.get(PARAM_REPO_TRUNC);

    // Reads the connection name from the parameters again rather than using _repoName, so the
    // constructor's default-repository fallback does not apply here.
    String repoName = _actionParams.getProperty(PARAM_REPO_CONN);
    Connection repoConn = Connections.getInstance().getConnection(repoName);
    // The chosen repository is registered and made the default in both branches below.
    MigrationConfig config = MigrationAddin.getMigrationConfig();

    // keep existing repository
    if (RepositoryManager.doesRepositoryExist(repoConn)) {

      //Step 1 --- truncate repository
      if (reset) {
        // The purge script runs only on an existing repository and only when truncation was
        // requested; progress goes to this task's updater.
        setMessage(MigrationAddinArb.getString("MIGRATION_TRUNCATE_REPOSITORY_TEXT"));
        RunRepositoryScripts scrRunner = new RunRepositoryScripts(repoConn);
        scrRunner.setUpdater(this.getRaptorTaskProgressUpdater());
        scrRunner.setMode(4);
        scrRunner.setScript("purgeRepository.sql");
        scrRunner.run();
      }

      // Only this branch updates _repoName.
      setMessage(MigrationAddinArb.format(MigrationAddinArb.getString("DEFAULT_REPOSITORY_CHANGED"), repoName));
      config.addRepository(repoName);
      config.setDefaultRepository(repoName);
      this._repoName = repoName;
    } else {
      //Step 2: create repository
      RunRepositoryScripts scrRunner = new RunRepositoryScripts(repoConn);
      // The create branch shows its progress through the same task updater.
      scrRunner.setUpdater(this.getRaptorTaskProgressUpdater());
      scrRunner.setMode(1);
      scrRunner.setScript("CREATE_REPOSITORY.sql");
      setMessage(MigrationAddinArb.getString("FULLMIGRATION_TOOLTUP_CREATEREPO"));
      scrRunner.run();
      setMessage(MigrationAddinArb.getString("REPOSITORY_BUILT"));
      config.addRepository(repoName);
      config.setDefaultRepository(repoName);
    }
  }

  private void doCreateProject() throws Exception {
    // Values read with getProperty; a missing name leaves projName null for the lookup below.
    String projName = _actionParams.getProperty(PARAM_PROJ_NAME);
    String projDesc = _actionParams.getProperty(PARAM_PROJ_DESC);
    String projOutDir = _actionParams.getProperty(PARAM_PROJ_OUTDIR);
    PersistenceManager pManager = MigrationAddin.getPersistenceManager();
    PersistenceUtility pu = PersistenceUtility.getInstance(pManager);
    MdProject md = null;
    // Sets the convert cancel flag here, before any conversion worker exists; passCancelOn ignores
    // the flag while m_convertWorker is null.
    m_cancelConvert = true;

    if (m_topLevelCancel)
      return;

    try {
      setMessage(MigrationAddinArb.getString("FULLMIGRATION_TOOLTIP_CREATEPROJECT"));
      // A project is created only when none with this name exists. Otherwise _project and
      // PARAM_PROJ stay as the caller left them, and later steps use whatever project PARAM_PROJ
      // holds.
      if (pu.getNamedProject(projName) == null) {
        md = new MdProject(projName);
        md.setComments(projDesc);
        md.save(pManager);
        _project = md;
        // Stores the output directory in the configuration under "<project name>_outdir".
        setProjectOutputDir(projOutDir);
        // Published in the shared parameters so createPrintStream and offline capture, which read
        // PARAM_PROJ directly, see the new project.
        _actionParams.put(PARAM_PROJ, _project);
        setMessage(MigrationAddinArb.getString("FULLMIGRATION_TOOLTIP_PROJECTBUILD"));
      }
    } catch (PersistenceException e) {
      // Persistence failures are logged and swallowed, so the remaining steps still run.
      FullMigrateTask.log(e);
    }
  }

    /**
     * Source servers reporting a 07 or 08 product version use the classic capture.
    */
    private boolean isClassicSqlServerMigration(String captSrConn) {
        // Starts as true, so a failed metadata lookup leaves the answer true. A null connection
        // name returns false. Example: version "08.00.0194" starts with "08" and gives true;
        // "10.50.1600" gives false.
        boolean ans = true;
        if (captSrConn == null)
            return false;
        try {
            Connection oracleConn = Connections.getInstance().getConnection(captSrConn);
            String productVersion = oracleConn.getMetaData().getDatabaseProductVersion();
            if (productVersion.startsWith("07") || productVersion.startsWith("08"))
                ans = true;
            else
                ans = false;
        } catch (Exception e) {
        }
        return ans;
    }

    /**
     * Builds the estimation workbook from the repository through a private temporary connection.
     * It requires _project and _captConn, which a capture step or earlier convert parameters must
     * have set.
     */
    private void doEstimationToXls() throws Exception {
        String sCaptConn = null;

        // xls optional parameters
        Map<String, Object> optional = new HashMap<String, Object>();
        File xlsName = null;
        try {
            // Returns null if the private connection cannot be made; the workbook call then
            // receives null.
            sCaptConn = createTemporaryConnection();

            // Dereferences _project and _captConn; if either is null this throws before the
            // workbook is built.
            optional.put("IDPROJECT", _project.getKey().getId());
            optional.put("IDCAPCONNECTION", _captConn.getKey().getId());

            RSTableMigrationEstimateXLS xlsBean = RSTableMigrationEstimateXLS.getInstance();
            xlsName = (File)_actionParams.get(PARAM_ESTIMATION_XLSNAME);
            xlsBean.createEstimationPlan(Ide.getMainWindow(), sCaptConn, xlsName, optional);

        } finally {
            // clean up temporary connection
            if (sCaptConn != null) {
                Connection c = Connections.getInstance().getConnection(sCaptConn);
                if (c != null)
                    c.close();
            }

            // Runs in finally, so the desktop open is attempted even when createEstimationPlan
            // threw, as long as a file was given.
            if (Desktop.isDesktopSupported()) {
                Desktop d = Desktop.getDesktop();
                if (xlsName != null) {
                    try {
                        d.open(xlsName);
                    } catch (IOException e) {
                        // When the desktop cannot open the file, a dialog shows its absolute path
                        // instead.
                        MessageDialog.information(Ide.getMainWindow(),
                                                  MigrationAddinArb.getString("MIGRATION_COMPLETE") + "\n" + 
                                                  xlsName.getAbsolutePath(),
                                                  MigrationAddinArb.getString("MIGRATION_COMPLETE"), null);
                    }
                }
            }
        }
    }

  private void doCapture() throws Exception {
    // Capture mode selects the path; any value other than "Online" or "Offline" captures nothing
    // new.
    String captMode = _actionParams.getProperty(PARAM_CAPT_MODE);
    String platformId = m_plugin.getPlatformName();
    boolean isEE = false;

    String captSrConn = _actionParams.getProperty(PARAM_CAPT_SRCCONN);

    // Set before the cancel check so a cancel arriving during capture reaches this step's worker
    // or latch.
    m_cancelCapture = true;

    if (m_topLevelCancel)
      return;

    if (CAPTURE_MODE_ONLINE.equals(captMode)) {
      // Because && binds tighter than ||, the first platform name alone selects enterprise
      // capture, while the second needs a source connection whose version is not a classic one.
      if ("Sybase".equals(platformId) ||
          ("Microsoft SQL Server".equals(platformId)) &&
          captSrConn != null && !isClassicSqlServerMigration(captSrConn)) {
        isEE = true;
      }

      if (isEE)
        doOnlineEnterpriseCapture();
      else
        doOnlineClassicCapture();

      // A capture that produced no connection records nothing and leaves the status unchanged.
      if (this._captConn == null)
        return;

      // Records the online mode and the source connection name under per-project configuration
      // keys; both need PARAM_PROJ_NAME to be set.
      setCaptureModeOnline();
      setSourceConnection();
    } else if (CAPTURE_MODE_OFFLINE.equals(captMode)) {
      doOfflineCapture();

      if (this._captConn == null)
        return;

      // Records the offline mode and the capture file path under per-project keys.
      setCaptureModeOffline();
      setSourceOcp();
    } else {
      // With no capture mode, only a captured connection already held by this task gets its mode
      // flags cleared and status saved.
      if (this._captConn == null)
        return;
      clearCaptureMode();
    }

    // Status is saved only after a capture produced a connection.
    this._captConn.setStatus("captured");
    this._captConn.save(MigrationAddin.getPersistenceManager());
  }


  /**
   * Runs capture through the command-line capture command and blocks until it finishes. Meanwhile
   * one thread waits for a cancel and another polls the repository for a status string.
   */
  private void doOnlineEnterpriseCapture() throws Exception {
    // Prefers the project this task created, else the one passed in PARAM_PROJ, and keeps the
    // choice in _project.
    MdProject project = _project != null ? _project : (MdProject)_actionParams.get(PARAM_PROJ);

    _project = project;

    // PARAM_CAPT_SRCCONN must hold a non-null String, or trim() throws.
    String captSrConn = ((String)_actionParams.getProperty(PARAM_CAPT_SRCCONN)).trim();

    @SuppressWarnings("unchecked")
    Collection<String> dblist = (Collection<String>)_actionParams.get(PARAM_CAPT_DBLIST);

    final PersistenceManager pman = MigrationAddin.getPersistenceManager();

    m_cancelCapture = true;

    if (m_topLevelCancel)
      return;

    String[] cmdLineParams = null;
    // Three arguments: the action, "-conn=" plus the connection display name, and "-dblist=" plus
    // the comma-joined databases.
    cmdLineParams = new String[3];
    cmdLineParams[0] = "-actions=capture";

    cmdLineParams[1] = "-conn=" + Connections.getDisplayName(captSrConn);

    cmdLineParams[2] = getDBList(dblist);


    // The details object parses the arguments and also carries the extra settings put below.
    WizardMigrationDetails details = new WizardMigrationDetails(cmdLineParams);

    // With a known project, the capture is appended into that project by id and name instead of
    // starting a new one.
    if (project != null) {
      details.put("PROJECT_ID", Long.toString(project.getKey().getId()));
      details.put("project", project.getObjectName());
      details.put("append", "TRUE");
    }

    // details.getOut() creates the output and error buffers here, so getErrStream below is
    // non-null.
    captCmd = MigrationCmdRegistry.getMigrationCmd("capture", details, details.getOut(), true);

    // Waits on the latch; when cancel counts it down, this thread cancels the command and stops
    // the status poller. An interrupt after a normal finish ends the wait and the thread.
    _cancelThread = new Thread() {
      public void run() {
        try {
          _cancelSignal.await();

          if (captCmd != null)
            captCmd.signalCancel();
          if (_eeStatusThread != null)
            _eeStatusThread.interrupt();
        } catch (Exception ex) {
          //do nothing
        }
      }
    };

    // polls the capture status and shows it as the task message
    _eeStatusThread = new Thread() {
      // Polls a repository status function and shows each result as the task message until this
      // thread is interrupted.
      public void run() {
        Connection pConn = null;
        CallableStatement ocs = null;

        try {
          Connection mainConnection = pman.getConn();
          Connections conn = Connections.getInstance();
          // Uses its own clone of the persistence manager's connection, closed when the loop ends,
          // so polling runs apart from that connection.
          pConn = conn.cloneConnection(mainConnection);

          // Out parameter 1 receives the status text; parameter 2 takes the project id.
          final String RQST_EE_STS = "{call ? := SYB12ALLPLATFORM.GetStatus(?)}";
          while (true) {
            // The interrupt flag is checked once per round; a blocked wait instead ends through
            // the InterruptedException below.
            if (this.isInterrupted()) {
              break;
            }
            try {
              ((CaptureCmd)captCmd).waitForPackageCreation();
              ocs = pConn.prepareCall(RQST_EE_STS);
              // Reads _projectId, which the main thread sets before starting this thread.
              ocs.setLong(2, _projectId);
              ocs.registerOutParameter(1, Types.VARCHAR);
              ocs.execute();
              String status = ocs.getString(1);
                
              setMessage(status);
            } catch (InterruptedException ei) {
              // An interrupt during the wait ends polling.
              break;
            } catch (Exception e) {
            } finally {
              // Any other error is ignored and the loop polls again; the statement is closed each
              // round either way.
              if (ocs != null) {
                try {
                  ocs.close();
                } catch (Exception e) {
                }
              }
            }
          } //while
        } catch (Exception e) {
          System.out.println("Exception : " + e.getMessage());
          e.printStackTrace();
        } finally {
          try {
            if (pConn != null)
              pConn.close();
          } catch (Exception e2) {
          }
        }
      }
    };

    setMessage(MigrationAddinArb.getString("CAPTURING"));

    // The latch must exist before _cancelThread starts, because that thread awaits the field as
    // soon as it runs.
    _cancelSignal = new CountDownLatch(1);
    _cancelThread.start();
    // Read before the status thread starts, since that thread passes the id to each status call.
    _projectId = ((CaptureCmd)captCmd).getCurrentProjectID();
    _eeStatusThread.start();

    // Blocks until the command finishes; an exception here propagates to doWork, which interrupts
    // the poller.
    captCmd.execute();
    // Stops both helper threads once the command returns normally.
    _eeStatusThread.interrupt(); // stop the status polling
    _cancelThread.interrupt();

    String connName = details.getCurrentCapturedModel();
    // The current captured model is a numeric id string parsed with Long.parseLong; a non-numeric
    // value throws NumberFormatException.
    this._captConn = MdConnection.retrieveExistingInstance(pman, new DBObjectId(Long.parseLong(connName)));
    ByteArrayOutputStream errBuffStream;

    // Text written to the error buffer is logged as a capture problem but not thrown, so the step
    // continues to report success.
    if ((errBuffStream = details.getErrStream()).size() > 0) {
      String errString = new String(errBuffStream.toByteArray());

      details.close();
      MigrationLogUtil.logThrowable(errString, "Capture", null);
      s_logger.log(Level.SEVERE, errString);
    }

    // Regular clean-up
    details.close();

    setMessage(MigrationAddinArb.getString("CAPTURED"));
  }


  /**
   * Builds the "-dblist=" argument. Example: ["a","b"] gives "-dblist=a,b"; a null or empty
   * collection gives "-dblist=".
   */
  private String getDBList(Collection<String> dbList) {
    StringBuilder dbListString = new StringBuilder("-dblist=");
    boolean first = true;

    if (dbList != null) {
      for (String s : dbList) {
        if (first == false) {
          dbListString.append(",");
        }
        dbListString.append(s);
        first = false;
      }
    }

    return dbListString.toString();
  }


  private void doOnlineClassicCapture() throws Exception {
    // Captures directly through the platform provider's capturer, storing into the repository
    // through a BasicMigrationStorer.
    PersistenceManager pman = MigrationAddin.getPersistenceManager();
    BasicMigrationStorer storer = new BasicMigrationStorer(pman);
    MigrationObjectFilterList captureFilter = MigrationFilterUtil.getFullFilter();

    @SuppressWarnings("unchecked")
    Collection<String> dbList = (Collection<String>)_actionParams.get(PARAM_CAPT_DBLIST);
    // Copies the list into an ArrayList, so PARAM_CAPT_DBLIST must be non-null here.
    String dbListString = this.getDatabasesListString(new ArrayList<String>(dbList));

    // The schema filter takes the quoted list, for example "'a','b'".
    captureFilter.getFilterForType("MD_SCHEMAS").setSelectedDatabaseListString(dbListString);

    _project = (_project != null) ? _project : (MdProject)_actionParams.get(PARAM_PROJ);
    String projectName = _actionParams.getProperty(PARAM_PROJ_NAME);
    // Uses PARAM_PROJ_NAME if present, else the name of the project picked above; one of them must
    // exist.
    projectName = projectName != null ? projectName : _project.getProjectName();
    // m_provider is set only when initPlugin found a source connection, so this path needs
    // PARAM_CAPT_SRCCONN.
    m_captureWorker = new OnlineCaptureWorker(m_provider.getCapturer(storer),
                                              projectName, m_plugin.getClass().getName(),
                                              captureFilter);
    m_captureWorker.addActionListener(new MigrationProgressStatusListener());
    // Set once the worker exists, so a cancel from now on reaches signalCancel.
    m_cancelCapture = true;

    try {
      if (m_topLevelCancel)
        return;
      setMessage(MigrationAddinArb.getString("CAPTURING"));
      // A false result returns with _captConn unset, and doCapture then records nothing.
      if (!m_captureWorker.runCapture())
        return;
      setMessage(MigrationAddinArb.getString("CAPTURED"));
    } catch (PersistenceException e) {
      // Both failure types are logged and rethrown to stop the run.
      s_logger.log(Level.WARNING, "Capture.EXCEPTION", e.getLocalizedMessage());
      throw e;
    } catch (CaptureException e) {
      s_logger.log(Level.WARNING, "Capture.EXCEPTION", e.getLocalizedMessage());
      throw e;
    } finally {
      // The log session ends however capture finishes.
      oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil.endMigrationLogSession();
    }

    /*
     * Do the remaining steps on the Swing thread:
     * fetch the captured connection and notify the navigator.
     */
    final MdConnection[] capturedConnection = new MdConnection[] { null }; // so it can be accessed from inner classes
    // Single-element arrays let the anonymous Runnable write results the task thread reads
    // afterwards.
    final Exception[] capEx = new Exception[] { null };

    try {
      // invokeAndWait blocks until the Swing thread has fetched the connection and registered it
      // with the captured-database list and the configuration.
      SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
              try {
                capturedConnection[0] = m_captureWorker.getCapturedConnection();
                MigrationAddin.getMigrationConfig()
                              .updateUACode(m_plugin.getPlatformMask());
                CapturedDatabases.getInstance()
                                 .addMdConnection(capturedConnection[0]);
              } catch (Exception e) {
                // Errors on the Swing thread are only stored, then logged below; they are not
                // rethrown.
                capEx[0] = e;
              }
            }
          });
    } catch (InterruptedException e) {
      s_logger.log(Level.WARNING, "Capture.EXCEPTION", e.getLocalizedMessage());
    } catch (InvocationTargetException e) {
      s_logger.log(Level.WARNING, "Capture.EXCEPTION", e.getLocalizedMessage());
    } finally {
      // Cleared so passCancelOn no longer signals a finished worker.
      m_captureWorker = null;
    }

    if (capEx[0] != null)
      s_logger.log(Level.WARNING, "Capture.EXCEPTION", capEx[0].getLocalizedMessage());

    // May be null when the Swing step failed, and doCapture then returns without saving a status.
    this._captConn = capturedConnection[0];
  }

  private void doOfflineCapture() throws Exception {
    String identifier = null;
    // This local takes the project only from PARAM_PROJ and hides the field for the rest of the
    // method.
    MdProject _project = (MdProject)_actionParams.get(PARAM_PROJ);

    Properties properties = new Properties();
    String path = null;

    OfflineCapturer offlinePlugin = null;
    String ocpPath = null;
    FileInputStream in;

    // With no capture file path, the method does nothing and _captConn stays as it was.
    ocpPath =  this._actionParams.getProperty(PARAM_CAPT_OCPPATH);

    @SuppressWarnings("unchecked")
    Collection<String> dbList = (Collection<String>)_actionParams.get(PARAM_CAPT_DBLIST);

    m_cancelCapture = true;

    if (m_topLevelCancel)
      return;

    if (ocpPath != null) {
      File f = new File(ocpPath);
      // A path ending in "XML" (any case) selects a fixed plugin identifier and passes the file
      // path itself. Other paths are read as a properties file whose directory becomes the capture
      // path.
      if (ocpPath.toUpperCase().endsWith("XML")){
        // processing as an XML
        identifier = "oracle.dbtools.migration.workbench.plugin.MSAccessPlugin";
        path = ocpPath;
      }else if (f != null && f.canRead()) {
        try {
          in = new FileInputStream(f);
        } catch (FileNotFoundException e) {
          String message = MigrationAddinArb.format("ERR_FILE_MISSING", f.getName());

          MessageDialog.error(Ide.getMainWindow(), message, MigrationAddinArb.getString("TITLE_FILE_MISSING"),
                              "help_file_missing");

          // A missing file shows an error dialog and returns without throwing, so doCapture sees
          // no captured connection.
          return;
        }

        try {
          path = f.getParent();
          properties.load(in);
          // The plugin is named by the OfflinePluginIdentifier property of the capture file.
          identifier = properties.getProperty("OfflinePluginIdentifier");
        } catch (IOException e) {
          String message = MigrationAddinArb.format("READ_OFFLINE_OUTPUT_FAILED", f.getName(), e.getMessage());
          throw new Exception(message);
        } finally {
          try {
            in.close();
          } catch (IOException e) {
          }
        }
      }

      // f is non-null here because the XML branch sets an identifier and never reaches this check.
      if (identifier == null || identifier.trim().length() == 0) {
        String message = MigrationAddinArb.format("ERR_FILE_INVALID_FORMAT", f.getName());
        throw new Exception(message);
      }

      // The identifier must name an installed plugin that supports offline capture; otherwise the
      // step throws with a localized message.
      MigrationPlugin plugin = MigrationAddin.findPlugin(identifier);
      if (plugin == null) {
        String message = MigrationAddinArb.getString("MSG_PLUGIN_NO_LONGER_AVAILABLE");
        throw new Exception(message);
      }

      offlinePlugin = plugin.getOfflineCapturer();

      if (offlinePlugin == null) {
        String message = MigrationAddinArb.getString("ERR_OFFLINE_NOT_SUPPORTED");
        throw new Exception(message);
      }

      // Copies the list into an ArrayList, so PARAM_CAPT_DBLIST must be non-null on this path.
      offlinePlugin.setSelectedDatabaseList(new ArrayList<String>(dbList));

      try {
        BasicMigrationStorer model = new BasicMigrationStorer(MigrationAddin.getPersistenceManager());
        // Loads the capture files into the repository and returns a project identifier; null is
        // turned into an OfflineCaptureException.
        String projectId = offlinePlugin.captureInitialize(path, properties, model);

        if (projectId == null)
          throw new OfflineCaptureException(new NullPointerException());

        // A project passed in PARAM_PROJ overrides the returned identifier with that project's
        // name.
        if (_project != null)
          projectId = _project.getObjectName();

        OfflineCaptureWorker worker = new OfflineCaptureWorker(offlinePlugin, projectId, identifier);
        worker.addActionListener(new MigrationProgressStatusListener());
        setMessage(MigrationAddinArb.getString("CAPTURING"));
        worker.runCapture();

        // The worker's connection becomes the task's captured connection for convert and later
        // steps.
        this._captConn = worker.getCapturedConnection();
      } catch (Exception e) {

        MigrationLogUtil.logThrowable(e.getMessage(), Messages.getString("CaptureInitiator.2"), e);
        // Logs the first stack frame as the message, then rethrows so doWork marks the task
        // failed.
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        throw e;
      }

      setMessage(MigrationAddinArb.getString("CAPTURED"));
    }
  }

  /**
   * Quotes and joins names for the schema filter. Example: ["a","b"] gives "'a','b'", an empty
   * list gives "''", and null gives a single quote.
   */
  private String getDatabasesListString(ArrayList<String> dbslist) {
    StringBuilder sb = new StringBuilder("");
    String q = "\'";
    boolean first = true;

    if (dbslist != null) {
      sb.append(q);
      for (String db : dbslist) {
        if (first == false) {
          sb.append("','");
        }
        sb.append(db);
        first = false;
      }
    }

    sb.append(q);

    return sb.toString();
  }

  private void persistDataTypeMap() throws Exception {
    // Passes a null map to ConvertUtils when no data type map was supplied.
    Object _dtMapObject = _actionParams.get(PARAM_CONV_DTMAP);
    DataTypeConversionMap dtMap = null;

    dtMap = _dtMapObject != null ? (DataTypeConversionMap)_dtMapObject : null;
    // Stores the map against the current project's key with the "dbmigration" name; _project must
    // be set.
    ConvertUtils.persistMap(MigrationAddin.getPersistenceManager(), _project.getKey(), "dbmigration", dtMap);
  }

  private void persistIdentifierMap() throws Exception {
    Object _tblModelobject = _actionParams.get(PARAM_CONV_IDMAP_TBLMODEL);
    EditableResultSetTableModel tblModel = null;

    // Runs only when an identifier table model was supplied; a failed save aborts the convert step
    // with a localized message.
    tblModel = _tblModelobject != null ? (EditableResultSetTableModel)_tblModelobject : null;
    if (tblModel != null) {
      if (!tblModel.save(false, true)) {
        throw new Exception(Messages.getString("IdentifierMappingFailed"));
      }

      // The model is closed only after a successful save.
      tblModel.closeModel();
    }
  }


  private void doConvert() throws Exception {
    try {

      // Conversion uses the full object filter.
      MigrationObjectFilterList savedFilter = MigrationFilterUtil.getFullFilter();
      PersistenceManager pman = MigrationAddin.getPersistenceManager();
      _project = (_project != null) ? _project : (MdProject)_actionParams.get(PARAM_PROJ);
      // Falls back to PARAM_CONV_CATPCONN only when no capture in this task produced a connection.
      _captConn = (_captConn != null) ? _captConn : (MdConnection)_actionParams.get(PARAM_CONV_CATPCONN);
      DBObjectId projectId = _project.getKey();

      // Both maps are saved before the cancel check below, so they persist even when the run was
      // cancelled.
      persistDataTypeMap();
      persistIdentifierMap();

      // Looks up the map now stored for the project and passes its key to the worker.
      DBObjectId map_ID = ConvertUtils.getMapForProjectId(pman, projectId).getKey();

      m_convertWorker = new ConverterWorker(pman, _captConn.getKey(), m_plugin.getConverter(),
                                            map_ID, savedFilter);
      m_convertWorker.addEventListener(new MigrationProgressStatusListener());

      // Set once the worker exists so passCancelOn can reach it.
      m_cancelConvert = true;
      if (m_topLevelCancel)
        return;
      setMessage(MigrationAddinArb.getString("CONVERTING"));
      // Only a successful run sets _convConn for generate and data move.
      if (m_convertWorker.runConvert()) {
        this._convConn = m_convertWorker.getConvertedConnection();
        setMessage(MigrationAddinArb.getString("CONVERTED"));
      }

      // The captured connection's status becomes "converted" whenever runConvert returns without
      // throwing.
      this._captConn.setStatus("converted");
      this._captConn.save(MigrationAddin.getPersistenceManager());

    } catch (Exception e) {

      // Failures are logged with their first stack frame and rethrown.
      MigrationLogUtil.logThrowable(e.getMessage(), Messages.getString("CaptureInitiator.2"), e);
      Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      throw e;
    } finally {
      // Cleared so a later cancel does not signal a finished worker.
      m_convertWorker = null;
    }
  }

  /**
   * Opens the output file for generated DDL and returns a stream that wraps it. It reads the
   * project only from PARAM_PROJ, which must be set, and the captured connection from the task or
   * from PARAM_CONV_CATPCONN.
   */
  private GenerationOutputStream createPrintStream(String scriptDir) throws Exception {
    File sdir = new File(scriptDir);
    MdProject pm = (MdProject)_actionParams.get(PARAM_PROJ);
    String projectName = pm.getProjectName();
    MdConnection cp = this._captConn != null ? this._captConn : (MdConnection)_actionParams.get(PARAM_CONV_CATPCONN);
    String connName = cp.getName();

    // The script directory is created, parents included, if it does not exist.
    if (!sdir.exists())
      sdir.mkdirs();

    // Example: directory "/out", project "P" and connection "C" give the base "/out/P.C" and the
    // script file "/out/P.C.sql".
    _scriptName = scriptDir + File.separator + projectName + "." + connName;
    m_generateSQLFile = new File(_scriptName + ".sql");

    GenerationOutputStream out = null;
    String encoding = null;
    encoding = Ide.getEnvironOptions().getEncoding();

    // Uses the IDE encoding when one is configured, else the platform default of PrintStream.
    if (encoding == null)
      out = new SimpleGenerationOutputStream(new PrintStream(m_generateSQLFile));
    else
      out = new SimpleGenerationOutputStream(new PrintStream(m_generateSQLFile, encoding));

    return out;
  }

  private void doGenerate() throws Exception {
    try {
      MigrationObjectFilterList filter = MigrationFilterUtil.getFullFilter();
      PersistenceManager pman = MigrationAddin.getPersistenceManager();
      String scriptDir = (String)_actionParams.get(PARAM_GEN_SCRIPTDIR);
      // The script file is created before the cancel check below, so a cancelled run can leave an
      // empty file.
      GenerationOutputStream out = createPrintStream(scriptDir);
      final String tgtConn = (String)_actionParams.get(PARAM_GEN_TGTCONN);
      String mode = (String)_actionParams.get(PARAM_GEN_MODE);
      boolean dropEnabled = (Boolean)_actionParams.get(PARAM_GEN_DROP_ENABLED);
      _project = (_project != null) ? _project : (MdProject)_actionParams.get(PARAM_PROJ);
      _captConn = (_captConn != null) ? _captConn : (MdConnection)_actionParams.get(PARAM_CONV_CATPCONN);
      // A converted connection is required, from this task's convert step or from
      // PARAM_CONV_CONVCONN.
      _convConn = (_convConn != null) ? _convConn : (MdConnection)_actionParams.get(PARAM_CONV_CONVCONN);
      DBObjectId convid = _convConn.getKey();

      GenerateWorker genWorker = new GenerateWorker(pman, convid, out, filter, dropEnabled);

      genWorker.addEventListener(new MigrationProgressStatusListener());
      genWorker.setOutputDir(scriptDir);

      // Published before the cancel check so a cancel from now on reaches the worker.
      m_generateWorker = genWorker;
      m_cancelGenerateWorker = true;

      if (m_topLevelCancel)
        return;


      setMessage(MigrationAddinArb.getString("GENERATERUNNER_TITLE"));

      // Example: with the least-privilege option on and exactly one schema, generation runs in
      // least-privilege mode; with two schemas it does not.
      m_leastPrivilege = MigrationAddin.getMigrationConfig().getSingleSchemaLeastPrivilege() &&
                         genWorker.findSchemaCount() == 1 ? true : false;

      boolean ret = genWorker.runGenerate(m_leastPrivilege);
      // The stream is closed before the master file is read, so the written script is complete.
      out.close();

      // When the generator wrote a master file, that file replaces the single script for opening
      // and running.
      File masterFile = genWorker.getMasterFile();
      if (masterFile != null)
        this.m_generateSQLFile = masterFile;

      // A null or "Offline" mode opens the script in a new worksheet later on the Swing thread;
      // URL errors are dropped.
      if (mode == null || mode.equals(CAPTURE_MODE_OFFLINE)) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              try {
                OpenWorksheetWizard.openNewWorksheet(tgtConn, m_generateSQLFile.toURL());
              } catch (MalformedURLException e) {
              }
            }
          });
      }

      // A cancel during generation returns before status is saved or the script is run.
      if (m_topLevelCancel) {
        return;
      }

      if (ret) {
        setMessage(MigrationAddinArb.getString("GENERATED"));

        // Only the "Online" mode executes the script, and only when generation succeeded.
        if (mode != null && mode.equals(CAPTURE_MODE_ONLINE)) {
          runGenerateScript(tgtConn);
        }
      }
      // Status becomes "generated" whether or not runGenerate returned true.
      _captConn.setStatus("generated");
      this._captConn.save(MigrationAddin.getPersistenceManager());
    } catch (Exception e) {
      throw e;
    } finally {
      // Cleared so passCancelOn no longer signals this worker.
      m_generateWorker = null;
    }
  }


  /**
   * Executes the generated script against the target connection through the script runner, writing
   * runner output to the ".out" file beside the script.
   */
  private void runGenerateScript(String tgtConn) throws Exception {
    Connection _conv_conn = Connections.getInstance().getConnection(tgtConn);
    // Example: base "/out/P.C" gives output "/out/P.C.out".
    String outName = _scriptName + ".out";
    File outfile = new File(outName);
    FileInputStream sqlInStream = new FileInputStream(m_generateSQLFile);
    FileOutputStream outFStream = new FileOutputStream(outfile);
    BufferedOutputStream outBufferedStream = new BufferedOutputStream(outFStream);
    URL sqlURL = m_generateSQLFile.toURI().toURL();
    // The script is read through its URL with the IDE encoding; sqlInStream is opened too, and the
    // finally block closes it.
    InputStreamReader sqlInFStream =
      new InputStreamReader(sqlURL.openStream(), Ide.getEnvironOptions().getEncoding());

    ScriptRunnerContext src = new ScriptRunnerContext();
    src.setTopLevel(true);
    src.setLastUrl(sqlURL);
    // The error counters start at zero for this run.
    src.setSqlError(0);
    src.setOsError(0);

    WrapListenBufferOutputStream wlbo = new WrapListenBufferOutputStream(outBufferedStream, null);
    // Runner output goes through a wrapping buffer into the ".out" file.
    wlbo.setRemoveForcePrint(true);
    src.setOutputStreamWrapper(wlbo);

    src.consumerRuning(true);

    try {
      ScriptExecutor se = new ScriptExecutor(new BufferedReader(sqlInFStream), _conv_conn);
      se.setScriptRunnerContext(src);
      se.setOut(wlbo);
      this.setMessage(MigrationAddinArb.getString("BEGIN_GENERATE_RUN"));
      // Runs the script on this thread; all streams are closed in finally even if it throws.
      se.run();
    } finally {
      try {
        outBufferedStream.flush();
        outBufferedStream.close();
        sqlInFStream.close();
        sqlInStream.close();
        outFStream.close();
      } catch (Exception e) {
        // Close failures are reported but do not change the outcome.
        ExceptionHandler.handleException(e);
      }
    }
    // The result message depends only on the context's getReturnExited flag.
    if (src.getReturnExited()) {
      this.setMessage(MigrationAddinArb.getString("GENERATE_RUN_SUCCESS"));
    } else {
      this.setMessage(MigrationAddinArb.getString("GENERATE_RUN_FAILED"));
    }
  }

  /**
   * Counts the schemas of the converted connection that pass the full filter.
   */
  public int findSchemaCount() throws PersistenceException {
    // Needs _convConn to be set; it counts schemas under that connection that pass the full
    // filter.
    int sccount = 0;
    PersistenceManager pman = MigrationAddin.getPersistenceManager();
    PersistenceUtility pu = PersistenceUtility.getInstance(pman);
    MigrationObjectFilterList savedFilter = MigrationFilterUtil.getFullFilter();

    sccount = pu.getSchemaCountForConnectionId(_convConn.getKey(), savedFilter);

    return sccount;
  }


  private void doDataMove() throws Exception {
    try {
      MigrationFilterUtil.getFullFilter();
      PersistenceManager pman = MigrationAddin.getPersistenceManager();
      String outputDir = (String)_actionParams.get(PARAM_DM_SCRIPTDIR);
      final String srcConn = (String)_actionParams.get(PARAM_DM_SRCCONN);
      final String tgtConn = (String)_actionParams.get(PARAM_DM_TGTCONN);
      // The truncate option is unboxed, so it must be present.
      boolean truncEnabled = (Boolean)_actionParams.get(PARAM_DM_TRUNC_ENABLED);
      String mode = (String)_actionParams.get(PARAM_DM_MODE);
      _project = (_project != null) ? _project : (MdProject)_actionParams.get(PARAM_PROJ);
      _captConn = (_captConn != null) ? _captConn : (MdConnection)_actionParams.get(PARAM_CONV_CATPCONN);
      _convConn = (_convConn != null) ? _convConn : (MdConnection)_actionParams.get(PARAM_CONV_CONVCONN);

      // Set before the cancel check so a cancel reaches the online worker once it exists.
      m_cancelDataMove = true;

      if (m_topLevelCancel)
        return;

      // Any non-null mode other than "Online" writes offline load scripts; a null mode skips both
      // branches.
      if (mode != null && !mode.equals(CAPTURE_MODE_ONLINE)) {
        String platformString = m_plugin.getPlatformName();
        // Example: project "P" and connection "C" give the job name "P/C" with the platform's
        // separator.
        String jobName = _project.getProjectName() + File.separator + _captConn.getName();

        File odir = new File(outputDir);
        if (!odir.exists())
          odir.mkdirs();

        Offline3rdPartyPrintStream realPrintStream;
        // For one platform the plugin may supply its own print stream; a null from it falls back
        // to the generic stream used for all others.
        if (platformString.equals("Teradata")) {
          realPrintStream = m_plugin.getOffline3rdPartyPrintStream(jobName, outputDir);
          if (realPrintStream == null)
            realPrintStream = new Offline3rdPartyPrintStream(platformString, jobName, outputDir);
        } else
          realPrintStream = new Offline3rdPartyPrintStream(platformString, jobName, outputDir);


        // Offline output goes to two writers: the source-side scripts and SQL*Loader control
        // scripts, both in the output directory.
        OfflineSQLLoaderPrintStream sqlLoader = new OfflineSQLLoaderPrintStream(platformString, jobName, outputDir);
        OfflineDataMoveWorker offlineworker =
          new OfflineDataMoveWorker(pman, _convConn, outputDir, realPrintStream, sqlLoader, truncEnabled);
        offlineworker.addListener(new MigrationProgressStatusListener());
        setMessage(MigrationAddinArb.getString("DATAMOVERUNNER_OFFLINE_START"));
        offlineworker.doWork();
        setMessage(MigrationAddinArb.getString("DATAMOVERUNNER_OFFLINE_END"));
      }

      // A cancel during offline script writing stops before the online move.
      if (m_topLevelCancel)
        return;

      if (mode != null && mode.equals(CAPTURE_MODE_ONLINE)) {
        DBObjectId convid = _convConn.getKey();

        // Reset here, so the worker's flag argument is always true on this path.
        m_leastPrivilege = false;
        m_dataMoveWorker =
          new DataMoveWorker(pman, srcConn, tgtConn, convid,
                             MigrationAddin.getMigrationConfig().getNumDataMoveThreads(),
                             MigrationAddin.getMigrationConfig().getDataMoveCommitInterval(),
                             !m_leastPrivilege ? true : false, truncEnabled);
        // The worker runs table moves with the configured thread count and commit interval,
        // reporting through the shared listener.
        m_dataMoveWorker.addListener(new MigrationProgressStatusListener());
        setMessage(MigrationAddinArb.getString("DATAMOVERUNNER_INITIAL_MESSAGE"));

        m_dataMoveWorker.doWork();

        setMessage(MigrationAddinArb.getString("DATAMOVERUNNER_SUCCESS"));
        // Commits the target connection after the worker returns.
        Connections.getInstance().getConnection(tgtConn).commit();
      }

      // Status becomes "datamoved" for every mode, including a null mode where no data moved.
      _captConn.setStatus("datamoved");
      this._captConn.save(MigrationAddin.getPersistenceManager());
    } catch (Exception e) {
      throw e;
    } finally {
      // Cleared so a later cancel does not signal a finished worker.
      m_dataMoveWorker = null;
    }
  }

  private void setProjectOutputDir(String projOutDir) {
    String _projName = _actionParams.getProperty(PARAM_PROJ_NAME);
    // Example: project "P" and directory "/out" store "/out" under key "P_outdir"; with no project
    // name the key is "UnknownProject_outdir".
    String projName = _projName != null ? _projName : "UnknownProject";

    MigrationAddin.getMigrationConfig()
                  .setStringProperty(projName + "_" +
                                     "outdir", projOutDir);
  }

  private void setCaptureModeOnline() {
    // Writes two flags under keys built from project name, captured connection key and suffix:
    // "captmode_on" true and "captmode_off" false. Nothing is written without a project name.
    String projName = _actionParams.getProperty(PARAM_PROJ_NAME);

    // capture mode ON
    if (projName != null)
      MigrationAddin.getMigrationConfig()
                    .setBooleanProperty(projName + KEY_DELIMITER +
                                        _captConn.getKey() + KEY_DELIMITER +
                                        "captmode_on", true);

    // capture mode OFF
    if (projName != null)
      MigrationAddin.getMigrationConfig()
                    .setBooleanProperty(projName + KEY_DELIMITER +
                                        _captConn.getKey() + KEY_DELIMITER +
                                        "captmode_off", false);
  }

  /**
   * Mirror of the online case: "captmode_on" false and "captmode_off" true.
   */
  private void setCaptureModeOffline() {
    String projName = _actionParams.getProperty(PARAM_PROJ_NAME);

    // capture mode ON
    if (projName != null)
      MigrationAddin.getMigrationConfig()
                    .setBooleanProperty(projName + KEY_DELIMITER +
                                        _captConn.getKey() + KEY_DELIMITER +
                                        "captmode_on", false);

    // capture mode OFF
    if (projName != null)
      MigrationAddin.getMigrationConfig()
                    .setBooleanProperty(projName + KEY_DELIMITER +
                                        _captConn.getKey() + KEY_DELIMITER +
                                        "captmode_off", true);
  }

  /**
   * Stores the source connection name under the "source_conn" suffix of the per-project key;
   * nothing is stored without a project name.
   */
  private void setSourceConnection() {
    String projName = _actionParams.getProperty(PARAM_PROJ_NAME);
    String sourceConnection = _actionParams.getProperty(PARAM_CAPT_SRCCONN);
    String pName = projName != null ? projName : null;

    if (pName != null)
      MigrationAddin.getMigrationConfig()
                    .setStringProperty(pName + KEY_DELIMITER +
                                       _captConn.getKey() + KEY_DELIMITER +
                                       "source_conn", sourceConnection);
  }

  /**
   * Stores the capture file path under the "offline_captdir" suffix of the per-project key.
   */
  private void setSourceOcp() {
    String projName = _actionParams.getProperty(PARAM_PROJ_NAME);
    String sourceOcp = _actionParams.getProperty(PARAM_CAPT_OCPPATH);

    if (projName != null) {
      MigrationAddin.getMigrationConfig()
                    .setStringProperty(projName + KEY_DELIMITER +
                                       _captConn.getKey() + KEY_DELIMITER +
                                       "offline_captdir", sourceOcp);
    }
  }

  /**
   * Sets both mode flags false; the "captmode_off" key is written even without a project name.
   */
  private void clearCaptureMode() {
    String projName = _actionParams.getProperty(PARAM_PROJ_NAME);

    // capture mode ON
    if (projName != null)
      MigrationAddin.getMigrationConfig()
                    .setBooleanProperty(projName + KEY_DELIMITER +
                                        _captConn.getKey() + KEY_DELIMITER +
                                        "captmode_on", false);

    // capture mode OFF
    MigrationAddin.getMigrationConfig()
                  .setBooleanProperty(projName + KEY_DELIMITER +
                                      _captConn.getKey() + KEY_DELIMITER +
                                      "captmode_off", false);
  }


  // ----- End implementation of Capture Convert Generate and Data Move

  public String getCurrentStep() {
    return m_currentStep;
  }

  /**
   * One listener serves all four workers; each raiseEvent turns an event into a localized task
   * message.
   */
  class MigrationProgressStatusListener implements CaptureEventListener, ConvertEventListener, GenerateEventListener,
                                                   DataMoveListener {
    public MigrationProgressStatusListener() {
    }

    @Override
    public void raiseEvent(CaptureEvent evt) {
      String type = evt.getEventSourceType();
      String target = evt.getEventSource();
      // Every capture event except id 7 becomes a "Capturing <type> <source>" message.
      if (evt.getEventId() != 7) {
        String m = QMWizardArb.getString("Capturing") + " " + type + " " + target;
        setMessage(m);
      }
    }

    /**
     * Listener implementation
     */
    @Override
    public void raiseEvent(ConvertEvent evt) {
      int eventId = evt.getEventId();
      String type = evt.getEventSourceType();
      String target = evt.getEventSource();
      String translatingClause = "";
      String m = "";

      //If type is not null, print where the type is coming from and leave it like this
      if (type != null) {
        // Maps four repository object types to readable labels; other types leave the label empty.
        if ("CONSTRAINT".equals(type)) {
          translatingClause = "Constraint";
        } else if ("MD_VIEWS".equals(type)) {
          translatingClause = "View";
        } else if ("MD_STORED_PROGRAMS".equals(type)) {
          translatingClause = "Stored Program";
        } else if ("MD_TRIGGERS".equals(type)) {
          translatingClause = "Trigger";
        }
      }

      // Each listed event id chooses a fixed message; only the translating case adds the type
      // label and target name.
      switch (eventId) {
        case 1:
          m = QMWizardArb.getString("BuildingCM");
          break;
        case 3:
          m = QMWizardArb.getString("TransformId");
          break;
        case 6:
          m = QMWizardArb.getString("DataTypeTransform");
          break;
        case 8:
          m = QMWizardArb.getString("Translating") + " " + translatingClause + " " + target;
          break;
        case 16:
          m = QMWizardArb.getString("PlatformTrans");
          break;
        case 13:
          m = QMWizardArb.getString("IdColTranslation");
          break;
        case 10:
          m = QMWizardArb.getString("ColumnDefaultTrans");
          break;
        // An unlisted id leaves the message empty, and the empty string still replaces the current
        // message below.
        default:
          break;
      }

      setMessage(m);
    }

    @Override
    public void raiseEvent(GenerateEvent evt) {
      String type = evt.getEventSourceType();
      String target = evt.getEventSource();
      String m = QMWizardArb.getString("Generating") + " " + type + " " + target;
      setMessage(m);
    }

    @Override
    public void raiseEvent(DataMoveEvent ev) {
      // Data move events are always shown as TABLE with the event source as the name.
      String type = "TABLE";
      String target = ev.getSource();
      String m = QMWizardArb.getString("MovingData") + " " + type + " " + target;
      setMessage(m);
    }
  }

  // ---------------------------------------------------------------
  // Boilerplate class to hide exception traps and log ignores
  // ---------------------------------------------------------------

  protected static void log(Throwable e) {
    // The message joins the exception text with its first stack frame.
    String m = e.getMessage() + " - " + e.getStackTrace()[0].toString();

    FullMigrateTask.LOGGER.log(Level.WARNING, m, e);
  }

  /**
   * Does nothing with the throwable whether or not assertions are on.
   */
  protected static void ignore(Throwable e) {
    // Do nothing

    if (!assertionsOff && e != null) {
    }
  }
  // ---------------------------------------------------------------
  // End Boilerplate
  // ---------------------------------------------------------------

  private void initPlugin() throws Exception {
    // Chooses the plugin from the first available source: a live source connection (which also
    // sets m_provider), a captured connection's PLUGIN_ID class, or the capture file's plugin
    // identifier. With none of these, m_plugin stays null.
    String captSrcConn = this._actionParams.getProperty(PARAM_CAPT_SRCCONN);
    String captOcp = this._actionParams.getProperty(PARAM_CAPT_OCPPATH);
    Object _captConnObj = this._actionParams.get(PARAM_CONV_CATPCONN);
    // This local hides the _captConn field, so no field is set here.
    MdConnection _captConn;

    // capture system parameter
    _captConn = _captConnObj != null ? (MdConnection)_captConnObj : null;

    if (captSrcConn != null) {
      Connection con = Connections.getInstance().getConnection(captSrcConn);
      m_plugin = MigrationAddin.getPluginForConnection(con);
      m_provider = m_plugin.getProvider(con);
    } else if (_captConn != null) {
      // Instantiates the plugin class named in the captured connection's PLUGIN_ID property by
      // reflection.
      m_plugin = (MigrationPlugin)Class.forName(_captConn.getProperty("PLUGIN_ID")).newInstance();
    } else if (captOcp != null) {
      String identifier = null;
      File f = null;
      Properties properties;
      FileInputStream in;

      // Same identifier rule as doOfflineCapture: an "XML" suffix means a fixed plugin, otherwise
      // the OfflinePluginIdentifier property of a readable file.
      if (captOcp.toUpperCase().endsWith("XML")){
        // processing as an XML only in access plug-in
        identifier = "oracle.dbtools.migration.workbench.plugin.MSAccessPlugin";
      }else{
          f = new File(captOcp);
  
          if (f != null && f.canRead()) {
            try {
              in = new FileInputStream(f);
            } catch (FileNotFoundException e) {
              String message = MigrationAddinArb.format("ERR_FILE_MISSING", f.getName());
  
              MessageDialog.error(Ide.getMainWindow(), message, MigrationAddinArb.getString("TITLE_FILE_MISSING"),
                                  "help_file_missing");
  
              // A missing file shows a dialog and returns with m_plugin unset.
              return;
            }
  
            properties = new Properties();
            properties.load(in);
            identifier = properties.getProperty("OfflinePluginIdentifier");
          }
      }  

      // Reached with a null identifier only after the non-XML branch, so f is non-null here.
      if (identifier == null || identifier.trim().length() == 0) {
        String message = MigrationAddinArb.format("ERR_FILE_INVALID_FORMAT", f.getName());
        throw new Exception(message);
      }

      m_plugin = MigrationAddin.findPlugin(identifier);
    }
  }

  /**
   * Create a private connection for estimation based on a repository connection
   */
  private String createTemporaryConnection() {
    String connectionName = null;
    // The private connection is derived from the repository connection's name.
    String repCn = MigrationAddin.getRepositoryConnectionName();
    try {
      connectionName = Connections.getInstance().createPrivateConnection(repCn);
      // Obtains the new connection so it is open before the workbook code uses its name.
      Connections.getInstance().getConnection(connectionName);

    } catch (ConnectionException e) {
      // ignore
    } catch (DBException e) {
      // ignore
    }
    // Null when creating or opening the connection failed; those errors are ignored.
    return connectionName;
  }
  
  
  private void notifyNavigator(final Element element) {
    // A null element means nothing to refresh.
    if (element == null) {
      return;
    }
    // The refresh is posted to the Swing thread and not awaited.
    SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          ((MigrationProjectNavigatorManager)MigrationProjectNavigatorManager.getInstance()).refreshElement(element);
        }
      });
  }
  
  /**
   * Migration details whose command output writes into in-memory buffers and mirrors every message
   * and error to this task's message.
   */
  @SuppressWarnings("serial")
  private class WizardMigrationDetails extends MigrationDetails {
    private ByteArrayOutputStream _stdStream;
    private ByteArrayOutputStream _errStream;
    
    WizardMigrationDetails() {
      super();
    }
    WizardMigrationDetails(String[] args){
      super(args);
    }

    /**
     * Builds the buffers and output on first call and returns the same instance afterwards;
     * getStdStream and getErrStream return null until then.
     */
    public CMDOut getOut() {
      if (this.cmdout == null){
        _stdStream = new ByteArrayOutputStream();
        _errStream = new ByteArrayOutputStream();
        // Each print method writes to its buffer through the superclass and also updates the task
        // message.
        cmdout = new CMDOut(false,new PrintStream(_stdStream),new PrintStream(_errStream)){
          public void printMessage(String s){
            super.printMessage(s);
            FullMigrateTask.this.setMessage(s);
          }
          public void printError(String s){
            super.printError(s);
            FullMigrateTask.this.setMessage(s);
          }
          public void printResult(String s) {
            super.printResult(s);
            FullMigrateTask.this.setMessage(s);

          }
          // An exception is reduced to a summary and sent through printError, so it is both
          // buffered and shown.
          public void printError(Exception e){
              String es = this.getExceptionSummary(e);
              this.printError("Error:"+es);
            }          
        };
      }
      return cmdout;
    }
    /**
     * Null until getOut has been called.
     */
    public ByteArrayOutputStream getStdStream(){
      return _stdStream;
    }

    public ByteArrayOutputStream getErrStream(){
      return _errStream;
    }

    /**
     * Closes whichever buffers exist, ignoring errors; it is safe to call twice.
     */
    public void close(){
      if (_stdStream != null){
        try{_stdStream.close();}catch(Exception e){}
      }
      if (_errStream != null){
        try{_errStream.close();}catch(Exception e){}
      }
    }
  }

}
