/*
 * Records one migration notification: a numeric id, a source and source type, an optional subject
 * object, and the moment of creation. The timestamp is taken once in the constructor, and the
 * subject stays null until setEventSubject is called.
 */
package oracle.dbtools.migration.core;

import java.sql.Timestamp;
import java.util.Date;

public class MigrationEvent
{
	/**
	 * Event id used for a request to cancel.
	 */
	public static final int CANCEL_REQUESTED = -1;
	
	private int m_eventId;
	private String m_eventSource;
	private String m_eventSourceType;
	private Object m_eventSubject;
	private Timestamp m_timestamp;
		
	public MigrationEvent(int eventId, String eventSourceType, String eventSource)
	{
		setEventId(eventId);
		setEventSource(eventSource);
		setEventSourceType(eventSourceType);
		setTimestamp();
	}
	
	public String getEventSourceType()
	{
		// A null source type reads as an empty string, so callers can print or compare it without
		// null checks.
		if (m_eventSourceType == null)
			return "";
		
		return m_eventSourceType;
	}

	protected void setEventSourceType(String eventSourceType)
	{
		m_eventSourceType = eventSourceType;
	}

	public int getEventId()
	{
		return m_eventId;
	}

	public void setEventId(int eventId)
	{
		m_eventId = eventId;
	}

	public String getEventSource()
	{
		if (m_eventSource == null)
			return "";
		
		return m_eventSource;
	}

	protected void setEventSource(String eventSource)
	{
		m_eventSource = eventSource;
	}

	public Object getEventSubject()
	{
		return m_eventSubject;
	}

	public void setEventSubject(Object eventSubject)
	{
		m_eventSubject = eventSubject;
	}

	public Timestamp getTimestamp()
	{
		return m_timestamp;
	}

	protected void setTimestamp()
	{
		m_timestamp = new Timestamp(new Date().getTime());
	}
}
