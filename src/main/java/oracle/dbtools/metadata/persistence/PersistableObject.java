package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Provides the utility functions that all objects need in order to be persisted.<br><br>
 * <p>
 * Notes:
 * <ul>
 * <li>"Insert statement" means the one used at creation
 * <li>"Update statement" means the one used at modification
 * <li>Each object that is persistent maintains a collection of Field objects that are stored in the
 * object's table.
 * </ul>
 */
public abstract class PersistableObject
{
  /**
   * This constant is the standard name for the column in storage tables that will provide the
   * unique ID for each row in the table
   */
  public static final String COLNAME_OBJECTID = "ID";
  private final static String REMOVE_PROPERTIES_QUERY = "DELETE FROM MD_ADDITIONAL_PROPERTIES WHERE REF_ID_FK=?";
  private final static String RETRIEVE_ADDITIONAL_PROPERTIES_QUERY = "SELECT PROP_KEY, VALUE, PROPERTY_ORDER, CONNECTION_ID_FK FROM MD_ADDITIONAL_PROPERTIES WHERE REF_ID_FK=? ORDER BY PROPERTY_ORDER";
  private final static String REMOVE_OBJECT_QUERY = "DELETE FROM {0} WHERE ID = :1";
  private final static String COUNT_OBJECTS_QUERY = "SELECT COUNT (*) FROM {0}";
  private final static String RETRIEVE_OBJECT_QUERY = "SELECT * FROM {0} WHERE ID = :1";
  private DBObjectId m_key;
  private Hashtable<String, Field> m_fields;
  /**
   * Becomes true once a key is set and selects whether save() inserts or updates.
   */
  private boolean m_isPersisted;
  private boolean m_isChanged;
  private ArrayList<AdditionalProperty> m_additionalProperties;
  /**
   * Shared by every additional property of this object; it is set once and never reset.
   */
  private DBObjectId m_additionalPropertyConnectionId;
  // cached SQL insert statement
  private String m_insertStatement = null;
  //
  /**
   * Returns the table name for this type of object
   * 
   * @return String - the name of the table
   */
  protected abstract String getStorageTableName();
  //
  /**
   * Constructor - creates an object with no fields and no additional properties
   */
  public PersistableObject()
  {
    // Both collections start empty and are never null, which getAdditionalProperties() and the
    // field loops rely on.
    m_fields = new Hashtable<String, Field>();
    m_additionalProperties = new ArrayList<AdditionalProperty>();
  }
  //
  /**
   * Constructor - to instantiate this, you can have a ID - usually used when object has been
   * created
   * 
   * @param key - is the key to use for unique object ID
   */
  public PersistableObject(DBObjectId key)
  {
    this();
    // setKey also marks the object persisted, so an object built with a key is updated, not
    // inserted, by save().
    setKey(key);
  }

  public String getContainerFieldName()
  { return null; }

  public DBObjectId getContainerId()
  { return null; }

  public String getObjectName()
  { return null;  }

  public String getObjectNameFieldName()
  { return null; }

