package oracle.dbtools.migration.capture.offline;

import oracle.dbtools.migration.capture.Capturer;

/**
 * An offline capturer whose output holds several databases, captured one after the other.
 */
public interface MultiDatabaseOfflineCapturer extends OfflineCapturer, Capturer
{
    boolean hasMoreDatabase();

    /**
     * Ends the capture of the current database.
     */
    void cleanUp() throws OfflineCaptureException;
}
