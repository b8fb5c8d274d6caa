/*
 * Buffers log messages per key and emits them together once the work for that key is done.
 * logMessage appends a bundle key, level and arguments under a key. commitLog removes that key's
 * buffer and logs either one record, or a parent record whose LogInfo holds one child per buffered
 * message. Message keys are resolved against the migration log bundle only at commit time.
 */
package oracle.dbtools.migration.core.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.migration.workbench.core.logging.ClickableLogInfo;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;

public class MultiLevelLogManager 
{
	/**
	 * One buffered logMessage call; the message is a bundle key that is formatted only at commit.
	 */
	private static class LogPoint
	{
		Level m_level;
		String m_message;
		Object[] m_args;
		
		public LogPoint(Level level, String message, Object[] args)
		{
			setLevel(level);
			setMessage(message);
			setArgs(args);
		}

		public Object[] getArgs() {
			return m_args;
		}
		private void setArgs(Object[] args) {
			m_args = args;
		}
		public Level getLevel() {
			return m_level;
		}
		private void setLevel(Level level) {
			m_level = level;
		}
		public String getMessage() {
			return m_message;
		}
		private void setMessage(String message) {
			m_message = message;
		}
	}
	
	private static Logger s_logger = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle", "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
	private static ResourceBundle s_bundle = ResourceBundle.getBundle("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");	
	
	/**
	 * Per-key buffers kept in call order; Hashtable rejects null keys, so a key must not be null.
	 */
	private Hashtable<Object, ArrayList<LogPoint>> m_currentObjects;
	
	public MultiLevelLogManager()
	{
		m_currentObjects = new Hashtable<Object, ArrayList<LogPoint>>();
	}

	public void logMessage(Object key, Level level, String msg, Object[] args)
	{
		ArrayList<LogPoint> logRecords = null;
		
		if (m_currentObjects.containsKey(key))
		{
			logRecords = m_currentObjects.get(key);
		} 
		else
		{
			logRecords = new ArrayList<LogPoint>();
			m_currentObjects.put(key, logRecords);
		}

		logRecords.add(new LogPoint(level, msg, args));
	}
	
	public void commitLog(Level level, Object key, String message, PersistableObject dbObject)
	{
		// Unknown keys are ignored; removing the buffer means each message is emitted only once.
		if (!m_currentObjects.containsKey(key)) return;
		
		ArrayList<LogPoint> logPoints = m_currentObjects.remove(key);
		
		if (logPoints.size() == 0) return;
		
		ClickableLogInfo ci = null;
		
		if (dbObject != null)
			ci = new ClickableLogInfo(dbObject);
		
		// A single message is logged by itself, and the level and message arguments go unused.
		// Three logMessage calls under K followed by commitLog(INFO, K, m, obj) log one INFO
		// record m with three children.
		if (logPoints.size() == 1)
		{
			s_logger.log(toLogRecord(logPoints.get(0), ci));
		}
	    else 
	    {
			LogInfo li = new LogInfo("");
			
			for (LogPoint logPoint : logPoints) 
			{
				LogRecord rec = toLogRecord(logPoint, ci);
				li.addChild(rec);
			}
			
	        s_logger.log(level, message, li);
	     }
	 }
	  
	private static LogRecord toLogRecord(LogPoint lp, LogInfo ci) 
	{
		// Throws MissingResourceException if the key is not in the bundle.
		String resolvedMessage = MessageFormat.format(s_bundle.getString(lp.getMessage()), lp.getArgs());
		LogRecord lr = new LogRecord(lp.getLevel(), resolvedMessage);
		lr.setLoggerName(s_logger.getName());
		
		// A clickable link to dbObject takes priority; otherwise the LogInfo values that
		// searchParameterByType finds among the arguments are attached.
		if (ci != null)
		{
			lr.setParameters(new Object[] {ci});
		}
		else
		{
			lr.setParameters(MigrationLogUtil.searchParameterByType(lp.getArgs(), LogInfo.class).toArray());
		}
			
	    return lr;
	}	
}