  //
  /**
   * Returns the current state of the flag identifying that the object has been modified
   * 
   * @return boolean - true if object has been modified
   */
  public boolean isChanged()
  {
    if (m_isChanged)
      return true;

    // We could be changed without "setChanged" having been called if
    // any of our fields are updated.  If so, we should now set
    // the "is changed" flag.
    for (Field fld : m_fields.values())
    {
      if (fld.isUpdated())
      {
        m_isChanged = true;
        break;
      }
    }

    return m_isChanged;

  }
  //
  /**
   * Sets the changed state of the object
   * 
   * @param changed - new state
   */
  protected void setChanged(boolean changed)
  {
    m_isChanged = changed;
  }
  //
  /**
   * Determine if this is in storage or not (since the key's value is accessible this class) use the
   * flag
   * 
   * @return boolean - true if the object is marked as being in the backing storage location
   */
  protected boolean isPersisted()
  {
    return m_isPersisted;
  }
  //
  /**
   * set this object as persisted or not.
   * 
   * @param persisted - true if this is in storage
   */
  private void setPersisted(boolean persisted)
  {
    m_isPersisted = persisted;
  }
  //
  /**
   * Retrieves the key used for this object - it is the globally unique ID - this vaue is the key -
   * it does not lazy initialize - note that the key is not set unless this has been persisted or
   * set explicitly
   * 
   * @return DBObjectId - the global unique ID
   */
  public DBObjectId getKey()
  {
    return m_key;
  }
  //
  /**
   * Set the global unique ID of this object - note that this is the same ID used in persistence -
   * however, once it is persisted (ie it has an ID), it is marked as persisted - be very careful
   * when calling this method explicitly
   * 
   * @param key
   */
  protected void setKey(DBObjectId key)
  {
    m_key = key;
    // Any key, even null, marks the object persisted.
    m_isPersisted = true;
  }
  //
  /**
   * Saves this object to storage - if it already exists, it does an update, otherwise it creates
   * 
   * @param mgr - is the manager of connections for the persistence of these
   * @throws PersistenceException
   */
  public void save(PersistenceManager mgr) throws PersistenceException
  {
    // Not persisted: insert. Persisted and changed: update. Persisted and unchanged: nothing is
    // written, but commit still runs for whatever is pending on the connection.
    if (!m_isPersisted)
    {
      doInsert(mgr);
    }
    else if (isChanged())
    {
      doUpdate(mgr);
    }
    try
    {
      // A single commit covers the row and its additional properties; if doInsert or doUpdate
      // throws, no commit is made.
      mgr.commit();
    }
    catch (SQLException e)
    {
      throw new PersistenceException(e);
    }
  }

  /** Builds the SQL insert statement once and caches it */
  //
  protected String getInsertStatement()
  {
    // Built once per instance and reused on every later insert.
    if (m_insertStatement == null)
    {

      StringBuffer sbStatement = new StringBuffer();
      StringBuffer sbBinds = new StringBuffer();
      sbStatement.append("INSERT INTO ");
      sbBinds.append(") VALUES (");
      sbStatement.append(getStorageTableName());
      sbStatement.append("(");

      int idx = 1;
      int fieldsIndex = 0;
      // The column list follows the Hashtable's iteration order; doInsert binds values in the same
      // iteration over the same table, so the positional binds line up. Example: fields A and B
      // give INSERT INTO T("A", "B") VALUES (:A, :B).
      for (Field f : m_fields.values())
      {
        // Quoted identifiers are matched exactly as written, including case.
        sbStatement.append("\"" + f.getColumnName() + "\"");
        sbBinds.append(":" + f.getColumnName());
        idx++;
        fieldsIndex++;
        if (fieldsIndex < m_fields.size())
        {
          sbStatement.append(", ");
          sbBinds.append(", ");
        }
        else
        {
          sbBinds.append(")");
          sbStatement.append(sbBinds);
        }
      }
      this.m_insertStatement = sbStatement.toString();
    }
    return m_insertStatement;
  }

  //
  /**
   * Saves this object to storage - if it already exists, it is an update, otherwise create it
   * 
   * @param mgr - is the manager of connections for the persistence of these
   * @throws PersistenceException
   */
  private void doInsert(PersistenceManager mgr) throws PersistenceException
  {
    // Asks the driver to return the ID column as the generated key of the insert.
    String[] whichKeys = new String[]
      { COLNAME_OBJECTID };

    try
    {
      PreparedStatement ps = mgr.getPreparedStatement(getInsertStatement(), whichKeys);
      int idx = 1;
      for (Field fld : m_fields.values())
        idx = setFieldOnPreparedStatement(ps, idx, fld);

      ps.executeUpdate();

      ResultSet rs = ps.getGeneratedKeys();
      rs.next();
      long key = rs.getLong(1);
      // The generated ID becomes the key, and setKey marks the object persisted.
      setKey(new DBObjectId(key));

      // Properties are written after the key is known, because each property row references it.
      saveAdditionalProperties(mgr);
    }
    catch (SQLException e)
    {
      throw new PersistenceException(e);
    }

    // If saving the properties throws, the key is already set, so the next save() takes the update
    // path.
    setChanged(false);
    setPersisted(true);  // should never matter
  }

