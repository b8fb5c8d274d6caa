/*
 * Runs a RunRepositoryScripts worker behind a progress dialog: the constructor hands the worker
 * this runnable and its mode, setScript passes the script on, doWork runs the worker and returns
 * its success, and doCancel asks it to stop.
 */
package oracle.dbtools.metadata.createRepository;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.ui.AbstractMigrationProgressRunnable;

/**
 * Runs a repository script (create or purge) behind a progress dialog.
 */
public class CallRunScripts extends AbstractMigrationProgressRunnable {

    private RunRepositoryScripts m_worker;

    public CallRunScripts(RunRepositoryScripts worker, int mode) {
        m_worker = worker;
        m_worker.setProgressBar(this);
        m_worker.setMode(mode);
        setUseBuzyBar(false);
        // The purge mode shows the truncate text with its mnemonic stripped; any other mode shows
        // the new-repository title.
        setTitle(mode == RunRepositoryScripts.PURGE_REPOSITORY
                 ? StringUtils.stripMnemonic(MigrationAddinArb.getString("MIGRATION_TRUNCATE_REPOSITORY_TEXT"))
                 : MigrationAddinArb.getString("NEW_REPO_TITLE"));
    }

    public void setScript(String script) {
        m_worker.setScript(script);
    }

    @Override
    protected Object doWork() {
        m_worker.run();
        // The worker's success value becomes the task's result.
        return m_worker.getSuccess();
    }

    @Override
    protected void doCancel() {
        m_worker.signalCancel();
    }
}
