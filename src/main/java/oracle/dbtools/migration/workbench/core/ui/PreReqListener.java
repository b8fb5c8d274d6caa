package oracle.dbtools.migration.workbench.core.ui;

/**
 * Told of each pre-migration check as it starts and completes.
 */
public interface PreReqListener {

    void testStarted(String name, String message);

    /**
     * Follows testStarted for the same name; success is false when the check failed.
     */
    void testCompleted(String name, boolean success, String message);
}
