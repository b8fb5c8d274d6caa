// Stand-in for SQL Developer's editable result-set grid (oracle.dbtools.raptor.controls.grid).
package oracle.dbtools.raptor.controls.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import javax.swing.SwingUtilities;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.IActionUpdater;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.javatools.db.DBException;

public class EditableResultSetTable extends ResultSetTable {
    private final IActionUpdater m_actionUpdater;
    private final List<GridContextMenuItem> m_menuItems = new ArrayList<GridContextMenuItem>();
    private EditableGridController m_controller;
    boolean m_commitAllowed = true;
    boolean m_rollbackAllowed = true;
    private boolean m_open;

    public EditableResultSetTable(IActionUpdater actionUpdater) {
        super(new EditableResultSetTableModel());
        m_actionUpdater = actionUpdater;
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup(e);
            }
        });
    }

    private void popup(MouseEvent e) {
        if (e.isPopupTrigger() && !m_menuItems.isEmpty()) {
            ContextMenu menu = new ContextMenu();
            for (GridContextMenuItem item : m_menuItems) {
                item.setTable(this);
                menu.addContextMenuListener(item);
            }
            menu.show(new Context(), this, e.getX(), e.getY());
        }
    }

    public boolean hasDetailTab() {
        return true;
    }

    public boolean isIdentifierMappingTable() {
        return false;
    }

    public EditableResultSetTableModel getGridModel() {
        return (EditableResultSetTableModel) getModel();
    }

    /** The stand-in grid has no insert or delete row actions, so these change nothing. */
    public void setInsertAllowed(boolean allowed) {
    }

    public void setDeleteAllowed(boolean allowed) {
    }

    public void setCommitActionAllowed(boolean allowed) {
        m_commitAllowed = allowed;
    }

    public void setRollbackActionAllowed(boolean allowed) {
        m_rollbackAllowed = allowed;
    }

    public EditableGridController getController() {
        if (m_controller == null) {
            m_controller = new EditableGridController(this);
        }
        return m_controller;
    }

    public void addLocalContextMenuListener(GridContextMenuItem item) {
        m_menuItems.add(item);
    }

    /** The query (":NAME" binds) whose rows the grid shows; edits go to the table of dbObject. */
    public void setQuery(String connectionName, String sql, Object unused, Map<String, Object> binds, DBObject dbObject,
                         List<String> uneditableColumns, List<String> editableColumns) {
        getGridModel().setQuery(connectionName, sql, binds, dbObject.getObjectName(), editableColumns);
    }

    public void registerGridUpdater(IRaptorGridUpdater updater) {
        getGridModel().m_updater = updater;
    }

    public void open(RaptorEditableGridTaskWrapper task) throws ExecutionException {
        try {
            getGridModel().load();
        } catch (SQLException | DBException e) {
            throw new ExecutionException(task.m_name, e);
        }
        getGridModel().fireTableStructureChanged();
        m_open = true;
        m_actionUpdater.updateActions();
    }

    boolean isOpen() {
        return m_open;
    }

    public void closeModel() {
        m_open = false;
        getGridModel().closeModel();
    }

    public boolean isChanged() {
        return !getGridModel().getChangedRows().isEmpty();
    }

    public void setEditable(boolean editable) {
        getGridModel().m_editable = editable;
    }

    public boolean isEditable() {
        return getGridModel().m_editable;
    }

    public boolean isVerticalDisplay() {
        return false;
    }

    /** Writes the changes in the background, then shows the rows again. */
    public void save() {
        if (isEditing()) {
            getCellEditor().stopCellEditing();
        }
        RaptorTaskManager.getInstance().addTask(new RaptorTask<Void>("Save " + getGridModel().getTable(), false, IRaptorTaskRunMode.NO_GUI) {
            protected Void doWork() throws TaskException {
                try {
                    getGridModel().save(this);
                } catch (SQLException | DBException | ExecutionException e) {
                    throw new TaskException(e);
                }
                SwingUtilities.invokeLater(() -> {
                    try {
                        revert();
                    } catch (ExecutionException e) {
                        throw new IllegalStateException(e);
                    }
                });
                return null;
            }
        });
    }

    /** Shows the rows as stored, dropping unsaved changes. */
    void revert() throws ExecutionException {
        open(new RaptorEditableGridTaskWrapper(getGridModel().getTable(), null, false, null, null, null, null));
    }
}
