/*
 * Builds a one-page dialog whose combo lists only the Oracle connections, preselecting the
 * configured default repository when it is among them. The constructor assembles the whole panel
 * and dialog. Afterwards setComboLabel and setHelpId adjust it, and callers attach the OK action
 * with addokActionListener. Callers then show the dialog through getGui and read the chosen
 * connection from getRepositoryCombo.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;

/**
 * Base of the dialogs that act on one repository connection, chosen in a combo of the Oracle connections.
 * Subclasses add the OK action; it hides the dialog itself.
 */
public abstract class RepositoryDialog {

    private JPanel m_panel = new JPanel(new GridBagLayout());
    private JLabel m_comboLabel = new JLabel();
    private JComboBox<String> m_combo;
    private JEWTDialog m_dialog;

    protected RepositoryDialog(String title, String okText, String description) {
        List<String> names = new ArrayList<String>();
        for (String name : Connections.getInstance().getConnNames()) {
            if (Connections.getInstance().isOracle(name)) {
                names.add(name);
            }
        }
        m_combo = new JComboBox<String>(names.toArray(new String[names.size()]));
        m_combo.setRenderer(new ConnectionNameRenderer());
        String current = MigrationAddin.getMigrationConfig().getDefaultRepository();
        // The saved default is selected only if it is still an Oracle connection. Otherwise the
        // combo keeps its first entry.
        if (names.contains(current)) {
            m_combo.setSelectedItem(current);
        }
        // The label has no text until setComboLabel is called.
        m_comboLabel.setLabelFor(m_combo);
        m_panel.add(new JLabel(description), new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 0, 0));
        m_panel.add(m_comboLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        m_panel.add(m_combo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        m_dialog = OnePageWizardDialogFactory.createJEWTDialog(m_panel, null, title, 7);
        m_dialog.setOKButtonText(okText);
        // With no Oracle connections the combo is empty and its selection is null, so OK is
        // disabled.
        m_dialog.setOKButtonEnabled(!names.isEmpty());
    }

    public void setComboLabel(String label) {
        m_comboLabel.setText(label);
        // New label text can change the panel's preferred size, so the dialog is repacked and
        // centred again on its owner.
        m_dialog.pack();
        m_dialog.setLocationRelativeTo(m_dialog.getOwner());
    }

    public void setHelpId(String helpId) {
        HelpSystem.getHelpSystem().registerTopic(m_panel, helpId);
    }

    public void addokActionListener(ActionListener listener) {
        m_dialog.addActionListener(listener);
    }

    public JEWTDialog getGui() {
        return m_dialog;
    }

    public JComboBox<String> getRepositoryCombo() {
        return m_combo;
    }
}
