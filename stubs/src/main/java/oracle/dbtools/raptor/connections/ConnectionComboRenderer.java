// Stand-in for SQL Developer's connection controls (oracle.dbtools.raptor.connections): shows qualified connection names by their display names.
package oracle.dbtools.raptor.connections;

import java.awt.Component;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import oracle.dbtools.raptor.utils.Connections;

public class ConnectionComboRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        return super.getListCellRendererComponent(list, value instanceof String ? Connections.getDisplayName((String) value) : value,
            index, selected, focus);
    }
}
