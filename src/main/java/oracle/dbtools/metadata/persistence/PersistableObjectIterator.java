package oracle.dbtools.metadata.persistence;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.NoSuchElementException;

/**
 * Provides a common mechanism for creating iterators over Persistable objects.
 * <p>
 * It also attempts to avoid exposing JDBC as part of the interface, so a user should not get a
 * different exception.
 */
public abstract class PersistableObjectIterator implements CloseableIterator
{
  protected ResultSet m_resultSet;
  private PreparedStatement m_preparedStatement;
  protected Class m_class;
  private DBObjectId m_nextId;
  private PersistenceManager m_persistenceManager;
  //
  /**
   * Creates the iterator to run over the results from the arguments in the prepared statement
   * passed in to the _class (required so that we can create instances of the driven object)
   * 
   * @param klass - is the class that this iterator is for - it is a Class, so we can use
   *          introspection to get whatever we wish
   * @param mgr - the persistence manager to use
   */
  public PersistableObjectIterator(Class klass, PersistenceManager mgr)
  {
    // The persistence manager is stored before the class check runs.
    setPersistenceManager(mgr);
    //
    m_class = klass;
    //
    // Check that the object we were passed in is somehow valid.  If we
    // know its table name (this is static) then it must be valid!
    if (getTableName() == null)
      throw new IllegalStateException("Invalid class");
  }
  //
  /**
   * Returns the name of the table for the class that this iterator is engineered for
   * 
   * @return String - the name of the table
   */
  protected String getTableName()
  {
    String tableName = null;
    try
    {
      java.lang.reflect.Field f = m_class.getField("TABLE_NAME");
      // TABLE_NAME is read as a static field, so the instance argument is ignored; any failure,
      // including a null value, yields null.
      tableName = f.get(new Object()).toString();
    }
    catch (Exception e)
    {
      return null;
    }
    //
    return tableName;
  }
  //
  /**
   * @see java.util.Iterator#hasNext()
   */
  public boolean hasNext()
  {
    // m_nextId holds one prefetched ID, so repeated hasNext() calls do not advance the cursor.
    if (m_nextId != null)
      return true;
    // The query runs lazily on the first hasNext(); an SQL failure is reported as an empty
    // iteration.
    if (m_preparedStatement == null)
    {
      try
      {
        m_preparedStatement = getPreparedStatement();
        m_resultSet = m_preparedStatement.executeQuery();
      }
      catch (SQLException e)
      {
        return false;
      }
    }
    if (m_resultSet == null)
      return false;
    //
    try
    {
      if (m_resultSet.next())
      {
        // before calling next the first time, we want this to return the ID
        // of the next item.
        m_nextId = new DBObjectId(m_resultSet.getLong(1));
        return true;
      }
      else
      {
        // At the end the result set is closed; the statement stays open until
        // closePreparedStatement().
        new CloseableResultSet(null, m_resultSet).close();
        return false;
      }
    }
    catch (SQLException e)
    {
      // we want to set this to null so that if the caller does not
      // catch the exception, we don't keep retrying.
      m_resultSet = null;
      return false;
    }
  }
  //
  /**
   * @see java.util.Iterator#next()
   */
  public Object next()
  {
    Object retval = null;
    if ((m_nextId != null) || hasNext())
    {
      // To reconstitute the object we need, we use introspection to invoke
      // "retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)"
      // on the object class that this iterator is driving for.  If you have
      // special requirements, you can impose your own "return" for next
      // that overrides this method and just does what you want
      Class[] parms = new Class[2];
      Object[] args = new Object[2];
      parms[0] = PersistenceManager.class;
      args[0] = getPersistenceManager();
      parms[1] = DBObjectId.class;
      args[1] = m_nextId;

      try
      {
        // Needs a public static retrieveExistingInstance(PersistenceManager, DBObjectId); any
        // failure becomes NoSuchElementException carrying only the message.
        Method m = m_class.getMethod("retrieveExistingInstance", parms);
        retval = m.invoke(null, args);
      }
      catch (Exception e)
      {
        throw new NoSuchElementException(e.getMessage());
      }
    }
    else
    {
      throw new NoSuchElementException();
    }
    // Clears the prefetched ID so the next hasNext() advances the cursor.
    m_nextId = null;
    //
    return retval;
  }
  //
  /**
   * @see java.util.Iterator#remove()
   */
  public void remove()
  {}
  //
  /**
   * @return Returns the persistenceManager.
   */
  protected PersistenceManager getPersistenceManager()
  {
    return m_persistenceManager;
  }
  //
  /**
   * @param persistenceManager The persistenceManager to set.
   */
  protected void setPersistenceManager(PersistenceManager persistenceManager)
  {
    m_persistenceManager = persistenceManager;
  }
  //
  /**
   * @see CloseableIterator#close()
   */
  public void close()
  {
    CloseableResultSet.close(null, m_resultSet);
    m_resultSet = null;
  }
  //
  /**
   * Method closePreparedStatement - closes the preparedstatement.
   */
  public void closePreparedStatement()
  {
    CloseableResultSet.close(m_preparedStatement, null);
    m_preparedStatement = null;
  }
  //
  /**
   * This makes the instance derived from this do its actual work
   * 
   * @return PreparedStatement - the statement to use for this
   * @throws SQLException - for any SQL issues
   */
  protected abstract PreparedStatement getPreparedStatement() throws SQLException;
}
