/*
 * Callback that CaptureAudience invokes once for each fired capture event.
 */
package oracle.dbtools.migration.capture;

public interface CaptureEventListener
{
    void raiseEvent(CaptureEvent event);
}
