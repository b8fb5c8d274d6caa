/*
 * Supplies the right-click menu of the migration project navigator window: when the menu is about
 * to show with exactly one node selected, it adds actions chosen by that node's type. Each action
 * is built once on first use and cached in a field, with an anonymous Controller that handles and
 * enables only its own command id. The new project, capture, converted, generate and data-move
 * actions all open a QMLauncher with the current context through showMigWizardPage. Delete removes
 * the persisted object, commits, and tells the parent node. Rename checks sibling names, persists
 * the new name and moves the project's "outdir" config entry; refresh reopens a node on the event
 * thread.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.Frame;
import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.QMLauncher;
import oracle.dbtools.migration.workbench.core.navigator.nodes.ApplicationNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedObjectsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.ConvertedModelsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.IChildNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.IPersistableObjectNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.raptor.CommonArb;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.dialogs.SimpleInputDialog;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;
import oracle.ide.util.IdeUtil;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;
import oracle.jdeveloper.db.ConnectionException;

/**
 * Context menu for the nodes of the migration project navigator
 */
public class MigrationProjectNavigatorContextMenu implements ContextMenuListener
{

  /**
   * Shared by every instance; log writes every caught failure here at WARNING level.
   */
  private static Logger LOGGER = Logger.getLogger(MigrationProjectNavigatorContextMenu.class.getName());

  /**
   * The first stack frame is where the exception was created, so each warning names its origin,
   * and the full trace still goes to the logger.
   */
  protected static void log(Throwable ex)
  {
    String msg = ex.getMessage() + " - " + ex.getStackTrace()[0].toString(); // stash the current location
    LOGGER.log(Level.WARNING, msg, ex);
  }

  /**
   * Built on the first call to getNewProjectAction and reused for every later menu.
   */
  private IdeAction _newProjectAction;
  
  public MigrationProjectNavigatorContextMenu()
  {
  }

  // ///////////////////////////////////////////////////////////////////////////
  // //////////////// ContextMenuListener implementation ///////////////////////
  // ///////////////////////////////////////////////////////////////////////////

  public boolean handleDefaultAction(Context context)
  {
    // Returns false, so this listener never takes over the default action for a node.
    return false;
  }

  /**
   * Runs each time the menu is about to show; it only adds items, so with no match the menu is
   * left as the other listeners built it.
   */
  public void menuWillShow(ContextMenu menu)
  {
    final Context context = menu.getContext();

    Element[] selectedNodes = context.getSelection();
    // Menus of other views pass through untouched, because the items below assume migration
    // navigator nodes.
    Object view = context.getView();
    // check the view
    if (!(view instanceof MigrationProjectNavigatorWindow))
      return;
    // An empty or multiple selection gets no items, which also ensures selectedNodes[0] exists
    // below.
    if (selectedNodes.length != 1)
      return;

    // The checks run in order and only the first matching node type adds items.
    if (selectedNodes[0] instanceof MigrationProjectsFolderNode)
    {
      // Project creation and refresh are offered on the projects folder only while the migration
      // repository is open.
      if (MigrationAddin.isRepositoryOpen())
      {
        menu.add(menu.createMenuItem(getNewProjectAction()));
        menu.add(menu.createMenuItem(getRefreshAction()));
      }
    }
    else if (selectedNodes[0] instanceof MigrationProjectNode)
    {
      // A project node gets capture, delete, rename and refresh.
      menu.add(menu.createMenuItem(getNewCaptureAction())); // the sub menu for capture
      menu.add(menu.createMenuItem(getDeletePersistableObjectAction()));
      menu.add(menu.createMenuItem(getRenameProjectAction()));
      menu.add(menu.createMenuItem(getRefreshAction()));
    }
    else if (selectedNodes[0] instanceof ApplicationNode)
    {
      menu.add(menu.createMenuItem(getDeletePersistableObjectAction()));
    }
    else if (selectedNodes[0] instanceof CapturedConnectionNode)
    {
      menu.add(menu.createMenuItem(getDeletePersistableObjectAction()));
    }
    else if (selectedNodes[0] instanceof ConvertedModelsFolderNode)
    {
      // Converted models offer generate, data move and delete, while captured objects offer only
      // the converted page.
      menu.add(menu.createMenuItem(getMWGeneratePageAction())); // the sub menu for execute off of converted folder node
      menu.add(menu.createMenuItem(getMWDataMovePageAction())); // the sub menu for execute off of converted folder node
      menu.add(menu.createMenuItem(getDeletePersistableObjectAction()));
    }
    else if (selectedNodes[0] instanceof CapturedObjectsFolderNode)
    {
      menu.add(menu.createMenuItem(getMWConvertedPageAction())); // the sub menu for execute off of capture objects node
    }
  }

