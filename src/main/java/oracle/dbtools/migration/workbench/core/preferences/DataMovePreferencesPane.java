/*
 * Shows the data-move preferences as one Swing panel and moves them between its fields and the
 * MigrationConfig held in the IDE's property storage. The constructor builds three titled
 * sub-panels stacked in one column: a shared option for how empty strings are moved, online
 * settings (parallel streams, commit interval) and offline settings (column and row delimiters,
 * date and timestamp masks, plus an embedded UserDefinedMasks panel). onEntry copies stored values
 * into the fields and onExit writes them back, both through getConfigFromContext, so each pass
 * works on the storage of the context it is handed. UserDefinedMasks is loaded and saved from
 * inside these two methods, after the panel's own fields.
 */
package oracle.dbtools.migration.workbench.core.preferences;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * Data movement preferences
 * Contains options for both online and offline data move as well as the
 * options specific to each of them
 */
public class DataMovePreferencesPane extends DefaultTraversablePanel {
	private JTextField m_timestampMask;
	private JTextField m_dateMask;
	private JTextField m_commitNumber;
	private JTextField m_paralellStreams;
	private JTextField m_eocTextField;
	private JTextField m_eorTextField;
	/**
	 * Index 0 ("' '") stands for the empty-string-is-space setting being true and index 1 ("NULL")
	 * for false; onEntry and onExit both rely on this order of the combo model.
	 */
	private JComboBox m_EmptyStringIsSpace;
	/**
	 * Child panel that is not laid out by hand here; it is given the same TraversableContext in
	 * onEntry and onExit.
	 */
	private UserDefinedMasks m_userDefinedMasks;
	/**
	 * Label text is read from the resource bundle once, when the class is initialised.
	 */
	public static final String TITLE = MigrationAddinArb
			.getString("DATAMOVE_PREF_TITLE"); 

	private static final long serialVersionUID = -5271014805893212390L;

