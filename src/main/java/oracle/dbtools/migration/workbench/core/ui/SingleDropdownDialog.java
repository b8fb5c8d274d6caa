/*
 * Shows a JEWTDialog with a single row laid out by GridBagLayout: a text label on the left and a
 * combo box of the given options on the right. The content is sized 500 by 230, is resizable and
 * is centered on the IDE main window. Callers read the choice through getSelectedItem, or reach
 * the combo itself through getCombo.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;

/**
 * Dialog with a label and a single dropdown.
 */
public class SingleDropdownDialog extends JEWTDialog {
 
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 8546572116215666155L;
	/** The content panel. */
	private JPanel m_panel;

	/** The combo box. */
	private JComboBox m_combo;

	public SingleDropdownDialog(Frame parent, String title, String text, String okLabel, Object[] dropDownOptions) {
		super(parent, title, 7);
		// init builds and installs the content before the OK button text is set.
		init(text, okLabel, dropDownOptions);
		setOKButtonText(okLabel);
	}	
	
	/**
	 * Create user interface elements.
	 */
	private void init(String text, String okLabel, Object[] dropDownOptions) {

	    m_panel = new JPanel();
		m_panel.setLayout(new GridBagLayout());

		JLabel label = new JLabel();
		label.setText(text);
		
		GridBagConstraints gc = null;
		gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTH;
		// Giving the row vertical weight while anchoring it NORTH keeps the label and combo at the
		// top as the dialog grows.
		gc.weighty = 1.0;
		gc.weightx = 0;
		gc.insets = new Insets(10, 10, 0, 10);
		gc.gridy = 0;
		gc.gridx = 0;
		m_panel.add(label, gc);

		m_combo = new JComboBox(dropDownOptions);
		gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTH;
		gc.insets = new Insets(10, 0, 0, 10);
		// The label has zero horizontal weight, so all extra width goes to the combo, which fills
		// it horizontally.
		gc.weightx = 4;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridy = 0;
		gc.gridx = 1;
		m_panel.add(getCombo(), gc);

		setSize(500, 230);
		// The dialog is centered relative to the IDE main window, not the parent passed in.
		IdeUtil.centerWindow(Ide.getMainWindow(), this);
		setResizable(true);
		setContent(m_panel);
	}

	public void setHelpId(String id)
	{
		// The topic is registered against the content panel that init created in the constructor.
		HelpSystem.getHelpSystem().registerTopic(m_panel, id);
	}
	
	public JComboBox getCombo() {
		return m_combo;
	}	
		
	public Object getSelectedItem() {
		return m_combo.getSelectedItem();
	}
	
}
