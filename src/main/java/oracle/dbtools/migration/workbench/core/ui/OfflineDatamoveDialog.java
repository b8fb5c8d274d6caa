/*
 * Collects a source connection and an output directory, then starts an offline data move job for
 * that directory. launch is used when a database object is already selected: it takes the
 * connection from that object and shows only the directory row. launchunknownMenu also shows a
 * combo box of converted connections. Each launch rebuilds the whole dialog in dlgInit. Its OK
 * listener validates with checkConvId and checkDir, builds the two print streams and the worker,
 * closes the dialog and starts the runner. These steps share the m_known flag and m_mdConnection,
 * which must be set before OK is pressed.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.datamove.DataMoveException;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.datamove.offline.OfflineDataMoveRunner;
import oracle.dbtools.migration.datamove.offline.OfflineDataMoveWorker;
import oracle.dbtools.migration.datamove.offline.OfflineDatamovePrintStream;
import oracle.dbtools.migration.datamove.offline.OfflineSQLLoaderPrintStream;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

/** 
 * Adds the mechanism for specifying the details required for generating an offline
 * datamove script.
 * 
 * OfflineDatamoveDialog performs the initialization of the one-page dialog and sets
 * up all of the data and callbacks for the dialog.
 * 
 */
public class OfflineDatamoveDialog extends AbstractMenuAction {

	/**
	 * Dialog title, looked up once when the class loads.
	 */
	private static String s_title = Messages.getString("OfflineDatamoveDialog.0");

	/** The JEWTDialog used for this dialog. */
	private JEWTDialog m_dlg;

	private JPanel m_panel;

	/** Indicates whether the method was called from node. */
	private boolean m_known = false;

	/**
	 * Sizes chosen in dlgInit (500 wide, and 130 or 160 high) and applied again after the OK
	 * button is added.
	 */
	private int m_width;
	
	private int m_height;
	
	/**
	 * Created only in the connection-choice mode; checkConvId reads it only in that mode.
	 */
	private JComboBox m_comboBox;

	private JLabel label;

	private JTextField directoryTextField;

	private JButton chooseDirectoryButton;

	/**
	 * Connection whose data is moved: set by launch from the selected object, or by checkConvId
	 * from the combo box when OK is pressed.
	 */
	private MdConnection m_mdConnection;

