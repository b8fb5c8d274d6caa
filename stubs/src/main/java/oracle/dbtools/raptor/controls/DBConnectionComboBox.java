// Stand-in for SQL Developer's connection chooser (oracle.dbtools.raptor.controls): a combo of stored connection names, shown by display name.
package oracle.dbtools.raptor.controls;

import java.awt.Component;
import java.util.function.Predicate;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import oracle.dbtools.raptor.utils.Connections;

public class DBConnectionComboBox {
    private final JComboBox<String> m_combo = new JComboBox<String>();
    private final Predicate<String> m_filter;

    public DBConnectionComboBox() {
        this(name -> true);
    }

    DBConnectionComboBox(Predicate<String> filter) {
        m_filter = filter;
        m_combo.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                return super.getListCellRendererComponent(list, value == null ? null : Connections.getDisplayName((String) value), index, selected, focus);
            }
        });
        reload();
    }

    /** Lists the stored connections again, keeping the selection when it still exists. */
    void reload() {
        Object selected = m_combo.getSelectedItem();
        m_combo.removeAllItems();
        for (String name : Connections.getInstance().getConnNames()) {
            if (m_filter.test(name)) {
                m_combo.addItem(name);
            }
        }
        if (selected != null) {
            m_combo.setSelectedItem(selected);
        }
    }

    public JComboBox<String> getJComboBox() {
        return m_combo;
    }

    /** No name (or one it does not list) leaves the choice as it is. */
    public void setCurrentConnection(String name) {
        if (name != null)
            m_combo.setSelectedItem(name);
    }

    public String getCurrentConnection() {
        return (String) m_combo.getSelectedItem();
    }
}
