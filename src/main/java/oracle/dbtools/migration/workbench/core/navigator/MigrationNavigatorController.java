/*
 * Handles navigator commands for the migration navigator: deleting connections, collapsing all
 * connections, and run/debug on captured nodes. The constructor registers an object-action
 * listener for each repository manager and a node listener that refreshes icon overlays when
 * captured nodes open or close. It then attaches itself as a controller to the delete, debug and
 * run actions. handleEvent and update both pass plain database connections to the superclass and
 * handle captured and converted connection nodes themselves.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.util.Enumeration;

import javax.swing.tree.TreeModel;

import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedNode;
import oracle.dbtools.migration.workbench.core.repository.DeleteCapturedConnection;
import oracle.dbtools.migration.workbench.core.repository.DeleteConvertedConnection;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.DatabaseConnection;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorController;
import oracle.dbtools.raptor.navigator.NavActionListener;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeListener;

/**
 *
 *         Migration Navigator Controller that handles navigator specific commands.
 */
public class MigrationNavigatorController extends DatabaseNavigatorController {

	/**
	 * These ids are resolved by name, and the constructor looks up the matching actions, which may
	 * not exist yet.
	 */
	private int cmdDebugId = Ide.findOrCreateCmdID("DebugSelectionCommand");
	private int cmdRunId = Ide.findOrCreateCmdID("RunSelectionCommand");

	/**
	 * The command id of the collapse-all command, which handleEvent checks for.
	 */
	public static final int COLLAPSEALL_CONNECTIONS_ID = Ide.findOrCreateCmdID("MigrationNavigator.COLLAPSEALL_CONNECTIONS");
	
	
	public MigrationNavigatorController(Controller controller) {
		super(controller);
		// Registers one listener with the shared object-action controller for each of the two
		// repository managers, captured and converted.
		ObjectActionController.addListener(new NavActionListener(CaptureRepositoryDatabaseManager.getInstance()));
		ObjectActionController.addListener(new NavActionListener(ConvertedRepositoryDatabaseManager.getInstance()));
		 // Listen to the "node opened" and "node closed" events
        NodeStateListener listener =
            new NodeStateListener();
        // The listener is registered for the CapturedNode type only, so only captured nodes have
        // their overlays refreshed on open and close.
        Node.addNodeListenerForType(CapturedNode.class, listener);
        //set the controller on the actions (20 is the delete command)
        IdeAction commandAction = IdeAction.find(20);
        // Each action is attached only if it is found; a missing action is skipped, and this
        // controller then never receives that command.
        if (commandAction != null) {
        	commandAction.addController(this);
        }

        IdeAction debugAction = IdeAction.find(cmdDebugId);
        if  (debugAction != null) {
        	debugAction.addController(this);
        }

        IdeAction runAction = IdeAction.find(cmdRunId);
        if (runAction != null) {
        	runAction.addController(this);
        }
	}
	
	public boolean handleEvent(IdeAction action, Context context) {
        final Element element = context.getElement();
		final int commandId = action.getCommandId();

		//Capture & Converted Connections Deletion
		if (commandId == 20) {
			// Ordinary database connections keep the superclass's delete behaviour; any other
			// element type falls through and returns false, leaving the command unhandled.
			if (element instanceof DatabaseConnection) {
				return super.handleEvent(action, context);
			} else if ((element instanceof CapturedConnectionNode) || (element instanceof ConvertedConnectionNode)) {
				// Returning true after the delete action is launched marks the command as
				// consumed.
				deleteSelectedNodes(context);
				return true;
			}
				return false;
			//Collapse All
		} else if (commandId == COLLAPSEALL_CONNECTIONS_ID) {
			// The cast assumes the command comes from a MigrationNavWindow view; any other view
			// makes it throw ClassCastException.
			MigrationNavWindow dbNavWin = (MigrationNavWindow) context.getView();
		     TreeExplorer tree = dbNavWin.getTreeExplorer();
		     if (tree != null) {
		         TNode root = tree.getRoot();
		         TreeModel model = tree.getTreeModel();
		         // Only the root's direct children, the connections, are collapsed; the root
		         // itself stays expanded.
		         if ((root != null) && (model.getChildCount((Object)root) > 0)) {
		             Enumeration children = root.getChildTNodes();
		             while (children.hasMoreElements()) {
		                 TNode child = (TNode)children.nextElement();
		                 if (child != null) {
		                     tree.collapse(child, false);
		                 }
		             }
		         }
		      }
		}
		// Collapse-all also ends here and returns false, as does any command not matched above.
		return false;
	}
	
	/**
	 * Deletes selected connections and deletion of connections from migration
	 * repository and opened connections in IDE is handled.
	 * 
	 * @param context
	 */
	private void deleteSelectedNodes(Context context) {
		// Only the first selected element chooses the delete action and becomes its DBObject; the
		// action receives the full context.
		Element[] elements = context.getSelection();
		if (elements != null && elements.length > 0) {
			AbstractMenuAction menuAction = null;
			if (elements[0] instanceof CapturedConnectionNode) {
				menuAction = new DeleteCapturedConnection();
			} else if (elements[0] instanceof ConvertedConnectionNode) {
				menuAction = new DeleteConvertedConnection();
			}
			menuAction.setContext(context);
			menuAction.setDBObject(new DBObject(elements[0]));
			menuAction.launch();
		}
	}
	
	public boolean update(IdeAction action, Context context) {
		boolean handled = false;
		final int commandId = action.getCommandId();
		final Element element = context.getElement();
		
		//Capture & Converted Connections Deletion
		if (commandId == 20) {
			// A database connection gets the superclass's enablement; captured and converted
			// connection nodes are always enabled for delete.
			if(element instanceof DatabaseConnection) {
				handled = super.update(action, context);				
			} else if (element instanceof CapturedConnectionNode || element instanceof ConvertedConnectionNode) {
				action.setEnabled(true);
				handled = true;
			}
		}

		//Capture Node Debug/Run
		if (element instanceof CapturedNode) {
			if (commandId == cmdDebugId || commandId == cmdRunId) {
				action.setEnabled(false);
				handled = true;
			}
		}

		return handled;
	 }
	 
	 
	 /**
	  * Open and close events both go through updateNodeState, which revalidates the overlay of
	  * that one node and then repaints the overlays.
	  */
	 private static final class NodeStateListener
	     extends NodeListener {
	     public void nodeOpened(NodeEvent ev) {
	         updateNodeState(ev);
	     }
	     
	     private void updateNodeState(NodeEvent ev) {
	         IconOverlayTracker tracker =
	         MigrationOverlayClient.getTracker();
	         // getTracker creates the tracker lazily, so the null check only guards against it
	         // failing to be created.
	         if (tracker != null) {
	             tracker.validateOverlay(ev.getNode());
	             tracker.repaintOverlays();
	         }
	     }
	     
	     public void nodeClosed(NodeEvent ev) {
	         updateNodeState(ev);
	     }
	 }
	 
}
