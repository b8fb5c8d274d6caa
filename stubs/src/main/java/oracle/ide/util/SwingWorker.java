// Stand-in for the IDE host API (oracle.ide.util): runs construct() on a thread, then finished() on the event thread.
package oracle.ide.util;

import javax.swing.SwingUtilities;

public abstract class SwingWorker {
    private Object m_value;
    private final Thread m_thread;

    public SwingWorker() {
        m_thread = new Thread(() -> {
            m_value = construct();
            SwingUtilities.invokeLater(this::finished);
        }, "SwingWorker");
    }

    public abstract Object construct();

    public void finished() {
    }

    public Object get() {
        try {
            m_thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return m_value;
    }

    public void start() {
        m_thread.start();
    }
}
