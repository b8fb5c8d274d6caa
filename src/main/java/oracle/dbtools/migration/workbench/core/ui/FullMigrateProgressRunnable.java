/*
 * Runs a whole migration as one sequence on a progress dialog: it optionally creates a migration
 * repository on the target connection, captures the source database, converts the captured model,
 * writes a generated SQL script to a temporary file, runs that script against the target and,
 * unless only tables were requested, moves the data. If it created the repository and was asked
 * to, it finally drops it again. doWork calls the steps in that order and returns FALSE at the
 * first step that fails; each step adds its own tab to the top panel and calls nextStep. Later
 * steps read state set by earlier ones: m_url and m_generateSQLFile from generation,
 * m_leastPrivilege for data move, and m_currentStep, which decides how updateProgress handles
 * progress reports.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.metadata.createRepository.RepositoryRegistry;
import oracle.dbtools.metadata.createRepository.RunRepositoryScripts;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.CaptureWorker;
import oracle.dbtools.migration.capture.OnlineCaptureWorker;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.ConverterWorker;
import oracle.dbtools.migration.datamove.DataMoveException;
import oracle.dbtools.migration.datamove.online.DataMoveGui;
import oracle.dbtools.migration.datamove.online.DataMoveWorker;
import oracle.dbtools.migration.generate.GenerateWorker;
import oracle.dbtools.migration.generate.GenerationOutputStream;
import oracle.dbtools.migration.generate.SimpleGenerationOutputStream;
import oracle.dbtools.migration.workbench.core.BasicMigrationStorer;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationFilterUtil;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.CapturedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedDatabases;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.raptor.dialogs.user.ResultPanel;
import oracle.dbtools.raptor.newscriptrunner.OutputRedirector;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.EditorUtil;
import oracle.ide.model.NodeFactory;
import oracle.ide.util.IdeUtil;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;
import oracle.jdeveloper.db.ConnectionException;

public class FullMigrateProgressRunnable extends AbstractMigrationProgressRunnable {
    /**
     * Markers stored in m_currentStep while repository scripts run, so updateProgress knows to
     * drive the percentage bar and the repository panel.
     */
    private static final String CURRENTSTEP_CREATE = "CREATEREPO";
    private static final String CURRENTSTEP_REMOVE = "REMOVEREPO";
    /**
     * Created lazily by getTopPanel; the step methods use the field directly, so getTopPanel must
     * have been called before doWork runs.
     */
    private FullMigrationTopPanel m_topPanel;
    private CaptureWorker m_captureWorker;
    private MigrationPlugin m_plugin;
    private URL m_url;
    private String m_generationConnectionName;
    private String m_sourceConnectionName;
	private Context m_context;
    private static Logger s_logger = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
    private File m_generateSQLFile;
    private boolean m_leastPrivilege = false;
    /**
     * Set by the constructor when no persistence manager exists or its connection holds no
     * repository.
     */
    private boolean m_needToCreateARepo = false;
    /**
     * Only set when this run creates the repository, so a repository that already existed is never
     * dropped here.
     */
    private boolean m_needToDropARepo = false;
    /**
     * Null outside repository script runs; updateProgress ignores every report while it is null.
     */
    private String m_currentStep = null;
    /**
     * Panel for the current create or drop step; updateProgress writes each percentage and detail
     * text into it.
     */
    private RunRepoScriptPanel m_currentRepoPanel;
    private ThirdPartyDbProvider m_provider;
    private String m_migrationType;
    
    /**
     * Works out whether a repository is needed, keeping the caller's drop request only in that
     * case, and gets the third-party provider from the given source connection.
     */
    public FullMigrateProgressRunnable(MigrationPlugin plugin, Connection tpcon, String sourceConnectionName,
                                       String generationConnectionName, boolean needToDropARepo, String migrationType) throws
        MigrationPluginException {
        super();
        m_plugin = plugin;
        m_sourceConnectionName = sourceConnectionName;
        m_generationConnectionName = generationConnectionName;
        if (MigrationAddin.getPersistenceManager() == null ||
            !RepositoryManager.doesRepositoryExist(MigrationAddin.getPersistenceManager().getConn())) {
            m_needToCreateARepo = true;
            m_needToDropARepo = needToDropARepo;
        }
        m_provider = m_plugin.getProvider(tpcon);
        m_migrationType = migrationType;
        this.setTitle(MigrationAddinArb.getString("QUICKMIGRATE_DIALOG_TITLE"));
    }

    @Override
    protected Object doWork() throws Exception {
        PersistenceManager pm = null;
        if (m_needToCreateARepo) {
            pm = doCreateRepo();
            if (pm == null) {
                return Boolean.FALSE;
            }
        } else {
            pm = MigrationAddin.getPersistenceManager();
            if (pm == null) {
                return Boolean.FALSE;
            }
        }
        MdConnection origin = doCapture(pm);
        if (origin == null) {
            return Boolean.FALSE;
        }
        MdConnection newConnection = doConvert(pm, origin);
        if (newConnection == null) {
            return Boolean.FALSE;
        }
        if (!doGenerate(newConnection)){
            return Boolean.FALSE;
        }
        // The finally block ends the migration log session whether the script run or data move
        // succeeds, fails or throws.
        try {
        	if (!runGenerateScript()) {
	        	// When the build script fails, the user may choose to open the generated script;
	        	// FALSE is returned either way.
	        	if (MessageDialog.confirm(getTopPanel(),
						MigrationAddinArb.getString("QUICKMIGRATE_BUILD_CHOICE"),
						MigrationAddinArb.getString("QUICKMIGRATE_BUILD_FAIL_TITLE"),
	    				"help_drop_out_of_quick")) {
	        		SqlNode sn = null;
	        		sn = (SqlNode)NodeFactory.findOrCreate(SqlNode.class,m_url);
	        		if (sn != null) {
	        			SqlNode finalSn = sn;
	        			// The editor is opened later on the Swing event thread, after repainting,
	        			// rather than directly from this worker method.
	        			SwingUtilities.invokeLater(new Runnable() {
	        				@Override
	        				public void run() {
	        					IdeUtil.invokeAfterRepaint(new Runnable() {
	        						@Override
	        						public void run() {
		        						EditorUtil.openDefaultEditorInFrame(finalSn);
	        						}
	        					});
	        				}
	        			});
	        		}
	        	}
        		return Boolean.FALSE;
        	}
        	// The || short-circuits: for a table-only migration the condition is true and
        	// doDataMove is never called; for any other type the data move result decides, and a
        	// false result ends the run.
        	if ((m_migrationType.equals(MigrationAddinArb.getString("FULLMIGRATION_MTYPE_TABLE")) ||
		         doDataMove(pm, newConnection.getKey())) == false) {
	        		return Boolean.FALSE;
        	}
        } finally {
	        MigrationLogUtil.endMigrationLogSession();
        }
        
        // Runs only when this run created the repository and the caller asked for it to be
        // dropped.
        if (m_needToDropARepo) {
        	if (m_migrationType.equals(MigrationAddinArb.getString("FULLMIGRATION_MTYPE_TABLE"))) {
        		m_topPanel.nextStep(); // data move was skipped, so step past it
        	}
        	if (! dropTheRepo()) {
        		return Boolean.FALSE;
        	}
        }
        return Boolean.TRUE;
    }
    
    /**
     * Adds a tab and advances the step before fetching the connection, so a connection failure
     * still leaves the step shown. The script is run synchronously on this thread, with this
     * object as its progress observer.
     */
    private boolean runRepositoryScripts(String script, int mode, String tabName, String repoMode) {
    	Connection generationCon;
    	m_currentRepoPanel = new RunRepoScriptPanel();
        m_topPanel.addTab(null, tabName, m_currentRepoPanel.getPanel());
        m_topPanel.nextStep();
    	try {
			generationCon = Connections.getInstance().getConnection(m_generationConnectionName);
		} catch (DBException e) {
			Logger logger =
				Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
			logger.log(Level.WARNING, MigrationAddinArb.format("QM_SCRIPTRUN_FAIL", script, e.getLocalizedMessage()));
			return false;
		}
		RunRepositoryScripts repoWorker = new RunRepositoryScripts(generationCon);
		// Need to set an observer so the GUI reports status
		repoWorker.setProgressBar(this);
		repoWorker.setMode(mode);
		repoWorker.setScript(script);
		// Show real progress instead of the busy bar while the scripts run.
		setUseBuzyBar(false);
		// Must be set before the worker runs so updateProgress routes its counts to the bar and
		// panel instead of dropping them.
		m_currentStep  = repoMode;
        // Force the progress bar away from indeterminate, then back.
		JProgressBar jpb = getProgBar().getProgressBar();
        jpb.setIndeterminate(false);
        // The range 0 to 100 matches the percentages updateProgress writes into the bar and its
        // "(n%)" text.
        jpb.setMinimum(0);
        jpb.setMaximum(100);
        jpb.setStringPainted(true);
		repoWorker.run();
		jpb.setStringPainted(false);
        // Put back into indeterminate mode and m_currentStep cleared, so later steps report
        // through the normal progress path.
        jpb.setIndeterminate(true);
		m_currentStep  = null;
		// Turn the busy bar back on.
		setUseBuzyBar(true);
		// The worker's success flag is the result; running the script itself reports failure only
		// through that flag.
		if (repoWorker.getSuccess()) {
			return true;
		}
		return false;
	}

	/**
	 * On success the generation connection is recorded as a repository and made the default. The
	 * addin's persistence manager is then returned, and doWork treats a null result as failure.
	 */
	private PersistenceManager doCreateRepo(){
    	if (runRepositoryScripts("CREATE_REPOSITORY.sql", 1,
    				MigrationAddinArb.getString("FULLMIGRATION_TAB_CREATEREPO_ABBREV"),
    				CURRENTSTEP_CREATE
    				)) {
	        // Record repositories after it is created.
	        MigrationConfig config = MigrationAddin.getMigrationConfig();
	        config.addRepository(m_generationConnectionName);
	        config.setDefaultRepository(m_generationConnectionName);
	        return MigrationAddin.getPersistenceManager();
    	} else {
    		return null;
    	}
	}
	/**
	 * Sets the remove marker before advancing the step so the drop's progress reports reach the
	 * new panel through updateProgress.
	 */
	private boolean dropTheRepo() {
    	m_currentRepoPanel = new RunRepoScriptPanel();
        m_topPanel.addTab(null, MigrationAddinArb.getString("FULLMIGRATION_TAB_DROPREP_ABBREV"), m_currentRepoPanel.getPanel());
        m_currentStep = CURRENTSTEP_REMOVE;
        m_topPanel.nextStep();
		Connection _con = null;
		try {
			_con = Connections.getInstance().getConnection(m_generationConnectionName);
		} catch (DBException e) {
			MigrationLogUtil.logThrowable(MigrationAddinArb.getString("REPO_CONN_RETRIEVE_ERROR"),
				CURRENTSTEP_REMOVE, e);
			return false;
		}
		// Passing this as the observer gives the drop the same percentage handling as repository
		// creation.
		boolean result = RepositoryRegistry.dropRepository(_con, this);
		// Remove the repository from the migration configuration
		MigrationAddin.getMigrationConfig().removeRepository(m_generationConnectionName);
		
		m_currentStep = null;
		return result;
	}

    /**
     * Chooses the capture filter from the migration type: "everything" uses filters built from the
     * IDE context, or the full filter when no context is set, and any other type uses the filter
     * without programs. Returns null on any failure.
     */
    private MdConnection doCapture(PersistenceManager pm){
        BasicMigrationStorer storer = new BasicMigrationStorer(pm);
        MigrationObjectFilterList mfl = null;
        if(m_migrationType.equals(MigrationAddinArb.getString("FULLMIGRATION_MTYPE_EVERYTHING"))) {
	        if (null != m_context) {
	        	mfl = MigrationFilterUtil.generateFilters(m_context);
	        } else {// no context, so use the full filter.
	            mfl = MigrationFilterUtil.getFullFilter();
	        }
        } else {
        	mfl = MigrationFilterUtil.getProgramLessFilter();
        }
        m_captureWorker = new OnlineCaptureWorker(
            m_provider.getCapturer(storer), m_plugin.getPlatformName(), m_plugin.getClass().getName(),mfl);
		// The listener panel is attached before runCapture so it receives every capture event.
		CaptureEventListenerPanel panel = new CaptureEventListenerPanel(this);
		m_captureWorker.addActionListener(panel);
		m_topPanel.addTab(null, panel.getPanelName(), panel.getPanel());
        m_topPanel.nextStep();

        boolean flag = false;
        
        MdConnection origin = null;
        try {
            flag = m_captureWorker.runCapture();
            
            if (!flag) {
                // A false result from runCapture means failure; the exception paths below log and
                // return null as well.
                return null;
            }
        } catch (PersistenceException pe) {
            s_logger.log(Level.WARNING,
                         "Capture.EXCEPTION",
                         pe.getLocalizedMessage());
            return null;
        } catch (CaptureException ce){
            s_logger.log(Level.WARNING,
                         "Capture.EXCEPTION",
                         ce.getLocalizedMessage());
            return null;
        } finally {
        // Ends the capture log session on success, failure and exception alike.
        MigrationLogUtil.endMigrationLogSession();
        }
        // Only after a successful capture: the platform mask is recorded in the configuration and
        // the captured connection is added to the navigator's captured list.
        origin = m_captureWorker.getCapturedConnection();
        MigrationAddin.getMigrationConfig().updateUACode(m_plugin.getPlatformMask());
        CapturedDatabases.getInstance().addMdConnection(origin);
        return origin;
    }
    /**
     * Persists a default datatype map for the captured project, then converts with the full filter
     * for "everything" or the program-less filter otherwise. Failures before the worker exists
     * return null without adding a tab.
     */
    private MdConnection doConvert(PersistenceManager pm, MdConnection origin) {
        ConverterWorker cworker = null;
        try {
            DBObjectId map = storeDefaultMap(pm, m_plugin, origin.getProjectId());
            MigrationObjectFilterList mfl = null;
           // skip programs unless migrating everything
            if(m_migrationType.equals(MigrationAddinArb.getString("FULLMIGRATION_MTYPE_EVERYTHING"))) {
            	mfl = MigrationFilterUtil.getFullFilter();
            }else {
            	mfl=MigrationFilterUtil.getProgramLessFilter();
            }

            cworker =
                new ConverterWorker(pm, origin.getKey(), m_plugin.getConverter(), map,mfl );
        } catch (PersistenceException pe) {
            s_logger.log(Level.WARNING,
                         "Convert.EXCEPTION",
                         pe.getLocalizedMessage());
            return null;
        } catch (MigrationPluginException mpe) {
            s_logger.log(Level.WARNING,
                         "Convert.EXCEPTION",
                         mpe.getLocalizedMessage());
            return null;
        }
        // Registered before runConvert so the tab shows conversion events as they happen.
        ConvertEventListenerPanel panel = new ConvertEventListenerPanel();
        cworker.addEventListener(panel);
        m_topPanel.addTab(null, panel.getPanelName(), panel.getPanel());
        m_topPanel.nextStep();
        boolean success = false;
        try {
            success = cworker.runConvert();
            if (!success) {
                return null;
            }
            MdConnection newconn = cworker.getConvertedConnection();
            // Only a successful conversion is added to the navigator's converted list and
            // returned.
            ConvertedDatabases.getInstance().addMdConnection(newconn);
            return newconn;
        } catch (Exception e) {
            s_logger.log(Level.WARNING,
                     "Convert.EXCEPTION",
                     e.getLocalizedMessage());
        } finally {
            MigrationLogUtil.endMigrationLogSession();
        }
        // Reached only when runConvert throws; the exception is logged and null is returned.
        return null;
    }


    /**
     * Derives the default mapping from the plugin's supported datatypes and stores it in the
     * project under a fixed name. The returned id is passed to the converter.
     */
    private DBObjectId storeDefaultMap(PersistenceManager pm, MigrationPlugin plugin,
                                       DBObjectId proj) throws PersistenceException,
                                                               MigrationPluginException {
        //save map
        String name = "quickmigr";//$NON-NLS-1$
        DBObjectId map =
            ConvertUtils.persistMap(pm, proj, name,
                                    ConvertUtils.getDefaultMapFromSupportedMap(plugin.getSupportedDataTypesMap()));
        return map;
    }

    /**
     * Unlike capture and convert, the filter here ignores the migration type: context-built
     * filters when a context was set, otherwise the full filter. Any exception is logged and gives
     * false.
     */
    protected boolean doGenerate(MdConnection newconn) {
        try {
            // Creates the temporary script file and sets m_url, which runGenerateScript and doWork
            // later read.
            GenerationOutputStream stream = createPrintStream();
            MigrationObjectFilterList mfl = null;
	        if (null != m_context) {
	        	mfl = MigrationFilterUtil.generateFilters(m_context);
	        } else {// no context, so use the full filter.
	            mfl = MigrationFilterUtil.getFullFilter();
	        }
            GenerateWorker gworker =
                new GenerateWorker(MigrationAddin.getPersistenceManager(), newconn.getKey(), stream,mfl);
            GenerateEventListenerPanel panel = new GenerateEventListenerPanel();
            gworker.addEventListener(panel);
            m_topPanel.addTab(null, panel.getPanelName(), panel.getPanel());
            m_topPanel.nextStep();
            // check to see if least priviliged
            m_leastPrivilege = (gworker.findSchemaCount() == 1);
            boolean success = gworker.runGenerate(m_leastPrivilege);
            return success;
        } catch (IOException ioe) {
            s_logger.log(Level.WARNING,
                         "Generate.EXCEPTION",
                         ioe.getLocalizedMessage());
        } catch (Exception e) {
                    s_logger.log(Level.WARNING,
                                 "Generate.EXCEPTION",
                                 e.getLocalizedMessage());
        }
        return false;
    }

    
    /**
     * Runs the generated script on the generation connection, with output shown live in a new
     * Build tab. Returns true only when the script runs to its end without an exit.
     */
    protected boolean runGenerateScript() {
        Connection conn = null;
        try {

            // An open connection is cloned so the script runs on its own session; whichever
            // connection is used is closed in the finally block.
            if (Connections.getInstance().isConnectionOpen(m_generationConnectionName)) {
                conn =
                        Connections.getInstance().cloneConnection(Connections.getInstance().getConnection(m_generationConnectionName));
            } else {
                conn = Connections.getInstance().getConnection(m_generationConnectionName);
            }
        } catch (DBException dbe) {
            s_logger.log(Level.WARNING,
                         "RunScript.EXCEPTION",
                         dbe.getLocalizedMessage());
            return false;
        } catch (ConnectionException dbe) {
            s_logger.log(Level.WARNING,
                         "RunScript.EXCEPTION",
                         dbe.getLocalizedMessage());
            return false;
        }

        try {
            ScriptRunnerContext ctx = new ScriptRunnerContext();
            ctx.setTopLevel(true);
            ctx.setLastUrl(m_url);

            // errors
            ctx.setSqlError(5);
            ctx.setOsError(5);

            // Output flows from the executor through the buffered PipedOutputStream into this
            // stream, and the OutputRedirector thread copies it into the result pane's document.
            PipedInputStream pi = new PipedInputStream();

            ScriptExecutor scriptExecutor = null;
            String pStrEncoding = Ide.getEnvironOptions().getEncoding();
            try {
                // Without an IDE encoding the executor reads the URL itself; otherwise the file is
                // read with that encoding, matching how createPrintStream wrote it.
                if (pStrEncoding == null)
                    scriptExecutor = new ScriptExecutor(m_url, conn);
                else
                    scriptExecutor =
                            new ScriptExecutor(new BufferedReader(new InputStreamReader(m_url.openStream(),
                                                                                        pStrEncoding)),
                                               conn);
            } catch (UnsupportedEncodingException e) {
                s_logger.log(Level.WARNING,
                             "RunScript.EXCEPTION",
                             e.getLocalizedMessage());
                return false;
            } catch (IOException e) {
                s_logger.log(Level.WARNING,
                             "RunScript.EXCEPTION",
                             e.getLocalizedMessage());
                return false;
            }
            scriptExecutor.setScriptRunnerContext(ctx);
            scriptExecutor.setName(MigrationAddinArb.getString("FULLMIGRATION_SCRIPTRUNNER_NAME"));
            ResultPanel resultPanel = new ResultPanel();
            BasicEditorPane comp = resultPanel.getSqlPane();
            JScrollPane pane = new JScrollPane(comp, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            pane.setPreferredSize(comp.getPreferredSize());
            pane.setSize(pane.getPreferredSize());
            m_topPanel.addTab(null, MigrationAddinArb.getString("FULLMIGRATION_TAB_BUILD"), pane);
            m_topPanel.nextStep();
            OutputRedirector reader = null;
            reader =
                    new OutputRedirector(pi, resultPanel.getSqlPane().getDocument(), resultPanel.getSqlPane());
            reader.setName(MigrationAddinArb.getString("FULLMIGRATION_OUTPUTREADER_NAME"));
            // The reader thread starts before the pipe is connected and before the script runs, so
            // it is waiting when output arrives.
            reader.start();

            BufferedOutputStream out = null;
            try {
                out = new BufferedOutputStream(new PipedOutputStream(pi));
            } catch (IOException e) {
                s_logger.log(Level.WARNING,
                             "RunScript.EXCEPTION",
                             e.getLocalizedMessage());
                return false;
            }
            scriptExecutor.setOut(out);
            scriptExecutor.run();

            // The temp file is marked for deletion at JVM exit only on success; after a failure it
            // remains, so doWork can open it in the editor.
            if (!ctx.getReturnExited()) {
            	m_generateSQLFile.deleteOnExit();
                return true;
            }
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException z) {
            }
        }
        // Reached when the script exited early, which doWork treats as a build failure.
        return false;
    }
    
    /**
     * Makes a new temporary .sql file, stores its file and URL in the fields, and wraps a
     * PrintStream in the IDE's encoding, or the platform default when none is set.
     */
    private GenerationOutputStream createPrintStream() throws IOException, UnsupportedEncodingException {
        //Create a temporary file. First, part is the base file name, second is the optional extension
        m_generateSQLFile =
                File.createTempFile(Messages.getString("FullMigrateProgressRunnable.16"), ".sql");
        m_url = m_generateSQLFile.toURL();

        PrintStream str = null;
        String pStrEncoding = Ide.getEnvironOptions().getEncoding();
        if (pStrEncoding == null)
            str = new PrintStream(m_generateSQLFile);
        else
            str = new PrintStream(m_generateSQLFile, pStrEncoding);
        return new SimpleGenerationOutputStream(str);
    }

    /**
     * Builds a data move worker with the thread count and commit interval from the migration
     * config. It runs synchronously and returns true when it finishes without a DataMoveException
     * or PersistenceException.
     */
    private boolean doDataMove(PersistenceManager pm, DBObjectId srcconn) {
        DataMoveGui thePanel = new DataMoveGui();
        try {
            DataMoveWorker worker = new DataMoveWorker(pm, m_sourceConnectionName,
                                                       m_generationConnectionName, srcconn,
                                                       MigrationAddin.getMigrationConfig().getNumDataMoveThreads(), 
                                                       MigrationAddin.getMigrationConfig().getDataMoveCommitInterval(),
                                                       !m_leastPrivilege, false);
            worker.addListener(thePanel);
            // Current activity goes above completed activity, with 10 pixels of vertical gap
            // between them.
            JPanel panel = new JPanel();
            BorderLayout bl = new BorderLayout();
            bl.setVgap(10);
            panel.setLayout(bl);
            panel.add(thePanel.getCurrentActivityPanel(), BorderLayout.NORTH);
            panel.add(thePanel.getCompletedActivityPanel(), BorderLayout.CENTER);
            m_topPanel.addTab(null, MigrationAddinArb.getString("FULLMIGRATION_TAB_DATAMOVE"), panel);
            m_topPanel.nextStep();
            worker.doWork();
            return true;
        } catch (DataMoveException de) {
            s_logger.log(Level.WARNING,
                         "DataMove.EXCEPTION",
                         de.getLocalizedMessage());
        } catch (PersistenceException pe) {
            s_logger.log(Level.WARNING,
                         "DataMove.EXCEPTION",
                         pe.getLocalizedMessage());
        }
        return false;
    }

    @Override
    public JPanel getDownPanel() {
        return null;
    }

    @Override
    public JPanel getTopPanel() {
        if (m_topPanel == null) {
            m_topPanel = new FullMigrationTopPanel();
        }
        return m_topPanel;
    }

    @Override
    public void updateAbovePanel(Object arg0) {
    }

    @Override
    public void updateBelowPanel(Object arg0) {
    }

    @Override
    public void updateProgress(int count, Object message, Object details) {
        if(m_currentStep != null) {
            if (m_currentStep.equals(CURRENTSTEP_CREATE) || m_currentStep.equals(CURRENTSTEP_REMOVE)) {
		    	getProgBar().getProgressBar().setValue(count);
		    	getProgBar().getProgressBar().setString("(" + count + "%)");
	    		m_currentRepoPanel.update(count, (String)details);
	    		if (count == 100) {
	    			m_currentRepoPanel.complete();
	    		}
            } else {
            	super.updateProgress(count, message, details);
            }
        }
    }

	/**
	 * Must be set before doWork for context-based filters to apply; when it stays null, capture
	 * and generation use the full filter.
	 */
	public void setContext(Context context) {
		m_context = context;
	}
}
