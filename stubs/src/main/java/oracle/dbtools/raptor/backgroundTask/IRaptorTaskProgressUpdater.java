// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask): reports progress through a task's descriptor.
package oracle.dbtools.raptor.backgroundTask;

public interface IRaptorTaskProgressUpdater {
    RaptorTaskDescriptor getDescriptor();

    /** Throws once the task has been cancelled. */
    void checkCanProceed() throws TaskException;
}
