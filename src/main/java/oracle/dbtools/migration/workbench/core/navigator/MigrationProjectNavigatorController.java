/*
 * Extends the database navigator controller for the migration project navigator. A static
 * initializer registers the navigator for object actions and adds a node listener that refreshes
 * migration icon overlays when project folders open or close. Each instance attaches itself to
 * command 20 and to the run and debug selection commands. For command 20, database connections go
 * to the superclass, while captured and converted connection nodes are deleted through repository
 * delete actions. Run and debug are disabled for captured nodes.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.migration.workbench.core.repository.DeleteCapturedConnection;
import oracle.dbtools.migration.workbench.core.repository.DeleteConvertedConnection;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.DatabaseConnection;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorController;
import oracle.dbtools.raptor.navigator.NavActionListener;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeListener;

public class MigrationProjectNavigatorController extends DatabaseNavigatorController
{
  // register the navigator for object actions
  static
  {
    // Runs once when the class loads, so the listeners are registered once however many
    // controllers are created.
    ObjectActionController.addListener(new NavActionListener(MigrationProjectNavigatorManager.getInstance()));
  
    // update overlays when migration project folders open or close
    L l = new L();
    Node.addNodeListenerForType(MigrationProjectsFolderNode.class, l);    
  }

  public MigrationProjectNavigatorController(Controller controller)
  {
    super(controller);
    // find returns null when the action is not registered, and then this controller does not
    // attach to it.
    IdeAction action = IdeAction.find(20);
    if (action != null)
    {
      action.addController(this);
    }
    
    // The field initializers for cmdDebugId and cmdRunId run after super(controller) and before
    // this body, so both ids are already set here.
    IdeAction actionDebug = IdeAction.find(cmdDebugId);
    if (actionDebug != null)
    {
      actionDebug.addController(this);
    }
    IdeAction actionRun = IdeAction.find(cmdRunId);
    if (actionRun != null)
    {
      actionRun.addController(this);
    }
    
  }

  /**
   * Looked up by command name, and created if not yet registered.
   */
  private int cmdDebugId = Ide.findOrCreateCmdID("DebugSelectionCommand");
  
  private int cmdRunId = Ide.findOrCreateCmdID("RunSelectionCommand");

  
  /**
   * Only command 20 is handled; every other command returns false and goes to other controllers.
   */
  public boolean handleEvent(IdeAction ide, Context context)
  {
    boolean result = false;

    Element element = context.getElement();
    if (ide.getCommandId() == 20)
    {
      if (element instanceof DatabaseConnection)
      {
        result = super.handleEvent(ide, context);
        
      }
      else if (element instanceof CapturedConnectionNode || element instanceof ConvertedConnectionNode)
      {
        deleteSelectedNodes(context);
        result = true;
      }
    }
    return result;
  }

  private void deleteSelectedNodes(Context context)
  {
    Element[] selNodes = context.getSelection();
    // The delete action is chosen from the type of the first selected node.
    if (selNodes != null && selNodes.length > 0)
    {
      AbstractMenuAction deleteAction = null;
      if (selNodes[0] instanceof CapturedConnectionNode)
      {
        deleteAction = new DeleteCapturedConnection();
      }
      else if (selNodes[0] instanceof ConvertedConnectionNode)
      {
        deleteAction = new DeleteConvertedConnection();
      }
      deleteAction.setContext(context);
      deleteAction.launch();
    }
  }
  
  /**
   * Command 20 is enabled for captured and converted connections and deferred to the superclass
   * for database connections.
   */
  public boolean update(IdeAction ide, Context context)
  {
    boolean result = false;
    int cmd = ide.getCommandId();

    Element element = context.getElement();
    if (cmd == 20)
    {
      if (element instanceof DatabaseConnection)
      {
        result = super.update(ide, context);
      }
      else if (element instanceof CapturedConnectionNode || element instanceof ConvertedConnectionNode)
      {
        ide.setEnabled(true);
        result = true;
      }
    }
    
    // don't allow run/debug for capture repository
    if (element instanceof CapturedNode) {
      // This check runs after the command 20 branch, so run and debug stay disabled for captured
      // nodes whatever happened above.
      if (cmd == cmdDebugId || cmd == cmdRunId) {
        ide.setEnabled(false);
        result = true;
      }
    }
    return result;
  }
 
  /** Refreshes icon overlays when nodes are opened or closed. */
  private final static class L extends NodeListener
  {
    /**
     * Opening and closing share updateNodeState, so overlays refresh on either change.
     */
    public void nodeOpened(NodeEvent nodeEvent)
    {
      updateNodeState(nodeEvent);
    }

    private void updateNodeState(NodeEvent nodeEvent)
    {
      // When no tracker exists, nothing happens.
      IconOverlayTracker overlayTracker = MigrationOverlayClient.getTracker();
      if (overlayTracker != null)
      {
        // The opened or closed node's overlay is checked again before the repaint, so the repaint
        // shows its current state.
        overlayTracker.validateOverlay(nodeEvent.getNode());
        overlayTracker.repaintOverlays();
      }
    }

    public void nodeClosed(NodeEvent nodeEvent)
    {
      updateNodeState(nodeEvent);
    }
  }
}
