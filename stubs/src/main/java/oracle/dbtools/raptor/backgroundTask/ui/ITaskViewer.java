// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask.ui): supplies the views of the tasks it is given.
package oracle.dbtools.raptor.backgroundTask.ui;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

public interface ITaskViewer {
    void addTaskUI(ITaskUI ui);

    ITaskUI getTaskUI(RaptorTaskDescriptor descriptor);

    ITaskUI createTaskUI(RaptorTaskDescriptor descriptor);

    void taskCancelRequested(RaptorTaskDescriptor descriptor);

    void taskPauseRequested(RaptorTaskDescriptor descriptor);
}
