// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask): a change of a task, with its failure if any.
package oracle.dbtools.raptor.backgroundTask;

public class RaptorTaskEvent {
    private final RaptorTaskDescriptor m_descriptor;
    private final Throwable m_throwable;

    RaptorTaskEvent(RaptorTaskDescriptor descriptor, Throwable throwable) {
        m_descriptor = descriptor;
        m_throwable = throwable;
    }

    public RaptorTaskDescriptor getTaskDescriptor() {
        return m_descriptor;
    }

    public Throwable getThrowable() {
        return m_throwable;
    }
}
