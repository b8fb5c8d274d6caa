/*
 * Manages the navigator for converted migration repository databases. It supplies the View menu
 * action that shows this navigator and the window it opens in, which is a MigrationNavWindow, and
 * takes its labels from the CONVERTED_NAV_LABEL resource. initialize adds to the inherited setup:
 * it hooks navigator object actions, registers a recognizer for converted connections and attaches
 * MigrationConnectionFilter to ConvertedConnectionNode. getInstance keeps one lazily created
 * shared instance.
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

public class ConvertedRepositoryDatabaseManager extends AbstractMigrationNavigatorManager {

	  private static final String CONVERTED_NAV_CMD = "DatabaseNavigator.SHOW_CONVERTED_NAVIGATOR";

	  /**
	   * The command ID is resolved once, at class load, so the action and the add-in command built
	   * in createShowNavigatorAction both refer to the same ID.
	   */
	  private static final int CONVERTED_NAV_CMD_ID = Ide.findOrCreateCmdID( CONVERTED_NAV_CMD );

	  private static final String CONVERTED_NAVIGATOR_WINDOW_ID = "ConvertedWindow";
	  
	  //only one instance please... to be used to track actions
	  private static NavigatorManager s_instance = null;

	  /**
	   * The constructor is public, so instances can be created without going through getInstance.
	   */
	  public ConvertedRepositoryDatabaseManager()
	  {
	    super();
	  }

	  /**
	   * This is synchronized so that concurrent first callers cannot each create an instance;
	   * every later call returns the stored one.
	   */
	  public static synchronized NavigatorManager getInstance()
	  {
		    if (s_instance == null) {
		    	s_instance = new ConvertedRepositoryDatabaseManager();
		    }
	        return s_instance;
	  }

	  /**
	   * Create a new Action associated with the manager
	   *
	   */
	  protected IdeAction createShowNavigatorAction()
	  {
	    // The action's label is the resource string with its mnemonic marker stripped, and its
	    // mnemonic key code is read from the same unstripped string. This keeps the label and the
	    // key in step when the resource changes.
	    IdeAction action =
	      IdeAction.get( ConvertedRepositoryDatabaseManager.CONVERTED_NAV_CMD_ID, AddinManager.getAddinManager().getCommand(
	    		  ConvertedRepositoryDatabaseManager.CONVERTED_NAV_CMD_ID,
	          ConvertedRepositoryDatabaseManager.CONVERTED_NAV_CMD ),
	          StringUtils.stripMnemonic(MigrationAddinArb.getString("CONVERTED_NAV_LABEL")), IdeMainWindow.ACTION_CATEGORY_VIEW, 
	          StringUtils.getMnemonicKeyCode(MigrationAddinArb.getString("CONVERTED_NAV_LABEL")),
	          MigrationAddinArb.getIcon( "MIGRATION_CONVERT_ICON" ), null, true);
	    // The ViewCategory value files this action under the Migrations view category.
	    action.putValue( "ViewCategory", "Migrations.ViewCategory" );

	    return action;
	  }

	  protected NavigatorWindow createNavigatorWindow()
	  {
	    // The tree is rooted at the shared ConvertedDatabases instance, and the remaining
	    // arguments are passed unchanged to the inherited overload.
	    return createNavigatorWindow( ConvertedDatabases.getInstance(), true, 4 );
	  }
	  
	  /**
	   * The IDE calls this overload to build the window for a view ID. It returns a
	   * MigrationNavWindow titled with the default name.
	   */
	  @Override
	  protected DefaultNavigatorWindow createNavigatorWindow(Context context,ViewId viewid) {
	    // create a new navigator window instance and register it
	      return new MigrationNavWindow(context,viewid.getId(),getDefaultName());
	  }

	  protected String getViewCategory()
	  {
	    return "ConvertedWindow";
	  }

	  protected String getDefaultName()
	  {
	    return StringUtils.stripMnemonic(MigrationAddinArb.getString("CONVERTED_NAV_LABEL"));
	  }
	  
	  @Override
	  public void initialize() {
		  super.initialize();
		  // The action listener is bound to the shared instance from getInstance, not necessarily
		  // to this object.
		  ObjectActionController.addListener(new NavActionListener(ConvertedRepositoryDatabaseManager.getInstance()));
		  // Without this recognizer, converted connections would not be recognized in this
		  // navigator's registry.
		  getRegistry().registerRecognizer(new ConvertedConnectionRecognizer());
		  // This registers MigrationConnectionFilter for ConvertedConnectionNode, so that
		  // connection's factory and initial properties come from the migration node.
		  registerFilter(ConvertedConnectionNode.class, MigrationConnectionFilter.class, null);
	  }
	  
	  /**
	   * Tab name shown in tab when clicking on an object in connection log
	   * 
	   */
	  protected String getTabTitle() {
		  return StringUtils.stripMnemonic(MigrationAddinArb.getString("CONVERTED_NAV_LABEL"));
	  }

	}
