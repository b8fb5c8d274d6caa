/*
 * Value object for one migration log event: an id, a source type, a source, a subject object, a
 * severity and a creation timestamp. The constructor records the current time but never sets
 * severity, which stays 0 until setSeverity is called, a value that matches none of the level
 * constants.
 */
package oracle.dbtools.migration.workbench.core.logging;

import java.sql.Timestamp;
import java.util.Date;

public class LogEvent {
    /**
     * Severity codes meant for setSeverity.
     */
    public static final int INFORMATION = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
    public static final int SEVERE = 4;
    public static final int DEBUG = 999;
    
    private int m_eventId;
    private String m_eventSource;
    private String m_eventSourceType;
    private Object m_eventSubject;
    private int m_severity;
    private Timestamp m_timeStamp;
    
    public LogEvent(int eventId, String eventSourceType, String eventSource, Object eventSubject) {
        super();
        setEventId(eventId);
        setEventSource(eventSource);
        setEventSourceType(eventSourceType);
        setEventSubject(eventSubject);
        setTimeStamp();
    }

    public int getEventId() {
        return m_eventId;
    }

    public void setEventId(int m_eventId) {
        this.m_eventId = m_eventId;
    }

    /**
     * A null source type is returned as an empty string, so callers can concatenate or compare
     * without null checks; getEventSource does the same for the source.
     */
    public String getEventSourceType() {
        String eventSourceType = "";
        if (m_eventSourceType != null){
            eventSourceType = m_eventSourceType;
        }
        return eventSourceType;
    }

    protected void setEventSourceType(String m_eventSourceType) {
        this.m_eventSourceType = m_eventSourceType;
    }

    public String getEventSource() {
        String eventSource = "";
        if (m_eventSource != null){
            eventSource = m_eventSource;
        }
        return eventSource;
    }

    protected void setEventSource(String m_eventSource) {
        this.m_eventSource = m_eventSource;
    }
    public Object getEventSubject() {
        return m_eventSubject;
    }

    public void setEventSubject(Object m_eventSubject) {
        this.m_eventSubject = m_eventSubject;
    }

    public int getSeverity() {
        return m_severity;
    }

    public void setSeverity(int m_severity) {
        this.m_severity = m_severity;
    }

    public Timestamp getTimeStamp() {
        return m_timeStamp;
    }

    /**
     * Captures the current system time in milliseconds; the public overload below replaces this
     * value with one the caller supplies.
     */
    private void setTimeStamp() {
        Date today = new Date();
        m_timeStamp = new Timestamp(today.getTime());
    }

    public void setTimeStamp(Timestamp ts) {
        m_timeStamp = ts;
    }
}