  //
  /**
   * Stores the additional properties associated with this object
   * 
   * @param mgr - the persistence manager
   * @throws PersistenceException - if there is a problem with persisting the additional properties.
   */
  private void saveAdditionalProperties(PersistenceManager mgr) throws PersistenceException
  {
    // Properties are rewritten in full: every stored row for this key is deleted first, so an
    // empty list leaves none.
    removeExistingAdditionalProperties(mgr);

    if (m_additionalProperties.size() == 0)
      return;

    int order = 0;
    for (AdditionalProperty prop : m_additionalProperties)
    {
      MdAdditionalPropertie addProp = new MdAdditionalPropertie(getAdditionalPropertyConnectionId(), getKey(), getStorageTableName(), prop.getKey());
      // Order starts at 0 and follows list position; retrieveAdditionalProperties restores it with
      // ORDER BY PROPERTY_ORDER.
      addProp.setPropertyOrder(order++);
      addProp.setValue(prop.getValue());
      addProp.save(mgr);
    }
  }

  //
  /**
   * Retrieves and sets up the list of all the additional properties for this table.
   * 
   * @param mgr - the persistence manager
   * @throws PersistenceException - if there is an issue
   */
  protected void retrieveAdditionalProperties(PersistenceManager mgr) throws PersistenceException
  {
    if (!isPersisted())
      return;

    // Loads only into an empty list, so repeated calls do not duplicate entries, but stored
    // properties are not merged into properties already added in memory.
    if (this.getAdditionalProperties().length != 0)
      return;

    CloseableResultSet crs = null;

    try
    {
      PreparedStatement ps = mgr.getPreparedStatement(RETRIEVE_ADDITIONAL_PROPERTIES_QUERY);
      ps.setLong(1, m_key.getId());

      ResultSet rs = ps.executeQuery();
      crs = new CloseableResultSet(null, rs);
      // addProperty sets the changed flag, so loading marks the object changed; the connection ID
      // in column 4 must equal any ID already set, or an IllegalStateException is thrown.
      while (rs.next())
        addProperty(new AdditionalProperty(rs.getString(1), rs.getString(2)), new DBObjectId(rs
            .getLong(4)));
    }
    catch (SQLException e)
    {
      throw new PersistenceException(e);
    }
    finally
    {
      // Closes the result set on every path; the statement itself stays in the manager's cache.
      if (crs != null)
        crs.close();
    }
  }

  //
  /**
   * Removes all existing additional properties (if any) for this object - it is preparatory to a
   * save/update call.
   * 
   * @param mgr - the persistence engine to use for this operation
   * @throws PersistenceException - if there is an error.
   */
  private void removeExistingAdditionalProperties(PersistenceManager mgr)
      throws PersistenceException
  {
    try
    {
      PreparedStatement ps = mgr.getPreparedStatement(REMOVE_PROPERTIES_QUERY);
      ps.setLong(1, m_key.getId());
      ps.executeUpdate();
    }
    catch (SQLException e)
    {
      throw new PersistenceException(e);
    }
  }

  //
  /**
   * Determine if any field object contained within this instance has been updated
   * 
   * @return - true if any field contained in this object has been updated
   */
  private boolean fieldsUpdated()
  {
    //
    for (Field fld : m_fields.values())
    {
      if (fld.isUpdated())
        return true;
    }
    return false;
  }