  public void menuWillHide(ContextMenu contextMenu)
  {
  }

  // New Migration Project
  private IdeAction getNewProjectAction()
  {
    // Lazy creation keeps a single action, so its controller is attached only once, not once per
    // menu shown.
    if (null == _newProjectAction)
    {
      Icon icon = MigrationProjectsFolderNode.getProjectIcon();
      String label = MigrationProjectNavigatorArb.getString("NEW_PROJECT_CMD");
      // Gets the action for command id 2; the controller below tests for the same id.
      _newProjectAction = IdeAction.get(2, null, label, null, null, icon, null, true);
      _newProjectAction.addController(new Controller() {

        @Override
        public boolean handleEvent(IdeAction ide, Context context)
        {
          // Other command ids return false so that other controllers may handle them.
          if (2 == ide.getCommandId())
          {
            createMigrationProject(context);
            return true;
          }
          return false;
        }

        @Override
        public boolean update(IdeAction ide, Context context)
        {
          if (2 == ide.getCommandId())
          {
            // Always enabled; the menu only shows it on the projects folder while the repository
            // is open.
            ide.setEnabled(true);
            return true;
          }
          return false;
        }
      });
    }
    return _newProjectAction;
  }

  // create a migration project
  private void createMigrationProject(Context context)
  {
    // add wizard page callout
    showMigWizardPage(context);
  }

  // CAPTURE Action
  private static final int NEW_CAPTURE_CMD_ID = Ide.findOrCreateCmdID("MigrationProject.Capture");
  /**
   * Cached by getMWConvertedPageAction, which builds it on first use.
   */
  private IdeAction _convertedPageAction; // navigate to QM page from captured objects folder
  
  /**
   * Same lazy pattern as getNewProjectAction, but the command id is found or created by name, so
   * it does not clash with other commands.
   */
  private IdeAction getNewCaptureAction()
  {
    if (null == _newCapturetAction)
    {
      Icon icon = OracleIcons.getIcon("new.png"); //capture main icon
      String label = MigrationProjectNavigatorArb.getString("NEW_CAPTURE_CMD");
      _newCapturetAction = IdeAction.get(NEW_CAPTURE_CMD_ID, null, label, null, null, icon, null, true);
      _newCapturetAction.addController(new Controller() {
        @Override
        public boolean handleEvent(IdeAction ide, Context context)
        {
          int cmd = ide.getCommandId();
          if (NEW_CAPTURE_CMD_ID == cmd)
          {
            captureSourceModel(context);
            return true;
          }
          return false;
        }

        @Override
        public boolean update(IdeAction ide, Context context)
        {
          int cmd = ide.getCommandId();
          
          if (NEW_CAPTURE_CMD_ID == cmd)
          {
            ide.setEnabled(true);
            return true;
          }
          
          return false;
        }

      });
    }
    return _newCapturetAction;
  }

  private IdeAction _newCapturetAction; // navigate to main QM page from MigrationProject root

