// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask): a task's failure.
package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.ExecutionException;

public class TaskException extends ExecutionException {
    public TaskException(Throwable cause) {
        super(cause);
    }
}
