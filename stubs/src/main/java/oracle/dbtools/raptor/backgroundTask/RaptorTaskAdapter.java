// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask): a task listener with empty methods.
package oracle.dbtools.raptor.backgroundTask;

import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;

public class RaptorTaskAdapter implements IRaptorTaskUIListener {
    public void messageChanged(RaptorTaskEvent event) {
    }

    public void progressChanged(RaptorTaskEvent event) {
    }

    public void stateChanged(RaptorTaskEvent event) {
    }

    public void taskFinished(RaptorTaskEvent event) {
    }

    public void taskFailed(RaptorTaskEvent event) {
    }

    public void taskCancelled(RaptorTaskEvent event) {
    }
}