	/**
	 * Constructor
	 */
	public DataMovePreferencesPane() {
		setLayout(new GridBagLayout());

		// The three sub-panels share column 1 of the outer grid at rows 0, 1 and 2; their weighty
		// values of 1, 1 and 8 split spare height 1:1:8, so 100 extra pixels go 10, 10 and 80,
		// mostly to the offline panel.
		JPanel bothPanel = new JPanel();
		bothPanel.setBorder(new TitledBorder(null, MigrationAddinArb.getString("DATAMOVE_BOTH"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		bothPanel.setLayout(new GridBagLayout());
		GridBagConstraints nullStringCons = new GridBagConstraints();
		nullStringCons.weighty = 1.0;
		nullStringCons.weightx = 1.0;
		nullStringCons.fill = GridBagConstraints.BOTH;
		nullStringCons.gridy = 0;
		nullStringCons.gridx = 1;
		add(bothPanel, nullStringCons);

		// Options for both online and offline data move
		m_EmptyStringIsSpace = new JComboBox();
		// The model order fixes what each index means: keep index 0 as the space choice and index
		// 1 as NULL, or the selection logic in onEntry and onExit must change with it.
		m_EmptyStringIsSpace.setModel(new DefaultComboBoxModel(new String[]{"' '", "NULL"}));
		// The component name reuses the label's resource string with its mnemonic marker stripped,
		// so it matches the visible label text.
		m_EmptyStringIsSpace.setName(StringUtils.stripMnemonic(MigrationAddinArb.getString("DATAMOVE_NULL_STRING")));
		GridBagConstraints comboCons = new GridBagConstraints();
		comboCons.insets = new Insets(5, 5, 5, 0);
		comboCons.anchor = GridBagConstraints.WEST;
		comboCons.weightx = 0.0;
		comboCons.gridy = 0;
		comboCons.gridx = 1;

		// The combo sits in column 1 and its label in column 2, so the label appears to the right;
		// the label's weightx of 1 takes the spare width and keeps the combo at its natural size.
		bothPanel.add(m_EmptyStringIsSpace, comboCons);

		JLabel labelForEmptyStringCombo = new JLabel();
		ResourceUtils.resLabel(labelForEmptyStringCombo,
				m_EmptyStringIsSpace, MigrationAddinArb.getString("DATAMOVE_NULL_STRING")); 
		GridBagConstraints labelConsForComboBox = new GridBagConstraints();
		labelConsForComboBox.insets = new Insets(5, 5, 5, 0);
		labelConsForComboBox.anchor = GridBagConstraints.WEST;
		labelConsForComboBox.weightx = 1.0;
		labelConsForComboBox.gridy = 0;
		labelConsForComboBox.gridx = 2;

		bothPanel.add(labelForEmptyStringCombo, labelConsForComboBox);


		// Online panel
		JPanel onlinePanel = new JPanel();
		onlinePanel.setBorder(new TitledBorder(null, MigrationAddinArb.getString("DMSP_ONLINE"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		onlinePanel.setLayout(new GridBagLayout());
		GridBagConstraints onlineCons = new GridBagConstraints();
		onlineCons.weighty = 1.0;
		onlineCons.weightx = 1.0;
		onlineCons.fill = GridBagConstraints.BOTH;
		onlineCons.gridy = 1;
		onlineCons.gridx = 1;
		add(onlinePanel, onlineCons);


		// Fields in the online panel sit in column 0 with their labels to the right in column 1,
		// and both text fields get a fixed preferred size of 40 by 20 pixels.
		m_paralellStreams = new JTextField();
		m_paralellStreams.setPreferredSize(new Dimension(40, 20));
		GridBagConstraints threadsTextFieldCons = new GridBagConstraints();
		threadsTextFieldCons.anchor = GridBagConstraints.WEST;
		threadsTextFieldCons.gridx = 0;
		threadsTextFieldCons.gridy = 0;
		threadsTextFieldCons.insets = new Insets(5, 5, 5, 5);
		onlinePanel.add(m_paralellStreams, threadsTextFieldCons);

		JLabel threadsTextFieldLabel = new JLabel();
		ResourceUtils.resLabel(threadsTextFieldLabel, m_paralellStreams, 
				MigrationAddinArb.getString("DMSP_NUM_PARALLEL")); 
		GridBagConstraints threadsTextFieldLabelCons = new GridBagConstraints();
		threadsTextFieldLabelCons.insets = new Insets(5, 5, 5, 0);
		threadsTextFieldLabelCons.anchor = GridBagConstraints.WEST;
		threadsTextFieldLabelCons.weightx = 1.0;
		threadsTextFieldLabelCons.gridy = 0;
		threadsTextFieldLabelCons.gridx = 1;

		onlinePanel.add(threadsTextFieldLabel, threadsTextFieldLabelCons);

		m_commitNumber = new JTextField();
		m_commitNumber.setPreferredSize(new Dimension(40, 20));
		GridBagConstraints commitTextFieldCons = new GridBagConstraints();
		commitTextFieldCons.insets = new Insets(0, 5, 5, 5);
		commitTextFieldCons.anchor = GridBagConstraints.NORTHWEST;
		commitTextFieldCons.gridy = 1;
		commitTextFieldCons.gridx = 0;

		onlinePanel.add(m_commitNumber, commitTextFieldCons);


		JLabel commitTextFieldLabel = new JLabel();
		ResourceUtils.resLabel(commitTextFieldLabel,
				m_commitNumber, MigrationAddinArb.getString("DSMP_NUM_ROWS_COMMIT")); 
		GridBagConstraints commitingTextFieldLabelCons = new GridBagConstraints();
		// Only this label's row has vertical weight, so spare height in the online panel gathers
		// in row 1 and the NORTHWEST anchors keep both rows at the top.
		commitingTextFieldLabelCons.weighty = 1.0;
		commitingTextFieldLabelCons.insets = new Insets(5, 5, 5, 0);
		commitingTextFieldLabelCons.anchor = GridBagConstraints.NORTHWEST;
		commitingTextFieldLabelCons.gridy = 1;
		commitingTextFieldLabelCons.gridx = 1;

		onlinePanel.add(commitTextFieldLabel, commitingTextFieldLabelCons);

		// Offline panel
		JPanel offlinePanel = new JPanel();
		offlinePanel.setBorder(new TitledBorder(null, MigrationAddinArb.getString("DSMP_OFFLINE"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		offlinePanel.setLayout(new GridBagLayout());
		GridBagConstraints offlineCons = new GridBagConstraints();
		offlineCons.insets = new Insets(0, 0, 0, 0);
		offlineCons.weighty = 8.0;
		offlineCons.fill = GridBagConstraints.BOTH;
		offlineCons.gridy = 2;
		offlineCons.gridx = 1;
		add(offlinePanel, offlineCons);

		m_eocTextField = new JTextField();
		GridBagConstraints eocTextFieldCons = new GridBagConstraints();
		eocTextFieldCons.fill = GridBagConstraints.HORIZONTAL;
		eocTextFieldCons.anchor = GridBagConstraints.NORTHWEST;
		// The right inset of 135 pixels keeps the delimiter fields narrower than the mask fields
		// below, which use a 5-pixel inset in the same column.
		eocTextFieldCons.insets = new Insets(5, 5, 5, 135);
		eocTextFieldCons.weightx = 1.0;
		eocTextFieldCons.weighty = 0.0;
		eocTextFieldCons.gridy = 1;
		eocTextFieldCons.gridx = 1;

		offlinePanel.add(m_eocTextField, eocTextFieldCons);

		JLabel eocTextFieldLabel = new JLabel();
		ResourceUtils.resLabel(eocTextFieldLabel,
				m_eocTextField, MigrationAddinArb.getString("OFFLINE_DM_OPTIONS_EOC")); 
		GridBagConstraints eocTextFieldLabelCons = new GridBagConstraints();
		// Labels in column 0 of the offline panel are anchored east so they sit right against
		// their fields in column 1.
		eocTextFieldLabelCons.anchor = GridBagConstraints.EAST;
		eocTextFieldLabelCons.insets = new Insets(5, 5, 5, 0);
		eocTextFieldLabelCons.gridy = 1;
		eocTextFieldLabelCons.gridx = 0;

		offlinePanel.add(eocTextFieldLabel, eocTextFieldLabelCons);

		m_eorTextField = new JTextField();
		GridBagConstraints eorTextFieldCons = new GridBagConstraints();
		eorTextFieldCons.fill = GridBagConstraints.HORIZONTAL;
		eorTextFieldCons.anchor = GridBagConstraints.NORTHWEST;
		eorTextFieldCons.weighty = 0.0;
		eorTextFieldCons.insets = new Insets(5, 5, 0, 135);
		eorTextFieldCons.weightx = 1.0;
		eorTextFieldCons.gridy = 2;
		eorTextFieldCons.gridx = 1;

		offlinePanel.add(m_eorTextField, eorTextFieldCons);

		JLabel eorTextFieldLabel = new JLabel();
		ResourceUtils.resLabel(eorTextFieldLabel,
				m_eorTextField, MigrationAddinArb.getString("OFFLINE_DM_OPTIONS_EOR")); 
		GridBagConstraints eorTextFieldLabelCons = new GridBagConstraints();
		eorTextFieldLabelCons.insets = new Insets(5, 5, 5, 0);
		eorTextFieldLabelCons.anchor = GridBagConstraints.NORTHEAST;
		eorTextFieldLabelCons.gridy = 2;
		eorTextFieldLabelCons.gridx = 0;

		offlinePanel.add(eorTextFieldLabel, eorTextFieldLabelCons);

		JLabel dateMaskLabel = new JLabel();
		GridBagConstraints dateMaskLabelCons = new GridBagConstraints();
		dateMaskLabelCons.anchor = GridBagConstraints.EAST;
		dateMaskLabelCons.insets = new Insets(5, 5, 5, 5);
		dateMaskLabelCons.gridy = 4;
		dateMaskLabelCons.gridx = 0;

		offlinePanel.add(dateMaskLabel, dateMaskLabelCons);

		m_dateMask = new JTextField();
		ResourceUtils.resLabel(dateMaskLabel,m_dateMask, MigrationAddinArb.getString("OFFLINE_DM_DATE_MASK")); 
		GridBagConstraints dateMaskTextFieldCons = new GridBagConstraints();
		dateMaskTextFieldCons.insets = new Insets(5, 5, 5, 5);
		dateMaskTextFieldCons.fill = GridBagConstraints.HORIZONTAL;
		dateMaskTextFieldCons.gridy = 4;
		dateMaskTextFieldCons.gridx = 1;

		offlinePanel.add(m_dateMask, dateMaskTextFieldCons);

		JLabel timestampMaskLabel = new JLabel();
		GridBagConstraints timestampMaskLabelCons = new GridBagConstraints();
		timestampMaskLabelCons.anchor = GridBagConstraints.NORTHEAST;
		timestampMaskLabelCons.insets = new Insets(5, 5, 5, 5);
		timestampMaskLabelCons.gridy = 5;
		timestampMaskLabelCons.gridx = 0;

		offlinePanel.add(timestampMaskLabel, timestampMaskLabelCons);

		m_timestampMask = new JTextField();
		ResourceUtils.resLabel(timestampMaskLabel,
				m_timestampMask, MigrationAddinArb.getString("OFFLINE_DM_TIMESTAMP_MASK")); 
		GridBagConstraints timestampMaskTextFieldCons = new GridBagConstraints();
		timestampMaskTextFieldCons.anchor = GridBagConstraints.NORTHWEST;
		timestampMaskTextFieldCons.insets = new Insets(5, 5, 5, 5);
		timestampMaskTextFieldCons.fill = GridBagConstraints.HORIZONTAL;
		timestampMaskTextFieldCons.gridy = 5;
		timestampMaskTextFieldCons.gridx = 1;

		offlinePanel.add(m_timestampMask, timestampMaskTextFieldCons);

		m_userDefinedMasks = new UserDefinedMasks();
		GridBagConstraints userDefinedMasksCons = new GridBagConstraints();
		userDefinedMasksCons.anchor = GridBagConstraints.NORTHWEST;
		// This is the only component in the offline panel with vertical weight, so all of that
		// panel's spare height goes to the user-defined masks table; gridwidth 2 spans it under
		// both the label and field columns.
		userDefinedMasksCons.weighty = 10.0;
		userDefinedMasksCons.weightx = 1.0;

		userDefinedMasksCons.insets = new Insets(5, 5, 5, 5);
		userDefinedMasksCons.fill = GridBagConstraints.BOTH;
		userDefinedMasksCons.gridy = 6;
		userDefinedMasksCons.gridx = 0;
		userDefinedMasksCons.gridwidth = 2;
		offlinePanel.add(m_userDefinedMasks, userDefinedMasksCons);

		// Registers the help topic id for this panel with the IDE help system.
		HelpSystem.getHelpSystem().registerTopic(this,
				"f1_migprefdatamove_html"); 
	}

	/**
	 * Data Move option on entry.
	 * @param userInfo context holding the preferences storage
	 */
	@Override
	public void onEntry(TraversableContext userInfo) {
		// Numeric settings are converted to text for the fields; the empty-string choice is mapped
		// to combo index 0 for true and 1 for false.
		MigrationConfig config = getConfigFromContext(userInfo);

		m_paralellStreams.setText(String.valueOf(config.getNumDataMoveThreads()));
		m_commitNumber.setText(String.valueOf(config.getDataMoveCommitInterval()));
		m_eocTextField.setText(config.getEndColumnDelimiter());
		m_eorTextField.setText(config.getEndRowDelimiter());
		m_dateMask.setText(config.getDateOfflineDateMask());
		m_timestampMask.setText(config.getTimeStampOfflineDateMask());
		if (config.getEmptyStringIsSpace()) 
			m_EmptyStringIsSpace.setSelectedIndex(0);
		else
			m_EmptyStringIsSpace.setSelectedIndex(1);

		// Called last, with the same context, so the child panel reads its masks from the same
		// property storage.
		m_userDefinedMasks.onEntry(userInfo);
	}

	/**
	 * Data Move option on exit.
	 * @param userInfo context holding the preferences storage
	 */
	@Override
	public void onExit(TraversableContext userInfo) {
		// Each setter writes straight into the configuration, so values are stored field by field
		// as this method goes; there is no rollback if a later step fails.
		MigrationConfig config = getConfigFromContext(userInfo);

		// For example "8" stores 8, while "", "abc" or "8 " make Integer.parseInt throw, and the
		// setter is skipped so the earlier stored thread count stays.
		try {
			config.setNumDataMoveThreads(Integer.parseInt(m_paralellStreams.getText()));
		} catch (NumberFormatException e) {
			// not a number, the stored value is kept
		}
		// Same rule as the thread count: text that does not parse as an int leaves the stored
		// commit interval unchanged.
		try {
			config.setDataMoveCommitInterval(Integer.parseInt(m_commitNumber.getText()));
		} catch (NumberFormatException e) {
			// not a number, the stored value is kept
		}
		// Delimiters and masks are saved as typed, including an empty string.
		config.setEndColumnDelimiter(m_eocTextField.getText());
		config.setEndRowDelimiter(m_eorTextField.getText());
		config.setDateOfflineDateMask(m_dateMask.getText());
		config.setTimestampOfflineDateMask(m_timestampMask.getText());
		// Any selection other than index 0, which is the NULL entry, stores false; index 0 stores
		// true.
		if (m_EmptyStringIsSpace.getSelectedIndex() != 0)
			config.setEmptyStringIsSpace(false);
		else
			config.setEmptyStringIsSpace(true);
		// The child panel is saved last, and a TraversalException from it is dropped, so this
		// method never blocks leaving the page; everything above has already been written by then.
		try {
			m_userDefinedMasks.onExit(userInfo);
		} catch (TraversalException e) {
			// ignored, the rest of the settings are already saved
		}
	}

	/**
	 * Returns MigrationConfig object
	 * @return object from context
	 */
	private static MigrationConfig getConfigFromContext(TraversableContext userInfo) {
		// A fresh MigrationConfig is built from the context's property storage on each call, which
		// both onEntry and onExit use to reach the same stored values.
		return MigrationConfig.getInstance(userInfo.getPropertyStorage());
	}
}
