/*
 * Opens a two-tab dialog for the selected captured connection: one tab edits data type mapping
 * rules and the other edits identifier mappings. launch gathers the plugin's supported types, the
 * data types recorded for the connection and its persisted rules, then builds both panels. It
 * wires the dialog so that switching tabs, pressing apply and closing each save or release panel
 * state. The helper methods all read the connection from getDBObject() and return null or an empty
 * array when a lookup fails.
 */
package oracle.dbtools.migration.workbench.core.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.DataTypeConversionMap;
import oracle.dbtools.migration.convert.DataTypeMappingRule;
import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.ui.DataMapPanel;
import oracle.dbtools.migration.workbench.core.ui.IdentifierMappingPanel;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.util.Assert;

public class DataTypeMapAction extends AbstractMenuAction {

	/**
	 * Shared logger used only by getDataTypesInUse; the other methods create their own loggers.
	 */
	private static Logger s_logger = Logger.getLogger(DataTypeMapAction.class
			.getName());

	@Override
	public void launch() {

		// Either value may be null (no plugin id, unknown plugin, or a persistence failure) and is
		// handed to the panel as is.
		SupportedDataTypesMap supportedDataTypeMap = getSupportedDataTypeMap();
		DataTypeSpecification[] dataTypesInUse = getDataTypesInUse();
		final DataMapPanel dataMapPanel = new DataMapPanel(
				supportedDataTypeMap, dataTypesInUse);
		dataMapPanel.setPersistedRules(getCurrentDataTypeRules());
		
		// The identifier panel is keyed by the repository connection name and the string form of
		// the captured connection's key; it is initialised only when its tab is first shown.
		final IdentifierMappingPanel impanel = new IdentifierMappingPanel(MigrationAddin.getRepositoryConnectionName(),
				((CapturedConnectionNode) getDBObject().getElement()).getMdConnection().getKey().toString());

		String string = MigrationAddinArb.getString("DATA_IDENTIFIER_TITLE"); //$NON-NLS-1$
		
		String string1=MigrationAddinArb.getString("DATA_MAPPING_TAB");
		String string2=MigrationAddinArb.getString("IDENTIFIER_MAPPING_TAB");
		JEWTDialog dialog = UIUtils.createTabbedPanelDialog(new JPanel[]{dataMapPanel, impanel},new String[]{string1, string2},string, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only the apply command saves: the data map is saved at once, while the
				// identifier panel save is queued on the event thread, so it runs after this
				// handler returns.
				if (e.getActionCommand() == "apply") {
					
					// use the dbobject and persist set in Dialog
					DBObject dbObject = getDBObject();
					DBObjectId saved = null;
					Object src = e.getSource();
					if (src instanceof JEWTDialog) {
						JEWTDialog ewt = (JEWTDialog) src;
						
						saved = dataMapPanel.save(dbObject);//tie into dialog close to capture save
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								impanel.save();
							}
							
						});
						
					}

					// The dialog closes only when the data map save returned an id; otherwise it
					// stays open.
					if (saved != null) {
						((JEWTDialog) e.getSource()).closeDialog(true);
					}
				}

			}
		},null,new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// use the dbobject and persist set in Dialog
				DBObject dbObject = getDBObject();
				
				Object src = e.getSource();
				
				// Index 0 is the data mapping tab and 1 the identifier tab, in the order the
				// panels were passed above. Returning to tab 0 saves the identifier panel if it
				// was ever initialised; entering tab 1 saves the data map and initialises the
				// identifier panel on the first visit only.
				if (src instanceof JTabbedPane) {
					int selectedIndex=((JTabbedPane)src).getSelectedIndex();
					if(selectedIndex==0){
						if(impanel.isInitialized()){
							impanel.save();
						}
					}else if (selectedIndex==1){
						dataMapPanel.save(dbObject);
						if(!impanel.isInitialized()){
							impanel.init();
						}
					}
					

				}

			}
			
		});
		
		
		dialog.addPropertyChangeListener(new PropertyChangeListener(){

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Releases the identifier panel's resources when the dialog closes.
				if(JEWTDialog.isDialogClosingEvent(evt)) {
					impanel.cleanUp();
				}
				
			}
			
		});
		dialog.runDialog();
	}

	private SupportedDataTypesMap getSupportedDataTypeMap() {
		MigrationPlugin plugin = null;
		try {
			CapturedConnectionNode node = (CapturedConnectionNode) getDBObject()
					.getElement();
			MdConnection md = node.getMdConnection();

			// A connection without a PLUGIN_ID property gives null without logging anything.
			String plugInId = md.getProperty("PLUGIN_ID");
			if (plugInId==null) {
				return null;
			}
			plugin = MigrationAddin.findPlugin(plugInId);
			// An unknown plugin id prints a message that includes the id, and null is returned.
			if (plugin == null) {
				Assert.println(Messages.getString("DataTypeMapAction.0")
						+ plugInId);
				return null;
			}

			return plugin.getSupportedDataTypesMap();
		} catch (MigrationPluginException e) {
			// Logs the first stack frame as the message, with the exception attached.
			Logger logger = Logger.getLogger(getClass().getName());
			logger.log(Level.WARNING, 
					e.getStackTrace()[0].toString(), e);
			return null;
		}
	}

	/**
	 * Returns the rules of the persisted conversion map for the connection's key; a persistence
	 * failure is logged at SEVERE and yields an empty array rather than null.
	 */
	private DataTypeMappingRule[] getCurrentDataTypeRules() {
		MigrationConnectionNode node = (MigrationConnectionNode) getDBObject()
				.getElement().getData();
		DBObjectId id = node.getMdConnection().getKey();
		DataTypeMappingRule[] installedRules = null;

		DataTypeConversionMap dtConvMap = null;
		try {
			dtConvMap = ConvertUtils.getPersistedMap(
					MigrationAddin.getPersistenceManager(), id);
		} catch (PersistenceException e) {

			Logger logger = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
			logger.log(Level.SEVERE,e.getMessage());
			return new DataTypeMappingRule[0];
		}
		Collection<DataTypeMappingRule> rules = dtConvMap.values();
		// Copies the map values in iteration order; for example, a map holding three rules yields
		// an array of length 3 filled at indexes 0, 1 and 2.
		installedRules = new DataTypeMappingRule[rules.size()];
		int i = 0;
		for (DataTypeMappingRule rule : rules) {
			installedRules[i++] = rule;
		}

		return installedRules;
	}

	/**
	 * Wraps each data type name recorded for the connection in a DataTypeSpecification, keeping
	 * the returned order; names {"INT","TEXT"} give two specifications in that order. On a
	 * persistence failure the message is logged as a warning and null is returned.
	 */
	private DataTypeSpecification[] getDataTypesInUse() {

		CapturedConnectionNode node = (CapturedConnectionNode) getDBObject()
				.getElement();
		
		MdConnection md = node.getMdConnection();
		try {
			PersistenceManager pm = MigrationAddin.getPersistenceManager();
			PersistenceUtility pu = PersistenceUtility.getInstance(pm);
			String[] dtNames = pu.getAllDataTypesForConnection(md.getKey());
			DataTypeSpecification[] dataTypes = new DataTypeSpecification[dtNames.length];
			for(int i=0;i<dtNames.length;i++){
				dataTypes[i] = new DataTypeSpecification(dtNames[i]);
			}
			return dataTypes;
		} catch (PersistenceException e) {
			s_logger.warning(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Menu arguments are accepted but ignored.
	 */
	public void setArgs(String args) {

	}
}
