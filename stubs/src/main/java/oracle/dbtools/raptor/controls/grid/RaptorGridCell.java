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

    void setCellData(Object data) {
        m_data = data;
        m_updated = true;
    }

    public boolean isUpdated() {
        return m_updated;
    }
}
