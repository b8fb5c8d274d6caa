// Stand-in for SQL Developer's grid controller (oracle.dbtools.raptor.controls.grid): the grid's Commit and Rollback actions.
package oracle.dbtools.raptor.controls.grid;

import java.util.concurrent.ExecutionException;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.javatools.icons.OracleIcons;

public class EditableGridController implements Controller {
    private static final int COMMIT = Ide.findOrCreateCmdID("EditableGrid.COMMIT");
    private static final int ROLLBACK = Ide.findOrCreateCmdID("EditableGrid.ROLLBACK");
    private final EditableResultSetTable m_grid;

    EditableGridController(EditableResultSetTable grid) {
        m_grid = grid;
    }

    public EditableResultSetTable getGrid() {
        return m_grid;
    }

    public boolean isGridReady() {
        return m_grid.isOpen();
    }

    private IdeAction action(int id, String label, String icon) {
        IdeAction a = IdeAction.get(id, null, label, null, null, OracleIcons.getIcon(icon), null, true);
        a.addController(this);
        return a;
    }

    public void addToolBarActions(Toolbar toolbar) {
        if (m_grid.m_commitAllowed) {
            toolbar.add(action(COMMIT, "Commit", "commit.png"));
        }
        if (m_grid.m_rollbackAllowed) {
            toolbar.add(action(ROLLBACK, "Rollback", "rollback.png"));
        }
    }

    public void addContextMenuActions(ContextMenu menu) {
        if (m_grid.m_commitAllowed) {
            menu.add(menu.createMenuItem(action(COMMIT, "Commit", "commit.png")));
        }
        if (m_grid.m_rollbackAllowed) {
            menu.add(menu.createMenuItem(action(ROLLBACK, "Rollback", "rollback.png")));
        }
    }

    public boolean handleEvent(IdeAction action, Context context) {
        if (action.getCommandId() == COMMIT) {
            m_grid.save();
            return true;
        }
        if (action.getCommandId() == ROLLBACK) {
            try {
                m_grid.revert();
            } catch (ExecutionException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
        return false;
    }

    public boolean update(IdeAction action, Context context) {
        if (action.getCommandId() == COMMIT || action.getCommandId() == ROLLBACK) {
            action.setEnabled(m_grid.isChanged());
            return true;
        }
        return false;
    }
}
