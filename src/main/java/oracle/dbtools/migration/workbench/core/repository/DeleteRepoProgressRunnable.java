/*
 * Drops the repository on the given connection as the work of a progress runnable;
 * dropRepository's return value becomes the result, so getStatus is true only when that value is
 * Boolean.TRUE.
 */
package oracle.dbtools.migration.workbench.core.repository;

import java.sql.Connection;

import oracle.dbtools.metadata.createRepository.RepositoryRegistry;
import oracle.dbtools.migration.workbench.core.ui.AbstractMigrationProgressRunnable;

/**
 * Drops the migration repository of a connection behind a progress dialog.
 */
public class DeleteRepoProgressRunnable extends AbstractMigrationProgressRunnable {

    private Connection m_conn;

    public DeleteRepoProgressRunnable(Connection conn) {
        m_conn = conn;
    }

    @Override
    protected Object doWork() {
        return RepositoryRegistry.dropRepository(m_conn, this);
    }
}
