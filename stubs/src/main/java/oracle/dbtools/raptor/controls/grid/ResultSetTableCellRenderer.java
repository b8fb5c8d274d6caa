// Stand-in for SQL Developer's grid cell renderer (oracle.dbtools.raptor.controls.grid): the plain Swing table renderer.
package oracle.dbtools.raptor.controls.grid;

import javax.swing.table.DefaultTableCellRenderer;

public class ResultSetTableCellRenderer extends DefaultTableCellRenderer {
}
