// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask.internal): follows a task's message, progress and state.
package oracle.dbtools.raptor.backgroundTask.internal;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;

public interface IRaptorTaskUIListener {
    void messageChanged(RaptorTaskEvent event);

    void progressChanged(RaptorTaskEvent event);

    void stateChanged(RaptorTaskEvent event);
}
