package oracle.dbtools.migration.workbench.core.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.DBObjectId;

/**
 * The Class MigrationLogUtil.
 **/
public final class MigrationLogUtil {

  /** The Constant FILTER_KEY. */
  public static final String FILTER_KEY = "MigrationConnectionId";
  
  /** The Constant MIGRATIONLOG. */
  public static final String MIGRATIONLOG = "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle"; //$NON-NLS-1$
  
  /** The s_session connection id. */
  private static DBObjectId s_sessionConnectionId;

  /** Suppress Default Constructor for preventing instantiation. */
  private MigrationLogUtil() {
    
  }

  /**
   * Log group.
   *
   * @param headerMessage the header message
   * @param level the level
   * @param messages the messages
   */
  public static void logGroup(String headerMessage, Level level, String[] messages) {
    // Both the header and the message array are required; level is not checked, and a null level
    // is passed straight to each child record.
    if ((headerMessage == null) || (messages == null)) {
      throw new IllegalArgumentException(Messages.getString("MigrationLogUtil.4")); //$NON-NLS-1$
    }
    // All messages go into one LogInfo parameter as child records with the given level, while the
    // header itself is always logged at INFO.
    final Logger logger = Logger.getLogger(MIGRATIONLOG);
    LogInfo lastLogRecord = new LogInfo(""); //$NON-NLS-1$
    // An empty messages array still logs the header, with a LogInfo that has no children.
    for (int i = 0; i < messages.length; i++) {
      LogRecord tempLog = new LogRecord(level, messages[i]);
      tempLog.setLoggerName(logger.getName());
      lastLogRecord.addChild(tempLog);
    }
    logger.log(Level.INFO, headerMessage, lastLogRecord);
  }

  /**
   * Log group.
   *
   * @param headerMessage the header message
   * @param messages the messages
   * @param levels the levels
   */
  public static void logGroup(String headerMessage, String[] messages, Level[] levels) {
    // levels must have at least messages.length entries, because levels[i] is read for every
    // message; extra levels are ignored.
    if ((headerMessage == null) || (messages == null)) {
      throw new IllegalArgumentException(Messages.getString("MigrationLogUtil.6")); //$NON-NLS-1$
    }
    final Logger logger = Logger.getLogger(MIGRATIONLOG);
    // Each child record becomes its own log parameter, unlike the other overload, which wraps them
    // all in one LogInfo.
    Object[] lastLogRecords = new Object[messages.length];
    for (int i = 0; i < messages.length; i++) {
      LogRecord tempLog = new LogRecord(levels[i], messages[i]);
      tempLog.setLoggerName(logger.getName());
      lastLogRecords[i] = tempLog;
    }
    logger.log(Level.INFO, headerMessage, lastLogRecords);
  }

  /**
   * Log throwable.
   *
   * @param msg the msg
   * @param logInfo the log info
   * @param t the t
   */
  public static void logThrowable(String msg, String logInfo, Throwable t) {
    // Wraps logInfo in a LogInfo so that it travels as the single log parameter.
    logThrowable(msg, new Object[] {new LogInfo(logInfo)}, t);
  }

  /**
   * Log throwable.
   *
   * @param msg the msg
   * @param params the params
   * @param t the t
   */
  public static void logThrowable(String msg, Object[] params, Throwable t) {
    // The logger is bound to the MIGRATIONLOG bundle, so msg is used as a bundle key when the
    // record is formatted.
    final Logger logger = Logger.getLogger(MIGRATIONLOG, MIGRATIONLOG);
    LogRecord record = new LogRecord(Level.SEVERE, msg);
    record.setParameters(params);
    record.setThrown(t);
    record.setLoggerName(logger.getName());
    // The record also carries the bundle itself, so its handlers can localize msg even when they
    // ignore the logger's bundle.
    record.setResourceBundle(ResourceBundle.getBundle(MIGRATIONLOG)); 
    logger.log(record);
  }

  /**
   * Collects all LogRecord parameters that are instances
   * of the given Class type.
   *
   * @param <T> the generic type
   * @param params    - LogRecord parameters
   * @param classType - Class type to search for
   * @return the list
   */
  public static <T> List<T> searchParameterByType(Object[] params, Class<? extends T> classType) {
    List<T> result = null;
    try {
      // A null params gives an immutable empty list; any other input gives a new mutable list.
      if ((params == null)) {
        return Collections.emptyList();
      }
      result = new ArrayList<T>();
      for (Object object : params) {
        // A null classType or null entries match nothing, so they yield an empty or shorter list
        // rather than an error.
        if ((classType != null) && (object != null) && (classType.isAssignableFrom(object.getClass()))) {
          result.add((T) object);
        }
      }

    } catch (Exception e) {
      // ignore any casting exceptions 
    }
    return result;
  }
  
  /**
   * Start migration log session.
   *
   * @param dbObjectId the db object id
   */
  public static synchronized void startMigrationLogSession(DBObjectId dbObjectId) {
    // Replacing a different open session logs a warning; calling it again with the same id, or
    // with no session open, stays silent. Passing null while a session is open warns and then
    // clears it.
    if (s_sessionConnectionId != null && !s_sessionConnectionId.equals(dbObjectId)) {
      Logger logger = Logger.getLogger(MigrationLogUtil.MIGRATIONLOG);
      logger.log(Level.WARNING, Messages.getString("MigrationLogUtil.7") + s_sessionConnectionId + Messages.getString("MigrationLogUtil.8")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    s_sessionConnectionId = dbObjectId;
  }
  
  /**
   * Gets the current session.
   *
   * @return the current session
   */
  public static DBObjectId getCurrentSession() {
    return s_sessionConnectionId;
  }

  /**
   * End migration log session.
   */
  public static synchronized void endMigrationLogSession() {
    // Handlers are flushed while the session id is still set, and only then is it cleared.
    Logger logger = Logger.getLogger(MIGRATIONLOG);
    Handler[] handlers = logger.getHandlers();
    for (Handler handler : handlers) {
      handler.flush();
    }

    s_sessionConnectionId = null;

  }
}