	/**
	 * Initialize the dialog.
	 * 
	 * Builds the panel, the OK button and its listener, and sizes the dialog.
	 */
	private void dlgInit() {
		// Get the array of Converted Databases
		MigrationConnectionNode[] migConNodes = null;
		// Without a converted-databases instance the combo box is created empty, and pressing OK
		// then reports that no connection was chosen.
		if (ConvertedDatabases.getInstance() != null) {
			migConNodes = ConvertedDatabases.getInstance()
					.getMigrationConnectionNodes();
		}

		// Create the OK button listener
		ActionListener okListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both checks run before either result is tested, so a missing connection and a
				// bad directory can each raise their own error dialog.
				boolean ok1 = checkConvId();
				boolean ok2 = checkDir();
				if (ok1 && ok2) {
					try {
						String directory = directoryTextField.getText();
						// The timestamp's first two colons become h and m, and an s is appended; a
						// value such as 10:15:30 would become 10h15m30s. This id and the directory
						// are passed to both print streams.
						String offlineconvertidd = OfflineDatamovePrintStream.getTimeStamp().replaceFirst(":", "h").replaceFirst(":", "m");
						offlineconvertidd += "s";
						MigrationPlugin plugin = MigrationUtils.getPluginForConnection(m_mdConnection);
						String dispname = plugin.getPlatformName();
						// Only the platform name sql server is renamed, to Sybase; other names
						// pass through unchanged.
						if (dispname.equals("sql server")) {
							dispname = "Sybase";
						}
						// The plugin may supply its own third-party stream; a null return falls
						// back to the generic one built from the display name, while the loader
						// stream is always the generic one.
						Offline3rdPartyPrintStream offlinee = plugin.getOffline3rdPartyPrintStream(offlineconvertidd, directory);
						if (offlinee == null) {
							offlinee = new Offline3rdPartyPrintStream(dispname, offlineconvertidd, directory);
						}
						OfflineSQLLoaderPrintStream offlineldr = new OfflineSQLLoaderPrintStream(dispname, offlineconvertidd, directory);
						OfflineDataMoveWorker dataMoveWorker = new OfflineDataMoveWorker(
								MigrationAddin.getPersistenceManager(),
								m_mdConnection,
								directoryTextField.getText(),
								offlinee,
								offlineldr
								);
						OfflineDataMoveRunner dataMoveRunner = new OfflineDataMoveRunner(
								dataMoveWorker);
						// The dialog is closed before start, so if start throws, the dialog is
						// already gone and the failure is only logged.
						m_dlg.closeDialog(true);
						dataMoveRunner.start(true);
						
						
					} catch (DataMoveException e5) {
						// Failures are logged at WARNING with the first stack frame as the
						// message; the user sees no error.
						Logger.getLogger(getClass().getName()).log(Level.WARNING,
								e5.getStackTrace()[0].toString(), e5);
					} catch (Exception e6) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING,
								e6.getStackTrace()[0].toString(), e6);
					}
					// This line runs only when both checks passed, so the argument is always false
					// and the dialog is hidden, including after a logged failure.
					m_dlg.setVisible(!ok1 && !ok2);
				}
			}
		};

		// Create the main panel
		JPanel topPanel = new JPanel();
		GridBagConstraints c;
		topPanel.setLayout(new GridBagLayout());
		int width = 500;
		int height;
		// The connection row (combo box in column 0, label in column 1) exists only for the menu
		// launch; otherwise the directory row moves up to row 0.
		if (!m_known) {
			label = new JLabel();
			label.setText(Messages.getString("OfflineDatamoveDialog.8"));
			c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(5, 5, 0, 10);
			c.gridy = 0;
			c.gridx = 1;
			topPanel.add(label, c);
			m_comboBox = migConNodes != null ? new JComboBox(migConNodes) : new JComboBox();
			MdConnectionRenderer renderer = new MdConnectionRenderer();
			m_comboBox.setRenderer(renderer);
			// The tooltip shows the full connection name of the current selection, starting with
			// the first node, and follows later selections.
			if (migConNodes != null && migConNodes.length > 0) {
				m_comboBox.setToolTipText(migConNodes[0].getMdConnection()
						.getName());
				m_comboBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (m_comboBox.getSelectedItem() != null)
							m_comboBox
									.setToolTipText(((MigrationConnectionNode) m_comboBox
											.getSelectedItem()).getMdConnection()
											.getName());
					}
				});
			}
			c = new GridBagConstraints();
			c.insets = new Insets(5, 5, 0, 5);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridy = 0;
			c.weightx = 4;
			c.gridx = 0;
			topPanel.add(m_comboBox, c);
		}

		// Offline data move Directory
		directoryTextField = new JTextField();
		directoryTextField.setEditable(true);
		directoryTextField.setEnabled(true);
		// Prefilled from the saved configuration; the user may edit it freely, and checkDir
		// validates the text when OK is pressed.
		directoryTextField.setText(MigrationAddin.getMigrationConfig().getOfflineDataMoveScriptDirectory());
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTH;
		c.insets = new Insets(5, 5, 0, 5);
		c.weightx = 4;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = m_known?0:1;
		c.gridx = 0;
		topPanel.add(directoryTextField, c);
		
		chooseDirectoryButton = new JButton();
		chooseDirectoryButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				MigrationConfig mcfg = MigrationAddin.getMigrationConfig();
				URLFileChooser urlChooser = new URLFileChooser();
				urlChooser.clearChooseableURLFilters();
				urlChooser.setSelectionScope(JFileChooser.DIRECTORIES_ONLY);
				urlChooser.setSelectionMode(JFileChooser.FILES_ONLY);
				
				// The chooser opens at the saved configuration directory, not at whatever the text
				// field currently holds.
				final String currentValue = mcfg.getOfflineDataMoveScriptDirectory();
				if (currentValue != null && !currentValue.equals("")) {
					File dirf = new File(currentValue);
					try {
						urlChooser.setSelectedURL(dirf.toURL());
					} catch (MalformedURLException e1) {
						Logger.getLogger(getClass().getName()).log(
								Level.WARNING, e1.getStackTrace()[0].toString(),
								e1);
					}
				}

				if (urlChooser.showOpenDialog(Ide.getMainWindow(), MigrationAddinArb
						.getString("MIGRATION_OFFLINE_CHOOSE_DIR")) == JFileChooser.APPROVE_OPTION) {

					URL sourceNetworkURL = urlChooser.getSelectedURL();
					if (sourceNetworkURL != null
							&& sourceNetworkURL.toString().length() > 0) {
						File selectedDir = new File(sourceNetworkURL.getPath());
						// The chosen path is written to the text field even when it is missing or
						// not writable; this dialog only warns, and checkDir rejects such a path
						// on OK.
						if (!selectedDir.exists() || !selectedDir.canWrite()){ 
							MessageDialog.information(Ide.getMainWindow(),
									
									MigrationAddinArb
											.getString("MIGRATION_OFFLINE_DIR_NOT_EXISTS"),
									MigrationAddinArb
											.getString("MIGRATION_OFFLINE_CHOOSE_DIR"),
									null);
						}
						directoryTextField.setText(selectedDir.getAbsolutePath());
					}
				}
			}
		});
		chooseDirectoryButton.setText(MigrationAddinArb.getString("MIGRATION_OFFLINE_CHOOSE_DIR"));
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTH;
		c.weighty = 0;
		c.insets = new Insets(5, 0, 5, 5);
		c.gridy = m_known?0:1;
		c.gridx = 1;
		topPanel.add(chooseDirectoryButton, c);
		
		// Known mode has one row of fields, so the dialog is 30 pixels shorter than the 160 used
		// with the connection row.
		if (m_known) {
			width = 500;
			height = 130;
			topPanel.setSize(width, height);
		} else {
		
			width = 500;
			height = 160;
			topPanel.setSize(width, height);
		}

		m_width = width;
		m_height = height;

		m_dlg = OnePageWizardDialogFactory.createJEWTDialog(topPanel, null, s_title, 6);
		m_dlg.setSize(width, height);

		// Add the OK Button
		JButton okButton = new JButton(Messages.getString("OfflineDatamoveDialog.1"));
		okButton.addActionListener(okListener);
		m_dlg.addCustomButton(okButton);

		HelpSystem.getHelpSystem().registerTopic(topPanel, "f1_offlinedatamove_html");
		m_dlg.setSize(m_width, m_height);
		m_dlg.setPreferredSize(m_width, m_height);
		IdeUtil.centerWindow(Ide.getMainWindow(), m_dlg);
	}

	private boolean checkDir() {
		String dirName = directoryTextField.getText();
		// Checks run in this order and stop at the first failure, so exactly one error dialog
		// appears: empty text, then a path that does not exist, then missing read or write
		// permission.
		if (dirName.equals("")) {
			oracle.ide.dialogs.MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb
			.getString("OFFLINE_DATA_MOVE_GENDIR_TEXT"), MigrationAddinArb
			.getString("OFFLINE_DATA_MOVE_GENDIR_TITLE"), "f1_offlineDatamoveNoGenDir_html"); //$NON-NLS-2$
			return false;
		}
		File dir = new File(dirName);
		if (!dir.exists()) {
			oracle.ide.dialogs.MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb
			.getString("OFFLINE_DATA_MOVE_DIR_NONEXISTENT"), MigrationAddinArb
			.getString("OFFLINE_DATA_MOVE_GENDIR_TITLE"), "f1_offlineDatamoveNoGenDir_html"); //$NON-NLS-2$
			return false;
		}
		if (!dir.canRead() || !dir.canWrite()) {
			oracle.ide.dialogs.MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb
			.getString("OFFLINE_DATA_MOVE_DIR_PERMISSIONS_ERR"), MigrationAddinArb
			.getString("OFFLINE_DATA_MOVE_GENDIR_TITLE"), "f1_offlineDatamoveNoGenDir_html"); //$NON-NLS-2$
			return false;
		}
		return true;
	}
	/*
	 * Returns true if id is ok and sets mdconnection
	 */
	private boolean checkConvId() {
		boolean ok = false;
		Integer convd = null;
		// In known mode the connection set by launch is accepted without a check. Otherwise the
		// selected node's connection is stored in m_mdConnection as a side effect; a null key
		// rejects it without a message, and an empty selection shows an error dialog.
		if (m_known) {
			ok = true;
		} else {
			if(m_comboBox.getSelectedItem() != null) {
				m_mdConnection = ((MigrationConnectionNode) m_comboBox.getSelectedItem()).getMdConnection();
				if (m_mdConnection.getKey() != null) {
					ok = true;
				} else {
					ok = false;
				}
			} else {
				oracle.ide.dialogs.MessageDialog.error(Ide.getMainWindow(),
					MigrationAddinArb.getString("MIGRATION_OFFLINE_DATA_MOVE_NOCONVID_TEXT"),MigrationAddinArb.getString("MIGRATION_OFFLINE_DATA_MOVE_NOCONVID_TITLE"),"f1_offlineDatamoveNoCovertID_html");
				ok = false;
			}
		}
		return ok;
	}
	@Override
	public void launch() {
		// The mode is set before dlgInit so that the layout and checkConvId skip the combo box;
		// checkConvId does not check the connection resolved here again.
		m_known = true;
		m_mdConnection = MigrationUtils.getConnforDBObject(getDBObject()); // also the converted model's catalog
		dlgInit();
		m_dlg.setVisible(true);
	}

	public void launchunknownMenu() {
		// Relies on m_known holding its initial false; nothing here resets it, so after launch has
		// run on the same instance this path also omits the combo box.
		dlgInit();
		m_dlg.setVisible(true);
	}
}
