/*
 * Renders each item, a connection name String, as that connection's display name from Connections.
 * A null item is passed on unchanged.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import oracle.dbtools.raptor.utils.Connections;

/**
 * Shows a connection's display name in a combo of qualified connection names.
 */
class ConnectionNameRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        return super.getListCellRendererComponent(list, value == null ? null : Connections.getDisplayName((String) value),
                                                  index, selected, focus);
    }
}
