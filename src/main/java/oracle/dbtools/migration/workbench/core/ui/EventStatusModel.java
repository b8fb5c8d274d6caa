package oracle.dbtools.migration.workbench.core.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Rows of event status (String[] per row, the event name first). A value for an event already
 * listed replaces its row (its status moved on); a value for a new event is appended.
 */
public class EventStatusModel extends AbstractUpdatableTableModel {

    private final String[] m_columns;
    private final List<String[]> m_rows = new ArrayList<String[]>();

    public EventStatusModel(String[] columns) {
        m_columns = columns;
    }

    public void clear() {
        m_rows.clear();
        fireTableDataChanged();
    }

    @Override
    protected boolean updateImpl(Object value) {
        String[] row = (String[]) value;
        for (int i = 0; i < m_rows.size(); i++) {
            if (Objects.equals(m_rows.get(i)[0], row[0])) {
                m_rows.set(i, row);
                return true;
            }
        }
        m_rows.add(row);
        return true;
    }

    public int getRowCount() {
        return m_rows.size();
    }

    public int getColumnCount() {
        return m_columns.length;
    }

    @Override
    public String getColumnName(int column) {
        return m_columns[column];
    }

    public Object getValueAt(int row, int column) {
        return m_rows.get(row)[column];
    }
}
