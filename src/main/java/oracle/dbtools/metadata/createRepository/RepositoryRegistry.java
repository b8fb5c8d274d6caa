/*
 * Builds a RunRepositoryScripts worker on the given connection, gives it the progress runnable,
 * the drop mode and the repository's removal script, runs it, and turns its outcome into a
 * boolean.
 */
package oracle.dbtools.metadata.createRepository;

import java.sql.Connection;

import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.migration.workbench.core.ui.AbstractMigrationProgressRunnable;

/**
 * Drops every object of the migration repository on a connection.
 */
public final class RepositoryRegistry {

    private RepositoryRegistry() {
    }

    public static boolean dropRepository(Connection conn, AbstractMigrationProgressRunnable progress) {
        RunRepositoryScripts worker = new RunRepositoryScripts(conn);
        worker.setProgressBar(progress);
        worker.setMode(RunRepositoryScripts.DROP_REPOSITORY);
        worker.setScript(RepositoryManager.REMOVE_SCRIPT_NAME);
        worker.run();
        // A null success counts as failure, as does FALSE.
        return Boolean.TRUE.equals(worker.getSuccess());
    }
}
