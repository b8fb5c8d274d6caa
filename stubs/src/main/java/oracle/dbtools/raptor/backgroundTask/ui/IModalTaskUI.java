// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask.ui): a task view shown in the modal progress dialog.
package oracle.dbtools.raptor.backgroundTask.ui;

import java.awt.Component;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;

public interface IModalTaskUI extends ITaskUI {
    Component getPanel();

    boolean canCloseDialog();

    String getMessage();

    String getName();

    IRaptorTaskStatus getStatus();

    void makeProgress(int progress);

    void setMessage(String message);

    void setName(String name);

    void setProgress(int progress);

    void setStatus(IRaptorTaskStatus status);

    void addListener(IRaptorTaskUIListener listener);

    void removeListener(IRaptorTaskUIListener listener);

    void setCancellable(boolean cancellable);

    void setPausable(boolean pausable);

    void cancelClicked(RaptorTaskDescriptor task);

    void pauseClicked(RaptorTaskDescriptor task);

    void taskClicked(RaptorTaskDescriptor task);
}