  //
  /**
   * Saves this object to storage - it is an update (ie already created)
   * 
   * @param mgr - is the manager of connections for the persistence of these
   * @throws PersistenceException
   */
  protected void doUpdate(PersistenceManager mgr) throws PersistenceException
  {
    // The UPDATE runs only if some field changed; properties are rewritten either way, since
    // addProperty sets the changed flag without touching any field.
    if (fieldsUpdated())
    {
      String sql = generateUpdateStatement();
      try
      {
        PreparedStatement ps = mgr.getPreparedStatement(sql);
        int idx = 1;
        for (Field fld : m_fields.values())
        {
          // Same iteration and the same isUpdated filter as generateUpdateStatement, so the
          // placeholders line up; the ID goes last, into the WHERE placeholder. Example: B and D
          // updated gives UPDATE T SET "B"= ?, "D"= ? WHERE ID = ?, with the ID at index 3.
          if (fld.isUpdated())
            idx = setFieldOnPreparedStatement(ps, idx, fld);
        }
        ps.setLong(idx, m_key.getId());

        int updated = ps.executeUpdate();
        // Zero rows means the stored row no longer exists.
        if (updated != 1)
          throw new PersistenceException("Affected rows = " + updated + ", expecting only 1");
      }
      catch (SQLException e)
      {
        throw new PersistenceException(e);
      }
    }
    saveAdditionalProperties(mgr);
    // Clears the field flags so isChanged() does not latch true again.
    clearUpdatedFields();
    setChanged(false);
    setPersisted(true); // should already be true
  }

  //
  /**
   * Generates the update statement used for the doUpdate processing - the values will have to come
   * from the field set.
   * 
   * @return String - is the update statement
   */
  private String generateUpdateStatement()
  {
    // The text depends on which fields are updated, so each distinct set of updated fields is
    // cached as a separate statement by the manager.
    boolean needComma = false;
    StringBuffer sbStatement = new StringBuffer();
    sbStatement.append("UPDATE ");
    sbStatement.append(getStorageTableName());
    sbStatement.append(" SET ");

    for (Field f : m_fields.values())
    {
      if (f.isUpdated())
      {
        if (needComma)
          sbStatement.append(", ");
        sbStatement.append("\"" + f.getColumnName() + "\"");
        sbStatement.append("= ?");
        needComma = true;
      }
    }
    sbStatement.append(" WHERE ID = ?");
    return sbStatement.toString();
  }

  //
  /**
   * Sets/replaces the current fields object into the set of fields for this object.
   * 
   * @param myField - the filed to save
   */
  protected void setField(Field myField)
  {
    if (m_fields.contains(myField.getColumnName()))
    {
      m_fields.remove(myField.getColumnName());
    }
    m_fields.put(myField.getColumnName(), myField);
    m_isChanged = true;
  }

  //
  /**
   * Sets the field onto the prepared statement - this is used internally to set the prepared
   * statements defined for the create/update statements
   * 
   * @param ps - the prepared statement to use
   * @param idx - the index of the prepared statement to use
   * @param f - the field object to store into the prepared statement
   * @return int - the index of the next value
   * @throws SQLException - if a database replated error occurs
   */
  private int setFieldOnPreparedStatement(PreparedStatement ps, int idx, Field f)
      throws SQLException
  {
    // Nulls are bound with the field's SQL type before the datatype dispatch, so the getters below
    // never see a null value.
    if (f.getValue() == null)
    {
      ps.setNull(idx++, f.getSQLType());
      return idx;
    }
    //
    if (f.getDatatype().equals("LONG"))
    {
      long value = f.getLong();
      ps.setLong(idx++, value);
    }
    else if (f.getDatatype().equals("STRING"))
    {
      ps.setString(idx++, f.getString());
    }
    else if (f.getDatatype().equals("DBOBJECTID"))
    {
      ps.setLong(idx++, f.getDBObjectId().getId());
    }
    else if (f.getDatatype().equals("INTEGER"))
    {
      ps.setInt(idx++, f.getInteger());
    }
    else if (f.getDatatype().equals("DATE"))
    {
      ps.setDate(idx++, f.getDate());
    }
    else if (f.getDatatype().equals("CLOBHELPER"))
    {
      ClobHelper clobHelper = f.getClobHelper();
      // setCharacterStream takes an int length, so longer values are refused.
      if (clobHelper.getLength() > Integer.MAX_VALUE)
        throw new IllegalStateException("Clob value too long");
      ps.setCharacterStream(idx++, clobHelper.getReader(), (int) clobHelper.getLength());
    }
    else if (f.getDatatype().equals("TIMESTAMP"))
    {
      ps.setTimestamp(idx++, f.getTimestamp());
    }
    else
      throw new AssertionError("Unknown datatype " + f.getDatatype());
    //
    return idx;
  }

