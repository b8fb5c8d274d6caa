/*
 * Runs a capture worker as a background task. Only when the capture succeeds does it record the
 * mask in the migration config and refresh the projects folder in the navigator. Exceptions from
 * the work reach the task framework as a TaskException, and the migration log session ends however
 * the work finishes.
 */
package oracle.dbtools.migration.workbench.core.ui;

import javax.swing.SwingUtilities;

import oracle.dbtools.migration.capture.CaptureWorker;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;

/**
 * Runs a capture as a background task; a captured model is shown in the projects navigator.
 */
public class CaptureRunnerTask extends RaptorTask<Object> {

    private CaptureWorker m_worker;
    private int m_uaMask;

    public CaptureRunnerTask(CaptureWorker worker, int uaMask) {
        super(MigrationAddinArb.getString("CAPTURERUNNER_TITLE"), true, IRaptorTaskRunMode.MODAL_OPTIONAL);
        m_worker = worker;
        m_uaMask = uaMask;
        setMessage(MigrationAddinArb.getString("CAPTURERUNNER_INITIAL_MESSAGE"));
    }

    @Override
    protected Object doWork() throws TaskException {
        try {
            // A false capture returns FALSE with no config update and no refresh.
            if (!m_worker.runCapture()) {
                return Boolean.FALSE;
            }
            MigrationAddin.getMigrationConfig().updateUACode(m_uaMask);
            // The navigator refresh is queued on the Swing event thread rather than done here.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ((MigrationProjectNavigatorManager) MigrationProjectNavigatorManager.getInstance())
                        .refreshElement(MigrationProjectsFolderNode.getInstance());
                }
            });
            return Boolean.TRUE;
        } catch (Exception e) {
            throw new TaskException(e);
        } finally {
            // Runs on success, on a false return and on an exception alike.
            MigrationLogUtil.endMigrationLogSession();
        }
    }

    public boolean cancel() {
        // Only signals the worker and returns true at once, without waiting for the capture to
        // stop.
        m_worker.signalCancel();
        return true;
    }
}
