/*
 * Builds a preferences page in the IDE's traversable-panel framework for the options that control
 * script generation, and keeps those options in the MigrationConfig found in the context's
 * property storage. The constructor lays out every control once. onEntry copies the stored values
 * into the controls, and onExit writes them back. A change listener on the single-file radio
 * disables the controlling-script checkbox while that radio is selected. The 12c checkbox is laid
 * out only if an Oracle JDBC driver of major version 12 or later loads when the page is built.
 * m_show12 records that result, and onExit uses it to force the checkbox off when it is not shown.
 */
package oracle.dbtools.migration.workbench.core.preferences;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Driver;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class GeneratePreferencesPanel extends DefaultTraversablePanel
{

	// constants
	public static final String TITLE = MigrationAddinArb.getString("GENERATE_PREFERENCES_TITLE");
	private static final long serialVersionUID = 4843227636357117485L;
	// data members
	// gui elements
	private JCheckBox m_checkComments;
	private JCheckBox m_checkGenControlScript;
	private JRadioButton m_radioPerObject;
	private JRadioButton m_radioSingle;
	private JCheckBox m_checkSingleSchema;
	private JCheckBox m_generateDataMoveUserFlag;
	private JCheckBox m_generateFailedObjects;
	private JCheckBox m_generateClobToBlob;
	private JCheckBox m_genEntireEmulationPkgField;
	private JCheckBox m_generate12c;
	/**
	 * The order of these three entries is part of the stored setting. onExit saves the combo's
	 * selected index and onEntry restores it with setSelectedIndex, so index 0, 1 or 2 means the
	 * matching entry here. Reordering the entries would change the meaning of saved values.
	 */
	private Object [] m_iotOptions= new Object[]{MigrationAddinArb.getString("MIGRATION_GENERATE_IOT_NONE"),MigrationAddinArb.getString("MIGRATION_GENERATE_IOT_PROMOTE_UNIQUE"),MigrationAddinArb.getString("MIGRATION_GENERATE_IOT_PRIMARY_KEYS")};
	/**
	 * Set only while initComponents runs. Both the layout of the last rows and onExit read it.
	 */
	private boolean m_show12 = false;
	
	/**
	 * Field initializers run in declaration order, so m_iotOptions above is already filled when
	 * this combo is built. A combo built from a non-empty array starts with its first entry
	 * selected.
	 */
	JComboBox m_IOTCombo = new JComboBox(m_iotOptions);
	 // end of data members
	// constructors
	public GeneratePreferencesPanel()
	{
		// Every field that onEntry and onExit use is created here, including the emulation-package
		// checkbox created inside getGenerateEntireEmulationPkgPanel.
		initComponents();
		HelpSystem.getHelpSystem()
				.registerTopic(this, "f1_migprefgeneration_html");  //$NON-NLS-1$

	}
	// methods
	private void initComponents()
	{

		setLayout(new java.awt.GridBagLayout()); 
		ButtonGroup buttonGroup = new ButtonGroup();
		
		JPanel panel1 = new JPanel();
		panel1.setLayout(new java.awt.GridBagLayout()); 
		GridBagConstraints gbcPanel1 = new GridBagConstraints();
		gbcPanel1.gridx = 1;
		gbcPanel1.gridy = 0;
		// panel1 is added with no children, at column 1 of row 0, beside the bordered sections in
		// column 0.
		add(panel1, gbcPanel1); 

		JPanel panel2 = new JPanel();
		panel2.setBorder(new TitledBorder(null, MigrationAddinArb.getString("GEN_FILE_CREATION_OPTIONS"), 0, 0, null, null)); //$NON-NLS-1$
		panel2.setLayout(new java.awt.GridBagLayout()); 
		GridBagConstraints gbcPanel2 = new GridBagConstraints();
		gbcPanel2.fill = GridBagConstraints.BOTH;
		gbcPanel2.insets = new Insets(5, 15, 0, 0);
		gbcPanel2.gridx = 0;
		gbcPanel2.gridy = 1;
		add(panel2, gbcPanel2); 

		m_radioSingle = new JRadioButton();
		m_radioSingle.setText(MigrationAddinArb.getString("GEN_SINGLE_OBJECT")); //$NON-NLS-1$
		GridBagConstraints gbcRProjectFile = new GridBagConstraints();
		gbcRProjectFile.insets = new Insets(5, 5, 0, 0);
		gbcRProjectFile.anchor = GridBagConstraints.NORTHWEST;
		gbcRProjectFile.gridx = 0;
		gbcRProjectFile.gridy = 0;

		panel2.add(m_radioSingle, gbcRProjectFile); 

		m_radioPerObject = new JRadioButton();
		m_radioPerObject.setText(MigrationAddinArb.getString("GEN_PRE_OBJECT")); //$NON-NLS-1$
		GridBagConstraints gbcRSeparateSourceFiles = new GridBagConstraints();

		gbcRSeparateSourceFiles.insets = new Insets(5, 5, 5, 0);
		gbcRSeparateSourceFiles.weightx = 1.0;
		gbcRSeparateSourceFiles.fill = GridBagConstraints.HORIZONTAL;
		gbcRSeparateSourceFiles.gridy = 2;
		gbcRSeparateSourceFiles.gridx = 0;

		panel2.add(m_radioPerObject, gbcRSeparateSourceFiles); 

		// The group makes the two radios mutually exclusive. It starts with neither radio
		// selected, and onEntry selects one only for output options 0 and 2.
		buttonGroup.add(m_radioSingle);
		buttonGroup.add(m_radioPerObject);

		// Change events fire on any button-model change, such as press or rollover, so the handler
		// re-reads isSelected each time. It dereferences m_checkGenControlScript when it fires,
		// and that field is assigned further down in this method. When onEntry selects the single
		// radio, this listener also disables the checkbox.
		m_radioSingle.addChangeListener(new ChangeListener() { //implement change listener
					public void stateChanged(ChangeEvent e) {
						if (m_radioSingle.isSelected()) {
							m_checkGenControlScript.setEnabled(false);
						} else {
							m_checkGenControlScript.setEnabled(true);
						}
					}
	
	
		});
		
		JPanel panel3 = new JPanel();
		panel3.setBorder(new TitledBorder(null, MigrationAddinArb.getString("GEN_GENERAL_OPTIONS"), 0, 0, null, null)); //$NON-NLS-1$
		panel3.setLayout(new java.awt.GridBagLayout()); 
		GridBagConstraints gbcPanel3 = new GridBagConstraints();
		gbcPanel3.fill = GridBagConstraints.BOTH;
		// panel3 is the only section with non-zero weights, so it takes all extra width and height
		// when the page is resized.
		gbcPanel3.weighty = 1.0;
		gbcPanel3.weightx = 1.0;
		gbcPanel3.insets = new Insets(5, 15, 0, 0);
		gbcPanel3.gridy = 3;
		gbcPanel3.gridx = 0;

		add(panel3, gbcPanel3); 

		m_checkComments = new JCheckBox();
		m_checkComments.setText(MigrationAddinArb.getString("GEN_CHECK_COMMENTS")); //$NON-NLS-1$
		GridBagConstraints gbcCheckGenerateComments = new GridBagConstraints();
		gbcCheckGenerateComments.insets = new Insets(5, 5, 0, 0);
		gbcCheckGenerateComments.weightx = 1.0;
		gbcCheckGenerateComments.fill = GridBagConstraints.HORIZONTAL;
		gbcCheckGenerateComments.anchor = GridBagConstraints.NORTHWEST;
		gbcCheckGenerateComments.gridy = 0;
		gbcCheckGenerateComments.gridx = 0;

		panel3.add(m_checkComments, gbcCheckGenerateComments); 

		m_checkGenControlScript = new JCheckBox();
		m_checkGenControlScript.setText(MigrationAddinArb.getString("GEN_CONTROL_SCRIPT")); //$NON-NLS-1$
		GridBagConstraints gbcCheckGenerateController = new GridBagConstraints();
		gbcCheckGenerateController.insets = new Insets(0, 5, 0, 0);
		gbcCheckGenerateController.fill = GridBagConstraints.HORIZONTAL;
		gbcCheckGenerateController.anchor = GridBagConstraints.NORTHWEST;
		gbcCheckGenerateController.gridy = 2;
		gbcCheckGenerateController.gridx = 0;

		panel3.add(m_checkGenControlScript, gbcCheckGenerateController); 
		
		JPanel panel5 = new JPanel();
		panel5.setLayout(new java.awt.GridBagLayout()); 
		GridBagConstraints gbcPanel5 = new GridBagConstraints();
		gbcPanel5.anchor = GridBagConstraints.NORTHWEST;
		gbcPanel5.fill = GridBagConstraints.BOTH;
		gbcPanel5.gridy = 3;
		gbcPanel5.gridx = 0;

		panel3.add(panel5, gbcPanel5); 

		m_checkSingleSchema = new JCheckBox();
		ResourceUtils.resButton(m_checkSingleSchema,MigrationAddinArb.getString("GEN_LEAST_PRIVILEGE")); //$NON-NLS-1$
		GridBagConstraints gbcCheckSingleSchema = new GridBagConstraints();
		gbcCheckSingleSchema.insets = new Insets(0, 5, 0, 0);
		gbcCheckSingleSchema.weighty = 0.0;
		gbcCheckSingleSchema.fill = GridBagConstraints.HORIZONTAL;
		gbcCheckSingleSchema.anchor = GridBagConstraints.NORTHWEST;
		gbcCheckSingleSchema.gridy = 4;
		gbcCheckSingleSchema.gridx = 0;

		panel3.add(m_checkSingleSchema, gbcCheckSingleSchema); 

		// panel5 holds only this empty label, which has weightx 1 so that it fills the row's
		// width.
		JLabel spacerLabel = new JLabel();
		GridBagConstraints gbcSpacerLabel = new GridBagConstraints();
		gbcSpacerLabel.weightx = 1.0;
		gbcSpacerLabel.fill = GridBagConstraints.HORIZONTAL;
		gbcSpacerLabel.gridy = 0;
		gbcSpacerLabel.gridx = 2;

		panel5.add(spacerLabel, gbcSpacerLabel); 
		ResourceUtils.resButton(m_radioSingle, MigrationAddinArb.getString("RADIO_SINGLE")); //$NON-NLS-1$
		ResourceUtils.resButton(m_radioPerObject,MigrationAddinArb.getString("RADIO_PEROBJECT")); //$NON-NLS-1$
		ResourceUtils.resButton(m_checkComments,MigrationAddinArb.getString("CHECK_GENERATE_COMMENTS")); //$NON-NLS-1$
		ResourceUtils.resButton(m_checkGenControlScript,MigrationAddinArb.getString("CHECK_GENERATE_CONTROLLING_SCRIPT")); //$NON-NLS-1$
		
		m_generateDataMoveUserFlag = new JCheckBox();
		ResourceUtils.resButton(m_generateDataMoveUserFlag,MigrationAddinArb.getString("MIGRATION_GENERATE_DATA_MOVE_USER")); //$NON-NLS-1$
		GridBagConstraints gbcgenerateDataMoveUserFlag = new GridBagConstraints();
		gbcgenerateDataMoveUserFlag.weighty = 0.0;
		gbcgenerateDataMoveUserFlag.anchor = GridBagConstraints.NORTHWEST;
		gbcgenerateDataMoveUserFlag.insets = new Insets(0, 5, 0, 0);
		gbcgenerateDataMoveUserFlag.fill = GridBagConstraints.HORIZONTAL;
		gbcgenerateDataMoveUserFlag.gridy = 5;
		gbcgenerateDataMoveUserFlag.gridx = 0;
		panel3.add(m_generateDataMoveUserFlag, gbcgenerateDataMoveUserFlag); 
		
		m_generateFailedObjects = new JCheckBox();
		ResourceUtils.resButton(m_generateFailedObjects,MigrationAddinArb.getString("MIGRATION_GENERATE_FAILED_OBJECTS")); //$NON-NLS-1$
		GridBagConstraints gbcgenerateFailedObjects = new GridBagConstraints();
		gbcgenerateFailedObjects.weighty = 0.0;
		gbcgenerateFailedObjects.anchor = GridBagConstraints.NORTHWEST;
		gbcgenerateFailedObjects.insets = new Insets(0, 5, 0, 0);
		gbcgenerateFailedObjects.fill = GridBagConstraints.HORIZONTAL;
		gbcgenerateFailedObjects.gridy = 6;
		gbcgenerateFailedObjects.gridx = 0;
		panel3.add(m_generateFailedObjects, gbcgenerateFailedObjects); 
		
		m_generateClobToBlob = new JCheckBox();
		ResourceUtils.resButton(m_generateClobToBlob,MigrationAddinArb.getString("MIGRATION_OFFLINE_DATA_MOVE_USE_CLOBTOBLOB")); //$NON-NLS-1$
		GridBagConstraints gbcgenerateClobToBlob = new GridBagConstraints();
		gbcgenerateClobToBlob.weighty = 0.0;
		gbcgenerateClobToBlob.anchor = GridBagConstraints.NORTHWEST;
		gbcgenerateClobToBlob.insets = new Insets(0, 5, 0, 0);
		gbcgenerateClobToBlob.fill = GridBagConstraints.HORIZONTAL;
		gbcgenerateClobToBlob.gridy = 7;
		gbcgenerateClobToBlob.gridx = 0;
		panel3.add(m_generateClobToBlob, gbcgenerateClobToBlob); 

		
		GridBagConstraints gbc_genEntireEmulationPkgPanel = new GridBagConstraints();
		gbc_genEntireEmulationPkgPanel.weighty = 0.0;
		gbc_genEntireEmulationPkgPanel.anchor = GridBagConstraints.NORTHWEST;
		gbc_genEntireEmulationPkgPanel.insets = new Insets(0, 5, 0, 0);
		gbc_genEntireEmulationPkgPanel.fill = GridBagConstraints.HORIZONTAL;
		gbc_genEntireEmulationPkgPanel.gridy = 8;
		gbc_genEntireEmulationPkgPanel.gridx = 0;
		// Besides returning the wrapper panel, this call assigns m_genEntireEmulationPkgField,
		// which onEntry and onExit dereference.
		panel3.add(getGenerateEntireEmulationPkgPanel(), gbc_genEntireEmulationPkgPanel);

		JLabel iotJLabel = new JLabel();

		// Binds the label to the combo as well as setting its text from the resource string.
		ResourceUtils.resLabel(iotJLabel,m_IOTCombo,MigrationAddinArb.getString("MIGRATION_GENERATE_IOT")); // NOI18N

		// Add the panel that holds the IOT label and the IOT combo.

		JPanel iotComboRadioPanel = new JPanel(new GridBagLayout());

		GridBagConstraints gbclabel = new GridBagConstraints();
		gbclabel.weighty = 0.0;
		gbclabel.anchor = GridBagConstraints.CENTER;
		gbclabel.insets = new Insets(0, 0, 0, 0);
		gbclabel.fill = GridBagConstraints.HORIZONTAL;
		gbclabel.gridy = 0;
		gbclabel.gridx = 0;
		iotComboRadioPanel.add(iotJLabel, gbclabel); 


		GridBagConstraints gbccombo = new GridBagConstraints();
		gbccombo.weighty = 0.0;
		gbccombo.anchor = GridBagConstraints.CENTER;
		gbccombo.insets = new Insets(0, 5, 0, 0);
		gbccombo.fill = GridBagConstraints.HORIZONTAL;
		gbccombo.gridy = 0;
		gbccombo.gridx = 1;
		iotComboRadioPanel.add(m_IOTCombo, gbccombo); 
		
		GridBagConstraints gbcspring = new GridBagConstraints();
		gbcspring.weightx = 1.0;
		gbcspring.weighty = 0.0;
		gbcspring.anchor = GridBagConstraints.CENTER;
		gbcspring.insets = new Insets(0, 0, 0, 0);
		gbcspring.fill = GridBagConstraints.HORIZONTAL;
		gbcspring.gridy = 0;
		gbcspring.gridx = 2;
		// The glue sits in column 2 with weightx 1, so it absorbs the spare width and keeps the
		// label and combo packed at the left.
		iotComboRadioPanel.add(Box.createHorizontalGlue(), gbcspring); 
		
		
    	Driver d = null;
    	Throwable ex = null;
        try { // the 12c option is only offered when a 12+ Oracle JDBC driver is available
        	// The driver is loaded by name through reflection, so the page still builds when the
        	// class is absent. The failure lands in one of the catches below, and m_show12 stays
        	// false.
        	d  = (Driver) Class.forName("oracle.jdbc.OracleDriver").newInstance();
        	if(d != null){
        		// For example, a driver reporting major version 11 leaves m_show12 false, so the
        		// checkbox is not laid out. A driver reporting 12 or 19 shows it.
        		if(d.getMajorVersion() >= 12){
        			m_show12 = true;
        		}
        	}
		} catch (ExceptionInInitializerError e) {
			ex = e;
		} catch (LinkageError e) {
			ex = e;
		} catch (ClassNotFoundException e) {
			ex = e;
		} catch (IllegalAccessException e) {
			ex = e;
		} catch (InstantiationException e) {
			ex = e;
		} catch (SecurityException e) {
			ex = e;
		}
        // ex is non-null only when one of the catches ran. The failure is logged and construction
        // continues without the 12c option.
        if(ex != null){
			MigrationLogUtil.logThrowable(ex.getLocalizedMessage(),this.getClass().getName(),ex);
        	
        }
		
		GridBagConstraints gbciotComboRadio2 = new GridBagConstraints();
		gbciotComboRadio2.weightx = 1.0;
		// The last visible row of panel3 gets weighty 1 so that it takes the spare height and
		// keeps the rows above packed at the top. When the 12c checkbox is shown in row 10, it
		// takes that weight and this row gets 0.
		if(m_show12){
			gbciotComboRadio2.weighty = 0.0;
		}else{
			gbciotComboRadio2.weighty = 1.0;
		}
		gbciotComboRadio2.anchor = GridBagConstraints.NORTHWEST;
		gbciotComboRadio2.insets = new Insets(0, 5, 0, 0);
		gbciotComboRadio2.fill = GridBagConstraints.HORIZONTAL;
		gbciotComboRadio2.gridy = 9;
		gbciotComboRadio2.gridx = 0;
		panel3.add(iotComboRadioPanel, gbciotComboRadio2); 

		// The checkbox is created even when it is not laid out, so onEntry and onExit can call it
		// in both cases.
		m_generate12c = new  JCheckBox();
		if(m_show12){
			ResourceUtils.resButton(m_generate12c, 
					MigrationAddinArb.getString("MIGRATION_USE_12C")); //$NON-NLS-1$
			GridBagConstraints gbc_generate12c = new GridBagConstraints();
			gbc_generate12c.weighty = 1.0;
			gbc_generate12c.anchor = GridBagConstraints.NORTHWEST;
			gbc_generate12c.insets = new Insets(0, 5, 0, 0);
			gbc_generate12c.fill = GridBagConstraints.HORIZONTAL;
			gbc_generate12c.gridy = 10;
			gbc_generate12c.gridx = 0;
			panel3.add(m_generate12c, gbc_generate12c);
		}
	}
	
	public void onEntry(TraversableContext context)
	{
		MigrationConfig config= MigrationConfig.getInstance(context.getPropertyStorage());
		super.onEntry(context);
		m_checkComments.setSelected(config.getGenerateComments());
	    // Only values 0 and 2 select a radio. Any other value, for example 1, leaves the radios as
	    // they were, which on first entry means neither is selected.
	    switch(config.getFileOutputOption())
	      {
	        
	        case 0: m_radioSingle.setSelected(true); break;
	        case 2: m_radioPerObject.setSelected(true); break;
	        
	      }
		  // When the single-file radio is selected, the controlling-script checkbox is shown
		  // unticked whatever the stored value is. This matches the listener, which disables that
		  // checkbox in the same state.
		  m_checkGenControlScript.setSelected(m_radioSingle.isSelected() ? false : config.getGenerateControllingScript());
		  m_checkSingleSchema.setSelected(config.getSingleSchemaLeastPrivilege());
		  m_generateDataMoveUserFlag.setSelected(config.getGenerateDataMoveUserFlag());
		  m_generateFailedObjects.setSelected(config.getGenerateFailedObjects());
		  m_generateClobToBlob.setSelected(config.getGenerateClobToBlob());
		  // JComboBox throws IllegalArgumentException for an index below -1 or at least the item
		  // count, so stored values outside 0 to 2, other than -1, fail here.
		  m_IOTCombo.setSelectedIndex(config.getIOTOption());
		  m_genEntireEmulationPkgField.setSelected(config.getGenerateEntireEmulationPkg());
		  m_generate12c.setSelected(config.getMigrate12c());
		  
	}
	
	public void onExit(TraversableContext context) throws TraversalException
	{
		MigrationConfig config= MigrationConfig.getInstance(context.getPropertyStorage());
		super.onExit(context);
		config.setGenerateControllingScript(m_checkGenControlScript.isSelected());
	    config.setGenerateComments(m_checkComments.isSelected());
	    // If neither radio is selected, no output option is written and the stored value stays as
	    // it was.
	    if (m_radioPerObject.isSelected())
	      config.setFileOutputOption(2);
	    else
	    if (m_radioSingle.isSelected())
	      config.setFileOutputOption(0);
	    config.setSingleSchemaLeastPrivilege(m_checkSingleSchema.isSelected());
	    config.setDataMoveUserFlag(m_generateDataMoveUserFlag.isSelected());
	    config.setGenerateFailedObjects(m_generateFailedObjects.isSelected());
	    config.setGenerateClobToBlob(m_generateClobToBlob.isSelected());
	    // This always writes 0, 1 or 2, because the combo starts with an entry selected and a
	    // combo's selection cannot be cleared from its popup.
	    config.setIOTOption(m_IOTCombo.getSelectedIndex());
	    config.setGenerateEntireEmulationPkg(m_genEntireEmulationPkgField.isSelected());
	    // When the checkbox was never laid out, it is cleared here so that the value loaded in
	    // onEntry is not written back as true.
	    if(!m_show12){
	    	m_generate12c.setSelected(false);//make sure it is set to false as it won't be rendered
	    }
	    config.setMigrate12c(m_generate12c.isSelected());
	}
  	
  	/**
  	 * Assigns the field as a side effect, so this must run during layout before onEntry is called.
  	 */
  	private JPanel getGenerateEntireEmulationPkgPanel() {
  		
		this.m_genEntireEmulationPkgField = new JCheckBox();
		ResourceUtils.resButton(m_genEntireEmulationPkgField, Messages.getString("ConfigurationPanelData.9")); // NOI18N
		 
		return getPanelWithLabelAndComponent(null, m_genEntireEmulationPkgField); 
  	}

	/**
	 * label may be null; then the row holds only the component followed by glue. With a label, a
	 * 10×10 rigid area separates the label from the component. The trailing glue keeps both at the
	 * left of the row.
	 */
	private JPanel getPanelWithLabelAndComponent(JLabel label, JComponent component) {

		JPanel labelComponentPanel = new JPanel();
		labelComponentPanel.setLayout(new BoxLayout(labelComponentPanel, BoxLayout.LINE_AXIS));

		if(label != null) {     
			labelComponentPanel.add(label, null); 
			labelComponentPanel.add(Box.createRigidArea(new Dimension(10,10)));
		}
		   
		labelComponentPanel.add(component, null); 
		labelComponentPanel.add(Box.createHorizontalGlue());

		return labelComponentPanel;
	}

}
