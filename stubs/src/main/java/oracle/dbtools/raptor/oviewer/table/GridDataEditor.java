// Stand-in for SQL Developer's object viewer grid tab (oracle.dbtools.raptor.oviewer.table): the rows of the tab's query, bound to the object's dictionary.
package oracle.dbtools.raptor.oviewer.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdater;
import oracle.dbtools.raptor.controls.grid.RaptorEditableGridTaskWrapper;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.controls.Toolbar;

public class GridDataEditor {
    /** The tab's grid, made by open. */
    protected EditableResultSetTable _grid;
    private DBObject m_dbObject;
    private DisplayModel m_model;
    private IRaptorGridUpdater m_updater;
    private final JPanel m_panel = new JPanel(new BorderLayout());

    /** What the tab shows and, when updater is not null, how edits are written. */
    public void setUp(DBObject dbObject, DisplayModel model, IRaptorGridUpdater updater) {
        m_dbObject = dbObject;
        m_model = model;
        m_updater = updater;
    }

    protected String getSql() {
        return m_model.getQueries().get(0).getSql();
    }

    /** The editable columns are those of the tab's "editable" attribute (comma-separated). */
    public void open(boolean fetchMore) {
        String editable = m_model.getAttribute("editable");
        open(fetchMore, Collections.<String>emptyList(),
             editable.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(editable.split("\\s*,\\s*")));
    }

    public void open(boolean fetchMore, List<String> uneditableColumns, List<String> editableColumns) {
        _grid = new EditableResultSetTable(() -> {
        });
        _grid.setQuery(m_dbObject.getConnectionName(), getSql(), null, m_dbObject.getDictionary(), m_dbObject,
                       uneditableColumns, m_updater == null ? Collections.<String>emptyList() : editableColumns);
        if (m_updater != null) {
            _grid.registerGridUpdater(m_updater);
        }
        try {
            _grid.open(new RaptorEditableGridTaskWrapper(m_model.getName(), null, false, null, null, null, null));
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
        m_panel.removeAll();
        if (m_updater != null) {
            Toolbar toolbar = new Toolbar();
            _grid.getController().addToolBarActions(toolbar);
            m_panel.add(toolbar, BorderLayout.NORTH);
        }
        m_panel.add(new JScrollPane(_grid), BorderLayout.CENTER);
    }

    public EditableResultSetTable getGrid() {
        return _grid;
    }

    public Component getGUI() {
        return m_panel;
    }
}
