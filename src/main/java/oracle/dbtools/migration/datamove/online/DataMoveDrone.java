package oracle.dbtools.migration.datamove.online;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.core.Cancelable;
import oracle.dbtools.migration.datamove.DataMoveDescriptor;
import oracle.dbtools.migration.datamove.DataMoveMarshal;
import oracle.dbtools.migration.datamove.DataMoveUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.Quoter;
import oracle.dbtools.migration.workbench.core.StatementProvider;
import oracle.dbtools.migration.workbench.core.logging.ClickableLogInfo;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;

/**
 * Runnable which uses a single source and a single target connection to
 * continually request data move work from a <tt>DataMoveMarshal</tt> and
 * perform those data moves. Each data move is described by an instance of
 * <tt>oracle.dbtools.migration.datamove.DataMoveDescriptor</tt>. Once a data
 * move has been performed the drone asks the marshal for the next one.
 * <p>
 */
public class DataMoveDrone implements Runnable, Cancelable
{
  /** All logging from this class goes through the following <tt>Logger</tt> */
  private static Logger s_log =
    Logger.getLogger(
      "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle",
      "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
  
  //
  // CONSTANTS USED FOR TRANSITIONING STATE
  //
  public static final int      ROWCOUNT_UNKNOWN  = -1;
  /**
   * A drone passes through INITIALISING, BUILDING, MOVING and DONE for each table and ends in
   * FINISHED once run returns. These localized strings are the values observers read from
   * getProcessState.
   */
  public static final String STATE_INITIALISING  = Messages.getString("DataMoveDrone.0"); //$NON-NLS-1$
  public static final String STATE_DISABLING     = Messages.getString("DataMoveDrone.1"); //$NON-NLS-1$
  public static final String STATE_BUILDING      = Messages.getString("DataMoveDrone.2"); //$NON-NLS-1$
  public static final String STATE_MOVING        = Messages.getString("DataMoveDrone.3"); //$NON-NLS-1$
  public static final String STATE_DONE          = Messages.getString("DataMoveDrone.4"); //$NON-NLS-1$
  public static final String STATE_FINISHED      = Messages.getString("DataMoveDrone.5"); //$NON-NLS-1$

  /** All communication from the <tt>DataMoveDrone</tt> to the outside world
   * should go via volatile the <tt>DroneStateVector</tt> state vector. */
  private volatile DroneStateVector      m_stateVector;

  /** Reference to the <tt>DataMoveMarshal</tt> for instructions and work */  
  private volatile DataMoveMarshal       m_marshal;
  
  /** Set when this drone has been told to cancel */
  private volatile boolean               m_cancelled = false;

  /** The connection to the source database to move data from */
  private volatile Connection            m_sourceConnection;
  
  /** The connection to the target database to move data to */
  private volatile Connection            m_targetConnection;
  
  /** The descriptor for the current table move, this is updated every time the drone loops */ 
  private volatile DataMoveDescriptor    m_descriptor;
  
  /** The quoter to use to format inputted SQL identifiers into production specific forms */
  private volatile Quoter                m_quoter;
  
  /** Flag to indicate if we should calculate the number of rows to move in advance */
  private volatile boolean               m_getCounts  = false;
  
  /** The number of rows between commiting */
  private volatile int                   m_commitInterval;
  /**
   * Flag to indicate we should truncate the target table as the first stage of
   * the data move.
   */
  private volatile boolean               _truncTable;
  /** If set to true then the drone stops at the first exception during move */
  private volatile boolean               m_pessimistic = false;
  
  /**
   * Replaced at the start of each table move and flushed by logMessages when that table ends.
   */
  private volatile Vector<DataMoveLogWrapper> m_messages;
  
  private ResourceBundle m_resourceBundle;
  
  /**
   * Notified once for each table whose move reached the end of doDataMove without a SQL exception.
   */
  private volatile DataMoveAudience      m_audience;
  
  /**
   * Passed to getTargetTableName wherever the target table is named: insert, truncate, type lookup
   * and messages.
   */
  private volatile boolean               m_qualifyNames;
  
  /**
   * Supplies the source statement, the per-column select pattern and the way each column value is
   * read from the result set.
   */
  private volatile StatementProvider      m_statementProvider;
  
  /**
   * Sets the flag to indicate we should truncate the target table before
   * starting the datamove.
   * 
   * @param truncTable
   *          true indicates we will truncate the target table.
   */
  public void setTruncTable(boolean truncTable)
  {
    // Read at the start of each table move, so a change affects the tables not yet started.
    _truncTable = truncTable;
  }
  
  /**
   * Constructor for the data move drone. The given source and target
   * connections are the only ones used for the lifetime of the
   * <tt>DataMoveDrone</tt>.
   * 
   * @param identifier the identifier to denote this <tt>DataMoveDrone</tt>
   * @param marshal the marshal to instruct this <tt>DataMoveDrone</tt>
   * @param sourceConnection the connection to move data from
   * @param targetConnection the connection to move data to
   * @param quoter the quoter for source identifiers
   * @param statementProvider provides the source statement and column values
   * @param getCounts whether to count the source rows before moving them
   * @param commitInterval the number of rows between commits, at least 1
   * @param audience the listeners to notify when a table has been moved
   * @param qualifyNames whether target table names are qualified
   */
  public DataMoveDrone(final String identifier, final DataMoveMarshal marshal, final Connection sourceConnection, final Connection targetConnection,
      final Quoter quoter, final StatementProvider statementProvider, final boolean getCounts, final int commitInterval, final DataMoveAudience audience, final boolean qualifyNames)
  {
    super();
    m_marshal           = marshal;
    m_stateVector       = new DroneStateVector(identifier);
    setSourceConnection(sourceConnection);
    setTargetConnection(targetConnection);
    m_quoter            = quoter;
    m_statementProvider = statementProvider;
    m_audience          = audience;



    // Flag to determine if we should retreive the number of rows in a table
    // before running the data move.
    m_getCounts = getCounts;
    
    // The interval is used as a divisor for the commit check in moveRows, so zero or negative
    // values are rejected here.
    if (commitInterval < 1)
      throw new IllegalArgumentException(Messages.getString("DataMoveDrone.6"));
    else  //$NON-NLS-1$
      m_commitInterval = commitInterval;
    
    m_resourceBundle = ResourceBundle.getBundle("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");  //$NON-NLS-1$

    m_qualifyNames = qualifyNames;
  }

  /**
   * Same as the full constructor, with source row counting turned on.
   */
  public DataMoveDrone(final String identifier, final DataMoveMarshal marshal, final Connection sourceConnection, final Connection targetConnection,
      final Quoter quoter, final StatementProvider statementProvider, final int commitInterval, final DataMoveAudience audience, final boolean qualifyNames)
  {
    this(identifier, marshal, sourceConnection, targetConnection,
      quoter, statementProvider, true, commitInterval, audience, qualifyNames);
  }
  
  /**
   * Identical message texts are merged into one entry with a counter. The first entry keeps its
   * table, schema and level, so a later repeat at a higher level does not raise it.
   */
  private void createLogMessage(String sourceTableName, Level level, String message, MdTable table, MdSchema schema)
  {
    boolean matchFound = false;
    for (DataMoveLogWrapper wrapper : m_messages)
    {
      if (wrapper.getMessage().equals(message))
      {
        matchFound = true;
        wrapper.setCounter(wrapper.getCounter() + 1);
        break;
      }
    }
    
    if (!matchFound)
    {
      DataMoveLogWrapper wrapper = new DataMoveLogWrapper();
      wrapper.setTable(table);
      wrapper.setSchema(schema);
      wrapper.setLevel(level);
      wrapper.setMessage(message);
      m_messages.add(wrapper);
    }
  }
  
  /** Calls the parent <tt>DataMoveMarshal</tt> for a new <tt>DataMoveDescriptor</tt>
   * and performs the data move. */
  public void run()
  {
    try
    {
      m_descriptor = m_marshal.getDescriptor();
      
      // A null descriptor from the marshal means no work is left. Every table is counted as moved
      // once doDataMove returns, whether or not it failed.
      while (m_descriptor != null)
      {
        doDataMove();
        m_stateVector.m_totalTablesMoved++;

        if (m_cancelled)
        {
          // Stop requesting further tables once cancelled
          return;
        }
        
        m_descriptor = m_marshal.getDescriptor();
      }  
    }
    finally
    {
      try
      {
        if (getSourceConnection() != null)
          getSourceConnection().close();
      }
      catch (SQLException e)
      {
        // m_descriptor is still set here only when the loop ended through cancellation. After a
        // normal end it is null, and a close failure is then not recorded.
        if (m_descriptor != null)
        {
    	String sourceTableName = m_descriptor.getSourceTableName();
        String message = MessageFormat.format(m_resourceBundle.getString("DataMove.CLOSE_SOURCE_FAILED"), e.getLocalizedMessage());
        MdTable table = m_descriptor.getTargetTable();
        if (table == null)
          table = m_descriptor.getSourceTable();
          
        createLogMessage(sourceTableName, Level.WARNING, message, table, m_descriptor.getSourceSchema());
        }
      }
      m_sourceConnection = null;
      //
      // Disconnect as we're finished
      //
      try
      {
    	if (getTargetConnection() != null)
          getTargetConnection().close();
      }
      catch (SQLException e)
      {
        if (m_descriptor != null)
        {
        String sourceTableName = m_stateVector.getCurrentTable();
        String message = MessageFormat.format(m_resourceBundle.getString("DataMove.CLOSE_TARGET_FAILED"), e.getLocalizedMessage());
        MdTable table = m_descriptor.getTargetTable();
        if (table == null)
          table = m_descriptor.getSourceTable();
      
        createLogMessage(sourceTableName, Level.WARNING, message, table, m_descriptor.getSourceSchema());
        }
      }
      m_targetConnection = null;

      m_stateVector.setCurrentProcessState(STATE_FINISHED);
    }
  }
  
  /**
   * With one message a single record prefixed by schema.table is logged. With several messages
   * they become children of one WARNING record named after the source table, whatever their own
   * levels.
   */
  private void logMessages()
  {
    /*
     *  Don't do anything if there's no messages in the collection
     */
    LogInfo logInfo = new LogInfo(Messages.getString("DataMoveDrone.9")); //$NON-NLS-1$
    
    // The LogInfo above is built even when nothing is logged.
    if (m_messages.size() == 0)
    {
      return;
    }
    else if (m_messages.size() > 1)
    {
      for (DataMoveLogWrapper wrapper : m_messages)
      {
        LogRecord childLogRecord = createLogRecord(wrapper, wrapper.getMessage(), true);
        // For a repeated message the child's parameters are replaced by the occurrence record,
        // which drops the clickable table link set by createLogRecord.
        if (wrapper.getCounter() > 1)
        {
          LogRecord clickableLogRecord = createLogRecord(wrapper, 
              MessageFormat.format(m_resourceBundle.getString("DataMove.MULTIPLE_OCCURANCES_OF_MESSAGE"), wrapper.getCounter()), false);
          
          childLogRecord.setParameters(new Object[] { clickableLogRecord });
        }
        logInfo.addChild(childLogRecord);
      }
      LogRecord logRecord = new LogRecord(Level.WARNING, m_descriptor.getSourceTableName());
      logRecord.setLoggerName(s_log.getName());
      
      logRecord.setParameters(new Object[] { logInfo });
      s_log.log(logRecord);
    }
    else
    {
      DataMoveLogWrapper wrapper = m_messages.get(0);
      LogRecord logRecord = createLogRecord(wrapper, wrapper.getSchema().getName() 
        + '.' + wrapper.getTable().getTableName() + ": " + wrapper.getMessage(), true);   //$NON-NLS-1$
      s_log.log(logRecord);
    }
  }
  
  /**
   * A clickable record carries a ClickableLogInfo for the wrapper's table as its only parameter.
   */
  private LogRecord createLogRecord(DataMoveLogWrapper wrapper, String message, boolean clickable)
  {
    LogRecord logRecord = new LogRecord(wrapper.getLevel(), message);
    logRecord.setLoggerName(s_log.getName());
    logRecord.setResourceBundle(
      ResourceBundle.getBundle("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle")); //$NON-NLS-1$
    
    if (clickable)
    {
      ClickableLogInfo clickableLogInfo = new ClickableLogInfo(
        wrapper.getTable(), Messages.getString("DataMoveDrone.13")); //$NON-NLS-1$
      logRecord.setParameters(new Object[] { clickableLogInfo });
    }
    
    return logRecord;
  }
  
  /**
   * Signal for this drone to finish up and handback
   * 
   */
  public void signalCancel()
  {
    // Checked before each row and after each table. The drone finishes the current row, commits
    // what it inserted and then closes both connections.
    m_cancelled = true;
  }
  
  /**
   * Begins the process to move a single table. This method is protected so
   * subclasses can override.
   */
  protected void doDataMove()
  {
    Hashtable<String, Integer> columnTypes = null;
    ResultSet rs                           = null;
    PreparedStatement insertStmt           = null;
    Statement selectStmt                   = null;
    
    // Messages are collected per table and flushed by logMessages at the end of the table, so a
    // fresh collection is started for each move.
    m_messages = new Vector<DataMoveLogWrapper>();
    
    m_stateVector.newTable(m_descriptor.getSourceTableName());

    try
    {
       columnTypes = DataMoveUtils.getColumnTypes(m_descriptor.getTargetTableName(m_qualifyNames),
                                                  m_targetConnection);
    }
    catch (SQLException e)
    {
      String sourceTableName = m_descriptor.getTargetTableName(m_qualifyNames);
      String message = MessageFormat.format(m_resourceBundle.getString("DataMove.FAILED_TO_FIND_TARGET"), sourceTableName);
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
      
      createLogMessage(sourceTableName, Level.SEVERE, message, table, 
      m_descriptor.getSourceSchema());
      
      incrementErrorCount();
      return;
    }
    
    final String[] targetColumnNames      = m_descriptor.getTargetColumnNames();

    /*
     * Building the Statements
     */
    m_stateVector.setCurrentProcessState(STATE_BUILDING);
    
    // Only get the count if we've been told to
    if (m_getCounts){
      m_stateVector.setTableRowCount(getSourceRowCount());
    }
    
    final String query = createSelectQuery();
    
    try
    {
      insertStmt = createInsertPreparedStatement(targetColumnNames);
      selectStmt = m_statementProvider.getStatementForDataMove(m_sourceConnection);
      
      // Truncate failures are reported only through the error counter, not by an exception, so the
      // count is taken here and compared after the truncate; a rise means the table was not
      // emptied and the rows are not moved.
      int errorsBeforeTruncate = m_stateVector.getThisErrorCount();
      if (_truncTable){
    	  truncateTargetTable();
      }
      /* 
       * Perform current data move
       */
      if (m_stateVector.getThisErrorCount() > errorsBeforeTruncate)
        return;
      // The truncate, when requested, runs on the target before the select is executed on the
      // source.
      rs = selectStmt.executeQuery(query);
      moveRows(rs, insertStmt, targetColumnNames, columnTypes);
      // commitInserts swallows its own failure into the log and the error count, so the state
      // still becomes DONE and listeners still fire after a failed commit.
      commitInserts();
      m_stateVector.setCurrentProcessState(STATE_DONE);
      String sourceTableName = m_descriptor.getSourceTableName();
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
      createLogMessage(sourceTableName, Level.INFO, 
        m_stateVector.toLogString(), table, m_descriptor.getSourceSchema());

      //fire listeners
      DataMoveEvent dme = new DataMoveEvent(3,
          m_descriptor.getSourceTable().getTableName(), this);

      m_audience.fireListeners(dme);
    }
    catch (SQLException se)
    {
      String sourceTableName = m_descriptor.getSourceTableName();
      String message = MessageFormat.format(m_resourceBundle.getString("DataMove.MOVE_FAILED"), se.getLocalizedMessage());
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
      
      createLogMessage(sourceTableName, Level.SEVERE, message, table, 
        m_descriptor.getSourceSchema());
      // The finally block still runs after this return, closing the statements and flushing this
      // table's messages.
      return;
    }
    finally
    {
      if (rs != null) 
        try { rs.close(); } catch (SQLException se) { }
        
      if (insertStmt != null)
        try { insertStmt.close(); } catch (SQLException se) { }
      
      if (selectStmt != null)
        try { selectStmt.close(); } catch (SQLException se) { }
        
      logMessages();
    }
  }
  
  private void commitInserts()
  {
    try
    {
      m_targetConnection.commit();
    }
    catch (SQLException e)
    {
      String sourceTableName = m_descriptor.getSourceTableName();
      String message = MessageFormat.format(m_resourceBundle.getString("DataMove.COMMIT_FAILED"), e.getLocalizedMessage());
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
        
      createLogMessage(sourceTableName, Level.SEVERE, message, table, m_descriptor.getSourceSchema());
      incrementErrorCount();
    }
  }
  
  /**
   * Moves the rows from the source table with the result set to the target with
   * with the insert statement. This may also handle operations like
   * transforming data. This method is protected so it will be accessible by
   * sub classes.
   * 
   * @param rs
   *          result set containing the results to move to a target database.
   * @param insertStmt
   *          target database insert statement.
   * @param targetColumnNames
   *          list of target database column names
   * @param columnTypes
   *          defines the SQL types of the target columns
   */
  @SuppressWarnings("unchecked")
  protected void moveRows(final ResultSet rs, final PreparedStatement insertStmt, final String[] targetColumnNames,
    Hashtable<String, Integer> columnTypes)
  {
    int columnIndex                  = 0;
    ArrayList<BLOB> blobObjects      = null;
    ArrayList<CLOB> clobObjects      = null;
    int rowCounter                   = 0;
    // Flag if a warning for empty strings has been created
    boolean wasEmptyStringWarningMessageCreated = false;
    
    Object columnValue          = null;

    final MdColumn[] targetColumns = m_descriptor.getTargetColumns();

    // For each row in the result set perform an insert on the target
    // connection passing
    // in each parameter individually, checking for null values.

    m_stateVector.setCurrentProcessState(STATE_MOVING);
    
    boolean hasTuple        = false;
    
    try
    {
      // Marks national character columns by parameter position (i + 1). This relies on
      // getTargetColumns being in the same order as targetColumnNames, which fixes the placeholder
      // order of the insert statement.
      for (int i=0 ; i<targetColumns.length ; i++)
      {
        String type = targetColumns[i].getColumnType();
        if (type.toLowerCase().equals("nvarchar2") || //$NON-NLS-1$
            type.toLowerCase().equals("nchar") || //$NON-NLS-1$
            type.toLowerCase().equals("nclob")) //$NON-NLS-1$
            ((OraclePreparedStatement) insertStmt).setFormOfUse(i + 1, OraclePreparedStatement.FORM_NCHAR);
      }
      
      // rowCounter is 1 after the first fetch even when the result set is empty. It counts fetched
      // rows, not inserted ones.
      hasTuple = rs.next();
      
      rowCounter++;
    }
    catch (SQLException se)
    {
      String sourceTableName = m_descriptor.getSourceTableName();
      String message = MessageFormat.format(m_resourceBundle.getString("DataMove.RETRIEVE_FAILED"), m_descriptor.getSourceTableName());
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
      
      createLogMessage(sourceTableName, Level.SEVERE, message, table, m_descriptor.getSourceSchema());
      incrementErrorCount();
      return;
    }
    while (hasTuple)
    {
       // Cancellation is checked once per row, so the current row always finishes. The rows
       // inserted so far are still committed by the caller.
       if (m_cancelled)
  	    return;
       
       try
       {
        // Set up arrays so LOBs can be released when after each row
        blobObjects = new ArrayList<BLOB>();
        clobObjects = new ArrayList<CLOB>();
        
        /*
         * Process a single row
         */
        for (int i = 0; i < targetColumnNames.length; i++)
        {
          columnIndex = i;
          final String targetColumnname     = targetColumnNames[columnIndex];
          final String originalSourceColumnName = m_descriptor.getOriginalColumnName(targetColumnname);
  
          // Get value of column checking to see if we were
          // successful.
          columnValue = m_statementProvider.getColumnValue(rs, originalSourceColumnName);
          // wasNull reports on the last column read from the result set, so getColumnValue must
          // have read exactly this column last for the null check to apply to it.
          if (rs.wasNull())
          {
            /*
             * Handle null values
             */
            handleNullValue(columnTypes, originalSourceColumnName, targetColumnname, insertStmt, columnIndex + 1, blobObjects, clobObjects);
            continue;
          }
          else
          {
            /*
             * Handle non-null values
             */
            Object emptyObject = checkEmptyObject(columnValue);
            if (emptyObject != null)
            {
              // The replacement is bound directly. A dummy LOB returned here is not added to the
              // release lists.
              insertStmt.setObject(columnIndex + 1, emptyObject);
              
              // create a warning if this hasn't happened already
              if (wasEmptyStringWarningMessageCreated == false)
              {
                String sourceTableName = m_descriptor.getTargetTableName(m_qualifyNames);
                String message = MessageFormat.format(m_resourceBundle.getString("DataMove.REPLACED_EMPTY_WARNING"), 
                  sourceTableName  + '.' + targetColumnname, rowCounter);
                MdTable table = m_descriptor.getTargetTable();
                if (table == null)
                  table = m_descriptor.getSourceTable();
                
                createLogMessage(sourceTableName, Level.WARNING, message, table, m_descriptor.getSourceSchema());
                wasEmptyStringWarningMessageCreated = true;
              }
            }
            else
            {
              // NUMBER
              if (columnValue instanceof BigInteger)
              {
                NUMBER number = new NUMBER((BigInteger)columnValue);
  
                ((OraclePreparedStatement) insertStmt).setNUMBER(columnIndex + 1, number);
              }
              // BLOB
              else if (columnValue instanceof Blob)
              {
                BLOB blob = handleBlob(insertStmt, columnIndex + 1, (Blob)columnValue);
                if (blob != null)
                {
                  blobObjects.add(blob);
                }
                else
                  throw new SQLException(targetColumnname);
              }
              // NCLOB
              else if (columnValue instanceof Clob && targetColumns[columnIndex].getColumnType().toLowerCase().equals("nclob"))
              {
                CLOB clob = handleNClob(insertStmt, columnIndex + 1, (Clob)columnValue);
                if (clob != null)
                {
                  clobObjects.add(clob);
                }
                else
                  throw new SQLException(targetColumnname);
              }
              // CLOB
              else if (columnValue instanceof Clob)
              {
                CLOB clob = handleClob(insertStmt, columnIndex + 1, (Clob)columnValue);
                if (clob != null)
                {
                  clobObjects.add(clob);
                }
                else
                  throw new SQLException(targetColumnname);
              }
              // All other column types
              else
              {
                insertStmt.setObject(columnIndex + 1, columnValue);
              }
            }
          }
        }
  
        // Execute the insert
        final int actionCount = insertStmt.executeUpdate();
        
        // Clean up our LOBs if need be
        releaseLobs(blobObjects, clobObjects);
        blobObjects = null;
        clobObjects = null;
  
        // Increment our count of how many rows have been moved
        if (actionCount != 1)
        {
          String sourceTableName = m_descriptor.getTargetTableName(m_qualifyNames);
          String message = MessageFormat.format(m_resourceBundle.getString("DataMove.INSERT_ERROR"), 
            m_descriptor.getSourceDatabaseName());
          MdTable table = m_descriptor.getTargetTable();
          if (table == null)
            table = m_descriptor.getSourceTable();
          
          createLogMessage(sourceTableName, Level.SEVERE, message, table, m_descriptor.getSourceSchema());
          
          incrementErrorCount();
        }
        else
        {
          m_stateVector.m_rowsMoved++;
          
          // Commits after every m_commitInterval successful rows; with an interval of 500 this
          // commits after rows 500, 1000 and so on. Rows after the last multiple, or rows left
          // when cancelled, are committed by doDataMove once moveRows returns.
          if (m_stateVector.m_rowsMoved % m_commitInterval == 0)
          {
            commitInserts();
          }
        }
       }
       catch (SQLException e)
       {
         // Clean up our LOBs if need be
         releaseLobs(blobObjects, clobObjects);
         blobObjects = null;
         clobObjects = null;
         
         incrementErrorCount();
         String sourceTableName = m_descriptor.getSourceTableName();
         String message = m_descriptor.getSourceTableName() + ' '  + e.getLocalizedMessage();
         MdTable table = m_descriptor.getTargetTable();
         if (table == null)
           table = m_descriptor.getSourceTable();
         
         createLogMessage(sourceTableName, Level.SEVERE, message, table, m_descriptor.getSourceSchema());
  
         // In pessimistic mode the first failed row ends this table. Otherwise the row is only
         // logged and counted as an error, and the move goes on with the next row.
         if (m_pessimistic)
           return;
       }
  
       try
       {
         // A fetch failure ends this table: already inserted rows stay pending and are committed
         // by the caller.
         hasTuple = rs.next();
         rowCounter++;
       }
       catch (SQLException se)
       {
         String sourceTableName = m_descriptor.getSourceTableName();
         String message = MessageFormat.format(m_resourceBundle.getString("DataMove.RETRIEVE_FAILED"), m_descriptor.getSourceTableName());
         MdTable table = m_descriptor.getTargetTable();
         if (table == null)
           table = m_descriptor.getSourceTable();
         
         createLogMessage(sourceTableName, Level.SEVERE, message, table, m_descriptor.getSourceSchema());
         incrementErrorCount();
         return;
       }
    }
  }

  private void handleNullValue(Hashtable<String, Integer> columnTypes, String originalColumnName, String column, PreparedStatement insertStmt,
    int columnIndex, ArrayList<BLOB> blobObjects, ArrayList<CLOB> clobObjects) throws SQLException
  {
    // columnTypes is keyed by upper-case target column name, so the lookup upper-cases the name
    // first. A missing key yields null, and VARCHAR is then used as the null type.
    Integer type = columnTypes.get(column.toUpperCase());
          
    MdColumn mdcol = null;
    mdcol = m_descriptor.getSourceColumnByName(originalColumnName);
    // Without source metadata nullability cannot be checked. The value falls through to a plain
    // setNull below rather than a placeholder.
    if (mdcol == null)
    {
      String sourceTableName = m_descriptor.getSourceTableName();
      String message = MessageFormat.format(m_resourceBundle.getString("DataMove.FAILEDTOFINDMDCOL"), originalColumnName);
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
          
      createLogMessage(sourceTableName, Level.FINE, message, table, m_descriptor.getSourceSchema());
    }
    else if (!PersistenceUtility.isColumnNullable(mdcol))
    {
      Object nullDefault = type == null ? null : getDummyValueForType(type);
      if (nullDefault instanceof CLOB)
      {
        clobObjects.add((CLOB)nullDefault);
      }
      else if (nullDefault instanceof BLOB)
      {
        blobObjects.add((BLOB)nullDefault);
      }
  
      if (nullDefault != null)
      {
        String sourceTableName = m_descriptor.getSourceTableName();
        String message = MessageFormat.format(m_resourceBundle.getString("DataMove.DEFAULTINGNULLVALUE"), originalColumnName, nullDefault.toString());
        MdTable table = m_descriptor.getTargetTable();
        if (table == null)
          table = m_descriptor.getSourceTable();
          
        createLogMessage(sourceTableName, Level.WARNING, message, table, m_descriptor.getSourceSchema());
        insertStmt.setObject(columnIndex, nullDefault);
      }
      else
      {
        String sourceTableName = m_descriptor.getSourceTableName();
        String message = MessageFormat.format(m_resourceBundle.getString("DataMove.DEFAULTINGNULLVALUE"), originalColumnName, Messages.getString("DataMoveDrone.30")); //$NON-NLS-1$
        MdTable table = m_descriptor.getTargetTable();
        if (table == null)
          table = m_descriptor.getSourceTable();
          
        createLogMessage(sourceTableName, Level.WARNING, message, table, m_descriptor.getSourceSchema());
        insertStmt.setNull(columnIndex, type == null ? Types.VARCHAR : type);
      }
  
      return;
    }
    
    if (type == null)
    {
      String sourceTableName = m_descriptor.getSourceTableName();
      String message = MessageFormat.format(m_resourceBundle.getString("DataMove.FIND_TYPE_FAILED"), column);
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
          
      createLogMessage(sourceTableName, Level.FINE, message, table, 
       m_descriptor.getSourceSchema());
      insertStmt.setNull(columnIndex, Types.VARCHAR);
    }
    else
    {
      
      insertStmt.setNull(columnIndex, type);
    }
  }

  /**
   * Placeholder values used for NOT NULL columns: zero for numeric types, the epoch instant for
   * DATE, TIME and TIMESTAMP, a single space for CHAR and VARCHAR, and empty LOBs for binary and
   * large object types. Types not listed return null, and the caller then binds NULL.
   */
  private Object getDummyValueForType(int type)
  {
    Object result = null;

    switch (type)
    {
      case Types.ARRAY:
        result = null;
        break;

      case Types.BIGINT:
        result = BigInteger.ZERO;
        break;

      case Types.BINARY:
        result = createDummyBlob();
        break;

      case Types.BIT:
        result = Integer.valueOf(0);
        break;

      case Types.BLOB:
        result = createDummyBlob();
        break;

      case Types.BOOLEAN:
        result = Integer.valueOf(0);
        break;

      case Types.CHAR:
        result = new Character(' ');
        break;

      case Types.CLOB:
        result = createDummyClob();
        break;

      case Types.DATALINK:
        result = null;
        break;

      case Types.DATE:
        result = new Date(0);
        break;

      case Types.DECIMAL:
        result = BigDecimal.ZERO;
        break;

      case Types.DISTINCT:
        result = null;
        break;

      case Types.DOUBLE:
        result = Double.valueOf(0.0);
        break;

      case Types.FLOAT:
        result = Float.valueOf(0);
        break;

      case Types.INTEGER:
        result = Integer.valueOf(0);
        break;

      case Types.JAVA_OBJECT:
        result = null;
        break;

      case Types.LONGVARBINARY:
        result = createDummyBlob();
        break;

      case Types.LONGVARCHAR:
        result = createDummyClob();
        break;

      case Types.NULL:
        result = null;
        break;

      case Types.NUMERIC:
        result = Integer.valueOf(0);
        break;

      case Types.OTHER:
        result = null;
        break;

      case Types.REAL:
        result = Float.valueOf(0.0f);
        break;

      case Types.REF:
        result = null;
        break;

      case Types.SMALLINT:
        result = Integer.valueOf(0);
        break;

      case Types.STRUCT:
        result = null;
        break;

      case Types.TIME:
        result = new Time(0);
        break;

      case Types.TIMESTAMP:
        result = new Timestamp(0);
        break;

      case Types.TINYINT:
        result = Integer.valueOf(0);
        break;

      case Types.VARBINARY:
        result = createDummyBlob();
        break;

      case Types.VARCHAR:
        result = new String(" "); //$NON-NLS-1$
        break;
    }

    return result;
  }

  /*
   * Releases the BLOB objects that were created with the
   * BLOB.createTemporary() method
   */
  private void releaseLobs(ArrayList<BLOB> blobObjects, ArrayList<CLOB> clobObjects)
  {
    while(blobObjects.size() != 0)
    {
      BLOB blobObject = (BLOB)blobObjects.remove(0);
      
      try
      {
        blobObject.freeTemporary();
      }
      catch (SQLException e)
      {
        String sourceTableName = m_descriptor.getSourceTableName();
        MdTable table = m_descriptor.getTargetTable();
        if (table == null)
          table = m_descriptor.getSourceTable();
          
        createLogMessage(sourceTableName, Level.WARNING, e.getLocalizedMessage(), 
          table, m_descriptor.getSourceSchema());
      }
    }
    
    while(clobObjects.size() != 0)
    {
      CLOB clobObject = (CLOB)clobObjects.remove(0);
      
      try
      {
        clobObject.freeTemporary();
      }
      catch (SQLException e)
      {
        String sourceTableName = m_descriptor.getSourceTableName();
        MdTable table = m_descriptor.getTargetTable();
        if (table == null)
          table = m_descriptor.getSourceTable();
          
        createLogMessage(sourceTableName, Level.WARNING, e.getLocalizedMessage(), 
          table, m_descriptor.getSourceSchema());
      }
    }
  }

  /**
   * Copies the source character stream into a temporary session-duration CLOB in chunks of the
   * LOB's chunk size, then binds it. Any failure is logged at FINE and reported to the caller only
   * as a null return.
   */
  private CLOB handleNClob(PreparedStatement insertStmt, int columnIndex, Clob clobValue)
  {
    CLOB clob = null;

    try
    {
      clob = CLOB.createTemporary(m_targetConnection, true, CLOB.DURATION_SESSION,
        (short) 2);

      clob.open(CLOB.MODE_READWRITE);

      Reader inStream = clobValue.getCharacterStream();
      Writer outStream = clob.setCharacterStream(1);
            
      int size = clob.getChunkSize();
      char[] buffer = new char[size];
      int count = 0;
      while ((count = inStream.read(buffer, 0, size)) != -1)
      {
        outStream.write(buffer, 0, count);
      }

      inStream.close();

      outStream.flush();
      outStream.close();

      insertStmt.setClob(columnIndex, clob);
    }
    catch (SQLException e)
    {
      String sourceTableName = m_descriptor.getSourceTableName();
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
          
      createLogMessage(sourceTableName, Level.FINE, e.getLocalizedMessage(),
        table, m_descriptor.getSourceSchema());
      clob = null;
    }
    catch (IOException e)
    {
      String sourceTableName = m_descriptor.getSourceTableName();
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
          
      createLogMessage(sourceTableName, Level.FINE, e.getLocalizedMessage(),
        table, m_descriptor.getSourceSchema());
      clob = null;
    }

    return clob;
  }

  /**
   * Same copy as handleNClob but without the national character form argument.
   */
  private CLOB handleClob(PreparedStatement insertStmt, int columnIndex, Clob clobValue)
  {
    CLOB clob = null;

    try
    {
      clob = CLOB.createTemporary(m_targetConnection, true, CLOB.DURATION_SESSION);

      clob.open(CLOB.MODE_READWRITE);

      Reader inStream = clobValue.getCharacterStream();
      Writer outStream = clob.setCharacterStream(1);
            
      int size = clob.getChunkSize();
      char[] buffer = new char[size];
      int count = 0;
      while ((count = inStream.read(buffer, 0, size)) != -1)
      {
        outStream.write(buffer, 0, count);
      }

      inStream.close();

      outStream.flush();
      outStream.close();

      insertStmt.setClob(columnIndex, clob);
    }
    catch (SQLException e)
    {
      String sourceTableName = m_descriptor.getSourceTableName();
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
          
      createLogMessage(sourceTableName, Level.FINE, e.getLocalizedMessage(),
        table, m_descriptor.getSourceSchema());
      clob = null;
    }
    catch (IOException e)
    {
      String sourceTableName = m_descriptor.getSourceTableName();
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
          
      createLogMessage(sourceTableName, Level.FINE, e.getLocalizedMessage(),
        table, m_descriptor.getSourceSchema());
      clob = null;
    }

    return clob;
  }

  /**
   * Copies the source binary stream into a temporary session-duration BLOB in chunk-sized reads
   * and binds it. A null return means the copy failed and has been logged.
   */
  private BLOB handleBlob(PreparedStatement insertStmt, int columnIndex, Blob blobValue)
  {
    BLOB blob = null;

    try
    {
      blob = BLOB.createTemporary(m_targetConnection, true,
        BLOB.DURATION_SESSION);

      blob.open(BLOB.MODE_READWRITE);

      InputStream inStream = blobValue.getBinaryStream();
      OutputStream outStream = blob.setBinaryStream(1);
      int size = blob.getChunkSize();
      byte[] buffer = new byte[size];
      int count = 0;
      while ((count = inStream.read(buffer)) != -1)
      {
        outStream.write(buffer, 0, count);
      }

      inStream.close();

      outStream.flush();
      outStream.close();

      insertStmt.setBlob(columnIndex, blob);
    }
    catch (SQLException e)
    {
      String sourceTableName = m_descriptor.getSourceTableName();
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
          
      createLogMessage(sourceTableName, Level.FINE, e.getLocalizedMessage(),
        table, m_descriptor.getSourceSchema());
      blob = null;
    }
    catch (IOException e)
    {
      String sourceTableName = m_descriptor.getSourceTableName();
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
          
      createLogMessage(sourceTableName, Level.FINE, e.getLocalizedMessage(),
        table, m_descriptor.getSourceSchema());
      blob = null;
    }

    return blob;
  }
  
  /**
   * Returns a replacement for an empty value, or null when no substitution applies. Only an empty
   * String and only when the migration config asks for it becomes a single space. An empty byte
   * array becomes one space byte, and an empty Blob or Clob becomes an empty LOB.
   */
  private Object checkEmptyObject(Object value)
  {
    // String not null
    if (value instanceof String)
    {
      if (((String)value).length() == 0 
          && MigrationAddin.getMigrationConfig().getEmptyStringIsSpace())
        return " "; //$NON-NLS-1$
    }
    else if (value instanceof byte[])
    {
      if (((byte[])value).length == 0)
      {
        byte[] dummyvalue = new byte[1];
        dummyvalue[0] = ' ';
        return dummyvalue;
      }
    }
    else if (value instanceof Blob)
    {
      Blob blob = (Blob)value;
      
      try
      {
        // If the length cannot be read, the failure is logged and the value is treated as
        // non-empty, so it goes on to the normal LOB copy.
        if (blob.length() == 0)
          return createDummyBlob();
      }
      catch (SQLException e)
      {
        String sourceTableName = m_descriptor.getSourceTableName();
        MdTable table = m_descriptor.getTargetTable();
        if (table == null)
          table = m_descriptor.getSourceTable();
          
        createLogMessage(sourceTableName, Level.FINE, e.getLocalizedMessage(),
          table, m_descriptor.getSourceSchema());
      }
    }
    
    if (value instanceof Clob)
    {
      Clob clob = (Clob)value;
      
      try
      {
        if (clob.length() == 0)
          return createDummyClob();
      }
      catch (SQLException e)
      {
        String sourceTableName = m_descriptor.getSourceTableName();
        MdTable table = m_descriptor.getTargetTable();
        if (table == null)
          table = m_descriptor.getSourceTable();
          
        createLogMessage(sourceTableName, Level.FINE, e.getLocalizedMessage(),
          table, m_descriptor.getSourceSchema());
      }
    }
    
    return null;
  }
  
  /**
   * Returns null when the empty BLOB cannot be created. checkEmptyObject then treats the value as
   * non-empty, and getDummyValueForType yields no placeholder.
   */
  private BLOB createDummyBlob()
  {
    try
    {
      return BLOB.getEmptyBLOB();
    }
    catch (SQLException e)
    {
      String sourceTableName = m_descriptor.getSourceTableName();
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
          
      createLogMessage(sourceTableName, Level.FINE, e.getLocalizedMessage(),
        table, m_descriptor.getSourceSchema());
    }
    
    return null;
  }
  
  private CLOB createDummyClob()
  {
    try
    {
      return CLOB.getEmptyCLOB();
    }
    catch (SQLException e)
    {
      String sourceTableName = m_descriptor.getSourceTableName();
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
          
      createLogMessage(sourceTableName, Level.WARNING, e.getLocalizedMessage(),
        table, m_descriptor.getSourceSchema());
    }
    
    return null;
  }

  /**
   * Creates a <tt>PreparedStatement</tt> for inserting data into the target
   * table. The string for the table is taken from the table descriptor. This
   * method should never return null and will throw a SQLException if needed.
   * This method is protected so it will be accessible by sub classes.
   * 
   * @return target table prepared statement.
   */
  protected PreparedStatement createInsertPreparedStatement(final String[] targetColumnNames) throws SQLException
  {
    // Builds, for columns A and B, "INSERT INTO <target>(A, B) VALUES (?, ?)". Placeholder i + 1
    // is the column at index i of targetColumnNames, which moveRows relies on. Column names are
    // appended unquoted.
    final StringBuffer insertTemplate = new StringBuffer();
    final StringBuffer pstTemplate    = new StringBuffer();

    insertTemplate.append("INSERT INTO "); //$NON-NLS-1$
    insertTemplate.append(m_descriptor.getTargetTableName(m_qualifyNames));
    insertTemplate.append('(');

    // For each of our parameters we'll first use it in the field
    // list and then in the values list
    for (int i = 0; i < targetColumnNames.length; i++)
    {
      insertTemplate.append(targetColumnNames[i]);
              
      // Add place holder to pst template
      pstTemplate.append('?');

      // If not last column, add commas
      if (i != targetColumnNames.length - 1)
      {
        insertTemplate.append(", "); //$NON-NLS-1$
        pstTemplate.append(", "); //$NON-NLS-1$
      }
    }

    insertTemplate.append(") VALUES ("); //$NON-NLS-1$
    insertTemplate.append(pstTemplate);
    insertTemplate.append(')');

    return m_targetConnection.prepareStatement(insertTemplate.toString());
  }
  
  /**
   * A failure here is logged and counted but not thrown; doDataMove detects it by the error count.
   */
  protected void truncateTargetTable(){
	  
	  String truncateStmt = "TRUNCATE TABLE " + m_descriptor.getTargetTableName(m_qualifyNames);
	  
	  try
	  {
		  m_targetConnection.createStatement().execute(truncateStmt);
	  }
	  catch (SQLException se)
	  {
		  se.printStackTrace();
		  String sourceTableName = m_descriptor.getSourceTableName();
		  String message = MessageFormat.format(m_resourceBundle.getString("DataMove.MOVE_FAILED"), se.getLocalizedMessage());
		  MdTable table = m_descriptor.getTargetTable();
		  if (table == null)
			  table = m_descriptor.getSourceTable();
		  createLogMessage(sourceTableName, Level.SEVERE, message, table, m_descriptor.getSourceSchema());
		  incrementErrorCount();
	  }
	  
  }

  /**
   * 
   * Creates a select query statement for the source database along with
   * performing any formatting required.
   * 
   * @return the query text
   */
  protected String createSelectQuery()
  {
    final StringBuffer stmt                 = new StringBuffer();

    stmt.append("SELECT "); //$NON-NLS-1$
    final String[] columns                  = m_descriptor.getSourceColumnNames();
    final MdColumn[] sourceColumns          = m_descriptor.getSourceColumns();
    // Each source column name is quoted and then wrapped by the statement provider's select
    // pattern. sourceColumns must be at least as long as the name array. moveRows reads values by
    // name, so the select order does not have to match the insert order.
    for (int i = 0; i < columns.length; i++)
    {
      stmt.append(m_statementProvider.getColumnSelectPattern(
        m_quoter.quoteIdentifier(sourceColumns[i].getColumnName()), 
        sourceColumns[i]));

      if (i != columns.length - 1)
        stmt.append(", "); //$NON-NLS-1$
    }

    stmt.append(" FROM "); //$NON-NLS-1$
    stmt.append(quote(m_descriptor.getSourceTableName()));

    return stmt.toString();
  }

  /**
   * Splits a dotted name and quotes each part, so "s.t" becomes quoteIdentifier("s") + "." +
   * quoteIdentifier("t"). A dot inside a single identifier is split too. A null name is returned
   * unchanged.
   */
  private String quote(String name)
  {
	  String newname = name;
	  if (name != null){
		  String[] parts = name.split("\\."); //$NON-NLS-1$
		  String separator = ""; //$NON-NLS-1$
		  newname = ""; //$NON-NLS-1$
		  for(String s:parts){
			  newname = newname + separator + m_quoter.quoteIdentifier(s);
			  separator = "."; //$NON-NLS-1$
		  }
	  }
	  return newname;
  }
  
  /**
   * Get row count for table on source database. This method returns -1 if the
   * row count can not be obtained.
   * 
   * @return row count or -1 if can't be obtained.
   */
  protected long getSourceRowCount()
  {
    long rowCount                 = ROWCOUNT_UNKNOWN;
    CloseableResultSet rs         = null;
    final StringBuffer rowCntSql  = new StringBuffer();

    rowCntSql.append("SELECT COUNT(*) FROM "); //$NON-NLS-1$
    rowCntSql.append(quote(m_descriptor.getSourceTableName()));

    try
    {
      final Statement stmt = m_sourceConnection.createStatement();
      final ResultSet resultSet =stmt.executeQuery(rowCntSql.toString());
      rs = new CloseableResultSet(stmt, resultSet);
      // COUNT(*) always returns exactly one row, so the result of next() is not checked.
      resultSet.next();
      rowCount = resultSet.getLong(1);
    }
    catch (SQLException e)
    {
      String sourceTableName = m_descriptor.getSourceTableName();
      String message = MessageFormat.format(m_resourceBundle.getString("DataMove.FAILED_TO_OBTAIN_COUNT"), e.getMessage());
      MdTable table = m_descriptor.getTargetTable();
      if (table == null)
        table = m_descriptor.getSourceTable();
        
      createLogMessage(sourceTableName, Level.WARNING, message, table, m_descriptor.getSourceSchema());
    }
    finally
    {
      if (rs != null)
        rs.close();
    }

    return rowCount;
  }
  
  /**
   *  Increments the erorr count for this data move drone, by
   *  calling the procedure via the interface of the state vector
   *  
   */
  private void incrementErrorCount()
  {
    m_stateVector.incrementErrorCount();
  }

  /**
   *  Returns the ID of this drone, this is taken from the state vector
   *  
   *  
   * @return the ID of this drone
   */
  public String getId()
  {
    return m_stateVector.getId();
  }
  
  /**
   *  Returns a snapshot copy of the current state
   *  
   * @return a snapshot of the current state of this drone
   */
  public DroneState getState()
  {
    return m_stateVector.takeSnapshot();
  }

  /*
   * Protected accessors
   */
  protected Connection getSourceConnection() { return m_sourceConnection; }

  protected void setSourceConnection(Connection sourceConnection) { m_sourceConnection = sourceConnection; }

  protected Connection getTargetConnection() { return m_targetConnection; }

  protected void setTargetConnection(Connection targetConnection) { m_targetConnection = targetConnection; }
  

  /**
   *  State vector for the data move drones
   */
  private static class DroneStateVector implements DroneState
  {
    //
    //  All information the scheduler would be interested in setting should be exposed
    //  via the following methods
    //
    private String          m_currentProcessState;
    private String          m_id;
    private int             m_totalTablesMoved;
    private String          m_currentTable;
    private long            m_tableRowCount;
    private long            m_rowsMoved;
    private int             m_thisErrorCount;
    private int             m_totalErrorCount;
    
    /**
     * Constructor for the DroneStateVector, initialises values to some value
     */
    public DroneStateVector(final String id)
    {
      setCurrentProcessState(DataMoveDrone.STATE_INITIALISING);
      setId(id);
      setCurrentTable(null);
      setRowsMoved(0);
      setTableRowCount(0);
      setThisErrorCount(0);
      setTotalErrorCount(0);
      setTotalTablesMoved(0);
    }

    /**
     *  Returns the table currently being moved
     *  
     * @return the table currently being moved
     * @see oracle.dbtools.migration.datamove.online.DroneState#getCurrentTable()
     */
    public String getCurrentTable()
    {
      return m_currentTable;
    }

    /**
     *  Returns the <tt>String</tt> ID representation of the drone
     *  
     * @return the <tt>String</tt> ID representation of the drone 
     * @see oracle.dbtools.migration.datamove.online.DroneState#getId()
     */
    public String getId()
    {
      return m_id;
    }

    /**
     *  Returns the number of rows moved so far for this table
     *  
     * @return the number of rows moved so far for this table
     * @see oracle.dbtools.migration.datamove.online.DroneState#getRowsMoved()
     */
    public long getRowsMoved()
    {
      return m_rowsMoved;
    }

    /**
     *  Returns the total number of rows for this table, which is set at 
     *  the start of this table move, a value of -1 means unknown
     *  
     * @return  the total number of rows for this table
     * @see oracle.dbtools.migration.datamove.online.DroneState#getTableRowCount()
     */
    public long getTableRowCount()
    {
      return m_tableRowCount;
    }

    /**
     *  Returns the number fo errors encountered for this table
     *  
     * @return the number of errors encountered on this table
     * @see oracle.dbtools.migration.datamove.online.DroneState#getThisErrorCount()
     */
    public int getThisErrorCount()
    {
      return m_thisErrorCount;
    }

    /**
     *  Returns the total count of all errors for all tables
     *
     * @return the total number of errors for all tables
     * @see oracle.dbtools.migration.datamove.online.DroneState#getTotalErrorCount()
     */
    public int getTotalErrorCount()
    {
      return m_totalErrorCount;
    }

    /**
     *  Returns the total count of all tables moved
     * @return the total number of tables moved
     * @see oracle.dbtools.migration.datamove.online.DroneState#getTotalTablesMoved()
     */
    public int getTotalTablesMoved()
    {
      return m_totalTablesMoved;
    }
    
    /**
     *  Returns the process state
     *  
     * @return the current process state
     * @see oracle.dbtools.migration.datamove.online.DroneState#getProcessState()
     */
    public String getProcessState()
    {
      return m_currentProcessState;
    }
    
    /**
     *  Returns a shallow copy of the current state vector in a new DroneState object
     *  
     * @return a shallow copy of the current state vector in a new DroneState object
     */
    public DroneState takeSnapshot()
    {
      // The snapshot is built through the constructor and then overwritten field by field, so
      // every field must be copied here when one is added.
      final DroneStateVector result = new DroneStateVector(getId());
      result.setCurrentProcessState(getProcessState());
      result.setCurrentTable(getCurrentTable());
      result.setRowsMoved(getRowsMoved());
      result.setTableRowCount(getTableRowCount());
      result.setThisErrorCount(getThisErrorCount());
      result.setTotalErrorCount(getTotalErrorCount());
      result.setTotalTablesMoved(getTotalTablesMoved());
      
      return result;
    }

    /**
     *  Sets the current process state and will only be set by the available transition
     *  states for the drone
     *  
     * @param state the new state, should be one of the constants available
     */
    void setCurrentProcessState(final String state)
    {
      m_currentProcessState =  state; 
    }
    
    /**
     *  Sets the name of the current table
     *  
     * @param currentTable the name of the current table
     */
    void setCurrentTable(final String currentTable)
    {
      this.m_currentTable = currentTable;
    }

    /**
     *  Sets the ID of the drone
     *  
     * @param id the ID of the drone
     */
    void setId(String id)
    {
      this.m_id = id;
    }

    /**
     *  Sets the number of rows moved so far
     *  
     * @param rowsMoved the rows moved so far from the source table
     */
    void setRowsMoved(final long rowsMoved)
    {
      this.m_rowsMoved = rowsMoved;
    }

    /**
     *  Sets the number of rows to be moved from the source table
     *  
     * @param tableRowCount the rows to be moved from the source table
     */
    void setTableRowCount(final long tableRowCount)
    {
      this.m_tableRowCount = tableRowCount;
    }

    /**
     *  Sets the number of errors incurred on this table
     *  
     * @param thisErrorCount the number of errors for the this table
     */
    void setThisErrorCount(final int thisErrorCount)
    {
      this.m_thisErrorCount = thisErrorCount;
    }

    /**
     *  Sets the total error count for all tables
     *  
     * @param totalErrorCount the total error count for all tables
     */
    void setTotalErrorCount(final int totalErrorCount)
    {
      this.m_totalErrorCount = totalErrorCount;
    }

    /**
     *  Sets the total number of tables moved
     *  
     * @param totalTablesMoved the total number of tables moved
     */
    void setTotalTablesMoved(final int totalTablesMoved)
    {
      this.m_totalTablesMoved = totalTablesMoved;
    }
    
    /**
     *  Increments the error count for both this table and the overall number of 
     *  errors. This is a call-back to allow the <tt>DataMoveDrone</tt> to increment
     *  the errors on its state vector rather than having to set them on the overall 
     *  drone
     */
    void incrementErrorCount()
    {
      // Every error counts both toward this table and toward the drone's running total.
      m_thisErrorCount++;
      m_totalErrorCount++;
    }
    
    /**
     *  Sets the appropriate elements in the vector to initialise the new table move 
     *  
     *  
     * @param tableName the name of the table about to be moved
     */
    void newTable(final String tableName)
    {
      // Resets only the per-table values; the total error count and tables moved carry over
      // between tables. The row count starts as unknown (-1) here, whereas the constructor sets it
      // to 0.
      setCurrentProcessState(STATE_INITIALISING);
      setCurrentTable(tableName);
      setRowsMoved(0);
      setTableRowCount(ROWCOUNT_UNKNOWN);
      setThisErrorCount(0);
    }
    
    /**
     *  Returns a representation of the sate vector suitable for display in the log 
     *  
     *  
     * @return a <tt>String</tt> representing the state vector and suitable for logging
     */
    public String toLogString()
    {
      final StringBuffer buffer = new StringBuffer();
      buffer.append("Data Move information:"); //$NON-NLS-1$
      buffer.append(Messages.getString("DataMoveDrone.44")); //$NON-NLS-1$
      buffer.append(m_rowsMoved);
      buffer.append(Messages.getString("DataMoveDrone.45")); //$NON-NLS-1$
      buffer.append(m_thisErrorCount);
      
      return buffer.toString();
    }
  }
}
