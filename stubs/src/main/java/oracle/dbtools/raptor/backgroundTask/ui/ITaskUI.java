// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask.ui): the view of one running task.
package oracle.dbtools.raptor.backgroundTask.ui;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;

public interface ITaskUI extends IRaptorTaskUIListener {
    RaptorTaskDescriptor getTaskDescriptor();
}
