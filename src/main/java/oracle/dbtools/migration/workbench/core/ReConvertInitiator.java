/*
 * Reruns conversion for a migration connection, using the plugin recorded for the connection it
 * was found to come from. launch resolves the selected object to its metadata connection and
 * follows it to its original connection. It then looks up that connection's plugin, converter and
 * data type map, and queues a ConvertRunnerTask whose progress appears in a ConvertDailogTaskUI.
 * isEnabled turns the action off once the connection's comments carry the converted-complete
 * marker.
 */
package oracle.dbtools.migration.workbench.core;

import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.convert.ConverterWorker;
import oracle.dbtools.migration.convert.NoCopyFoundException;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.ui.ConvertDailogTaskUI;
import oracle.dbtools.migration.workbench.core.ui.ConvertRunnerTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Only launch and isEnabled are replaced here; getMapId and attachPostProcessCallback come from
 * the superclass chain.
 */
public class ReConvertInitiator extends ConvertInitiator {

    @Override
    public void launch() {
        Context ctx = this.getContext();
        DBObject source = this.getDBObject();
        // Falls back to the first selected element when the action has no DBObject; the assert
        // checks the selection only when assertions are enabled.
        if (null == source) {
            Element[] selection = ctx.getSelection();
            assert (selection != null && selection.length > 0);
            source = new DBObject(selection[0]);
        }

        MdConnection sourceConn = MigrationUtils.getConnforDBObject(source);
        // origSourceConn starts as the selected connection, so it keeps that value when the lookup
        // below throws; each of the three failures is only logged.
        MdConnection origSourceConn = sourceConn;
        try {
            origSourceConn =
                    ConvertUtils.findOriginalConnection(sourceConn,
                            MigrationAddin.getPersistenceManager(),
                            sourceConn.getKey());
        } catch (PersistenceException e) {
            Logger.getLogger(this.getClass().getName())
                    .log(Level.WARNING,
                            e.getStackTrace()[0].toString(), e);
        } catch (NoSuchObjectException e) {
            Logger.getLogger(this.getClass().getName())
                    .log(Level.WARNING,
                            e.getStackTrace()[0].toString(), e);
        } catch (NoCopyFoundException e) {
            Logger.getLogger(this.getClass().getName())
                    .log(Level.WARNING,
                            e.getStackTrace()[0].toString(), e);
        }

        try {
            MigrationObjectFilterList filter =
                    MigrationFilterUtil.generateFilters(ctx);

            String sourcePlugin = "";
            //find original
            if (origSourceConn != null) {
                sourcePlugin =
                        MigrationUtils
                                .getPluginIdForConnection(origSourceConn);
            }

            // An empty plugin id stops launch with an error dialog tied to its help topic.
            if (sourcePlugin.equals("")) {
                MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb
                        .getString("MSG_CANNOT_CONVERT"), MigrationAddinArb
                        .getString("TITLE_CANNOT_CONVERT"),
                        "help_migr_no_plugin_saved");
                return;
            }
            MigrationPlugin plugin =
                    MigrationAddin.findPlugin(sourcePlugin);

            // An id that names no loaded plugin gets a separate error and help topic.
            if (plugin == null) {
                MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb
                        .getString("MSG_PLUGIN_NO_LONGER_AVAILABLE"),
                        MigrationAddinArb
                                .getString("TITLE_CANNOT_CONVERT"),
                        "help_migr_plugin_unavailable");
                return;
            }

            Converter converter = plugin.getConverter();
            SupportedDataTypesMap dataTypesMap =
                    plugin.getSupportedDataTypesMap();

            // The data type map id is looked up under the original connection's key and project; a
            // null result ends launch with no message here.
            DBObjectId pid =
                    getMapId(MigrationAddin.getPersistenceManager(),
                            origSourceConn.getKey(), origSourceConn.getProjectId(),
                            dataTypesMap);
            if (pid == null) {
                return;
            }
            // The worker reads through the original connection's key with the plugin's converter,
            // the found map id and the filter built from the context, and is also given the
            // selected connection.
            ConverterWorker worker =
                    new ConverterWorker(
                            MigrationAddin.getPersistenceManager(),
                            origSourceConn.getKey(), converter, pid, filter, sourceConn);
            ConvertRunnerTask task =
                    new ConvertRunnerTask(worker,
                            plugin.getPlatformMask(), origSourceConn.getName());
            final ConvertDailogTaskUI ui = new ConvertDailogTaskUI(task.getDescriptor());
            // The dialog UI is registered for the worker's events so it can reflect the conversion
            // as it runs.
            worker.addEventListener(ui);

            // Post-processing is attached to the selected object rather than to the original
            // connection.
            this.attachPostProcessCallback(task, source);

            // the viewer always hands out the convert dialog UI
            RaptorTaskManager.getInstance().addTask(task,
                    Collections.singletonList(new ITaskViewer() {
                        // Adding a UI and cancel or pause requests are ignored by this viewer.
                        public void addTaskUI(ITaskUI taskUI) {
                        }

                        public ITaskUI getTaskUI(RaptorTaskDescriptor descriptor) {
                            return ui;
                        }

                        public ITaskUI createTaskUI(RaptorTaskDescriptor descriptor) {
                            return getTaskUI(descriptor);
                        }

                        public void taskCancelRequested(RaptorTaskDescriptor descriptor) {
                        }

                        public void taskPauseRequested(RaptorTaskDescriptor descriptor) {
                        }
                    }));

        } catch (Exception e) {
            // A null exception message is replaced by the fixed key text before logging through
            // MigrationLogUtil; the exception is then also logged as a warning.
            String extra = e.getMessage();
            if (extra == null) {
                extra = "MigrationLog.UNKNOWN_ERROR";
            }
            MigrationLogUtil.logThrowable(extra,
                    Messages.getString("ConvertInitiator.5"), e);
            Logger.getLogger(this.getClass().getName())
                    .log(Level.WARNING,
                            e.getStackTrace()[0].toString(), e);
        }

    }

    @Override
    public boolean isEnabled(Context context) {
        MdConnection sourceConn =
                MigrationUtils.getConnforElement(context.getSelection()[0]);
        if (sourceConn.getComments().indexOf(
                "/*CONVERTED COMPLETE*/") != -1) {
            return false;
        } else {
            return true;
        }

    }

}