  // capture a source model
  private void captureSourceModel(Context context)
  {
    // Capture opens the same launcher as the page actions; only the context passed differs.
    showMigWizardPage(context);
  }
  // CONVERTED PAGE Action
  private static final int CONVERTED_PAGE_CMD_ID = Ide.findOrCreateCmdID("MigrationProject.ConvertedObjectsFolder.ConvertedPage");
  /**
   * Offered on the captured objects folder; it has a label but no icon.
   */
  private IdeAction getMWConvertedPageAction()
  {
    if (null == _convertedPageAction)
    {
      String label = MigrationProjectNavigatorArb.getString("CONVERTED_PAGE");
      _convertedPageAction = IdeAction.get(CONVERTED_PAGE_CMD_ID, null, label, null, null, null, null, true);
      _convertedPageAction.addController(new Controller() {
        @Override
        public boolean handleEvent(IdeAction ide, Context context)
        {
          int cmd = ide.getCommandId();
          if (CONVERTED_PAGE_CMD_ID == cmd)
          {
            showMigWizardPage(context);
            return true;
          }
          return false;
        }

        @Override
        public boolean update(IdeAction ide, Context context)
        {
          int cmd = ide.getCommandId();
          if (CONVERTED_PAGE_CMD_ID == cmd)
          {
            ide.setEnabled(true);
            return true;
          }
          return false;
        }

      });
    }
    return _convertedPageAction;
  }
  
  
  // GENERATE PAGE Action
  private static final int GENERATE_PAGE_CMD_ID = Ide.findOrCreateCmdID("MigrationProject.ConvertedObjectsFolder.GeneratePage");
  /**
   * Cached by getMWGeneratePageAction.
   */
  private IdeAction _generatePageAction; // navigate to QM page from converted objects folder
  
  /**
   * Offered on the converted models folder, alongside the data-move and delete actions.
   */
  private IdeAction getMWGeneratePageAction()
  {
    if (null == _generatePageAction)
    {
      String label = MigrationProjectNavigatorArb.getString("GENERATE_PAGE");
      _generatePageAction = IdeAction.get(GENERATE_PAGE_CMD_ID, null, label, null, null, null, null, true);
      _generatePageAction.addController(new Controller() {
        @Override
        public boolean handleEvent(IdeAction ide, Context context)
        {
          int cmd = ide.getCommandId();
          if (GENERATE_PAGE_CMD_ID == cmd)
          {
            showMigWizardPage(context);
            return true;
          }
          return false;
        }
        @Override
        public boolean update(IdeAction ide, Context context)
        {
          int cmd = ide.getCommandId();
          if (GENERATE_PAGE_CMD_ID == cmd)
          {
            ide.setEnabled(true);
            return true;
          }
          return false;
        }
      });
    }
    return _generatePageAction;
  }

//DATAMOVE PAGE Action
  private static final int DATAMOVE_PAGE_CMD_ID = Ide.findOrCreateCmdID("MigrationProject.ConvertedObjectsFolder.DataMovePage");
  /**
   * Cached by getMWDataMovePageAction.
   */
  private IdeAction _datamovePageAction; // navigate to QM page from converted objects folder
  
  /**
   * Same pattern as the generate action, with its own command id and label.
   */
  private IdeAction getMWDataMovePageAction()
  {
    if (null == _datamovePageAction)
    {
      String label = MigrationProjectNavigatorArb.getString("DATAMOVE_PAGE");
      _datamovePageAction = IdeAction.get(DATAMOVE_PAGE_CMD_ID, null, label, null, null, null, null, true);
      _datamovePageAction.addController(new Controller() {
        @Override
        public boolean handleEvent(IdeAction ide, Context context)
        {
          int cmd = ide.getCommandId();
          if (DATAMOVE_PAGE_CMD_ID == cmd)
          {
            showMigWizardPage(context);
            return true;
          }
          return false;
        }
        @Override
        public boolean update(IdeAction ide, Context context)
        {
          int cmd = ide.getCommandId();
          if (DATAMOVE_PAGE_CMD_ID == cmd)
          {
            ide.setEnabled(true);
            return true;
          }
          return false;
        }
      });
    }
    return _datamovePageAction;
  }

  
  /**
   * A new launcher is made for each click, and the context is set before launch so the launcher
   * gets the context of the click that started it.
   */
  private void showMigWizardPage(Context context)
  {
    QMLauncher qmLauncher = new QMLauncher();
    qmLauncher.setContext(context);
    qmLauncher.launch();
  }
  
