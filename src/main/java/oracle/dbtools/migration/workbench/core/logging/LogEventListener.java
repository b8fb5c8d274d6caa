/*
 * Callback that LogAudience.fireListeners invokes for each LogEvent.
 */
package oracle.dbtools.migration.workbench.core.logging;

public interface LogEventListener {
    public void raiseEvent(LogEvent event);
}