  //
  /** sets the updated flags to false on all of the fields held by this object */
  protected void clearUpdatedFields()
  {
    for (Field fld : m_fields.values())
      fld.clearUpdated();
  }

  //
  /**
   * Gets the field object that matches thsi column name
   * 
   * @param columnName - the name for the field set to retrieve
   * @return Field - the field object that matches the name or null if there is no field matching
   *         the name specified
   */
  protected Field getField(String columnName)
  {
    if (m_fields.containsKey(columnName))
    {
      return m_fields.get(columnName);
    }
    return null;
  }

  //
  /**
   * Adds a new Key-Value pair to the object's collection of additional properties.
   * 
   * @param key
   * @param value
   * @param primaryConnectionId - this is the connection id for the object to which this information
   *          is being added
   */
  public void addProperty(String key, String value, DBObjectId primaryConnectionId)
  {
    addProperty(new AdditionalProperty(key, value), primaryConnectionId);
  }

  //
  /**
   * Adds a new additional property to this object.
   * 
   * @param primaryConnectionId - this is the connection id for the object to which this information
   *          is being added
   * @param prop - the AdditionalProperty object to add
   */
  public void addProperty(AdditionalProperty prop, DBObjectId primaryConnectionId)
  {
    // Duplicate keys are not checked; getProperty returns the first match.
    m_additionalProperties.add(prop);
    // The property is added before this check, so it stays in the list even if a different
    // connection ID makes the check throw.
    setAdditionalPropertyConnectionId(primaryConnectionId);
    setChanged(true);
  }

  //
  /**
   * Gets the array of AdditionalProperty objects associated with this object.
   * 
   * @return an array of AdditionalProperty objects - can be empty, but never null.
   */
  public AdditionalProperty[] getAdditionalProperties()
  {
    // Returns a new array; changing it does not affect this object.
    return m_additionalProperties.toArray(new AdditionalProperty[m_additionalProperties.size()]);
  }

  //
  /**
   * Returns the value associated with a passed-in key
   * 
   * @param key - the key to use for the property search
   * @return String - the value matching the key or null if no property exists matching this key
   */
  public String getProperty(String key)
  {
    for (AdditionalProperty ap : m_additionalProperties)
    {
      // Keys are compared without regard to case.
      if (ap.getKey().equalsIgnoreCase(key))
        return ap.getValue();
    }
    return null;
  }

  //
  /**
   * Delete the data from the table
   * 
   * @param mgr - is the persistence manager used
   * @throws PersistenceException
   */
  public void delete(PersistenceManager mgr) throws PersistenceException
  {
    // Objects that are not stored, or have no key, are left alone.
    if (!isPersisted())
      return;

    if (getKey() == null)
      return;

    // generate the query.  It is:
    //     DELETE FROM <table> where ID = xxx
    String deleteStmt = MessageFormat.format(REMOVE_OBJECT_QUERY, getStorageTableName());

    try
    {
      PreparedStatement ps = mgr.getPreparedStatement(deleteStmt);

      ps.setLong(1, getKey().getId());
      int numDeleted = ps.executeUpdate();
      mgr.commit();
      if (numDeleted > 1)
        throw new PersistenceException("Delete caused " + numDeleted + " to be deleted");

      removeExistingAdditionalProperties(mgr);
    }
    catch (SQLException e)
    {
      throw new PersistenceException(e);
    }
  }

