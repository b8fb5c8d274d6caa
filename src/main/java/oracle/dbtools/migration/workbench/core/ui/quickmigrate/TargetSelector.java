/*
 * Wizard page for choosing the database connection that a quick migration targets. The combo lists
 * only connection names that Connections reports as Oracle. An add button opens the IDE connection
 * editor and then rebuilds the list, keeping the prior choice when it still exists. onEntry reads
 * a stored run-test flag and target name from the traversable context, fills the combo and selects
 * the stored name or the first entry. A selection listener enables Next only when getConnection
 * returns a connection. onExit writes the flag, the selected name and its Connection object back
 * to the context under keys resolved through Messages.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextPane;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.connections.ConnectionComboRenderer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;
import oracle.jdeveloper.db.DatabaseConnectionEditor;

/**
 * This is the wizard page that will allow the user to select the target database for the migration.
 *
 */
public class TargetSelector extends DefaultTraversablePanel {

    private static final long serialVersionUID = -6259962152810412057L;

    private JTextPane m_txtTargetDesc = new JTextPane();

    private JComboBox m_cmbTargetConnection = new JComboBox();

    private JButton m_btnAddTarget = new JButton();
    
    /**
     * Starts from a message-bundle value and is replaced by the stored or selected name in onEntry
     * and on repopulation.
     */
    private String m_targetConnectionName = Messages.getString("TargetSelector.0");
    /**
     * Turned off whenever repopulating finds the selection differs from the remembered target
     * name.
     */
    private boolean runTest = true;

    private static final String HTMLCONTENT = "text/html"; //$NON-NLS-1$

    
    TraversableContext m_dataContext;


    public TargetSelector() {
        this.setLayout(new GridBagLayout());
        // The button's font is turned into CSS and fed into the HTML description, so the text
        // matches the Swing font.
        String fontStyle = MigrationUtils.fontToCSSString(m_btnAddTarget.getFont());

        // This text pan will describe what the page is for.
        
        m_txtTargetDesc.setContentType(HTMLCONTENT);
        m_txtTargetDesc.setText(MigrationAddinArb.format("QUICKMIGRATE_TARGET_DESC", fontStyle)); //$NON-NLS-1$
        // The text pane will be non-editable
        m_txtTargetDesc.setEditable(false);

         // Let the panel background show through
         m_txtTargetDesc.setOpaque(false);
         
         // We will remove the focus to this text pan
         m_txtTargetDesc.setRequestFocusEnabled(false);
         m_txtTargetDesc.setFocusable(false);
         

        // The description takes row 0 across both columns and all the spare space; the combo and
        // button share row 1.
        this.add(m_txtTargetDesc, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(5, 5, 5, 5), 0, 0));

		// Used as the minimum, maximum and preferred size so the button keeps a fixed 72x22 size;
		// its constraint below does not stretch it.
		Dimension numsizeButton = new Dimension(72, 22);

        // The add button is where the user will go to add a new database connection.
        //

