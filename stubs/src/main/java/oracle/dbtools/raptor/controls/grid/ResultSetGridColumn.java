// Stand-in for SQL Developer's grid column (oracle.dbtools.raptor.controls.grid).
package oracle.dbtools.raptor.controls.grid;

public class ResultSetGridColumn {
    private final String m_original;
    final boolean m_editable;

    ResultSetGridColumn(String original, boolean editable) {
        m_original = original;
        m_editable = editable;
    }

    /** The column's name in the query. */
    public String getOriginal() {
        return m_original;
    }
}