  //
  /**
   * Counts the objects that are in the table for this object
   * 
   * @param mgr - is the persistence mechanism to use
   * @return int - is the count of members
   * @throws PersistenceException - when there is a database issue.
   */
  public int countObjects(PersistenceManager mgr) throws PersistenceException
  {
    // Counts every row in the table, not just rows related to this object.
    String deleteStmt = MessageFormat.format(COUNT_OBJECTS_QUERY, getStorageTableName());

    try
    {
      PreparedStatement ps = mgr.getPreparedStatement(deleteStmt);

      ResultSet rs = ps.executeQuery();
      rs.next();

      int count = rs.getInt(1);
      try
      {
        // A failure to close is ignored because the count has already been read.
        rs.close();
      }
      catch (SQLException e)
      {
        ;
      }

      return count;
    }
    catch (SQLException e)
    {
      throw new PersistenceException(e);
    }
  }

  //
  /**
   * Implements the actual database hit to retrieve the rows for this object.
   * 
   * @param mgr - the persistence manager to use
   * @return CloseableResultSet - the result set from the query.
   * @throws PersistenceException - when there is a database issue.
   * @throws NoSuchObjectException - when there is no object matching the expected key for the query
   */
  protected CloseableResultSet issueRetrieveQuery(PersistenceManager mgr)
      throws PersistenceException, NoSuchObjectException
  {
    // we can use the key to retrieve it
    if (getKey() == null)
    {
      throw new PersistenceException("Cannot retrieve object if key is not set");
    }
    // generate the query.  It is:
    //     SELECT * FROM <table> where ID = xxx
    String retrieveStmt = MessageFormat.format(RETRIEVE_OBJECT_QUERY, getStorageTableName());

    try
    {
      PreparedStatement ps = mgr.getPreparedStatement(retrieveStmt);

      ps.setLong(1, getKey().getId());
      ResultSet rs  = ps.executeQuery();

      // On success the result set is left on the first row, so callers read columns without
      // calling next().
      if (!rs.next())
      {
        throw new NoSuchObjectException(this, getKey());
      }
      // note: we do not close the result set since we are returning it to the deriving object.  The
      // derived object should close when it is done
      return new CloseableResultSet(null, rs);
    }
    catch (SQLException e)
    {
      throw new PersistenceException(e);
    }
  }

  //
  /**
   * Returns the connection ID used when retrieving the additional properties for this object.
   * 
   * @return the connection ID for the object itself
   */
  protected DBObjectId getAdditionalPropertyConnectionId()
  {
    return m_additionalPropertyConnectionId;
  }

  //
  /**
   * Sets the value for the connection id to use for any additional properties store by this object.
   * <p>
   * This method can only be called once!
   * 
   * @param connectionID - the ID of the connection for this object
   */
  protected void setAdditionalPropertyConnectionId(DBObjectId connectionID)
  {
    // We only want to assign the value once - any attempt to change it will throw an exception
    if (m_additionalPropertyConnectionId == null)
    {
      // Write-once: null is rejected only while unset; repeating the same ID is allowed, and any
      // other ID, including null, throws.
      if (connectionID == null)
        throw new IllegalArgumentException(
            "Cannot set the additional property connection id to null");
      m_additionalPropertyConnectionId = connectionID;
    }
    else if (!m_additionalPropertyConnectionId.equals(connectionID))
      throw new IllegalStateException("Attempt to change additional property connection id");
  }

  //
  public String getObjectType()
  {
    // The object type is the storage table name.
    return getStorageTableName();
  }
}
