/*
 * Lays out three labelled combos and a checkbox on a grid. The source combo lists every
 * connection, the target combo only the connections that Connections reports as Oracle, and the
 * converted combo the migration connection nodes from ConvertedDatabases. The caller reads the
 * choices back through the getters, which return the selections as they stand when called.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.util.ResourceUtils;

/**
 * Chooses what an online data move uses: the source connection, the Oracle target connection,
 * the converted model, and whether inserts use the model's qualified names.
 */
public class DataMoveSelectionPanel extends JPanel {

    private final JComboBox<String> m_source;
    private final JComboBox<String> m_target;
    /**
     * Items are MigrationConnectionNode objects shown by MdConnectionRenderer;
     * getConvertedConnection unwraps the selected node.
     */
    private final JComboBox<MigrationConnectionNode> m_converted =
        new JComboBox<MigrationConnectionNode>(ConvertedDatabases.getInstance().getMigrationConnectionNodes());
    private final JCheckBox m_qualified = new JCheckBox();

    public DataMoveSelectionPanel(MdConnection converted) {
        super(new GridBagLayout());
        // These names feed only the target combo, so an Oracle connection appears in both combos
        // while a non-Oracle one appears only as a source.
        List<String> oracle = new ArrayList<String>();
        for (String name : Connections.getInstance().getConnNames()) {
            if (Connections.getInstance().isOracle(name)) {
                oracle.add(name);
            }
        }
        m_source = new JComboBox<String>(Connections.getInstance().getConnNames());
        m_target = new JComboBox<String>(oracle.toArray(new String[oracle.size()]));
        m_source.setRenderer(new ConnectionNameRenderer());
        m_target.setRenderer(new ConnectionNameRenderer());
        m_converted.setRenderer(new MdConnectionRenderer());
        // Preselects the node whose MdConnection key equals the given connection's key. The loop
        // does not stop at a match, so with duplicate keys the last one wins. A null connection
        // skips the loop and keeps the combo's default selection.
        for (int i = 0; converted != null && i < m_converted.getItemCount(); i++) {
            if (converted.getKey().equals(m_converted.getItemAt(i).getMdConnection().getKey())) {
                m_converted.setSelectedIndex(i);
            }
        }
        addRow(0, "DMSP_SOURCE_CONNECTION_LABEL", "DMSP_SOURCE_COMBO_TOOLTIP", m_source);
        addRow(1, "DMSP_TARGET_CONNECTION_LABEL", "DMSP_TARGET_COMBO_TOOLTIP", m_target);
        addRow(2, "DMSP_CONVERTED_CONNECTION_LABEL", "DMSP_CONVERTED_COMBO_TOOLTIP", m_converted);
        ResourceUtils.resButton(m_qualified, MigrationAddinArb.getString("DMSP_CHECK_QUALIFED"));
        // The checkbox takes row 3 and spans both columns, below the combo rows 0 to 2.
        add(m_qualified, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    }

    private void addRow(int row, String labelKey, String tipKey, JComponent combo) {
        // The label sits in column 0 at its natural width, while the combo in column 1 takes all
        // extra width (weightx 1.0) and fills it horizontally. resLabel is given the combo along
        // with the label text.
        JLabel label = new JLabel();
        ResourceUtils.resLabel(label, combo, MigrationAddinArb.getString(labelKey));
        combo.setToolTipText(MigrationAddinArb.getString(tipKey));
        add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(combo, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    public String getSourceConnectionName() {
        return (String) m_source.getSelectedItem();
    }

    public String getTargetConnectionName() {
        return (String) m_target.getSelectedItem();
    }

    public MdConnection getConvertedConnection() {
        MigrationConnectionNode node = (MigrationConnectionNode) m_converted.getSelectedItem();
        // Null when the converted combo is empty and nothing is selected.
        return node == null ? null : node.getMdConnection();
    }

    public boolean getUseQualifiedNames() {
        return m_qualified.isSelected();
    }
}
