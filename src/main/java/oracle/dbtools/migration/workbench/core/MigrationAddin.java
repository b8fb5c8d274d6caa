/*
 * Wires the migration workbench into the IDE at startup and holds the static state that the rest
 * of the workbench reads through its static methods. initialize registers preferences, object
 * viewers, tree actions, command-line migration commands, a worksheet command listener, a URL
 * helper and a connections listener right away. It defers the Migration menu, the log handlers and
 * the projects navigator until the IDE main window opens. Shared state covers the plugin map keyed
 * by class name, a single menu manager, a lazily created repository manager and a listener list
 * guarded by s_lock. openRepository and disconnectRepository notify those listeners, and a
 * preference change listener closes and reopens the repository when the default repository setting
 * changes.
 */
package oracle.dbtools.migration.workbench.core;

import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.capture.CaptureCmd;
import oracle.dbtools.migration.capture.ListCapturedModelsCmd;
import oracle.dbtools.migration.command_line.DelCapturedCmd;
import oracle.dbtools.migration.command_line.DelConnCmd;
import oracle.dbtools.migration.command_line.DelConvertedCmd;
import oracle.dbtools.migration.command_line.DriverCmd;
import oracle.dbtools.migration.command_line.InfoCmd;
import oracle.dbtools.migration.command_line.InitCmd;
import oracle.dbtools.migration.command_line.ListConnCmd;
import oracle.dbtools.migration.command_line.MigrationCmdRegistry;
import oracle.dbtools.migration.command_line.MkConnCmd;
import oracle.dbtools.migration.command_line.QMCmd;
import oracle.dbtools.migration.command_line.RunSQLCmd;
import oracle.dbtools.migration.command_line.TranslateCmd;
import oracle.dbtools.migration.convert.ConvertCmd;
import oracle.dbtools.migration.convert.ListConvertedModelsCmd;
import oracle.dbtools.migration.copy.BridgeCmd;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.datamove.offline.OfflineDataMoveCmd;
import oracle.dbtools.migration.generate.GenerateCmd;
import oracle.dbtools.migration.identifierMapping.IdentifierMappingCmd;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogHandler;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogPersistenceHandler;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.ConnectionsAdapter;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.net.MigrationURLFileSystemHelper;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.migration.workbench.core.preferences.DataMovePreferencesPane;
import oracle.dbtools.migration.workbench.core.preferences.GeneratePreferencesPanel;
import oracle.dbtools.migration.workbench.core.preferences.IdentitiferPreferencesPanel;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPreferences;
import oracle.dbtools.migration.workbench.core.preferences.PluginPreferencesPanel;
import oracle.dbtools.migration.workbench.core.preferences.TranslationPanelData;
import oracle.dbtools.raptor.config.NonUserConfigOptions;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Addin;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeEvent;
import oracle.ide.IdeListener;
import oracle.ide.IdeMainWindow;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.config.IdeSettings;
import oracle.ide.config.Preferences;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.controller.MenuManager;
import oracle.ide.controller.Menubar;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;
import oracle.ide.editor.EditorManager;
import oracle.ide.navigator.NavigatorManager;
import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.Navigable;
import oracle.ide.util.SwingWorker;
import oracle.javatools.data.ChangeInfo;
import oracle.javatools.data.StructureChangeEvent;
import oracle.javatools.data.StructureChangeListener;

public class MigrationAddin implements Addin {

  /**
   * Monitor held while the repository listener list is created, added to, or iterated to send open
   * and close notifications.
   */
  public static Object s_lock = new Object();

  /**
   * Concatenates the tokens produced by StringTokenizer's default delimiters (space, tab, newline,
   * carriage return, form feed), so " a b\tc " becomes "abc". Input that is empty or all
   * whitespace gives "".
   */
  public static String removeSpaces(String tmp) {
    StringBuilder strBuffer = new StringBuilder();
    StringTokenizer st = new StringTokenizer(tmp);
    while (st.hasMoreElements())
        strBuffer.append(st.nextToken());

    return strBuffer != null ? strBuffer.toString() : null;
  }

  /**
   * Plugins are keyed by fully qualified class name and the first registration wins, so a second
   * instance of the same plugin class is ignored rather than replacing the first.
   */
  public static void registerPlugin(MigrationPlugin plugin) {
      String className = plugin.getClass().getName();
      if (!s_loadedPlugins.containsKey(className)) {
          s_loadedPlugins.put(className, plugin);
      }
  }

  public static final String  DATE_DELIMITER = "@";
  private static HashSet <String> s_registeredCapturedMenus = new HashSet<String>();

