// Stand-in for SQL Developer's grid cell editor (oracle.dbtools.raptor.controls.celleditor).
package oracle.dbtools.raptor.controls.celleditor;

import java.awt.Component;
import javax.swing.JTable;

public interface ICellEditor {
    Component getComponent(JTable table, Object value, int row, int column);

    Object getValue();
}