  // DELETE Action
  private static final int NEW_DELETE_CMD_ID = Ide.findOrCreateCmdID("MigrationProject.Delete");
  private IdeAction _deletePersistableObjectAction;
  /**
   * One delete action is shared by project, application, captured connection and converted models
   * folder nodes; the controller works on whatever node is selected.
   */
  private IdeAction getDeletePersistableObjectAction() 
  {
    if (null == _deletePersistableObjectAction)
    {
      String label = MigrationProjectNavigatorArb.getString("DELETE_CMD");
      _deletePersistableObjectAction = IdeAction.get(NEW_DELETE_CMD_ID, null, label, null, null, null, null, true);
      _deletePersistableObjectAction.addController(new Controller() {
        @Override
        public boolean handleEvent(IdeAction ide, Context context)
        {
          int cmd = ide.getCommandId();
          if (NEW_DELETE_CMD_ID == cmd)
          {
            // Only persistable nodes are handled; any other selection falls through and returns
            // false.
            if (context.getSelection()[0] instanceof IPersistableObjectNode)
            {
              IPersistableObjectNode node = (IPersistableObjectNode)context.getSelection()[0];
              // The name is read before deletion because the config key cleanup below needs it.
              String name = node.getPersistableObject().getObjectName();
              String title = MigrationProjectNavigatorArb.get("DELETE_TITLE");
              String prompt = MigrationProjectNavigatorArb.format("DELETE_PROMPT", name);
              // Nothing is deleted unless the user confirms, yet the event counts as handled
              // either way.
              if (MessageDialog.confirm(Ide.getMainWindow(),  prompt, title, null, true))
              {
                deletePersistableObject(node);
                if (node instanceof MigrationProjectNode)
                {
                  // Clears the project's output directory entry, keyed as name plus "_outdir"; for
                  // example project "HR" clears "HR_outdir".
                  MigrationAddin.getMigrationConfig().setStringProperty(name+"_"+"outdir", null);
                }
              }
              return true;
            }
          }
          return false;
        }
        
        @Override
        public boolean update(IdeAction ide, Context context)
        {
          int cmd = ide.getCommandId();
          if (NEW_DELETE_CMD_ID == cmd)
          {
            // Enabled only when the node has a persistable object; for non-persistable selections
            // it returns false and leaves the enabled state to other controllers.
            Element element = context.getSelection()[0];
            if (element instanceof IPersistableObjectNode)
            {
              IPersistableObjectNode node = (IPersistableObjectNode)element;
              if (node!=null)
              {
                ide.setEnabled(node.getPersistableObject() != null);
              }
              else
              {
                ide.setEnabled( false);
              }
              return true;
            }
          }
          return false;
        }
      });
    }
    return _deletePersistableObjectAction;
  }
  
