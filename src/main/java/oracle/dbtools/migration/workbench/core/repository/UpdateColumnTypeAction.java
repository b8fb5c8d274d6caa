/*
 * Lets the user change a stored column's data type, precision and scale through a dialog. launch
 * turns the selected navigator node into an MdColumn and gets the plugin's type map from
 * getSupportedDataTypeMap. It fills an UpdateTypePanel with target types for converted databases,
 * or with source types otherwise. On apply, the panel's values are written to the column and
 * saved. setArgs decides which list is used.
 */
package oracle.dbtools.migration.workbench.core.repository;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.convert.DataTypeMappingRule;
import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.CapturedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.MigrationRepositoryDatabases;
import oracle.dbtools.migration.workbench.core.navigator.net.MigrationURLFormatHelper;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.impl.ChildObjectElement;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.help.HelpSystem;

public class UpdateColumnTypeAction extends AbstractMenuAction {

	/**
	 * Set by setArgs. If setArgs has not run, this stays null, which is not a ConvertedDatabases,
	 * so launch offers source types.
	 */
	private MigrationRepositoryDatabases m_instance;

	public UpdateColumnTypeAction() {
	}

	public void launch() {
		// Only child-object nodes, whose URL names a column, are handled; for any other node
		// launch does nothing.
		DBObject dbNode = getDBObject();
		if (dbNode.getElement() instanceof ChildObjectElement) {
			final DBObjectId id = MigrationURLFormatHelper.getColumnId(dbNode.getURL());
			try {
				final MdColumn columnInstance = MdColumn.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), id);
				SupportedDataTypesMap map = getSupportedDataTypeMap();  // will be null if no plugin
				
				DataTypeSpecification[] typeSpecs = null;
				// Converted columns get the targets of the mapping rules. Other columns get the
				// map's source types, or an empty list when there is no plugin map.
				if(m_instance instanceof ConvertedDatabases) {
					typeSpecs = getAllTargetDataType(map);
				} else {
					typeSpecs = map == null ? new DataTypeSpecification[0] : map.getSourceDataTypes();
				}
				final UpdateTypePanel updatePanel = new UpdateTypePanel(typeSpecs);
				updatePanel.setCurrentColumnType(columnInstance.getColumnType(), columnInstance.getPrecision(), columnInstance.getScale());
				
				int buttonsID = 14;
				ActionListener applyListener = new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent event) {
						// Only the apply command changes the column. Type, precision and scale are
						// replaced together, and a blank precision or scale field stores null.
						if(event.getActionCommand() == "apply"){
							String typeName = updatePanel.getTypeName();
							Integer scale = updatePanel.getScale();
							Integer precision = updatePanel.getPrecision();
							columnInstance.setColumnType(typeName);
							columnInstance.setPrecision(precision);
							columnInstance.setScale(scale);
							try {
								columnInstance.save(MigrationAddin.getPersistenceManager());
							} catch (PersistenceException e) {
								// A failed save is reported, but the dialog still closes below.
								warn(e);
							}
							((JEWTDialog)event.getSource()).closeDialog(true);
						}
						
					}
				};
				HelpSystem.getHelpSystem().registerTopic(updatePanel, "f1_updatecolumntype_html");
				UIUtils.showPanelAsDialog(updatePanel, Messages.getString("UpdateColumnTypeAction.1"), applyListener, buttonsID, true);
				
			} catch (PersistenceException e) {
				// Failures to find the column or its schema, catalog or connection are logged and
				// shown, and no dialog opens.
				MigrationLogUtil.logThrowable(e.getMessage(), "", e);
				warn(e);
			} catch (NoSuchObjectException e) {
				MigrationLogUtil.logThrowable(e.getMessage(), "", e);
				warn(e);
			}
		}

	}

	/**
	 * Collects the target type of every rule for every source type, so the same target can repeat.
	 * For example, two source types that map to one target give two entries, which UpdateTypePanel
	 * folds into one by name. A null map gives an empty array.
	 */
	private DataTypeSpecification[] getAllTargetDataType(SupportedDataTypesMap map) {
		ArrayList<DataTypeSpecification> found = new ArrayList<DataTypeSpecification>();
		if(map==null){
			return new DataTypeSpecification[0];
		}
		DataTypeSpecification[] sourceDataTypes = map.getSourceDataTypes();
		for(DataTypeSpecification mapping : sourceDataTypes){
			DataTypeMappingRule[] rules = map.getRulesForDataType(mapping);
			for(int i = 0; i < rules.length;i++){
				found.add(rules[i].getTargetDataType());
			}
		}
		return found.toArray(new DataTypeSpecification[0]);
	}

	/**
	 * Follows the node's schema to its catalog and then to its connection, whose PLUGIN_ID
	 * property names the plugin. Returns null when that property is absent, when no plugin matches
	 * it, or when a MigrationPluginException is thrown and logged.
	 */
	private SupportedDataTypesMap getSupportedDataTypeMap() throws PersistenceException, NoSuchObjectException {
		SupportedDataTypesMap map = null;
		try {
			
			final DBObjectId id = MigrationURLFormatHelper.getSchemaId(((ChildObjectElement)getDBObject().getElement()).getURL());
			MdSchema schema = MdSchema.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), id);
			
			MdCatalog catalog = MdCatalog.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), schema.getCatalogId());
			MdConnection connection = MdConnection.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), catalog.getConnectionId());
			String pluginId = connection.getProperty("PLUGIN_ID");
			if (pluginId == null) {
				return null;
			}
			MigrationPlugin plugin = MigrationAddin.findPlugin(pluginId);
			if (plugin == null) {
				return null;
			}
			
			return plugin.getSupportedDataTypesMap();

		}catch (MigrationPluginException e) {
			MigrationLogUtil.logThrowable(e.getMessage(), "", e);
			return null;
		}
	}

	/**
	 * Any value other than CAPTURED selects the converted databases view.
	 */
	public void setArgs(String args) {
		if(args.equals("CAPTURED")){
			this.m_instance = CapturedDatabases.getInstance();
		}else{
			this.m_instance  = ConvertedDatabases.getInstance();
		}
	}

}