  private static final String MIGRATION_CORE_ID = "oracle.dbtools.migration";
  public static final String MIGRATION_MENU_ID = "MigrationMenu";

  public static final String ACTION_OFFLINE_DATA_MOVE = "MigrationOfflineDataMove";
  public static final String ACTION_DATA_MOVE = "MigrationDataMove";
  public static final String ACTION_QUICK_MIGRATE = "MigrationQuickMigrate";
  public static final String ACTION_DISCONNECT_REPO = "DisconnectMigrationRepository";
  public static final String ACTION_GENERATE_ORACLE_SCRIPTS = "GenerateOracleScripts";
  public static final String ACTION_CREATE_REPOSITORY = "CreateRepository";
  public static final String ACTION_DELETE_REPOSITORY = "DropRepository";
  public static final String ACTION_TRUNCATE_REPO = "TruncateRepository";
  public static final String ACTION_CREATE_OFFLINE_SCRIPTS = "CreateOfflineScripts";
  public static final String ACTION_READ_OFFLINE_OUTPUT = "ReadOfflineOutput";

  /**
   * HashMap iteration order is unspecified, and getPluginForConnection depends on that order when
   * several plugins report plain support, because the last one seen is kept.
   */
  private static Map<String, MigrationPlugin> s_loadedPlugins = new HashMap<String, MigrationPlugin>();
  /**
   * Set once by storeMigrationMenu when the main window opens, and null before that.
   */
  private static MigrationMenuManager s_migrationMenuManager;
  /**
   * Created on demand by getRepositoryManager and set back to null by disconnectRepository, so the
   * next access builds a fresh manager.
   */
  private static MigrationRepositoryManager s_repositoryManager;
  // The plugins' and the core's settings navigables
  private static Navigable s_pluginsPrefNavigable;
  private static Navigable s_migrationCoreSettingsPane;
  /**
   * Filled on the first getMigrationConfig call, which also attaches the default-repository change
   * listener exactly once.
   */
  private static MigrationConfig s_migrationConfig = null;

  /**
   * Created on the first addMigrationRepositoryStateListener call, so the notify loops check it
   * for null before iterating.
   */
  private static List<MigrationRepositoryStateListener> s_repositoryListeners;

  // logger stuff
  private Logger s_logger = null;

  /**
   * Registrations that need no UI run immediately, in this order. Menu, logging and navigator
   * setup wait for mainWindowOpened, because addToMenuStructure throws IllegalStateException when
   * the Tools menu cannot be found.
   */
  public void initialize() {
      createPreferences();
      registerObjectViewers();
      registerTreeActions();
      registerCmdLineActions();
      registerWSCommandListeners();
      setupMigrationURLHelper();
      createConnectionsAdapter();

      // The hook runs on its own thread when the JVM exits and rewrites the user-agent extras with
      // the current code from the migration configuration.
      Runtime.getRuntime().addShutdownHook(new Thread() {      
        @Override
        public void run() {
            updateUserAgentString();
        }
    });
      
      // Only mainWindowOpened does work. The other two callbacks are left empty so the interface
      // is satisfied.
      Ide.addIdeListener(new IdeListener() {
          public void addinsLoaded(IdeEvent event) {
              
          }

          public void mainWindowClosing(IdeEvent event) {

          }
          
          public void mainWindowOpened(IdeEvent event) {
              // create and add menu (and sub menu's) to ide
              addToMenuStructure();
              // Logging is set up after the menu and before the navigator, all on the
              // window-opened event.
              registerLogHandlers();
              createMigrationProjectsNavigator();
          }
      });
  }
  
    /**
     * Routes worksheet statements of the bridge subtype to BridgeCmd.
     */
    private void registerWSCommandListeners() {
        CommandRegistry.addListener(BridgeCmd.class, SQLCommand.StmtSubType.G_S_BRIDGE);
    }

