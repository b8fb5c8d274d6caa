package oracle.dbtools.metadata.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides a level of indirection for database connections so that callers do not need
 * to know about what physical connection to a database is being used. It also caches the prepared
 * statements created through it.
 */
public class PersistenceManager
{
  private Connection m_conn;
  private Hashtable<String, PreparedStatement> m_preparedStatementCache;
  private int m_cacheHitCount;
  private int m_cacheMissCount;

  /**
   * Constructor
   * 
   * @param conn - the database connection
   */
  public PersistenceManager(Connection conn)
  {
    m_conn = conn;
    m_preparedStatementCache = new Hashtable<String, PreparedStatement>();
    m_cacheHitCount = 0;
    m_cacheMissCount = 0;
  }
  //
  /**
   * Gets the database connection
   * 
   * @return - the database connection
   */
  public Connection getConn()
  {
    return m_conn;
  }
  //
  /**
   * Causes the database to commit the transaction
   * 
   * @throws SQLException
   */
  public void commit() throws SQLException
  {
    m_conn.commit();
  }
  //
  /**
   * Rolls a transaction back - we might not get any data back when we use the connection after this
   * is invoked
   * 
   * @throws SQLException
   */
  public void rollback() throws SQLException
  {
    m_conn.rollback();
  }
  //
  /**
   * For the connection, gets a prepared statement that correpsonds to the SQL query passed in. This
   * method provides simple SQL prepared statement caching.  Prepared statements are cached on the 
   * exact SQL string that was passed in.  The first time a particular string is resolve, it is a 
   * cahce miss - subsequent hits on the same string are a cache hit.
   *   
   * @param sql - the SQL to prepare
   * @return PreparedStatement - The prepared SQL statement.
   * @throws SQLException - if SQL related issues occur
   */
  public PreparedStatement getPreparedStatement(String sql) throws SQLException
  {
    return getPreparedStatement(sql, null);
  }
  //
  /**
   * For the connection, gets a prepared statement that correpsonds to the SQL query passed in. This
   * method provides simple SQL prepared statement caching.  Prepared statements are cached on the 
   * exact SQL string that was passed in only.  The first time a particular string is resolved, it is
   * a cahce miss - subsequent hits on the same string are a cache hit.
   * <p>
   * Note: If the column names is null, the prepared statement is created without using the key columns.
   *   
   * @param sql - the SQL to prepare
   * @param columnNames - an array of column names used as key for auto-generated key support - null to not use generated keys
   * @return PreparedStatement - The prepared SQL statement.
   * @throws SQLException - if SQL related issues occur
   */
  public PreparedStatement getPreparedStatement(String sql, String[] columnNames)
      throws SQLException
  {
    // Statements are keyed on the SQL text alone; on a hit columnNames is ignored, and the same
    // statement object is shared by every caller of that SQL.
    PreparedStatement ps = (PreparedStatement) getPreparedStatementCache().get(sql);
    if (ps == null)
    {
      m_cacheMissCount++;
      //
      if (columnNames == null)
        ps = getConn().prepareStatement(sql);
      else
        ps = getConn().prepareStatement(sql, columnNames);

      // Per JDBC, executing a shared statement again closes the result set it returned earlier.
      m_preparedStatementCache.put(sql, ps);
    }
    else
    {
      m_cacheHitCount++;
    }
    return ps;
  }
  //
  /**
   * Returns a string that displays information about the cache for this connection - for debugging
   * only
   * 
   * @return String - the debug message.
   */
  public String debugCache()
  {
    // Avoids dividing by zero. Example: 3 hits and 1 miss give ratio=75.0000%.
    if (m_cacheMissCount + m_cacheHitCount == 0)
    {
      return String.format("Cache contains %d items.  Hit count=%d, Miss count=%d",
          m_preparedStatementCache.size(), m_cacheHitCount, m_cacheMissCount);
    }
    else
      return String
          .format(
              "Cache contains %d items.  Hit count=%d, Miss count=%d, ratio=%2.4f%%",
              m_preparedStatementCache.size(),
              m_cacheHitCount,
              m_cacheMissCount,
              (float) 100 * (float) m_cacheHitCount
                  / (float) (m_cacheMissCount + m_cacheHitCount));
  }
  //
  /**
   * This method causes the cache to be released/closed - you do this when you no longer need access
   * to any of the items in the cache (because the connect may be in a state that disallows
   * this......)
   */
  public void releaseCache()
  {
    if (m_preparedStatementCache != null)
    {
      Enumeration<PreparedStatement> e = m_preparedStatementCache.elements();
      while (e.hasMoreElements())
      {
        PreparedStatement ps = e.nextElement();
        CloseableResultSet.close(ps, null);
      }
    }
    // The cache is recreated lazily on the next getPreparedStatement, so the manager stays usable.
    m_preparedStatementCache = null;
    m_cacheHitCount = 0;
    m_cacheMissCount = 0;
  }
  //
  /**
   * Runs a dummy query on the connection and closes its cursor and statement; any error is ignored.
   */
  private void refreshOracleCursors()
  {
    // Any failure is swallowed.
    try
    {
      PreparedStatement ps = getPreparedStatement("select 'dummy cursor to refresh' from dual");
      //
      ResultSet rs = ps.executeQuery();
      rs.close();
      rs = null;
      ps.close();
      ps = null;
    }
    catch (Exception e)
    {
      ;
    }
  }
  //
  /**
   * Returns the hash table that holds all of the prepared statements
   * 
   * @return Hashtable of the statements to use for preparing
   */
  private Hashtable<String, PreparedStatement> getPreparedStatementCache()
  {
    if (m_preparedStatementCache == null)
    {
      // Recreating the cache also resets both counters.
      m_preparedStatementCache = new Hashtable<String, PreparedStatement>();
      m_cacheHitCount = 0;
      m_cacheMissCount = 0;
    }
    return m_preparedStatementCache;
  }
}
