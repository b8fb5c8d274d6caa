/*
 * Wizard page where the user picks the source database connection for a quick migration; the list
 * shows every registered connection that is neither Oracle nor TimesTen. Choosing an item tries to
 * open that connection, and the wizard buttons are enabled differently depending on whether it
 * opens. The Add button opens the connection editor and refills the list. onEntry restores the
 * earlier choice from the shared TraversableContext; onExit writes back the name, the opened
 * Connection and the matching plugin, and refuses to leave when no plugin is found. A checkbox
 * lets the user jump straight to the summary with conversion switched off.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextPane;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.connections.ConnectionComboRenderer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;
import oracle.jdeveloper.db.DatabaseConnectionEditor;

@SuppressWarnings("rawtypes")
public class SourceSelector extends DefaultTraversablePanel {
	/**
	 * Logs at WARNING level with the exception message followed by its top stack frame, attaching
	 * the full throwable.
	 */
	protected static void log(Throwable e) {
		String msg = e.getMessage() + " - " + e.getStackTrace()[0].toString();
		LOGGER.log(Level.WARNING, msg, e);
	}

	protected static final Logger LOGGER = Logger.getLogger(SourceSelector.class.getName());
  private static final long serialVersionUID = 329069071724645146L;
  private javax.swing.JComboBox m_cmbSourceConnection = new javax.swing.JComboBox();
  private javax.swing.JTextPane m_txtSourceDescription = new javax.swing.JTextPane();
  private javax.swing.JButton m_btnAddSource = new javax.swing.JButton();
  /**
   * Stays false in this class, so populatecConnectionCombos restores any prior selection whenever
   * it is asked to preserve one.
   */
  private boolean m_sourceIsPreSelected = false;
  private String m_sourceConnection;

  private static final String HTMLCONTENT = "text/html";
	/**
	 * Set in onEntry; the combo listener calls through it, so it must be set before any selection
	 * change reaches that listener.
	 */
	private TraversableContext m_dataContext;
	/**
	 * When ticked, onExit turns DO_CONVERT off and getExitTransition asks for the summary
	 * transition; onEntry clears it on every entry.
	 */
	private JCheckBox proceedToSummaryCheckBox = new JCheckBox();

  public SourceSelector() {
    super();
    // Filling the combo before the listener below is registered keeps selection events fired
    // during filling away from code that needs m_dataContext, which is still null here.
    populatecConnectionCombos(true);

    m_cmbSourceConnection.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        Connections connections = Connections.getInstance();
        Connection conn = null;
        try {
          conn = connections.getConnection((String)m_cmbSourceConnection.getSelectedItem());
        } catch (DBException e) {
          Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        if (conn != null) {
          // The second flag is true only when a live connection was obtained for the chosen name.
          m_dataContext.getWizardCallbacks().wizardEnableButtons(true,true,false);
          m_sourceConnection = (String)m_cmbSourceConnection.getItemAt(0);
        } else {
          m_dataContext.getWizardCallbacks().wizardEnableButtons(true,false,false);
        }

      }
    });


    // Grid: row 0 holds the description across both columns, row 1 the stretching combo beside the
    // fixed-size Add button, and row 2 the checkbox in column 1.
    setLayout(new GridBagLayout());

    m_btnAddSource.setText(MigrationAddinArb.getString("QUICKMIGRATE_BUTTON_ADD_SOURCE"));
    m_btnAddSource.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        newSourceOrTarget();
      }
    });

    m_cmbSourceConnection.setRenderer(new ConnectionComboRenderer());
    add(m_cmbSourceConnection, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                                                      GridBagConstraints.HORIZONTAL,
                                                      new Insets(5, 5, 5, 5), 0, 0));

    Dimension dim = new Dimension(72, 22);
    m_btnAddSource.setMinimumSize(dim);
    m_btnAddSource.setMaximumSize(dim);
    m_btnAddSource.setPreferredSize(dim);
    m_btnAddSource.setMnemonic(StringUtils.getMnemonicKeyCode("MNEM_QUICKMIGRATE_BUTTON_ADD_SOURCE"));
    add(m_btnAddSource, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                               GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    // The description is HTML styled with CSS derived from the button font, so it matches the
    // other controls; being read-only, transparent and unfocusable, it behaves like a label.
    String fontCss = MigrationUtils.fontToCSSString(m_btnAddSource.getFont());
    m_txtSourceDescription.setContentType(HTMLCONTENT);
    m_txtSourceDescription.setText(MigrationAddinArb.format("QUICKMIGRATE_SOURCE_DESC", fontCss));

    m_txtSourceDescription.setEditable(false);
		m_txtSourceDescription.setOpaque(false);
		m_txtSourceDescription.setRequestFocusEnabled(false);
		m_txtSourceDescription.setFocusable(false);
    add(m_txtSourceDescription,
        new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                               GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    proceedToSummaryCheckBox.setText(QMWizardArb.get("ProceedToSummaryLabel"));
		add(proceedToSummaryCheckBox,
        new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST,
                               GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

  }

  private void newSourceOrTarget() {

    DatabaseConnectionEditor.editConnection("IdeConnections",null);

    populatecConnectionCombos(true);
  }

  /**
   * Rebuilds the combo from all registered connection names, skipping Oracle and TimesTen ones;
   * for example, names A (Oracle), B, C (TimesTen) and D give [B, D], and if D was selected
   * before, it is selected again.
   */
  private void populatecConnectionCombos(boolean preserveSelection) {
    String selectedSource = null;
    if (preserveSelection && !m_sourceIsPreSelected)
      selectedSource = (String)m_cmbSourceConnection.getSelectedItem();

    m_cmbSourceConnection.removeAllItems();
    Connections conn = Connections.getInstance();
    for (String connName : conn.getConnNames()) {
		if (conn.isOracle(connName) || conn.isTimesTen(connName)) {
			continue;
		}
      m_cmbSourceConnection.addItem(connName);
    }

    if (preserveSelection && selectedSource != null && !m_sourceIsPreSelected)
      m_cmbSourceConnection.setSelectedItem(selectedSource);
  }

  /**
   * Set the currently selected source connection to connName
   *
   * @param connName
   */
  public void setSourceConnection(String connName) {
    for (int i = 0, n = m_cmbSourceConnection.getItemCount(); i < n; i++) {
      if (((String)m_cmbSourceConnection.getItemAt(i)).equals(connName)) {
        m_cmbSourceConnection.setSelectedIndex(i);
        break;
      }
    }

  }

	@Override
  public void onEntry(TraversableContext context) {
		m_dataContext = context;
    // Buttons start in the state used when there is no usable connection; selecting an item below
    // fires the combo listener, which may enable more.
    m_dataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
		
	  //Retrieve selected source connection

    m_sourceConnection = (String) context.get("SOURCE_CONNECTION");
    if (m_sourceConnection != null) {
      m_cmbSourceConnection.setSelectedItem(m_sourceConnection);
    } else {
      // When no name was saved but the combo has a selection, the first entry is selected and
      // remembered.
      if (m_cmbSourceConnection.getSelectedObjects().length > 0) {
        m_cmbSourceConnection.setSelectedIndex(0);
        m_sourceConnection = (String) m_cmbSourceConnection.getItemAt(0);
      }
    }

		// Every entry resets the skip checkbox and turns conversion back on, undoing what an
		// earlier skip stored.
		proceedToSummaryCheckBox.setSelected(false);
    this.m_dataContext.put("DO_CONVERT",Boolean.valueOf(true));

  }

  public void onExit(TraversableContext tc) throws TraversalException {
    // The name, the opened Connection (null if opening failed) and its plugin are written into the
    // context before the plugin is checked, so these keys are updated even when the exception
    // below is thrown.
    String sourceConn = (String) this.m_cmbSourceConnection.getSelectedItem();
    tc.put("SOURCE_CONNECTION", sourceConn);

    // Get the plugin object associated with the selected connection
    Connections connections = Connections.getInstance();
    Connection conn = null;
    try {
      conn = connections.getConnection(sourceConn);
    } catch (DBException e1) {
			log(e1);
    }
    tc.put("SOURCE_CONNECTION_OBJ", conn);
    tc.put("PLUGIN", MigrationAddin.getPluginForConnection(conn));
		// A null plugin refuses the traversal with a TraversalException that names the connection
		// by its display name.
		if (null == tc.get("PLUGIN")) {
			String displayname = Connections.getDisplayName(sourceConn);
			throw new TraversalException(QMWizardArb.format("SourceSelector_NoPluginFound", displayname));
		}

		if (proceedToSummaryCheckBox.isSelected()) {
			// The intermediate pages are bypassed, so turn conversion off here.
			tc.put("DO_CONVERT", Boolean.valueOf(false));
		}
  }

	public Object getExitTransition() {
		if (proceedToSummaryCheckBox.isSelected()) {
			return "TRANSITION_TO_SUMMARY";
		}
		return null;
	}
}
