/*
 * Keeps listeners in registration order and passes each fired event to every one of them in that
 * order, calling one added twice twice.
 */
package oracle.dbtools.migration.capture;

import java.util.ArrayList;

public class CaptureAudience
{
    private ArrayList<CaptureEventListener> m_listeners = new ArrayList<CaptureEventListener>();

    public void fireListeners(CaptureEvent ce)
    {
        for (CaptureEventListener listener : m_listeners)
        {
            listener.raiseEvent(ce);
        }
    }

    public void addListener(CaptureEventListener listener)
    {
        m_listeners.add(listener);
    }
}
