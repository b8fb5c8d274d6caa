/*
 * Builds a preference page with two text fields and a checkbox in a nested GridBag panel, and
 * moves their values between these controls and the ConfigurationData kept in the traversal
 * context's property storage. Each time the page is shown, onEntry copies the stored values into
 * the controls. onExit writes them back, trimming both text fields first. Label texts come from
 * the Messages bundle and are attached to their controls through ResourceUtils.
 */
package oracle.dbtools.migration.workbench.core.preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * Preference page of the translation options the translators read (ConfigurationData).
 */
public class TranslationPanelData extends DefaultTraversablePanel {

    public static final String TITLE = Messages.getString("TranslationPanelData.0");
    private JTextField m_dateFormat = new JTextField(20);
    private JTextField m_queryAssignment = new JTextField(20);
    private JCheckBox m_compoundTrigger = new JCheckBox();

    public TranslationPanelData() {
        setLayout(new GridBagLayout());
        JPanel panel = new JPanel(new GridBagLayout());
        // Rows 0 and 1 each hold a label in column 0 and a field in column 1, and the checkbox
        // spans both columns in row 2.
        addRow(panel, 0, Messages.getString("TranslationPanelData.1"), m_dateFormat);
        addRow(panel, 1, Messages.getString("TranslationPanelData.2"), m_queryAssignment);
        ResourceUtils.resButton(m_compoundTrigger, Messages.getString("TranslationPanelData.3"));
        panel.add(m_compoundTrigger, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // Weights of 1.0 with a NORTHWEST anchor and horizontal fill keep the form at the top
        // left, stretched only in width, instead of centred in the page.
        add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    private static void addRow(JPanel panel, int row, String label, JTextField field) {
        JLabel jLabel = new JLabel();
        ResourceUtils.resLabel(jLabel, field, label);
        panel.add(jLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // Only the field column has weightx 1.0, so extra width goes to the text field while the
        // label keeps its preferred size.
        panel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    @Override
    public void onEntry(TraversableContext context) {
        // ConfigurationData is fetched from the context's storage on entry and again on exit
        // instead of being held in a field, so each method works on what that storage holds at the
        // time.
        ConfigurationData data = ConfigurationData.getInstance(context.getPropertyStorage());
        m_dateFormat.setText(data.getDateFormat());
        m_queryAssignment.setText(data.getQueryAssignment());
        m_compoundTrigger.setSelected(data.useCompoundTrigger());
    }

    @Override
    public void onExit(TraversableContext context) throws TraversalException {
        ConfigurationData data = ConfigurationData.getInstance(context.getPropertyStorage());
        // Trimming drops leading and trailing spaces typed around a mask, and an empty field is
        // stored as an empty string.
        data.setDateFormat(m_dateFormat.getText().trim());
        data.setQueryAssignment(m_queryAssignment.getText().trim());
        data.setCompoundTrigger(m_compoundTrigger.isSelected());
    }
}
