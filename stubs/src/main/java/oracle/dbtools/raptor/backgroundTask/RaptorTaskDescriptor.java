// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask): a task's name, message, progress and state, with listeners.
package oracle.dbtools.raptor.backgroundTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.Icon;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;

public class RaptorTaskDescriptor {
    private final String m_name;
    private final List<IRaptorTaskUIListener> m_listeners = new CopyOnWriteArrayList<>();
    private volatile String m_message = "";
    private volatile int m_progress;
    private volatile IRaptorTaskStatus m_status = IRaptorTaskStatus.NEW;
    private volatile boolean m_inDeterminate = true;
    private volatile long m_start;
    private volatile long m_end;

    public RaptorTaskDescriptor(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public Icon getIcon() {
        return null;
    }

    public void addListener(IRaptorTaskUIListener listener) {
        m_listeners.add(listener);
    }

    public String getMessage() {
        return m_message;
    }

    public void setMessage(String message) {
        m_message = message;
        for (IRaptorTaskUIListener l : m_listeners)
            l.messageChanged(new RaptorTaskEvent(this, null));
    }

    public int getProgress() {
        return m_progress;
    }

    public void setProgress(int progress) {
        m_progress = progress;
        m_inDeterminate = false;
        for (IRaptorTaskUIListener l : m_listeners)
            l.progressChanged(new RaptorTaskEvent(this, null));
    }

    public boolean isInDeterminate() {
        return m_inDeterminate;
    }

    public IRaptorTaskStatus getStatus() {
        return m_status;
    }

    public long getElapsedTime() {
        return m_start == 0 ? 0 : (m_end == 0 ? System.currentTimeMillis() : m_end) - m_start;
    }

    void setStatus(IRaptorTaskStatus status, Throwable failure) {
        m_status = status;
        if (status == IRaptorTaskStatus.RUNNABLE && m_start == 0)
            m_start = System.currentTimeMillis();
        RaptorTaskEvent event = new RaptorTaskEvent(this, failure);
        boolean ended = status == IRaptorTaskStatus.FINISHED || status == IRaptorTaskStatus.FAILED || status == IRaptorTaskStatus.CANCELLED;
        if (ended)
            m_end = System.currentTimeMillis();
        for (IRaptorTaskUIListener l : m_listeners) {
            l.stateChanged(event);
            if (l instanceof RaptorTaskAdapter && ended) {
                RaptorTaskAdapter a = (RaptorTaskAdapter) l;
                if (status == IRaptorTaskStatus.FINISHED)
                    a.taskFinished(event);
                else if (status == IRaptorTaskStatus.FAILED)
                    a.taskFailed(event);
                else
                    a.taskCancelled(event);
            }
        }
    }
}
