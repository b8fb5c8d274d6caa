/*
 * Runs a one-step full migration from a menu action. A choice dialog collects source, target,
 * repository, plugin and migration type, and launch packs these into a Properties set. It then
 * hands a FullMigrateTask, with its own task UI, to the background task manager. Repository and
 * project creation, capture, convert and generate always run, all online, and data move is added
 * unless the table-only type is chosen. The dialog's resetChecker is called on cancel, and again
 * on the Swing thread when the task fails, is cancelled or finishes.
 */
package oracle.dbtools.migration.workbench.core;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import javax.swing.SwingUtilities;

import oracle.dbtools.migration.capture.DatabaseProviderRegistry;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.ui.FullMigrateTask;
import oracle.dbtools.migration.workbench.core.ui.FullMigrateTaskUI;
import oracle.dbtools.migration.workbench.core.ui.FullMigrationChoiceDialog;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.javatools.dialogs.MessageDialog;

public class FullMigrateInitiator extends AbstractMenuAction {

    @Override
    public void launch() {
        String connectionName = null;
        DBObject dbObject = getDBObject();
        // With no selected object the dialog opens with no preselected connection.
        if (dbObject != null) {
            connectionName = dbObject.getConnectionName();
        }

        final FullMigrationChoiceDialog dialog =
            new FullMigrationChoiceDialog(Ide.getMainWindow(), connectionName);
        dialog.pack();
        Dimension size = dialog.getSize();
        // Adds 50 pixels to the packed height and fixes the result as both preferred and minimum
        // size, so the dialog cannot shrink below its laid-out content plus that margin.
        size.height += 50;
        dialog.setSize(size);
        dialog.setPreferredSize(size);
        dialog.setMinimumSize(size);

        // block FullMigrateInitiator while user works in the dialog
        if (!WizardLauncher.runDialog(dialog)) {
            // dialog was cancelled
            dialog.resetChecker();
            return;
        }

        // Make sure a plugin is selected
        if (dialog.getPlugin() == null) {
            // Without a plugin there is no platform or data type map to use, so the action ends
            // without starting a task.
            return;
        }

        try {
            String source = dialog.getSourceConnectionName();
            String target = dialog.getTargetConnectionName();
            String platform = dialog.getPlugin().getPlatformName();
            String outputDir = MigrationAddin.getMigrationConfig().getOfflineDataMoveScriptDirectory();
            // The online database list for the plugin's platform is copied into an ArrayList,
            // which the next call receives and which the capture step later gets through
            // PARAM_CAPT_DBLIST.
            ArrayList<String> databases = new ArrayList<String>(DatabaseProviderRegistry.getAvailableDBListOnline(platform, source));
            DatabaseProviderRegistry.bleachSystemObjects(platform, databases);

            Properties params = new Properties();
            params.setProperty(FullMigrateTask.PARAM_REPO_CONN, dialog.getRepoName());
            // The project name is the source's display name plus the current time in milliseconds:
            // a source shown as HR started at 1700000000000 gives HR_1700000000000, so runs
            // started at different milliseconds get distinct project names.
            params.setProperty(FullMigrateTask.PARAM_PROJ_NAME, Connections.getDisplayName(source) + "_" + System.currentTimeMillis());
            params.setProperty(FullMigrateTask.PARAM_PROJ_OUTDIR, outputDir);
            params.setProperty(FullMigrateTask.PARAM_CAPT_MODE, "Online");
            params.setProperty(FullMigrateTask.PARAM_CAPT_SRCCONN, source);
            // Non-string values are stored with put rather than setProperty, so the task must read
            // these keys with get, because Properties.getProperty returns null for non-String
            // values.
            params.put(FullMigrateTask.PARAM_CAPT_DBLIST, databases);
            // The convert step uses a default map derived from the plugin's supported types, so no
            // mapping dialog is shown here as it is in the separate convert action.
            params.put(FullMigrateTask.PARAM_CONV_DTMAP, ConvertUtils.getDefaultMapFromSupportedMap(dialog.getPlugin().getSupportedDataTypesMap()));
            params.setProperty(FullMigrateTask.PARAM_GEN_MODE, "Online");
            params.setProperty(FullMigrateTask.PARAM_GEN_TGTCONN, target);
            params.setProperty(FullMigrateTask.PARAM_GEN_SCRIPTDIR, outputDir);
            // Drop before generation and truncate before data move are both turned off.
            params.put(FullMigrateTask.PARAM_GEN_DROP_ENABLED, Boolean.FALSE);
            params.setProperty(FullMigrateTask.PARAM_DM_MODE, "Online");
            params.setProperty(FullMigrateTask.PARAM_DM_SRCCONN, source);
            params.setProperty(FullMigrateTask.PARAM_DM_TGTCONN, target);
            params.put(FullMigrateTask.PARAM_DM_TRUNC_ENABLED, Boolean.FALSE);
            // The flags combine by bitwise or: the table-only type runs these five actions, and
            // any other type adds data move as a sixth.
            int actions = FullMigrateTask.ACTN_REPO_CREATE | FullMigrateTask.ACTN_PROJ_CREATE | FullMigrateTask.ACTN_CAPTURE
                | FullMigrateTask.ACTN_CONVERT | FullMigrateTask.ACTN_GENERATE;
            // The migration type is compared with the localised label text, so the check depends
            // on the dialog returning exactly that string.
            if (!MigrationAddinArb.getString("FULLMIGRATION_MTYPE_TABLE").equals(dialog.getMigrationType()))
                actions |= FullMigrateTask.ACTN_DATAMOVE;

            FullMigrateTask task = new FullMigrateTask(actions, params);
            
            FullMigrateTaskUI fmtUI = new FullMigrateTaskUI(task.getDescriptor());

            try {
                // Registered before the task is queued; failure, cancel and finish each reset the
                // dialog's checker, with invokeLater moving the reset onto the Swing event thread.
                task.getDescriptor().addListener(new RaptorTaskAdapter() {

                    void cleanup() {
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                dialog.resetChecker();
                            }
                        });
                    }

                    @Override
                    public void taskFailed(RaptorTaskEvent event) {
                        cleanup();
                    }

                    @Override
                    public void taskCancelled(RaptorTaskEvent event) {
                        cleanup();
                    }

                    @Override
                    public void taskFinished(RaptorTaskEvent event) {
                        cleanup();
                    }
                });
                // As in the convert action, the viewer returns the prebuilt fmtUI and ignores add,
                // cancel and pause requests.
                RaptorTaskManager.getInstance().addTask(task,
                                                        Collections.singletonList((ITaskViewer)new ITaskViewer() {

                                @Override
                                public void addTaskUI(ITaskUI taskUI) {
                                }

                                @Override
                                public ITaskUI getTaskUI(RaptorTaskDescriptor taskDescriptor) {
                                    return fmtUI;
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


            } catch (Exception e) {
                // A failure while registering or queuing the task is only logged; errors while
                // building the parameters reach the outer catch, which also shows an error dialog.
                MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
                                              Messages.getString("FullMigrateInitiator.0"), e);
            }

        } catch (Exception ex) {
            MessageDialog.error(Ide.getMainWindow(),
                                MigrationAddinArb.getString("QM_ERROR_PLUGINEXCEPTION_MSG"),
                                MigrationAddinArb.
                                getString("QM_ERROR_PLUGINEXCEPTION_TITLE"), 
				"help_migration_plugin_exception");
            MigrationLogUtil.logThrowable(ex.getLocalizedMessage(),
                                          Messages.getString("FullMigrateInitiator.2"), ex);
        }

    }

    public void setArgs(String string) {
    }
}
