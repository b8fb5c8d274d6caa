/*
 * Opens FullMigrationChoiceDialog for the selected connection and waits for the user to confirm
 * and pick a plugin. It then passes a FullMigrateTask and a task viewer to RaptorTaskManager. The
 * dialog object is used after its modal run: resetChecker is called directly on cancel, and
 * through a task listener on the EDT once the task fails, is cancelled or finishes. Errors are
 * logged to the migration log, and the outer handler also shows an error dialog.
 */
package oracle.dbtools.migration.workbench.core;

import java.awt.Dimension;
import java.util.Collections;

import javax.swing.SwingUtilities;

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
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.javatools.dialogs.MessageDialog;

public class FullMigrateInitiator extends AbstractMenuAction {

    @Override
    public void launch() {
        // With no DBObject the dialog receives a null connection name.
        String connectionName = null;
        DBObject dbObject = getDBObject();
        if (dbObject != null) {
            connectionName = dbObject.getConnectionName();
        }

        final FullMigrationChoiceDialog dialog =
            new FullMigrationChoiceDialog(Ide.getMainWindow(), connectionName);
        // pack computes the natural size, then 50 pixels are added to the height. For example, a
        // packed 400 by 300 dialog becomes 400 by 350, and that size is also set as preferred and
        // minimum.
        dialog.pack();
        Dimension size = dialog.getSize();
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
            return;
        }

        try {
            FullMigrateTask task = null;
            
            FullMigrateTaskUI fmtUI = null;

            try {
                task.getDescriptor().addListener(new RaptorTaskAdapter() {

                    // resetChecker is posted with invokeLater so it runs on the EDT whichever
                    // thread reports the task event.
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
                // The single viewer returns fmtUI from both getTaskUI and createTaskUI, and its
                // add, cancel and pause callbacks do nothing.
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
                // Errors while wiring up or submitting the task are only logged, under the
                // FullMigrateInitiator.0 message, with no dialog shown.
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

    /**
     * Arguments passed to this action are accepted and ignored.
     */
    public void setArgs(String string) {
    }
}
