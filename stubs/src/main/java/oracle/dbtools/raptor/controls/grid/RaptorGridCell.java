// Stand-in for SQL Developer's grid cell (oracle.dbtools.raptor.controls.grid): a value and whether it was edited.
package oracle.dbtools.raptor.controls.grid;

public class RaptorGridCell {
    private Object m_data;
    private boolean m_updated;

    RaptorGridCell(Object data) {
        m_data = data;
    }

    public Object getCellData() {
        return m_data;
    }

    /** The value as text (null for null), at most maxLength characters. */
    public String getDisplayValue(int maxLength) {
        if (m_data == null) {
            return null;
        }
        String text = m_data.toString();
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    void setCellData(Object data) {
        m_data = data;
        m_updated = true;
    }

    public boolean isUpdated() {
        return m_updated;
    }
}
