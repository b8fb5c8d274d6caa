/*
 * Base for migration loggers: each instance owns one LogAudience, so listeners added through
 * addActionListener receive every event passed to fireListeners, in the order they were added.
 */
package oracle.dbtools.migration.workbench.core.logging;

abstract class AbstractMigrationLogger {
    private LogAudience m_audience = new LogAudience();

    public AbstractMigrationLogger() {
        super();
    }

    public void raiseLogEvent(LogEvent event) {
    }

    public void addActionListener(LogEventListener listener) {
        m_audience.addListener(listener);
    }
    public void fireListeners(LogEvent event){
        m_audience.fireListeners(event);   
    }
}