        // The button will have a standard size constraint
        m_btnAddTarget.setMinimumSize(numsizeButton);
		m_btnAddTarget.setMaximumSize(numsizeButton);
		m_btnAddTarget.setPreferredSize(numsizeButton);
		m_btnAddTarget.setText(MigrationAddinArb.getString("QUICKMIGRATE_BUTTON_ADD_TARGET")); //$NON-NLS-1$
		m_btnAddTarget.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                //Launch a new connection
                newSourceOrTarget();
            }

		});
		
		m_btnAddTarget.setMnemonic(StringUtils.getMnemonicKeyCode("MNEM_QUICKMIGRATE_BUTTON_ADD_TARGET")); //$NON-NLS-1$
		
		// Setup and add the combobox
		m_cmbTargetConnection.setRenderer(new ConnectionComboRenderer());

		
		this.add(m_cmbTargetConnection, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
		                         GridBagConstraints.NORTHWEST,
		                         GridBagConstraints.HORIZONTAL,
		                         new Insets(5, 5, 5, 5), 0, 0));
        this.add(m_btnAddTarget, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
		                         GridBagConstraints.NORTHWEST,
		                         GridBagConstraints.NONE,
		                         new Insets(5, 5, 5, 5), 0, 0));


    }

	private void newSourceOrTarget()
	{
		DatabaseConnectionEditor.editConnection("IdeConnections", null);
		// Rebuilds the list after the editor closes, keeping the selection so a new connection
		// doesn't replace the user's choice unless the old one is gone.
		populatecConnectionCombos(true);
	}

    /**
     * Scans the items in order and selects the first equal name; with no match the current
     * selection stays.
     */
    public void setTargetConnection(String name) {
        int m_cmbTargetConnectionCount = m_cmbTargetConnection.getItemCount();
        String currentItem = null;

        for (int i=0; i < m_cmbTargetConnectionCount; i++) {
            currentItem = (String) m_cmbTargetConnection.getItemAt(i);
            if (currentItem.equals(name)) {
                m_cmbTargetConnection.setSelectedIndex(i);
                break;
            }
        }
    }
    
    
    @Override
	public void onEntry(TraversableContext dataContext) {
    	this.m_dataContext = dataContext;
        // Next stays disabled until the selection listener sees a usable connection.
        this.m_dataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
        // The flag is overwritten only when the context holds a value; otherwise the field keeps
        // its current value.
        if (dataContext.get(Messages.getString("TargetSelector.2")) != null) {
        	runTest = (Boolean) dataContext.get(Messages.getString("TargetSelector.3"));
        }

        // The listener is attached after this fill, so on the first visit the fill's own selection
        // doesn't trigger it. Its runTest comparison uses the name remembered before this visit.
        populatecConnectionCombos(false);
                
        // Add a listen to have some action occur when the user selects a new value in the
        // select list.
        m_cmbTargetConnection.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
                // A DBException is logged at WARNING with the top stack frame as the message; conn
                // stays null, so Next stays disabled.
                Connections conns = Connections.getInstance();
                Connection conn = null;
                try {
                    conn = conns.getConnection((String) m_cmbTargetConnection.getSelectedItem());
                } catch (DBException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, (String)ex.getStackTrace()[0].toString(), ex);
                }

                if (conn != null) {
                	m_dataContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
                	m_targetConnectionName = (String) m_cmbTargetConnection.getItemAt(0);
		            
		        } else {
		        	m_dataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
		        }
			}
		});
        
        // If we have a stored target connection, the default to it
        m_targetConnectionName = (String) dataContext.get(Messages.getString("TargetSelector.4"));
        // A stored name is reselected only if it is still in the list; otherwise
        // setTargetConnection leaves the current selection.
        if (m_targetConnectionName != null) {
        	this.setTargetConnection(m_targetConnectionName);
        } else if (m_cmbTargetConnection.getSelectedObjects().length>0){
        	m_cmbTargetConnection.setSelectedIndex(0);
        	m_targetConnectionName = (String) m_cmbTargetConnection.getItemAt(0);
        }
        
        
    }

    public void onExit(TraversableContext context) throws TraversalException {

    	// This will save the target connection name

    	context.put(Messages.getString("TargetSelector.5"), runTest);
    	String csName = (String) m_cmbTargetConnection.getSelectedItem();
    	context.put(Messages.getString("TargetSelector.6"), csName);

    	try {
    		// If getConnection throws, put is never called, so the connection key is simply not
    		// written this time.
    		context.put(Messages.getString("TargetSelector.7"), Connections.getInstance().getConnection(csName));
    	} catch (DBException e) {
    	}
        
    }


    /**
     * removeAllItems clears the selection, and adding the first item to the empty model makes it
     * the selection. Restoring with setSelectedItem on this non-editable combo ignores a name no
     * longer listed, so a deleted connection leaves the first item selected.
     */
    private void populatecConnectionCombos (boolean keepValue) {
        String selectedSource = null;
        if (keepValue) {
            selectedSource = (String) m_cmbTargetConnection.getSelectedItem();
        }
        
        // This will null the selection and clear the list.
        m_cmbTargetConnection.removeAllItems();
        
        // Fill comboboxes with connectionList.
        Connections connections = Connections.getInstance();

        for (String connection: connections.getConnNames()){
        	if (connections.isOracle(connection)) {
        		m_cmbTargetConnection.addItem(connection);
            }
        }

        if (keepValue) {
            if (selectedSource != null) {
                m_cmbTargetConnection.setSelectedItem(selectedSource);
            }
        }
        targetConnectionSelectionChange();
    }

    /**
     * Syncs the remembered name to the combo. For example, remembered "SRC" with "HR" selected
     * turns runTest off and remembers "HR"; equal names, or both null, change nothing.
     */
    private void targetConnectionSelectionChange() {
        String currentSelectedSourceDB = (String)m_cmbTargetConnection.getSelectedItem();
        if (stringsDiffer( currentSelectedSourceDB, m_targetConnectionName)) {
            runTest = false;
            m_targetConnectionName = currentSelectedSourceDB;
        }
   }

    
    private static boolean stringsDiffer(String oldValue, String newValue) {
        /**
         * Compares two strings and returns false if they are equal,
         * where two null values are considered equal.
         */
        if (oldValue == null) {
            // Worked cases: null and "X" differ (true), "X" and null differ (true), null and null
            // match (false).
            return (newValue != null);
        } else if (newValue == null) {
            return true;
        } else {
            return !oldValue.equals(newValue);
        }
    }


    
}
