/*
 * Checked offline-capture failure that only wraps a cause.
 */
package oracle.dbtools.migration.capture.offline;

public class OfflineCaptureException extends Exception
{
    private static final long serialVersionUID = 1L;

    public OfflineCaptureException(Throwable cause)
    {
        super(cause);
    }
}