  /**
   * Maps each command-line verb to the class that implements it, for example "capture" to
   * CaptureCmd and "lsconn" to ListConnCmd. Registering the same verb twice depends on
   * MigrationCmdRegistry's own handling.
   */
  private void registerCmdLineActions() {
      MigrationCmdRegistry.registerMigrationCmd("capture",CaptureCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("qm",QMCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("convert",ConvertCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("idmap",IdentifierMappingCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("lscaptured",ListCapturedModelsCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("lsconverted",ListConvertedModelsCmd.class);    
      MigrationCmdRegistry.registerMigrationCmd("lsconn", ListConnCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("mkconn", MkConnCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("delconn", DelConnCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("delconverted", DelConvertedCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("delcaptured", DelCapturedCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("generate", GenerateCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("runsql", RunSQLCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("datamove", OfflineDataMoveCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("driver", DriverCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("init", InitCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("info", InfoCmd.class);
      MigrationCmdRegistry.registerMigrationCmd("translate", TranslateCmd.class);
  }

  /**
   * Every IDE connection event is forwarded to a new ConnectionsAdapter that lives as long as the
   * Connections singleton.
   */
  private void createConnectionsAdapter() {
        Connections.getInstance().addConnectionListener(new ConnectionsAdapter());
  }

  /**
   * Registers the migration helper with URLFileSystem under the key "sqldev.migration".
   */
  private void setupMigrationURLHelper() {
        URLFileSystem.registerHelper("sqldev.migration", new MigrationURLFileSystemHelper());
  }


  /**
   * Registers the three navigator menu packages first and the general actions package last.
   */
  private void registerTreeActions() {
      XMLBasedObjectAction.registerPackage("oracle.dbtools.migration.workbench.core.actions.OracleNavMenus");
      XMLBasedObjectAction.registerPackage("oracle.dbtools.migration.workbench.core.actions.CapNavMenus");
      XMLBasedObjectAction.registerPackage("oracle.dbtools.migration.workbench.core.actions.ConnNavMenus");
      XMLBasedObjectAction.registerPackage("oracle.dbtools.migration.workbench.core.actions");
  }
  
  private void registerObjectViewers() {
    ViewerAddin.registerPackage("oracle.dbtools.migration.workbench.core.objectviewer");
  }

  /**
   * The navigator is initialized before listeners are attached. Context menus on CapturedNode
   * items then get a CapturedNodeMenuFilter, and code editors opened on a CapturedNode are
   * trimmed.
   */
  private void createMigrationProjectsNavigator() {
     NavigatorManager migrationProjectsNavigatorManager =
          MigrationProjectNavigatorManager.getInstance();
     migrationProjectsNavigatorManager.initialize();
     
     // add a context menu listener for action filtering
     migrationProjectsNavigatorManager.addContextMenuListener(new ContextMenuListener() {

         public boolean handleDefaultAction(Context context) {
             return false;
         }

         public void menuWillHide(ContextMenu contextMenu) {

         }

         public void menuWillShow(ContextMenu contextMenu) {
            // A new filter is built for each showing, bound to the menu instance being shown.
            contextMenu.addMenuFilter(new CapturedNodeMenuFilter(contextMenu));
         }
     }, CapturedNode.class);

     
     EditorManager.getEditorManager().addEditorListener(new EditorListener() {
         public void editorActivated(Editor editor) {

         }

         public void editorClosed(Editor editor) {

         }

         public void editorDeactivated(Editor editor) {

         }

         public void editorOpened(Editor editor) {
             // Only CodeEditor instances whose context node is a CapturedNode are changed. The
             // loop always removes index 2, so a toolbar of 5 items loses its third item three
             // times and ends with its first two.
             if (editor instanceof CodeEditor) {
                 // tmp - if you are on a captured node
                 if (editor.getContext().getNode() instanceof CapturedNode) {
                     // setup capture toolbar
                     // temp - remove all except the first two toolbar items
                     while (editor.getToolbar().getComponentCount() > 2)
                         editor.getToolbar().remove(2);
                     
                     // tmp - attach filter to editor
                     ContextMenu codeEditorContextMenu = editor.getContextMenu();
                     // The editor's context menu gets the same filter type the navigator uses, so
                     // the actions offered match in both places.
                     codeEditorContextMenu.addMenuFilter(new CapturedNodeMenuFilter(codeEditorContextMenu));
                 }
             }
         }
     });
  }
  


  /**
   * Builds the migration preferences tree: a core pane with Generate, Data Move, Identifier
   * Mapping and Translation children, in the order they are added. It must run before
   * registerPluginPreferences or registerGenericPreferences, because both dereference
   * s_migrationCoreSettingsPane.
   */
  private void createPreferences() {
      s_migrationCoreSettingsPane = new Navigable(MigrationPreferences.TITLE, MigrationPreferences.class);
      // The child comparator is cleared before any children are added.
      s_migrationCoreSettingsPane.setChildComparator(null);
      
      Navigable generatePrefPanel = new Navigable(GeneratePreferencesPanel.TITLE, GeneratePreferencesPanel.class);
      s_migrationCoreSettingsPane.addChildNavigable(generatePrefPanel);
      Navigable datamovePrefPanel = new Navigable(DataMovePreferencesPane.TITLE, DataMovePreferencesPane.class);
      s_migrationCoreSettingsPane.addChildNavigable(datamovePrefPanel);
      Navigable identifierMappingPrefPanel = new Navigable(IdentitiferPreferencesPanel.TITLE, IdentitiferPreferencesPanel.class);
      s_migrationCoreSettingsPane.addChildNavigable(identifierMappingPrefPanel);
      Navigable translateDetailsPrefPanel = new Navigable(TranslationPanelData.TITLE, TranslationPanelData.class);
      s_migrationCoreSettingsPane.addChildNavigable(translateDetailsPrefPanel);
      // The pane is registered with IDE settings after its children are attached. Plugin panels
      // added later go onto the same navigable object.
      IdeSettings.registerUI(s_migrationCoreSettingsPane);
  }

  /**
   * The logger uses the resource bundle name as both its logger name and its bundle. Its records
   * go to the persistence handler, which carries the custom formatter, and to the plain migration
   * log handler.
   */
  private void registerLogHandlers() {
        // detach from parent (console) handlers and
        // add in our own logger handler (and get logger object while we're at it)
        s_logger = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle",
                "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
        
        // construct local formatter instance, so it can be set on different handlers
        Formatter formatter = new Formatter() {
            // override the default format, so that each logged record
            // carries a log info object.
            @Override
            public synchronized String format(LogRecord record) {
                // The returned text is only the localized, parameter-substituted message. The rest
                // of format changes the record's parameters as a side effect.
                String message = super.formatMessage(record);

                // get the record's existing parameter list
                Object[] parameters = record.getParameters();
                
                // query for log info object - if it doesn't exist then
                // the logger is being used in a non log info style (i.e. logger.info('message')).
                List<LogInfo> logInfoObjects = 
                    MigrationLogUtil.<LogInfo>searchParameterByType(parameters, LogInfo.class);
                
                // if no log info object exists in parameters, then generate one, and add it to
                // the record parameter list.
                if (logInfoObjects.size() == 0) {
                    // A record logged without a LogInfo parameter, for example
                    // logger.info("message"), gets a LogInfo with an empty string created for it
                    // here.
                    logInfoObjects = new ArrayList<LogInfo>(1);
                    LogInfo logInfo = new LogInfo("");
                    logInfoObjects.add(logInfo);
                    
                    // When the record had no parameters, the single LogInfo becomes the whole
                    // parameter array.
                    if (parameters == null)
                        record.setParameters(logInfoObjects.toArray());
                    else {
                        // The existing parameters are copied and the LogInfo is appended at the
                        // end. A record with 2 parameters ends up with 3, and the LogInfo sits at
                        // index 2, so earlier {0} and {1} placeholders keep their positions.
                        Object[] newParameters = new Object[parameters.length+1];
                        System.arraycopy(parameters, 0, newParameters, 0, parameters.length);
                        newParameters[newParameters.length-1] = logInfoObjects.get(0);
                        record.setParameters(newParameters);
                    }
                }
                
                // if log info object exists then append current migration connection id
                if (logInfoObjects.size() > 0) {
                    // The current migration session, when one is set, is attached to the first
                    // LogInfo found, whether it was supplied by the caller or created above.
                    if (MigrationLogUtil.getCurrentSession() != null)
                        logInfoObjects.get(0).addSupplementaryInfo(new Object[]{"MigrationConnectionId",MigrationLogUtil.getCurrentSession()});
                }                

                // formatMessage ran before the LogInfo was appended, so the message text never
                // includes it.
                return message;
            }
        };

        // Without parent handlers, migration records go only to the two handlers added here and
        // not to the console.
        s_logger.setUseParentHandlers(false);
        // Records below INFO are dropped at the logger before they reach either handler.
        s_logger.setLevel(Level.INFO);
        // Only the persistence handler gets the custom formatter. MigrationLogHandler keeps
        // whatever formatter it already has.
        MigrationLogPersistenceHandler migrationLogHandler = MigrationLogPersistenceHandler.getInstance();
        migrationLogHandler.setFormatter(formatter);
        s_logger.addHandler(migrationLogHandler);
        s_logger.addHandler(MigrationLogHandler.getInstance());
  }

  /**
   * A NullPointerException from MenuManager and a null Tools menu both become
   * IllegalStateException, so a missing IDE or menu stops setup here. The Migration menu goes into
   * the Tools menu just before the add-ins section, and its items are placed through the menu
   * manager at positions 0, 1 and 3.
   */
  private void addToMenuStructure() {    
    // get reference to IDE Menubar
    Menubar menubar = Ide.getMenubar();

    // attempt to get standard "Tools" menu ids
    JMenu toolsMenu;
    
    // The try covers only the menu lookup, so an NPE thrown later in this method is not converted.
    try {
      toolsMenu = MenuManager.getJMenu("Tools");
      if (toolsMenu == null)
        throw new IllegalStateException("Menu is unavailable - cannot initialise");
    } catch (NullPointerException npe) {
      throw new IllegalStateException("Ide is unavailable - cannot initialise");
    }
    
    // create migration menu
    JMenu migrationMenu = createMigrationMenu();
    // The ID lets other code find this menu by MIGRATION_MENU_ID.
    MenuManager.setMenuId(migrationMenu, MIGRATION_MENU_ID);

    // add migration menu to standard 'Tools' menu
    menubar.add(
            migrationMenu,
            toolsMenu,
            MenuConstants.decrement(MenuConstants.SECTION_TOOLS_ADDINS));

    // store migration menu for later
    storeMigrationMenu(migrationMenu);

    // create and add sub menu items to migration menu
    WorkbenchController controller = new WorkbenchController();

    // add quick migrate sub menu item
    JMenuItem quickMigrateMenuItem = createMigrationMenuItem(toolsMenu, controller, ACTION_QUICK_MIGRATE, 
        MigrationAddinArb.getString("MENU_QUICKMIGRATION")); 
    // Quick Migrate takes position 0 in the Migration menu.
    s_migrationMenuManager.addMenuItem(quickMigrateMenuItem, false, 0);

    // repository and offline sections
    addRepositoryMenus(toolsMenu, controller);
    // The offline item is added after the repository submenu has claimed position 1.
    addOfflineMenus(toolsMenu, controller);
  }
  
  /**
   * The same resource string gives both the label, with its mnemonic marker stripped, and the
   * mnemonic key code. The icon is null when its resource path cannot be loaded.
   */
  private JMenu createMigrationMenu() {
      // create migration menu
      JMenu migrationMenu = new JMenu(StringUtils.stripMnemonic(MigrationAddinArb.getString("MENU_MIGRATION")));
      // set menu mnemonic
      migrationMenu.setMnemonic(StringUtils.getMnemonicKeyCode(MigrationAddinArb.getString("MENU_MIGRATION")));
      // set menu icon
      migrationMenu.setIcon(getIcon(MigrationAddinArb.getString("MIGRATION_ICON")));
      return migrationMenu;
  }
  
    /**
     * The items are created in the order create, delete, disconnect, truncate but added to the
     * submenu as create, delete, truncate, disconnect. The submenu sits at position 1 of the
     * Migration menu.
     */
    private void addRepositoryMenus(JMenu migrationMenu, WorkbenchController controller) {
        JMenu subMenu = new JMenu(StringUtils.stripMnemonic(MigrationAddinArb.getString("MIGRATION_REPOSITORY_MENU")));
        // set menu mnemonic
        subMenu.setMnemonic(StringUtils.getMnemonicKeyCode(MigrationAddinArb.getString("MIGRATION_REPOSITORY_MENU")));

        // add "create repo" sub menu item
        JMenuItem createRepoMenuItem =
            createMigrationMenuItem(migrationMenu, controller, ACTION_CREATE_REPOSITORY,
                    MigrationAddinArb.getString("MIGRATION_CREATE_REPOSITORY_MENU"));
        // set the create repo icon
        createRepoMenuItem.setIcon(getIcon(MigrationAddinArb.getString("MIGRATION_REPO_CREATE_ICON")));

        // add "delete repo" sub menu item
        JMenuItem deleteRepoMenuItem =
            createMigrationMenuItem(migrationMenu, controller, ACTION_DELETE_REPOSITORY,
                    MigrationAddinArb.getString("MIGRATION_DELETE_REPOSITORY_MENU"));
        // set the delete repo icon
        deleteRepoMenuItem.setIcon(getIcon(MigrationAddinArb.getString("MIGRATION_REPO_DELETE_ICON")));

        // add "disconnect repo" menu item
        JMenuItem disconnectRepoMenuItem =
            createMigrationMenuItem(migrationMenu, controller, ACTION_DISCONNECT_REPO,
                    MigrationAddinArb.getString("MENU_DISCONNECTREPO"));
        // set the disconnect repo icon
        disconnectRepoMenuItem.setIcon(getIcon(MigrationAddinArb.getString("MIGRATION_REPO_DISCONNECT_ICON")));

        // add "Truncate repo" menu item
        JMenuItem truncateRepoMenuItem =
            createMigrationMenuItem(migrationMenu, controller, ACTION_TRUNCATE_REPO,
                    MigrationAddinArb.getString("MIGRATION_TRUNCATE_REPOSITORY_MENU"));
        // set the truncate repo icon
        truncateRepoMenuItem.setIcon(getIcon(MigrationAddinArb.getString("MIGRATION_REPO_CLEAR_ICON")));

        // add repository related sub menu items to the repository menu
        subMenu.add(createRepoMenuItem);
        // The submenu's display order comes from these add calls, not from the order in which the
        // items were created above.
        subMenu.add(deleteRepoMenuItem);
        subMenu.add(truncateRepoMenuItem);
        subMenu.add(disconnectRepoMenuItem);
        // add repository submenu to the migration menu
        s_migrationMenuManager.addMenuItem(subMenu, false, 1);
    }

    /**
     * Adds a single item for generating offline capture scripts at position 3, with its icon taken
     * from the resource bundle.
     */
    private void addOfflineMenus(JMenu migrationMenu, WorkbenchController controller) {
        JMenuItem sqlMenuItem =
            createMigrationMenuItem(migrationMenu, controller, ACTION_CREATE_OFFLINE_SCRIPTS,
                    MigrationAddinArb.getString("OFFLINE_CREATE_SCRIPTS"), MigrationAddinArb.getIcon("MIGRATION_CAPTURE_SCRIPT_GEN_ICON"));
        // add sub menu item to migration menu
        s_migrationMenuManager.addMenuItem(sqlMenuItem, false, 3);

    }

    /**
     * findOrCreateCmdID returns the existing command ID when the action name is already known, so
     * the same name always maps to the same IdeAction command. The controller added here handles
     * the action's invocation and its update state.
     */
    private JMenuItem createMigrationMenuItem(JMenu parent, Controller controller, String action, String text, Icon icon) {
        IdeAction ideAction = IdeAction.get(Ide.findOrCreateCmdID(action), null, StringUtils.stripMnemonic(text),
              IdeMainWindow.ACTION_CATEGORY_VIEW, StringUtils.getMnemonicKeyCode(text), icon,
              null, true);
        ideAction.addController(controller);
        return new JMenuItem(ideAction);
    }
  
    /**
     * Convenience overload that creates the menu item without an icon.
     */
    private JMenuItem createMigrationMenuItem(JMenu parent, Controller controller, String action, String text) {
        return createMigrationMenuItem(parent, controller, action, text, null);
    }

  /**
   * Map.values() is a live view backed by the plugin map, so plugins registered later show up
   * through a collection obtained earlier.
   */
  public static Collection<MigrationPlugin> getPlugins() {
    return s_loadedPlugins.values();
  }
  
  /**
   * The lookup key is the plugin's fully qualified class name, as stored by registerPlugin. Any
   * other name returns null.
   */
  public static MigrationPlugin findPlugin(String name) {
      return s_loadedPlugins.get(name);
  }

  /**
   * Only the first call creates the manager. It is also registered as a repository listener so it
   * receives open and close notifications.
   */
  private static void storeMigrationMenu(JMenu migrationMenu) {
    if (s_migrationMenuManager == null) {
      s_migrationMenuManager = new MigrationMenuManager(migrationMenu);
      //Setup as a listener for repository connect/disconnect events
      addMigrationRepositoryStateListener(s_migrationMenuManager);
    }
  }

  public static MigrationMenuManager getMigrationMenuManager() {
    return s_migrationMenuManager;
  }

  /**
   * Creates the manager on first use, and again after each disconnectRepository.
   */
  private static MigrationRepositoryManager getRepositoryManager() {
      if (s_repositoryManager == null) {
          s_repositoryManager = new MigrationRepositoryManager();
      }
      
      return s_repositoryManager;
  }
  
  public static boolean isRepositoryOpen() {
      return getRepositoryManager().isConnected();
  }
  
  /**
   * Returns null when no repository is connected, and the connection name otherwise.
   */
  public static String getRepositoryConnectionName() {
      String ret = null;
      if (getRepositoryManager().isConnected()) {
          ret = getRepositoryManager().getName();
      }
      return ret;
  }
  
  /**
   * Returns null when disconnected. getPersitenceManager below asks the manager regardless of its
   * connection state.
   */
  public static PersistenceManager getPersistenceManager() {
      MigrationRepositoryManager manager = getRepositoryManager();
      if (!manager.isConnected()) {
      return null;
      }

      return manager.getPersistenceManager();
  }
  
  /**
   * Connections are closed and the manager discarded before the listeners run, so a listener that
   * calls isRepositoryOpen sees false. The notifications run on the calling thread while s_lock is
   * held.
   */
  public static void disconnectRepository() {
      getRepositoryManager().closeConnections();
      s_repositoryManager = null;
      synchronized (s_lock) {
          if (s_repositoryListeners != null) {
              Iterator<MigrationRepositoryStateListener> iter = s_repositoryListeners.iterator();
              while (iter.hasNext()) {
                  MigrationRepositoryStateListener msl = iter.next();
                  msl.repositoryClosed();
              }
          }
      }
  }
  /**
   * The result reflects only openConnections. On success, and only when the IDE main window
   * exists, the listeners are told later on the Swing event thread. With no main window no opened
   * event is sent at all.
   */
  public static boolean openRepository(String name) {
      boolean ret = getRepositoryManager().openConnections(name);
      if (ret) {
          // Tell the world it's opened for business
          // The remaining work is done in the AWT dispatch thread

          SwingWorker worker = new SwingWorker() {
              public Object construct() {
                  // construct runs on the worker thread but only posts this Runnable, so
                  // MigrationProjectsFolderNode.getInstance and every repositoryOpened call happen
                  // on the event thread while s_lock is held.
                  SwingUtilities.invokeLater(new Runnable() {
                      public void run() {
                          synchronized (s_lock) {
                              MigrationProjectsFolderNode.getInstance();
                              if (s_repositoryListeners != null) {
                                  Iterator<MigrationRepositoryStateListener> iter = s_repositoryListeners.iterator();
                                  while (iter.hasNext()) {
                                      MigrationRepositoryStateListener msl = iter.next();
                                      msl.repositoryOpened(name);
                                  }
                              }
                          }
                      } ;
                  });
                  return null;
              }
          };
          // Without a main window the worker is never started, so its queued notification never
          // runs.
          if (Ide.getMainWindow() != null) {
              worker.start();
          }
      }
      return ret;
  }

  /*
   * Returns the persistence manager used for logging.
   */
  public static PersistenceManager getLogPersistenceConnection() {
      // The logging persistence manager is requested whether or not the repository is connected,
      // and a new repository manager is created if none exists.
      return getRepositoryManager().getLoggerPersistenceManager();
  }
  
  public static PersistenceManager getPersitenceManager() {
      return getRepositoryManager().getPersistenceManager();
  }

  /**
   * Chooses a plugin from JDBC metadata. Each metadata value is read in its own try, so a value
   * that cannot be read stays null or -1 and the other reads still happen. If getMetaData itself
   * throws SQLException, the method returns null.
   */
  public static MigrationPlugin getPluginForConnection(Connection capconn) {
      MigrationPlugin ret = null;

      try {
          if (capconn == null) {
              return null;
          }

          String database = null;
          int majorVersion = -1;
          int minorVersion = -1;
          String productVersion = null;

          MigrationPlugin jdbcPlugin = null;

          DatabaseMetaData jdbcData = capconn.getMetaData();

          try {
              database = jdbcData.getDatabaseProductName();
              // Product names "sql server" and "ASE" are both reported to plugins as "Sybase". A
              // null product name throws inside the same try, so database stays null.
              if (database.equals("sql server") || database.equals("ASE")) {
                  database = "Sybase";
              }
          } catch (Exception e) {
          }
          try {
              majorVersion = jdbcData.getDatabaseMajorVersion();
          } catch (Exception e) {
          }
          try {
              minorVersion = jdbcData.getDatabaseMinorVersion();
          } catch (Exception e) {
          }
          try {
              productVersion = jdbcData.getDatabaseProductVersion();
          } catch (Exception e) {
          }

          MigrationPlugin.PluginSupportLevel psl = null;
          // A PREFERRED_VERSION answer wins at once and ends the loop, while a YES answer is kept
          // until a later YES replaces it. For example, plugins answering YES, YES and then
          // PREFERRED in iteration order give the third one.
          for (MigrationPlugin plugin : MigrationAddin.getPlugins()) {
              // The plugin whose platform name is "JDBC" is remembered as the fallback. It is only
              // recorded if it comes before any break.
              if ("JDBC".equals(plugin.getPlatformName())) {
                  jdbcPlugin = plugin;
              }

              psl = plugin.getPlatformSupportLevel(database, majorVersion, minorVersion, productVersion);
              if (psl == MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION) {
                  ret = plugin;
                  break;
              }
              if (psl == MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_YES) {
                  ret = plugin;
              }
          }

          // fall back to database neutral plugin - JDBC
          if (ret == null) {
              // With no YES or PREFERRED answer the loop ran to the end, so the JDBC plugin is
              // used when one is registered, and null is returned otherwise.
              ret = jdbcPlugin;
          }
      } catch (SQLException e) {
          return null;
      }

      return ret;
  }
  
  /*
   * Registers the given perference's menu item under the plugin's prefs menu
   */
  public synchronized static void registerPluginPreferences(PluginPreferencesPanel prefPanel) {
      // Create the migration plugins sub-navigable if necessary.
      if (s_pluginsPrefNavigable == null) {
          Navigable pluginsPrefNavigable = new Navigable(PluginPreferencesPanel.TITLE, PluginPreferencesPanel.class);
          s_pluginsPrefNavigable = pluginsPrefNavigable;
          s_migrationCoreSettingsPane.addChildNavigable(s_pluginsPrefNavigable);
      }

      // Add the given plugin specific navigable
      Navigable pluginNavigable = 
          new Navigable(prefPanel.getTitle(), prefPanel.getClass());
      s_pluginsPrefNavigable.addChildNavigable(pluginNavigable);
  }

  /**
   * Adds the panel directly under the core settings pane, using its default title. Unlike
   * registerPluginPreferences this method is not synchronized.
   */
  public static void registerGenericPreferences(DefaultTraversablePanel prefPanel) {
      Navigable genericPanel = 
          new Navigable(prefPanel.getDefaultTitle(), prefPanel.getClass());
      s_migrationCoreSettingsPane.addChildNavigable(genericPanel);
  }

  /**
   * Reads the configuration from IDE preferences on first use and attaches MyChangeListener to it
   * exactly once.
   */
  public static MigrationConfig getMigrationConfig() {
      if (s_migrationConfig == null) {
          s_migrationConfig = MigrationConfig.getInstance(Preferences.getPreferences());
          s_migrationConfig.addStructureChangeListener(new MyChangeListener()); 
      }
      return s_migrationConfig;
  }

  /**
   * Every MWB_ followed by digits is removed from the user-agent extras before the current code is
   * added. For "X MWB_12 MWB_7", MWB_12 is removed, the extras are reread and the matcher reset,
   * then MWB_7 is removed, and finally "MWB_" plus the configured code is appended.
   */
  private void updateUserAgentString() {
      MigrationConfig prefs = getMigrationConfig();
      String uaExtras = NonUserConfigOptions.get("raptor.user.agent.extras");
      if (uaExtras != null) {
          Pattern uaCode = Pattern.compile("MWB_[0-9]+");
          Matcher uaMatcher = uaCode.matcher(uaExtras);
          
          while (uaMatcher.find()) {
              // Removal changes the stored extras, so the string is reread and the matcher reset
              // rather than continuing over stale text.
              NonUserConfigOptions.removeUserAgent(uaMatcher.group());
              uaExtras = NonUserConfigOptions.get("raptor.user.agent.extras");
              if (uaExtras != null) 
                  uaMatcher.reset(uaExtras);
              else 
                  break;
          }
      }
      NonUserConfigOptions.addUserAgent("MWB_" + prefs.getUACode());
  }

  public static String getDefaultMigrationRepository() {
      return getMigrationConfig().getDefaultRepository();
  }

  /**
   * The synchronized list is created lazily under s_lock. The same listener added twice is
   * notified twice.
   */
  public static void addMigrationRepositoryStateListener(MigrationRepositoryStateListener listener) {
  	synchronized(s_lock) {
  		if (s_repositoryListeners == null) {
  			s_repositoryListeners = Collections.synchronizedList(new ArrayList<MigrationRepositoryStateListener>());
  		}
  		s_repositoryListeners.add(listener);
  	}
  }
  
  /**
   * When a change of type 0 to the "DefaultRepository" property arrives, it closes any open
   * repository. It then opens the new default only if an IDE connection with that name is already
   * open, and resets the date formatter after opening.
   */
  private static class MyChangeListener extends StructureChangeListener {
      public void structureValuesChanged(StructureChangeEvent stce) {
          for (ChangeInfo info : stce.getChangeDetails()) {
              if (info.getChangeType() == 0 && info.getPropertyName().equals("DefaultRepository")) {
                  // default repo has changed
                  if (MigrationAddin.isRepositoryOpen()) {
                      MigrationAddin.disconnectRepository();
                  } // The repository open/close events get the Nav Tree to update
                  // after all the entries are loaded. Don't set up another event here.
                  
                  String name = info.getNewValueAsString();
                  // If the named connection is not open, the repository simply stays closed after
                  // the disconnect above.
                  if (Connections.getInstance().isConnectionOpen(name)) {
                      MigrationAddin.openRepository(name);
                      MigrationUtils.resetDateFormatter();                      
                  }
              }
          }
      }
  }

    /**
     * Resolves the path as a resource relative to this class. It returns null for a null path, a
     * missing resource, or an exception while building the ImageIcon.
     */
    private Icon getIcon(String s) {
        if (s == null)
            return null;
        URL iconURL = getClass().getResource(s);
        if (iconURL == null) {
            return null;
        }

        Icon icon = null;

        try {
            icon = new ImageIcon(iconURL);
        } catch (Exception e) {
            return null;
        }
        
        return icon;
    }
}
