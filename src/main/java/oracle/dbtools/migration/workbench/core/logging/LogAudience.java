/*
 * Holds LogEvent listeners and delivers each fired event to all of them synchronously, in
 * registration order.
 */
package oracle.dbtools.migration.workbench.core.logging;

import java.util.ArrayList;

public class LogAudience {
    private ArrayList<LogEventListener> m_listeners;

    /**
     * The list is created on first use by getListeners, so firing before any listener is added
     * just iterates an empty list.
     */
    public final void fireListeners(LogEvent event) {
        for (LogEventListener listener : getListeners()) {
            listener.raiseEvent(event);
        }
    }

    protected final ArrayList<LogEventListener> getListeners() {
        if (m_listeners == null) {
            m_listeners = new ArrayList<LogEventListener>();
        }
        return m_listeners;
    }

    public void addListener(LogEventListener listener) {
        getListeners().add(listener);
    }

}
