/*
 * Builds a wizard page with an HTML description, a label and a combo box offering three migration
 * types, and links that choice to the wizard's shared TraversableContext. On entry it keeps the
 * context, restores any saved choice and sets the wizard buttons. On exit it writes the selected
 * item's text into the context under MIGRATION_TYPE.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextPane;

import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * This is a wizard page in the quick migration wizard that allows the user to
 * select whether to migrate tables only, tables and data, or everything.
 * 
 */
public class MigrationType extends DefaultTraversablePanel {

	private JComboBox m_cmbMigrationType = new JComboBox();

	private JTextPane m_txtSourceDescription = new JTextPane();

	private static final String HTMLCONTENT = "text/html";

	private JLabel m_typeLabel = new JLabel();

	/**
	 * Context key that onExit uses when it stores the selection.
	 */
	private static String MIGRATION_TYPE = Messages.getString("MigrationType.1");

	/**
	 * Set by onEntry, and setWizardButtons reads it, so the buttons can only be set after the page
	 * has been entered.
	 */
	private TraversableContext m_dataContext;

	public MigrationType() {
		setLayout(new GridBagLayout());

		// The label's font is converted to CSS so the HTML description matches the surrounding
		// Swing text.
		String fontCss = MigrationUtils
				.fontToCSSString(m_typeLabel.getFont());

		m_txtSourceDescription.setContentType(HTMLCONTENT);
		m_txtSourceDescription.setText(MigrationAddinArb.format(
				"QUICKMIGRATE_TYPE_DESC", fontCss));
		m_txtSourceDescription.setEditable(false);
		// A non-editable, non-opaque, unfocusable text pane acts like a static label over the page
		// background.
		m_txtSourceDescription.setOpaque(false);
		m_txtSourceDescription.setRequestFocusEnabled(false);
		m_txtSourceDescription.setFocusable(false);
		add(m_txtSourceDescription, new GridBagConstraints(0, 0, 2, 1, 1.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		m_typeLabel.setText(MigrationAddinArb
				.getString("FULLMIGRATION_MIGRATIONTYPE"));
		add(m_typeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(
						5, 5, 5, 5), 0, 0));
		// The first addItem on an empty combo box selects that item, so a selection exists before
		// onEntry runs.
		m_cmbMigrationType.addItem(MigrationAddinArb
				.getString("FULLMIGRATION_MTYPE_TABLE"));
		m_cmbMigrationType.addItem(MigrationAddinArb
				.getString("FULLMIGRATION_MTYPE_TABLEANDDATA"));
		m_cmbMigrationType.addItem(MigrationAddinArb
				.getString("FULLMIGRATION_MTYPE_EVERYTHING"));
		// Row 1 takes all the extra vertical space through this weighty of 1.0, and the NORTH
		// anchor keeps the controls at the top.
		add(m_cmbMigrationType, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5,
						5, 5, 5), 0, 0));

	}

	/**
	 * Invoked when this editor is entered.
	 * 
	 * @param context
	 *            the context data
	 */
	public void onEntry(TraversableContext context) {
		this.m_dataContext = context;
		String savedType = (String) m_dataContext.get(Messages
				.getString("MigrationType.2"));
		if (savedType != null) {
			// The combo box is not editable, so a saved string that matches none of the three
			// items leaves the current selection unchanged.
			m_cmbMigrationType.setSelectedItem(savedType);
		}
		setWizardButtons();
	}

	public void onExit(TraversableContext context) throws TraversalException {
		// The localized display string is stored rather than an index, so the stored values follow
		// the item texts.
		context.put(MIGRATION_TYPE, (String) m_cmbMigrationType
				.getSelectedItem());
	}

	private void setWizardButtons() {
		// Only the second flag passed to wizardEnableButtons depends on whether an item is
		// selected.
		if (m_cmbMigrationType.getSelectedItem() != null) {
			m_dataContext.getWizardCallbacks().wizardEnableButtons(true, true,
					false);
		} else {
			m_dataContext.getWizardCallbacks().wizardEnableButtons(true, false,
					false);
		}
	}

}
