/*
 * Runs the convert step of a migration from an IDE menu action. launch finds the selected object's
 * repository connection and its migration plugin, then finds or asks for a datatype transform map
 * for that connection's project. It then hands a ConverterWorker to the background task manager,
 * wrapped in a ConvertRunnerTask with a dialog-style task UI. When the project has no stored map,
 * getDataTypeMapFromUser shows a two-tab dialog whose two inner listeners share the same data map
 * and identifier panels. A null map id ends the action without starting a task.
 */
package oracle.dbtools.migration.workbench.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.convert.ConverterWorker;
import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.persistence.MigrDatatypeTransformMap;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.ui.ConvertDailogTaskUI;
import oracle.dbtools.migration.workbench.core.ui.ConvertRunnerTask;
import oracle.dbtools.migration.workbench.core.ui.DataMapPanel;
import oracle.dbtools.migration.workbench.core.ui.IdentifierMappingPanel;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.javatools.dialogs.MessageDialog;

public class ConvertInitiator extends AbstractMenuAction {

	/**
	 * Handles the dialog's apply command: it saves the data type map, then the identifier mappings
	 * if they were edited, and closes the dialog only when the data map save returned an id, so a
	 * failed save leaves the dialog open.
	 */
	private class DataMapSaveActionListener implements ActionListener{
		IdentifierMappingPanel identifierPanel;
		DataMapPanel dataMapPanel;
		
