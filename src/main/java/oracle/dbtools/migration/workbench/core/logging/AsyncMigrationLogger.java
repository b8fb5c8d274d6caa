/*
 * A Runnable migration logger whose listener registration and dispatch come from
 * AbstractMigrationLogger.
 */
package oracle.dbtools.migration.workbench.core.logging;

public class AsyncMigrationLogger extends AbstractMigrationLogger implements Runnable {
    public AsyncMigrationLogger() {
        super();
    }

    public void run() {
    }
}
