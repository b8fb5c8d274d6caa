// Stand-in for SQL Developer's connection panel (oracle.dbtools.raptor.controls): prompt, label and a combo of the stored connections of some kinds.
package oracle.dbtools.raptor.controls;

import java.awt.BorderLayout;
import java.awt.event.ItemListener;
import java.util.Arrays;
import javax.swing.JLabel;
import javax.swing.JPanel;
import oracle.dbtools.raptor.utils.Connections;

public class ConnectionPanelUI extends JPanel {
    private final JLabel m_prompt = new JLabel();
    private final JLabel m_label = new JLabel("Connection:");
    private final DBConnectionComboBox m_combo;

    /** oracleOnly: only Oracle connections, else all; the second flag is not used by the stand-in. */
    public ConnectionPanelUI(boolean oracleOnly, boolean unused) {
        this(new DBConnectionComboBox(name -> !oracleOnly || Connections.getInstance().isOracle(name)));
    }

    /** Only the connections whose "subtype" is one of these. */
    public ConnectionPanelUI(String[] subtypes, boolean unused) {
        this(new DBConnectionComboBox(name -> Arrays.asList(subtypes).contains(
            Connections.getInstance().getConnectionInfo(name).getProperty("subtype"))));
    }

    private ConnectionPanelUI(DBConnectionComboBox combo) {
        super(new BorderLayout(5, 5));
        m_combo = combo;
        JPanel row = new JPanel(new BorderLayout(5, 0));
        row.add(m_label, BorderLayout.WEST);
        row.add(combo.getJComboBox(), BorderLayout.CENTER);
        add(m_prompt, BorderLayout.NORTH);
        add(row, BorderLayout.CENTER);
    }

    public void setConnectionLabel(String label) {
        m_label.setText(label);
    }

    public void setConnectionPrompt(String prompt) {
        m_prompt.setText(prompt);
    }

    public String getConnectionName() {
        return m_combo.getCurrentConnection();
    }

    public void setConnectionName(String name) {
        m_combo.setCurrentConnection(name);
    }

    public void setSelectedItem(String name) {
        m_combo.setCurrentConnection(name);
    }

    public void resetConnections() {
        m_combo.reload();
    }

    public void addComboListener(ItemListener l) {
        m_combo.getJComboBox().addItemListener(l);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        m_combo.getJComboBox().setEnabled(enabled);
    }
}
