// Stand-in for SQL Developer's grid context menu contribution (oracle.dbtools.raptor.controls.grid.contextmenu).
package oracle.dbtools.raptor.controls.grid.contextmenu;

import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;

/** Adds its items to a grid's popup menu when canShow says so. */
public abstract class GridContextMenuItem implements ContextMenuListener, Controller {
    /** The grid the menu is shown for. */
    protected EditableResultSetTable _table;

    public void setTable(EditableResultSetTable table) {
        _table = table;
    }

    protected abstract boolean canShow(ContextMenu menu);

    protected abstract void createAndShowMenu(ContextMenu menu);

    public void menuWillShow(ContextMenu menu) {
        if (canShow(menu)) {
            createAndShowMenu(menu);
        }
    }

    public void menuWillHide(ContextMenu menu) {
    }

    public boolean handleDefaultAction(Context context) {
        return false;
    }
}
