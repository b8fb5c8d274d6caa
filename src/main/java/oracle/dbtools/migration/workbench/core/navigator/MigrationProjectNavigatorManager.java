package oracle.dbtools.migration.workbench.core.navigator;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedObjectsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.IChildNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectNodeChildFilter;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.SchemaFolderNode;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.navigator.NavActionListener;
import oracle.dbtools.raptor.navigator.SchemaFilter;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.IdeAction;
import oracle.ide.explorer.ExplorerContext;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;
import oracle.ide.navigator.NavigatorManager;
import oracle.ide.navigator.NavigatorWindow;
import oracle.ideri.navigator.DefaultNavigatorWindow;
import oracle.javatools.icons.OracleIcons;

/**
 * Navigator manager for the migration projects navigator.
 */
public class MigrationProjectNavigatorManager extends AbstractMigrationNavigatorManager
  {
  /** logger to use */
  public final static Logger LOGGER = Logger.getLogger(MigrationProjectNavigatorManager.class.getName());

  /**
   * Log a Throwable
   *
   * @param e the Throwable
   */
  protected static void log(
    Throwable e)
    {
    // e must carry at least one stack frame; the first frame is appended so the warning shows
    // where it was thrown. A missing message prints as "null".
    final String msg;

    msg = e.getMessage() + " - " + e.getStackTrace()[0].toString(); //$NON-NLS-1$

    LOGGER.log(Level.WARNING, msg, e);
    }


  /** command id used to show the navigator window */
  private static final String MIG_PRJ_NAV_CMD = "MigrationProjectNavigator.SHOW_NAVIGATOR";

  // cmd id for the unique MigrationProjectNavigatorManager instance
  private static final int MIG_PRJ_NAV_CMD_ID = Ide.findOrCreateCmdID(MIG_PRJ_NAV_CMD);

  private static final String MIG_PRJ_NAV_LABEL = MigrationProjectNavigatorArb.getString( "MIG_PRJ_NAV_LABEL" );

  /** The window ID of the migration project navigator window. */
  private static final String MIG_PRJ_NAV_WINDOW_ID = "MigrationProjectNavigatorWindow"; //$NON-NLS-1$

  /**
   * Instance that we will use
   */
  private static NavigatorManager s_instance = null;

  /**
   * Returns the instance of MigrationProjectNavigatorManager
   *
   * @return the instance
   */
  public static synchronized NavigatorManager getInstance()
    {
    // Synchronized lazy creation, so only one manager is ever built and the show-navigator command
    // id stays tied to that single instance.
    if ( s_instance == null )
      {
        s_instance = new MigrationProjectNavigatorManager();
      }

    return s_instance;
    }

  /**
   * Initializes the window
   */
  @Override
  public void initialize()
    {
    super.initialize();

    ObjectActionController.addListener(new NavActionListener(this));

    // Register Object Recognizer for the migration project navigator tree.
    getRegistry().registerRecognizer(new MigrationProjectConnectionRecognizer());
    // Both registries get the same recognizer, so connection nodes are recognized in the main tree
    // and in the converted-connection tree.
    getConvertedConnectionRegistry().registerRecognizer(new MigrationProjectConnectionRecognizer());

    // Children of a captured connection go through the project child filter, and schema folders
    // through the schema filter.
    registerFilter(CapturedConnectionNode.class, MigrationProjectNodeChildFilter.class, null);
    registerFilter(SchemaFolderNode.class, SchemaFilter.class, null);

    // Add a context menu listener for root node.
    addContextMenuListener(new MigrationProjectNavigatorContextMenu(), null);
    }

  @Override
  protected NavigatorWindow createNavigatorWindow()
    {
    Node node;

    // The tree root is always the singleton projects folder node.
    node = MigrationProjectsFolderNode.getInstance();

    return createNavigatorWindow(node, true, 4);
    }

  @Override
  protected DefaultNavigatorWindow createNavigatorWindow(Context context, ViewId id)
    {
    return new MigrationProjectNavigatorWindow(context, id.getId(), getTabTitle());
    }

  @Override
  protected IdeAction createShowNavigatorAction()
    {
    // The label carries a mnemonic marker: the displayed text has it stripped, and the mnemonic
    // key code is read from the same label.
    return IdeAction.get(MIG_PRJ_NAV_CMD_ID,
                         null,
                         StringUtils.stripMnemonic(MIG_PRJ_NAV_LABEL),
                         IdeMainWindow.ACTION_CATEGORY_VIEW,
                         StringUtils.getMnemonicKeyCode(MIG_PRJ_NAV_LABEL),
                         OracleIcons.getIcon("project.png"),
                         null,
                         true);
    }

  @Override
  protected String getDefaultName()
    {
    return StringUtils.stripMnemonic(MIG_PRJ_NAV_LABEL);
    }

  @Override
  protected String getViewCategory()
    {
    return MIG_PRJ_NAV_WINDOW_ID;
    }

  protected String getTabTitle()
    {
    return getDefaultName();
    }


  /**
   * Refreshes the tree node for the given element, keeping its expansion and selection state.
   * @param element
   */
  public void refreshElement(Element element)
    {
    final Element finalElement;

    final TNode tnode;

    final List selectedNodes, expandedSet;
    final TreeExplorer explorer;

    // Keeps the caller's element, because element itself may be replaced below.
    finalElement = element;

    explorer = getNavigatorWindow().getTreeExplorer();

    // An element not found in the tree is swapped for the root's data, so the whole tree is
    // refreshed instead.
    if (null == explorer.searchTNode(finalElement, explorer.getRoot()))
      {
      // not in the tree, fall back to the root
      element = explorer.getRoot().getData();
      }

    // Selection is saved before the node is closed and reopened, while the old tree nodes still
    // exist.
    selectedNodes = ExplorerContext.storeSelectionState(explorer);

    /*
    ** If the element is the captured objects folder
    ** then the tnode we refresh should be the captured
    ** connection
    */
    if ( element instanceof CapturedObjectsFolderNode )
      {
      // A captured objects folder is refreshed through its parent captured connection.
      element = ((IChildNode)element).getParentElement();
      }

    // Searched again because element may have been replaced above.
    tnode = explorer.searchTNode(element, explorer.getRoot());

    // Expansion state is taken under the node being refreshed, before its children are rebuilt.
    expandedSet = ExplorerContext.storeExpansionState(tnode, explorer);

    if (element instanceof Node)
      {
      final Node node;

      node = (Node)element;

      try
        {
        // Closing and reopening forces the children to reload. If that fails, the error is logged
        // and the structure change is still fired.
        node.close();
        node.open();
        }
      catch (IOException e)
        {
        log(e);
        }
      UpdateMessage.fireStructureChanged(node);
      }

    explorer.refresh(tnode);

    // Restore the expansion and selection state once the refresh has been processed.
    SwingUtilities.invokeLater(new Runnable()
      {
      @Override
      public void run()
        {
        ExplorerContext.restoreExpansionState(tnode, explorer, expandedSet);
        ExplorerContext.restoreSelectionState(explorer, selectedNodes);
        }
      });
    }

  /**
   * Returns the help info.
   *
   * @return help info
   */
  public HelpInfo getHelpInfo()
    {
    return new HelpInfo("f1_migration_projects_html");
    }
  }
