package oracle.dbtools.migration.datamove.online;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of a data move; the drones fire from their own threads.
 */
public class DataMoveAudience {
    private final CopyOnWriteArrayList<DataMoveListener> m_listeners = new CopyOnWriteArrayList<DataMoveListener>();

    public void addListener(DataMoveListener listener) {
        m_listeners.add(listener);
    }

    public void fireListeners(DataMoveEvent event) {
        for (DataMoveListener listener : m_listeners) {
            listener.raiseEvent(event);
        }
    }
}
