// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask.utils): a task working on a named connection.
package oracle.dbtools.raptor.backgroundTask.utils;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;

public abstract class DatabaseQueryTask<T> extends RaptorTask<T> {
    protected DatabaseQueryTask(String name, IRaptorTaskRunMode runMode, boolean cancellable, boolean pausable) {
        super(name, runMode, cancellable, pausable);
    }

    protected DatabaseQueryTask(String name, IRaptorTaskRunMode runMode, boolean cancellable, boolean pausable, boolean inDeterminate) {
        super(name, runMode, cancellable, pausable, inDeterminate);
    }

    public String getConnectionName() {
        return null;
    }

    public String getQuery() {
        return null;
    }

    public IRaptorTaskProgressUpdater getRaptorTaskProgressUpdater() {
        return this;
    }
}
