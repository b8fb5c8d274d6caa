/*
 * Callback that receives a LogRecord when MigrationLogHandler.notifyListeners runs.
 */
package oracle.dbtools.migration.workbench.core.logging;

import java.util.logging.LogRecord;

public interface ILogListener {
	public void run(LogRecord record);
}