		public DataMapSaveActionListener(IdentifierMappingPanel identifierPanel, DataMapPanel dataMapPanel){
			this.identifierPanel = identifierPanel;
			this.dataMapPanel = dataMapPanel;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand() == "apply") {
				DBObject dbObject = getDBObject();
				DBObjectId sourceId = null;
				if (e.getSource() instanceof JEWTDialog) {
					sourceId = dataMapPanel.save(dbObject);
					// Save the identifier mappings now: closing the dialog releases the panel
					identifierPanel.stopEditing();
					if (identifierPanel.isChanged()) {
						identifierPanel.getModel().save(false, true);
					}
					if (sourceId != null) {
						((JEWTDialog) e.getSource()).closeDialog(true);
					}
				}
			}
		}
	}
	
	/**
	 * Reacts to tab switches in the mapping dialog. Selecting index 0 saves the identifier panel
	 * if it has been opened. Selecting index 1 saves the data map first and initialises the
	 * identifier panel on its first visit only, so that panel is loaded only if the user opens its
	 * tab.
	 */
	private class DataMapPanelStateChangeListener implements ChangeListener{
		IdentifierMappingPanel identifierPanel;
		DataMapPanel dataMapPanel;
		ConvertInitiator convertInitiator;
		
		public DataMapPanelStateChangeListener(IdentifierMappingPanel identifierPanel, DataMapPanel dataMapPanel, ConvertInitiator convertInitiator){
			this.identifierPanel = identifierPanel;
			this.dataMapPanel = dataMapPanel;
			this.convertInitiator = convertInitiator;
		}
		
		@Override
		public void stateChanged(ChangeEvent e) {
			DBObject dbObject = convertInitiator.getDBObject();
			Object source = e.getSource();
			if (source instanceof JTabbedPane) {
				JTabbedPane tabbedPane = (JTabbedPane) source;
				int index = tabbedPane.getSelectedIndex();
				if (index == 0) {
					// The identifier panel is not initialised until the second tab is first
					// selected, so it is saved only after that.
					if (identifierPanel.isInitialized()) {
						identifierPanel.save();
					}
				} else if (index == 1) {
					dataMapPanel.save(dbObject);
					if (!identifierPanel.isInitialized()) {
						identifierPanel.init();
					}

				}
			}
		}
	}
   
    /**
     * The two plugin checks show an error dialog with a help topic and return. Any other failure
     * in the sequence is caught below, logged to both the migration log and the Java logger, and
     * no task is started.
     */
    @Override
    public void launch() {
        try {
            Context context = getContext();
            DBObject dbObject = getDBObject();
            // When the action carries no object, the first selected element in the IDE context is
            // wrapped instead; the assertion expects a non-empty selection.
            if (null == dbObject) {
                Element[] elements = context.getSelection();
                assert (elements != null && elements.length > 0);
                dbObject = new DBObject(elements[0]);
            }

            MigrationObjectFilterList filters = MigrationFilterUtil.generateFilters(context);

            MdConnection connection = MigrationUtils.getConnforDBObject(dbObject);

            // The empty id covers both a missing connection and a connection with no plugin
            // recorded, so the check below also ensures connection is non-null where it is used
            // later.
            String pluginId = "";
            if (connection != null) {
                pluginId = MigrationUtils.getPluginIdForConnection(connection);
            }

            // make sure plugin info is associated with the project before attempting to convert
            if (pluginId.equals("")) {
                MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb.getString("MSG_CANNOT_CONVERT"),
                        MigrationAddinArb.getString("TITLE_CANNOT_CONVERT"),
			"help_migr_no_plugin_saved");
                return;
            }

            // Get a reference to the plugin to use.
            MigrationPlugin plugin = MigrationAddin.findPlugin(pluginId);

            // make sure plugin is still available
            if (plugin == null) {
                MessageDialog.error(Ide.getMainWindow(),
                        MigrationAddinArb.getString("MSG_PLUGIN_NO_LONGER_AVAILABLE"), //$NON-NLS-1$
                        MigrationAddinArb.getString("TITLE_CANNOT_CONVERT"),
			"help_migr_plugin_unavailable");
                return;
            }

        	// Get a reference to the converter to use.
        	Converter converter = plugin.getConverter();
        	
        	// Before we can run a conversion we need a datatype map, which is specific to the project
        	SupportedDataTypesMap supportedDataTypesMap = plugin.getSupportedDataTypesMap();
        	
        	// Uses the map already stored for the project if there is one, otherwise opens the
        	// mapping dialog with the plugin's supported types as the default mapping.
        	DBObjectId mapId = getMapId(MigrationAddin.getPersistenceManager(), connection.getKey(), connection.getProjectId(), supportedDataTypesMap);
        	
        	if (mapId == null) {
            	// No datatype map was chosen, so there is nothing to convert
        		return;
        	}
        	
            // The worker is bound to the persistence manager, connection key, converter, map id
            // and the filters built from the IDE context; nothing is converted until the task
            // manager runs the task.
            ConverterWorker cw = new ConverterWorker(MigrationAddin.getPersistenceManager(), connection.getKey(), converter, mapId, filters);

            ConvertRunnerTask ctask = new ConvertRunnerTask(cw, plugin.getPlatformMask(),
                    connection.getName());

            ConvertDailogTaskUI migrationTaskUI = new ConvertDailogTaskUI(ctask.getDescriptor());
            // The task UI is registered for worker events before the task is queued.
            cw.addEventListener(migrationTaskUI);
            attachPostProcessCallback(ctask, dbObject);

            // The single viewer always returns the UI built above, so the task manager shows
            // migrationTaskUI rather than creating its own; add, cancel and pause requests are
            // ignored here.
            RaptorTaskManager.getInstance().addTask(ctask, Collections.singletonList(new ITaskViewer() {

                    @Override
                    public void addTaskUI(ITaskUI taskUI) {
                    }

                    @Override
                    public ITaskUI getTaskUI(RaptorTaskDescriptor taskDescriptor) {
                        return migrationTaskUI;
                    }

                    @Override
                    public ITaskUI createTaskUI(RaptorTaskDescriptor taskDescriptor) {
                        return getTaskUI(taskDescriptor);
                    }

                    @Override
                    public void taskCancelRequested(RaptorTaskDescriptor taskDescriptor) {
                    }

                    @Override
                    public void taskPauseRequested(RaptorTaskDescriptor taskDescriptor) {
                    }

                }));
        
            
        } catch (Exception ex) {
            String error = ex.getMessage();
            // A null message is replaced with a fixed key string so the log entry always has text.
            if (null == error) {
                error = "MigrationLog.UNKNOWN_ERROR";
            }
            MigrationLogUtil.logThrowable(error, Messages.getString("ConvertInitiator.5"), ex);
            Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                       ex.getStackTrace()[0].toString(), ex);
        }
    }

	/**
	 * Returns the key of the project's stored transform map, otherwise the id saved through the
	 * dialog, or null if the user cancelled.
	 */
	protected DBObjectId getMapId(PersistenceManager oPersistenceManager, DBObjectId cId, DBObjectId projectId, SupportedDataTypesMap defaultSdtm) throws PersistenceException {
		MigrDatatypeTransformMap transformMap = ConvertUtils.getMapForProjectId(oPersistenceManager, projectId);
		
		if (transformMap == null) {
			// No map stored for the project yet, so ask the user
			return getDataTypeMapFromUser(oPersistenceManager, cId, defaultSdtm);
		}
		
		return transformMap.getKey();
	}

	@Override
	public void setArgs(String arg) {
	}
	
	/**
	 * Builds one DataTypeSpecification for each source data type in the connection, so the data
	 * map panel can list them against the default supported map. runDialog blocks until the dialog
	 * closes; the method then returns the saved map id, or null on cancel.
	 */
	protected DBObjectId getDataTypeMapFromUser(PersistenceManager oPersistenceManager, DBObjectId cId, SupportedDataTypesMap defaultSdtm) throws PersistenceException {
		// Fetch the source data types 
		PersistenceUtility pu = PersistenceUtility.getInstance(oPersistenceManager);
		// String array of all source types currently in the connection
		String [] dataTypes = pu.getAllDataTypesForConnection(cId);
		
		// A connection with no data types gives an empty array, and the panel then lists no source
		// types.
		DataTypeSpecification [] dataTypeSpecArray = new DataTypeSpecification[dataTypes.length]; 
		for (int i = 0; i < dataTypes.length; i++) {
			dataTypeSpecArray[i] = new DataTypeSpecification(dataTypes[i]);
		}

		final DataMapPanel dataMapPanel = new DataMapPanel(defaultSdtm, dataTypeSpecArray);
		
		String saveTabTitle = MigrationAddinArb.getString("DATA_IDENTIFIER_TITLE");
		// The identifier panel works on the repository connection and is keyed by the source
		// connection id as a string.
		final IdentifierMappingPanel identifierPanel = new IdentifierMappingPanel(MigrationAddin.getRepositoryConnectionName(), cId.toString());
		
		String tab1Title = MigrationAddinArb.getString("DATA_MAPPING_TAB");
		String tab2Title = MigrationAddinArb.getString("IDENTIFIER_MAPPING_TAB");
		
        // This order must match the tab listener: selecting index 0 means leaving the identifier
        // tab, and selecting index 1 means leaving the data map tab.
        JPanel [] panels = {dataMapPanel, identifierPanel};
        String [] titles = {tab1Title, tab2Title};
        
        
      ActionListener a = new DataMapSaveActionListener(identifierPanel, dataMapPanel);

      JEWTDialog dialog = UIUtils.createTabbedPanelDialog(panels, titles, saveTabTitle, a, null, new DataMapPanelStateChangeListener(identifierPanel, dataMapPanel, this));
        
        dialog.addPropertyChangeListener(new PropertyChangeListener() {
        	@Override
			public void propertyChange(PropertyChangeEvent evt) {
        		// Release the identifier panel when the dialog closes
        		if (JEWTDialog.isDialogClosingEvent(evt)) {
        			identifierPanel.cleanUp();
        		}
       		}
        });
        
        if (!dialog.runDialog()) {
        	// Cancelled: nothing to convert, though a change of tab saved the map
        	return null;
        }

		// Read only after a confirmed close; through the apply listener, that close follows a save
		// that returned an id.
		return dataMapPanel.getSavedMapId();
	}
}