  // delete a persistable object
  private void deletePersistableObject(IPersistableObjectNode node)
  {
    try
    {
        // The steps run in order: delete, commit, then notify. If the delete or the commit throws,
        // no removal event fires and the node stays in the tree.
        node.getPersistableObject().delete(node.getPersistenceManager());
        node.getPersistenceManager().commit();
        // Only child nodes whose parent is a Subject can be reported, since fireChildRemoved needs
        // the Subject.
        if (node instanceof IChildNode)
        {
          Element parentElement = node.getParentElement();
          if (parentElement instanceof Subject)
            UpdateMessage.fireChildRemoved((Subject)parentElement, (Element)node);
        }
    } catch (Exception e) {
      // Failures are only logged; the user sees no error dialog.
      log(e);
    }
  }
  
  
  // RENAME Action
  private IdeAction _renameProjectAction;
  private IdeAction getRenameProjectAction()
  {
    if (null == _renameProjectAction)
    {
      String label = MigrationProjectNavigatorArb.getString("RENAME_PROJECT_CMD");
      // Gets the action for command id 14; the controller below tests for the same id.
      _renameProjectAction = IdeAction.get(14, null, label, null, null, null, null, true);
      _renameProjectAction.addController(new Controller() {

        @Override
        public boolean handleEvent(IdeAction ide, Context context)
        {
          if (14 == ide.getCommandId())
          {
            // The cast holds because menuWillShow adds this action only for MigrationProjectNode
            // selections.
            MigrationProjectNode node = (MigrationProjectNode) context.getNode();
            renameProject(node);
            return true;
          }
          return false;
        }

        @Override
        public boolean update(IdeAction ide, Context context)
        {
          if (14 == ide.getCommandId())
          {
            ide.setEnabled(true);
            return true;
          }
          return false;
        }
      });
    }
    return _renameProjectAction;
  }

