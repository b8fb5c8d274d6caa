/*
 * Singleton navigator manager for the captured-connections navigator. It builds the IDE action
 * that shows the navigator and a window backed by the CapturedDatabases singleton. On initialize
 * it wires a navigation action listener, registers CaptureConnectionRecognizer in the shared
 * migration registry and adds a connection filter for CapturedConnectionNode. The display name,
 * the tab title and the action label all come from the resource key CAP_NAV_LABEL, with the
 * mnemonic marker stripped.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.navigator.NavActionListener;
import oracle.ide.AddinManager;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.IdeAction;
import oracle.ide.layout.ViewId;
import oracle.ide.navigator.NavigatorManager;
import oracle.ide.navigator.NavigatorWindow;
import oracle.ideri.navigator.DefaultNavigatorWindow;

/**
 * The Class CaptureRepositoryDatabaseManager.
 */
public class CaptureRepositoryDatabaseManager extends AbstractMigrationNavigatorManager {

  private static final String CAP_NAV_CMD = "DatabaseNavigator.SHOW_CAPTURE_NAVIGATOR";
  /**
   * The command id is found or created once, when the class loads, so every use of the action
   * shares one id.
   */
  private static final int CAP_NAV_CMD_ID = Ide.findOrCreateCmdID(CAP_NAV_CMD);

  private static final String CAPTURE_NAVIGATOR_WINDOW_ID = "CaptureWindow";

  private static NavigatorManager s_instance;
  
  /**
   * Creates the single instance on first use. It is synchronized so that concurrent first calls
   * cannot build two managers, since each one would register itself as a repository listener in
   * the base constructor.
   */
  public static synchronized NavigatorManager getInstance() {
    if (s_instance == null) {
      s_instance = new CaptureRepositoryDatabaseManager();
    }
    return s_instance;
  }

  /* (non-Javadoc)
   * @see oracle.dbtools.migration.workbench.core.navigator.AbstractMigrationNavigatorManager#createShowNavigatorAction()
   */
  @Override
  protected IdeAction createShowNavigatorAction() {
    // The same CAP_NAV_LABEL string gives both the action name, with its mnemonic stripped, and
    // the mnemonic key code.
    IdeAction action =
      IdeAction.get(CAP_NAV_CMD_ID, AddinManager.getAddinManager().getCommand(CAP_NAV_CMD_ID, CAP_NAV_CMD),
        StringUtils.stripMnemonic(MigrationAddinArb.getString("CAP_NAV_LABEL")), IdeMainWindow.ACTION_CATEGORY_VIEW,
        StringUtils.getMnemonicKeyCode(MigrationAddinArb.getString("CAP_NAV_LABEL")),
        MigrationAddinArb.getIcon("MIGRATION_CAPTURE_ICON"), null, true);

    // Sets a ViewCategory property on the action. This property is separate from the window id
    // that getViewCategory returns.
    action.putValue("ViewCategory", "Migrations.ViewCategory");
    return action;
  }


  /* (non-Javadoc)
   * @see oracle.dbtools.migration.workbench.core.navigator.AbstractMigrationNavigatorManager#createNavigatorWindow()
   */
  @Override
  protected NavigatorWindow createNavigatorWindow() {
    // Passes the CapturedDatabases singleton to the base overload as the window's data source,
    // together with the flag true and the value 4.
    return createNavigatorWindow(CapturedDatabases.getInstance(), true, 4);
  }


  /* (non-Javadoc)
   * @see oracle.dbtools.raptor.navigator.BaseNavigatorManager#createNavigatorWindow(oracle.ide.Context, oracle.ide.layout.ViewId)
   */
  @Override
  protected DefaultNavigatorWindow createNavigatorWindow(Context ctxt, ViewId viewId) {
    // Each window is a MigrationNavWindow that takes its id from the view id and its title from
    // the stripped label.
    return new MigrationNavWindow(ctxt, viewId.getId(), getDefaultName());
  }


  /* (non-Javadoc)
   * @see oracle.dbtools.migration.workbench.core.navigator.AbstractMigrationNavigatorManager#getViewCategory()
   */
  @Override
  protected String getViewCategory() {
    return CAPTURE_NAVIGATOR_WINDOW_ID;
  }

  /* (non-Javadoc)
   * @see oracle.dbtools.migration.workbench.core.navigator.AbstractMigrationNavigatorManager#getDefaultName()
   */
  @Override
  protected String getDefaultName() {
    return StringUtils.stripMnemonic(MigrationAddinArb.getString("CAP_NAV_LABEL"));
  }

  /* (non-Javadoc)
   * @see oracle.dbtools.raptor.navigator.BaseNavigatorManager#initialize()
   */
  public void initialize() {
    // Base initialization runs first. The listener is then bound to the getInstance singleton,
    // which is this object when the manager was created through getInstance.
    super.initialize();

    ObjectActionController.addListener(new NavActionListener(getInstance()));
    // The recognizer goes into the registry returned by getRegistry, which is keyed
    // "sqldev.migration".
    getRegistry().registerRecognizer(new CaptureConnectionRecognizer());
    registerFilter(CapturedConnectionNode.class, MigrationConnectionFilter.class, null);

  }
  
  /**
   * The tab title is the same stripped label as the default name.
   */
  protected String getTabTitle() {
    return StringUtils.stripMnemonic(MigrationAddinArb.getString("CAP_NAV_LABEL"));
  }

}
