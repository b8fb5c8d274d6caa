/*
 * Keeps generation listeners in an ArrayList and hands each event to them synchronously, on the
 * calling thread, in the order they were added.
 */
package oracle.dbtools.migration.generate;

import java.util.ArrayList;

public class GenerateAudience {

    private final ArrayList<GenerateEventListener> m_listeners = new ArrayList<GenerateEventListener>();

    public void fireListeners(GenerateEvent event) {
        for (GenerateEventListener listener : m_listeners) {
            listener.raiseEvent(event);
        }
    }

    public void addListener(GenerateEventListener listener) {
        m_listeners.add(listener);
    }
}