  // rename a migration project
  private void renameProject(final MigrationProjectNode node)
  {
    SimpleInputDialog siDlg;
    String msg1Key = "RENAME_PROJECT_TITLE"; //$NON-NLS-1$
    String msg2Key = "RENAME_PROJECT_PROMPT"; //$NON-NLS-1$
    // Stays empty if the dialog is cancelled.
    String newProjectname = ""; // in case of exception
    // The old name is captured first because the config entry is keyed by it and must be moved
    // after the rename.
    String oldProjectname = node.getMdProject().getProjectName();

    try
    {
      siDlg = new SimpleInputDialog(Ide.getMainWindow());
      siDlg.setButtonMask(3);
      // The dialog opens with the current label so the user edits the existing name.
      siDlg.setInputValue(node.getShortLabel());

      if (siDlg.show(MigrationProjectNavigatorArb.getString(msg1Key), MigrationProjectNavigatorArb.getString(msg2Key), null))
      {
        newProjectname = siDlg.getInputValue();

        // A case-sensitive exact match against every project's label rejects the name; the node
        // itself is among the children, so entering its unchanged name is also rejected.
        Iterator<Element> iter = MigrationProjectsFolderNode.getInstance().getChildren();
        while (iter.hasNext())
        {
          Element e = iter.next();
          if (e.getShortLabel().equals(newProjectname))
          {
            msg2Key = "FAILED_DUPLICATE_NAME_MESSAGE";
            msg1Key = "FAILED_RENAME_TITLE";
            MessageDialog.error(Ide.getMainWindow(), MigrationProjectNavigatorArb.getString(msg2Key), MigrationProjectNavigatorArb.getString(msg1Key), null);
            return;
          }
        }
        // The metadata is renamed, saved and committed before the node's label changes, so the
        // tree shows the new name only after persistence succeeds.
        node.getMdProject().rename(newProjectname);
        node.getMdProject().save(node.getPersistenceManager());
        node.getPersistenceManager().commit();
        node.rename(newProjectname);
        
        // remove and replace oldDir and newDir properties
        final String oldDir = "outdir";
        // Moves the output directory setting to the new key; renaming "HR" to "HR2" copies the
        // value of "HR_outdir" into "HR2_outdir" and clears "HR_outdir". If no entry exists,
        // "HR2_outdir" gets "UnknownDir".
        String fromDir = MigrationAddin.getMigrationConfig().getStringProperty(oldProjectname+"_"+oldDir, "UnknownDir");

        MigrationAddin.getMigrationConfig().setStringProperty(oldProjectname+"_"+oldDir, null);
        MigrationAddin.getMigrationConfig().setStringProperty(newProjectname+"_"+oldDir, fromDir);
        MigrationAddin.getMigrationConfig().setStringProperty(oldProjectname+"_"+oldDir, null);
      }
    }
    catch (Exception e)
    {
      // Any failure, including a failed commit, is only logged; if it happens before node.rename,
      // the label keeps the old name.
      log(e);
    }
  }

//REFRESH Action
  private IdeAction _refreshAction;
  private IdeAction getRefreshAction()
  {
    if (null == _refreshAction)
    {
      final Icon icon = OracleIcons.getIcon("refresh.png");
      String label = MigrationProjectNavigatorArb.getString("REFRESH_CMD");
      // Gets the action for command id 51, with the refresh icon; the controller below tests for
      // the same id.
      _refreshAction = IdeAction.get(51, null, label, null, null, icon, null, true);
      _refreshAction.addController(new Controller() {

        @Override
        public boolean handleEvent(IdeAction ide, Context context)
        {
          if (51 == ide.getCommandId())
          {
            // Refreshes the node from the context, which is the projects folder or a project node
            // according to menuWillShow.
            Node node = context.getNode();
            refresh(node);
            return true;
          }
          return false;
        }

        @Override
        public boolean update(IdeAction ide, Context context)
        {
          if (51 == ide.getCommandId())
          {
            ide.setEnabled(true);
            return true;
          }
          return false;
        }
      });
    }
    return _refreshAction;
  }
  // refresh the node later on the event thread
  private void refresh(final Node node)
  {
    // Deferred to the Swing event thread, so the reload runs after the menu action returns.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        try
        {
          if (node != null)
          {
            // Closing and reopening reloads the node's contents, and fireStructureChanged makes
            // views rebuild its subtree.
            node.close();
            node.open();
            UpdateMessage.fireStructureChanged(node);
          }
        }
        catch (IOException e)
        {
          // Only IOException is caught; other exceptions thrown here propagate on the event
          // thread.
          log(e);
        }
      }
    });
  }
  // common code for showing a message dialog
  protected static class ExceptionDialogRunnable implements Runnable
  {
    /**
     * Message pattern given by the caller; run uses it only for ConnectionException.
     */
    String m_msg;
    /**
     * The innermost wrapped exception, as found by the constructor.
     */
    Throwable m_ex;

    /**
     * Unwraps nested wrappers, for example a ConnectionException wrapping a DBException wrapping a
     * SQLException becomes the SQLException. The loop stops when the cause is null or not an
     * Exception, keeping the last wrapper.
     */
    public ExceptionDialogRunnable(final String msg, final Throwable ex)
    {
      // unwrap connection and database exceptions to the exception they wrap
      Throwable realEx = ex;
      while ((realEx instanceof ConnectionException) || (realEx instanceof DBException))
      {
        Throwable cause = realEx.getCause();
        if (!(cause instanceof Exception))
        {
          break;
        }
        realEx = cause;
      }
      this.m_ex = realEx;
      this.m_msg = msg;
    }

    public void run()
    {
      // Formulate the string to pass to the dialog
      String dialogTitleHeader = CommonArb.getString("ERROR_CONNECTING");
      Frame parent = IdeUtil.getMainWindow();
      // SQL errors go to the SQL error dialog under the repository connection's name; all others
      // go to the generic exception dialog.
      if (m_ex instanceof SQLException)
          SQLErrorDialog.showErrorDialog(MigrationAddin.getRepositoryConnectionName(), parent, dialogTitleHeader, (SQLException) m_ex);
      else
      {
          // For a ConnectionException, m_msg is used as a MessageFormat pattern with the exception
          // text as {0}, so "Cannot connect: {0}" with "timeout" gives "Cannot connect: timeout";
          // for other exceptions m_msg is ignored.
          String dialogMessage = m_ex.getLocalizedMessage(); // Use default in all cases
          // Can't format if this is a custom message...have to check instanceof.
          if (m_ex instanceof ConnectionException)
              dialogMessage = MessageFormat.format(m_msg, m_ex.getLocalizedMessage());
          // Now show the dialog
          ExceptionDialog.showExceptionDialog(parent, m_ex, dialogTitleHeader, dialogMessage, null);
      }
    }
  }
}
