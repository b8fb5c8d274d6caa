// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask): work run by RaptorTaskManager on its own thread.
package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public abstract class RaptorTask<T> implements IRaptorTaskProgressUpdater, Callable<T> {
    private final RaptorTaskDescriptor m_descriptor;
    private final IRaptorTaskRunMode m_runMode;
    private final FutureTask<T> m_future = new FutureTask<>(this);
    private volatile boolean m_cancelled;

    protected RaptorTask(String name) {
        this(name, true, IRaptorTaskRunMode.IDE_STATUSBAR);
    }

    protected RaptorTask(String name, boolean cancellable, IRaptorTaskRunMode runMode) {
        m_descriptor = new RaptorTaskDescriptor(name);
        m_runMode = runMode;
    }

    protected RaptorTask(String name, IRaptorTaskRunMode runMode, boolean cancellable, boolean pausable) {
        this(name, cancellable, runMode);
    }

    protected RaptorTask(String name, IRaptorTaskRunMode runMode, boolean cancellable, boolean pausable, boolean inDeterminate) {
        this(name, cancellable, runMode);
    }

    protected abstract T doWork() throws TaskException;

    public T call() throws TaskException {
        return doWork();
    }

    public RaptorTaskDescriptor getDescriptor() {
        return m_descriptor;
    }

    public IRaptorTaskRunMode getRunMode() {
        return m_runMode;
    }

    public void setMessage(String message) {
        m_descriptor.setMessage(message);
    }

    public void setCancellable(boolean cancellable) {
    }

    public void setPausable(boolean pausable) {
    }

    public ISchedulingRule getSchedulingRule() {
        return null;
    }

    /** Asks the task to stop; doWork sees it at its next checkCanProceed. */
    public boolean cancel() {
        m_cancelled = true;
        return true;
    }

    public void checkCanProceed() throws TaskException {
        if (m_cancelled)
            throw new TaskException(new CancellationException(m_descriptor.getName()));
    }

    public T getResult() throws InterruptedException, ExecutionException {
        return m_future.get();
    }

    /** Runs the work on the calling thread and tells the descriptor's listeners how it ended. */
    void run() {
        m_descriptor.setStatus(IRaptorTaskStatus.RUNNABLE, null);
        m_future.run();
        try {
            m_future.get();
            m_descriptor.setStatus(m_cancelled ? IRaptorTaskStatus.CANCELLED : IRaptorTaskStatus.FINISHED, null);
        } catch (ExecutionException e) {
            Throwable t = e.getCause() instanceof TaskException ? e.getCause().getCause() : e.getCause();
            m_descriptor.setStatus(m_cancelled || t instanceof CancellationException ? IRaptorTaskStatus.CANCELLED : IRaptorTaskStatus.FAILED, t);
        } catch (InterruptedException | CancellationException e) {
            m_descriptor.setStatus(IRaptorTaskStatus.CANCELLED, e);
        }
    }
}
