// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask): the state of a task.
package oracle.dbtools.raptor.backgroundTask;

public enum IRaptorTaskStatus {
    NEW, RUNNABLE, PAUSED, FINISHED, FAILED, CANCELLED;

    public String value() {
        return name();
    }
}
