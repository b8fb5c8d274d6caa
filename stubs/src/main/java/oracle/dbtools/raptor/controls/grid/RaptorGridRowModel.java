// Stand-in for SQL Developer's grid row (oracle.dbtools.raptor.controls.grid): the row's cells and its state.
package oracle.dbtools.raptor.controls.grid;

import java.util.ArrayList;
import java.util.List;

public class RaptorGridRowModel {
    private final List<RaptorGridCell> m_cells = new ArrayList<RaptorGridCell>();
    final Object m_rowKey;

    RaptorGridRowModel(List<Object> values, Object rowKey) {
        for (Object v : values) {
            m_cells.add(new RaptorGridCell(v));
        }
        m_rowKey = rowKey;
    }

    public List<RaptorGridCell> getRow() {
        return m_cells;
    }

    public int getColumnCount() {
        return m_cells.size();
    }

    public boolean isUpdated() {
        for (RaptorGridCell c : m_cells) {
            if (c.isUpdated()) {
                return true;
            }
        }
        return false;
    }

    /** The stand-in grid has no delete row action. */
    public boolean isDeleted() {
        return false;
    }
}
