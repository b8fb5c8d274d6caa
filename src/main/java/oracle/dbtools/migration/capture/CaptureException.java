/*
 * Checked capture failure, built from either a message or a wrapped cause.
 */
package oracle.dbtools.migration.capture;

public class CaptureException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CaptureException(String msg)
    {
        super(msg);
    }

    public CaptureException(Throwable cause)
    {
        super(cause);
    }
}
