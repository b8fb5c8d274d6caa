package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.dbtools.migration.persistence.Migrlog;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

/**
 * Query helpers over the migration repository, one instance per persistence manager.
 */
public final class PersistenceUtility
{
  private PersistenceManager m_persistenceManager;

  protected PersistenceManager getPersistenceManager()
  {
    return m_persistenceManager;
  }

  protected void setPersistenceManager(PersistenceManager aPersistenceManager)
  {
    m_persistenceManager = aPersistenceManager;
  }

  /**
   * One utility per persistence manager, keyed by the manager's equals and hashCode. Hashtable
   * rejects null keys, so getInstance(null) throws NullPointerException. This class never removes
   * entries, so each utility stays in the table for as long as the class is loaded.
   */
  private static Hashtable<PersistenceManager,PersistenceUtility> s_allUtils = new Hashtable<PersistenceManager,PersistenceUtility>();

  public static PersistenceUtility getInstance(PersistenceManager aPersistenceManager)
  { // look up an instance of this class for the given manager
    // The lookup and the put are two separate Hashtable calls, and each one is synchronized only
    // on its own.
    PersistenceUtility theUtility = s_allUtils.get(aPersistenceManager);
    if (theUtility == null)
    { // make one and add to table
      theUtility = new PersistenceUtility(aPersistenceManager);
      s_allUtils.put(aPersistenceManager, theUtility);
    }
    return theUtility;
  }

  /**
   * Private so that instances come only from getInstance and stay one per manager.
   */
  private PersistenceUtility(PersistenceManager aPersistenceManager)
  {
    super();

    setPersistenceManager(aPersistenceManager);
  }

  /**
   * Return an iterator over the catalogs for a connection id.
   *
   * @param connectionId the object ID for the connection
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator<MgvAllCatalogsRec> getCatalogsForConnectionId(DBObjectId connectionId, MigrationObjectFilterList filterList) throws PersistenceException
  {
    String baseSQLStatement = "SELECT * FROM MGV_ALL_CATALOGS WHERE CONNECTION_ID = ?";

    String catFilter = null;
    if (filterList != null) {
      MigrationObjectFilter catalogFilter = filterList.getFilterForType("MD_CATALOGS");
      if (catalogFilter != null) {
        catFilter = catalogFilter.toConditionClause("CATALOG_NAME", "CATALOG_ID");
      }
    }
    if (catFilter != null) {
      baseSQLStatement = baseSQLStatement + " AND " + catFilter;
    }

    // The catalog filter is joined with AND after the connection condition. With no list, or no
    // MD_CATALOGS filter in it, every catalog of the connection is returned.
    return new MgvIterator(MgvAllCatalogsRec.class, baseSQLStatement, connectionId, getPersistenceManager());
  }

  public CloseableIterator<MgvAllCatalogsRec> getCatalogsForConnectionId(DBObjectId connectionId) throws PersistenceException
  {
    return getCatalogsForConnectionId(connectionId, null);
  }

  /**
   * Return an iterator over the repository logs for a project id.
   *
   * @param projectId the object ID for the project
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public MigrLogIterator<Migrlog> getLogsForProjectId(DBObjectId projectId) throws PersistenceException
  {
    return new MigrLogIterator<Migrlog>(getPersistenceManager(), projectId);
  }

  /**
   * Return an iterator over the schemas for a catalog id.
   *
   * @param catalogId the object ID for the catalog
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getSchemasforCatalogId(DBObjectId catalogId, MigrationObjectFilterList filterList) throws PersistenceException
  {
    return new PersistableMasterChildren(MdSchema.class, "CATALOG_ID_FK  ", catalogId, getPersistenceManager(), filterList);
  }

  /**
   * Return the number of schemas for a connection id.
   *
   * @param connectionId the object ID for the connection
   * @return the number of schemas matching the filter
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public int getSchemaCountForConnectionId(DBObjectId connectionId, MigrationObjectFilterList filterList) throws PersistenceException
  {
    String baseSQLStatement = "SELECT COUNT(*) FROM MGV_ALL_SCHEMA WHERE CONNECTION_ID = ?";
    ResultSet theResultSet = null;

    try
    {
      if (filterList != null) {
        MigrationObjectFilter schemaFilter = filterList.getFilterForType("MD_SCHEMAS");
        if (schemaFilter != null) {
          // The schema filter is joined with AND after the connection condition. With no list, or
          // no MD_SCHEMAS filter in it, every schema of the connection is counted.
          // getSchemasForConnectionId builds the same condition, so the two stay consistent.
          baseSQLStatement = baseSQLStatement + " AND " + schemaFilter.toConditionClause("SCHEMA_NAME", "SCHEMA_ID");
        }
      }
      PreparedStatement theStatement = getPersistenceManager().getPreparedStatement(baseSQLStatement);
      theStatement.setLong(1, connectionId.getId());
      theResultSet = theStatement.executeQuery();
      // COUNT(*) always returns exactly one row, even when nothing matches, so next() is called
      // without checking its result.
      theResultSet.next();
      return theResultSet.getInt(1);
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      // Only the result set is closed here. The statement belongs to the persistence manager.
      CloseableResultSet.close(null, theResultSet);
    }
  }

  /**
   * Return an iterator over the schemas for a catalog id.
   *
   * @param catalogId the object ID for the catalog
   * @return an interator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getSchemasforCatalogId(DBObjectId catalogId) throws PersistenceException
  {
    return getSchemasforCatalogId(catalogId, null);
  }

  /**
   * Return an iterator over the users for a schema id.
   *
   * @param schemaId the object ID for the schema
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getUsersforSchemaId(DBObjectId schemaId, MigrationObjectFilterList filterList) throws PersistenceException
  {
    return new PersistableMasterChildren(MdUser.class, "SCHEMA_ID_FK  ", schemaId, getPersistenceManager(), filterList);
  }

  /**
   * Check to see if a user exists in a schema
   *
   * @param schemaId the id of the schema
   * @param preRequiredUserName the name of the user
   * @return true if user exists within the schema, false otherwise
   * @throws PersistenceException SQLException exception
   */
  public boolean userExistsInSchema(DBObjectId schemaId, String preRequiredUserName) throws PersistenceException
  {
    PreparedStatement statement;
    ResultSet resultSet = null;

    try
    {
      // USERNAME is compared exactly, with no UPPER, so this check is case-sensitive, unlike
      // getIdForUser. A count above one, from duplicate names, still gives true.
      String sql = "SELECT COUNT(1) FROM MD_USERS WHERE SCHEMA_ID_FK = ? AND USERNAME = ?";
      statement = getPersistenceManager().getPreparedStatement(sql);
      statement.setLong(1, schemaId.getId());
      statement.setString(2, preRequiredUserName);
      resultSet = statement.executeQuery();
      // COUNT(1) always yields one row, so next() is not checked.
      resultSet.next();
      int userCount = resultSet.getInt(1);
      if (userCount <= 0)
      {
        return false;
      }
      return true;
    }
    catch (SQLException e)
    {
      throw new PersistenceException(e);
    }
    finally
    {
      CloseableResultSet.close(null, resultSet);
    }
  }

  /**
   * Return an iterator over the users for a schema id.
   *
   * @param schemaId the object ID for the schema
   * @return an interator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getUsersforSchemaId(DBObjectId schemaId) throws PersistenceException
  {
    return getUsersforSchemaId(schemaId, null);
  }

  /**
   * Return an iterator over all captured connections.
   *
   * @return an iterator over the result set, or null if there is no repository connection
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getAllCapturedConnections() throws PersistenceException
  {
    PersistableMasterChildren theChildrenIt = null;
    if (getPersistenceManager().getConn() != null)
    {
      // The expression NVL2(TYPE, 2, 1) goes where the other calls pass a foreign-key column, and
      // it is matched against id 1. NVL2 gives 1 only when TYPE is null, so this picks the
      // connections with no TYPE. getAllConvertedConnections swaps the two results to pick the
      // rest. When there is no repository connection this method returns null, not the empty
      // iterator the project and application methods return, so callers must check for null.
      theChildrenIt = new PersistableMasterChildren(MdConnection.class, "NVL2(TYPE, 2, 1)", new DBObjectId(1L), getPersistenceManager(), null);
    }
    return theChildrenIt;
  }

  /**
   * <p>Return an iterator over the schemas for a connection id.</p>
   *
   * @param connectionId the object ID for the connection
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator<MgvAllSchemasRec> getSchemasForConnectionId(DBObjectId connectionId, MigrationObjectFilterList filterList) throws PersistenceException
  {
    String baseSQLStatement = "SELECT * FROM MGV_ALL_SCHEMA WHERE CONNECTION_ID = ?";

    if (filterList != null) {
      MigrationObjectFilter schemaFilter = filterList.getFilterForType("MD_SCHEMAS");
      if (schemaFilter != null) {
        // Built the same way as in getSchemaCountForConnectionId, so the count and the iterated
        // schemas agree for the same filter list.
        String usrFilter = schemaFilter.toConditionClause("SCHEMA_NAME", "SCHEMA_ID");
        baseSQLStatement = baseSQLStatement + " AND " + usrFilter;
      }
    }
    return new MgvIterator(MgvAllSchemasRec.class, baseSQLStatement, connectionId, getPersistenceManager());
  }

  public CloseableIterator<MgvAllSchemasRec> getSchemasForConnectionId(DBObjectId connectionId) throws PersistenceException
  {
    return getSchemasForConnectionId(connectionId, null);
  }

  public CloseableIterator<MgvAllTablesRec> getTablesForConnectionId(DBObjectId connectionId, MigrationObjectFilterList filterList) throws PersistenceException
  {
    String baseSQLStatement = "SELECT * FROM MGV_ALL_TABLES WHERE CONNECTION_ID = ?";

    if (filterList != null) {
      MigrationObjectFilter tblFilter = filterList.getFilterForType("MD_TABLES");
      if (tblFilter != null) {
    // Table filters are built with toWhereConditionForMigrationRepository, while the catalog,
    // schema and program filters use toConditionClause with explicit name and id columns. The two
    // forms are not interchangeable here.
    String tblFilterString = tblFilter.toWhereConditionForMigrationRepository();
        baseSQLStatement = baseSQLStatement + " AND " + tblFilterString;
      }
    }

    // The ORDER BY has to stay the last clause, after any AND filter condition, so it is appended
    // only once the filter has been added. Tables come back grouped by catalog and then by schema.
    baseSQLStatement += "  ORDER BY CATALOG_ID, SCHEMA_ID";
    return new MgvIterator(MgvAllTablesRec.class, baseSQLStatement, connectionId, getPersistenceManager());
  }

  public CloseableIterator<MgvAllTablesRec> getTablesForConnectionId(DBObjectId connectionId) throws PersistenceException
  {
    return getTablesForConnectionId(connectionId, null);
  }

  public MgvAllTablesRec getTablesForTableId(DBObjectId tableID) throws PersistenceException
  {
    CloseableIterator<MgvAllTablesRec> theIt = new MgvIterator(MgvAllTablesRec.class, "SELECT * FROM MGV_ALL_TABLES WHERE TABLE_ID = ?", tableID, getPersistenceManager());
    // Only the first row is returned, and null when the table id is not in the view.
    if (theIt.hasNext()) {
      return theIt.next();
    }
    return null;
  }

  public CloseableIterator<MgvAllTableTriggersRec> getTableTriggersForConnectionId(DBObjectId connectionId) throws PersistenceException
  {
    return new MgvIterator(MgvAllTableTriggersRec.class, "SELECT * FROM MGV_ALL_TABLE_TRIGGERS WHERE CONNECTION_ID = ?", connectionId, getPersistenceManager());
  }

  public CloseableIterator<MgvAllViewTriggersRec> getViewTriggersForConnectionId(DBObjectId connectionId) throws PersistenceException
  {
    return new MgvIterator(MgvAllViewTriggersRec.class, "SELECT * FROM MGV_ALL_VIEW_TRIGGERS WHERE CONNECTION_ID = ?", connectionId, getPersistenceManager());
  }

  /**
   * Return an iterator over all the stored programs in the connection.
   *
   * @param connectionId
   * @return iterator over all stored procedures or functions, ordered by name
   * @throws PersistenceException
   */
  public CloseableIterator<MgvAllStoredProgramsRec> getStoredProgramsForConnectionId(DBObjectId connectionId) throws PersistenceException
  {
    // Programs come back sorted by name. The schema-level method below adds no ORDER BY.
    return new MgvIterator(MgvAllStoredProgramsRec.class, "SELECT * FROM MGV_ALL_STORED_PROGRAMS WHERE CONNECTION_ID = ? ORDER BY STORED_PROGRAM_NAME", connectionId, getPersistenceManager());
  }

  /**
   * Return an iterator over stored programs in a schema.
   *
   * @param schemaId
   * @return iterator over the requested stored procedures or functions
   * @throws PersistenceException
   */
  public CloseableIterator<MgvAllStoredProgramsRec> getStoredProgramsForSchemaId(DBObjectId schemaId, MigrationObjectFilterList filterList) throws PersistenceException
  {
    String baseSQLStatement = "SELECT * FROM MGV_ALL_STORED_PROGRAMS WHERE SCHEMA_ID = ?";
    String prgFilter = null;
    if (filterList != null) {
      MigrationObjectFilter prgFilterObj = filterList.getFilterForType("MD_STORED_PROGRAMS");
      if (prgFilterObj != null) {
        // The id bound to the query is a schema id here, not a connection id, because the base
        // condition is on SCHEMA_ID.
        prgFilter = prgFilterObj.toConditionClause("STORED_PROGRAM_NAME", "STORED_PROGRAM_ID");
      }
    }

    if (prgFilter != null) {
      baseSQLStatement = baseSQLStatement + " AND " + prgFilter;
    }

    return new MgvIterator(MgvAllStoredProgramsRec.class, baseSQLStatement, schemaId, getPersistenceManager());
  }

  /**
   * Return an iterator over the views for a specific connection.
   *
   * @param connectionId the object ID for the connection
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator<MgvAllViewsRec> getViewsForConnectionId(DBObjectId connectionId) throws PersistenceException
  {
    return new MgvIterator(MgvAllViewsRec.class, "SELECT * FROM MGV_ALL_VIEWS WHERE CONNECTION_ID = ?", connectionId, getPersistenceManager());
  }

  /**
   * Return an iterator over the columns for a table id.
   *
   * @param tableId the object ID for the table
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getColumnsForTableId(DBObjectId tableId) throws PersistenceException
  {
    return new OrderedColumnsIterator(getPersistenceManager(),tableId);
  }

  /**
   * Return an iterator over the table names defined in a schema
   *
   * @param schemaId the object ID for the schema
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getTablesForSchemaId(DBObjectId schemaId, MigrationObjectFilterList filterList) throws PersistenceException
  {
    return new PersistableMasterChildren(MdTable.class,"SCHEMA_ID_FK",schemaId, getPersistenceManager(), filterList);
  }

  /**
   * Return an iterator over the table names defined in a schema
   *
   * @param schemaId the object ID for the schema
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getTablesForSchemaId(DBObjectId schemaId) throws PersistenceException
  {
    return getTablesForSchemaId(schemaId, null);
  }

  /**
   * Return an iterator over the names of views defined in a schema
   *
   * @param schemaId the object ID for the schema
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getViewsForSchemaId(DBObjectId schemaId, MigrationObjectFilterList filterList) throws PersistenceException
  {
    return new PersistableMasterChildren(MdView.class, "SCHEMA_ID_FK", schemaId, getPersistenceManager(), filterList);
  }

  /**
   * Return an iterator over the names of views defined in a schema
   *
   * @param schemaId the object ID for the schema
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getViewsForSchemaId(DBObjectId schemaId) throws PersistenceException
  {
    return getViewsForSchemaId(schemaId, null);
  }

  /**
   * Return an iterator over the constraint names defined in a table
   *
   * @param tableId the object ID for the table
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getConstraintsForTableId(DBObjectId tableId, MigrationObjectFilterList filterList) throws PersistenceException
  {
    return new PersistableMasterChildren(MdConstraint.class,"TABLE_ID_FK",tableId,getPersistenceManager(), filterList);
  }

  /**
   * Return an iterator over the foreign key constraint names defined in a schema
   *
   * @param schemaId the object ID for the schema
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getForeignKeyConstraintsForSchemaId(DBObjectId schemaId) throws PersistenceException
  {
    return new ForeignKeyConstraintsIterator(getPersistenceManager(),schemaId);
  }

  /**
   * Return an iterator over the constraint names defined for a connection
   *
   * @param connectionId the object ID for the connection
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getConstraintsForConnectionId(DBObjectId connectionId) throws PersistenceException
  {
    return new ConstraintsIterator(getPersistenceManager(),connectionId,null,null);
  }

  /**
   * Return an iterator over the constraint names defined in a table
   *
   * @param tableId the object ID for the table
   * @return an interator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getConstraintsForTableId(DBObjectId tableId) throws PersistenceException
  {
    return getConstraintsForTableId(tableId, null);
  }

  /**
   * Return an iterator over the constratint detail columns defined in a constraint
   *
   * @param constraintId the object ID for the constraint
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getConstraintDetails(DBObjectId constraintId) throws PersistenceException
  {
    return new PersistableMasterChildren(MdConstraintDetail.class,"CONSTRAINT_ID_FK",constraintId,getPersistenceManager(), null);
  }

  /**
   * Return an iterator over the names of indexes defined in a table
   *
   * @param tableId the object ID for the table
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getIndexesForTableId(DBObjectId tableId, MigrationObjectFilterList filterList) throws PersistenceException
  {
    return new PersistableMasterChildren(MdIndexe.class,"TABLE_ID_FK",tableId,getPersistenceManager(), filterList);
  }

  /**
   * Return an iterator over the names of indexes defined in a table
   *
   * @param tableId the object ID for the table
   * @return an iterator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getIndexesForTableId(DBObjectId tableId) throws PersistenceException
  {
    return getIndexesForTableId(tableId, null);
  }

  /**
   * Return an iterator over the index detail columns for an index
   *
   * @param indexId the object ID of the index
   * @return an interator over the result set
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public CloseableIterator getIndexDetails(DBObjectId indexId) throws PersistenceException
  {
    return new PersistableMasterChildren(MdIndexDetail.class,"INDEX_ID_FK",indexId,getPersistenceManager(), null);
  }

  /**
   * Return true if there is a blob (image) present anywhere in the schema
   *
   * @param aSchema the schema to look in
   * @return true if images exist, false otherwise
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public boolean getHaveIaBlob(MdSchema aSchema) throws PersistenceException
  {
    CloseableResultSet theCloseableResultSet = null;

    try
    {
      PreparedStatement thePreparedStatement = getPersistenceManager().getPreparedStatement(" SELECT A.TABLE_NAME, B.COLUMN_NAME FROM MD_TABLES A,  MD_COLUMNS B WHERE A.SCHEMA_ID_FK = ? AND A.ID = B.TABLE_ID_FK AND UPPER(B.COLUMN_TYPE) = 'BLOB' ");
      thePreparedStatement.setLong(1, aSchema.getKey().getId());
      ResultSet theResultSet = thePreparedStatement.executeQuery();
      theCloseableResultSet = new CloseableResultSet(null, theResultSet);
      // Any one matching row is enough, so only the first is fetched. UPPER makes the 'BLOB' type
      // match case-insensitive. The return inside the try still reaches the finally block, which
      // closes the wrapped result set. If executeQuery throws, the wrapper was never made and
      // nothing is closed.
      if (theResultSet.next())
      {
        return true;
      }
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      if (theCloseableResultSet != null)
        theCloseableResultSet.close();
    }
    return false;
  }

  /**
   * Return an objectID for columnName in tableId
   *
   * @param tableId the id of the target table
   * @param columnName the name of the column to look for
   * @return an object id for the column
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public DBObjectId getIdForColumn(DBObjectId tableId, String columnName) throws PersistenceException
  {
    CloseableResultSet theCloseableResultSet = null;
    
    try
    {
      // Both sides are trimmed and upper-cased, so a name that differs only in case or surrounding
      // blanks still matches.
      PreparedStatement theStatement = getPersistenceManager().getPreparedStatement("SELECT ID FROM MD_COLUMNS WHERE TABLE_ID_FK=? AND UPPER(TRIM(COLUMN_NAME))=UPPER(TRIM(?))");
      theStatement.setLong(1, tableId.getId());
      theStatement.setString(2, columnName);
      ResultSet theResultSet = theStatement.executeQuery();
      theCloseableResultSet = new CloseableResultSet(null, theResultSet);
      // Unlike getIdForTable and getIdForSchema, there is no not-found branch here. The first
      // column is read whether or not next() found a row, so a missing column does not produce
      // null.
      theResultSet.next();
      return new DBObjectId(theResultSet.getLong(1));
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      if (theCloseableResultSet != null)
        theCloseableResultSet.close();
    }
  }

  /**
   * Return an objectID for tableName in schemaId
   *
   * @param schemaId the id of the schema to look in
   * @param tableName the name of the table to look for
   * @return an object id for the table or null if not found
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public DBObjectId getIdForTable(DBObjectId schemaId, String tableName) throws PersistenceException
  {
    CloseableResultSet theCloseableResultSet = null;
    
    try
    {
      // Upper-cased but not trimmed, unlike the column lookup by name. Returns null when no table
      // matches, and only the first match when several do.
      PreparedStatement theStatement = getPersistenceManager().getPreparedStatement("SELECT ID FROM MD_TABLES WHERE SCHEMA_ID_FK=? AND UPPER(TABLE_NAME)=UPPER(?)");
      theStatement.setLong(1, schemaId.getId());
      theStatement.setString(2, tableName);
      ResultSet theResultSet = theStatement.executeQuery();
      theCloseableResultSet = new CloseableResultSet(null, theResultSet);
      if (theResultSet.next())
      {
        return new DBObjectId(theResultSet.getLong(1));
      }
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      if (theCloseableResultSet != null)
        theCloseableResultSet.close();
    }
    return null;
  }

  /**
   * Return an objectID for progName in schemaId
   *
   * @param schemaId the id of the schema to look in
   * @param progName the name of the program to look for
   * @return an object id for the program
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public DBObjectId getIdForStoredProgram(DBObjectId schemaId, String progName) throws PersistenceException
  {
    CloseableResultSet theCloseableResultSet = null;
    
    try
    {
      PreparedStatement theStatement = getPersistenceManager().getPreparedStatement("SELECT ID FROM MD_STORED_PROGRAMS WHERE SCHEMA_ID_FK=? AND UPPER(NAME)=UPPER(?)");
      theStatement.setLong(1, schemaId.getId());
      theStatement.setString(2, progName);
      ResultSet theResultSet = theStatement.executeQuery();
      theCloseableResultSet = new CloseableResultSet(null, theResultSet);
      // There is no not-found branch, so the row is read whether or not next() found one.
      theResultSet.next();
      return new DBObjectId(theResultSet.getLong(1));
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      if (theCloseableResultSet != null)
        theCloseableResultSet.close();
    }
  }

  /**
   * Return an objectID for viewName in schemaId
   *
   * @param schemaId the id of the schema to look in
   * @param viewName the name of the view to look for
   * @return an object id for the view
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public DBObjectId getIdForView(DBObjectId schemaId, String viewName) throws PersistenceException
  {
    CloseableResultSet theCloseableResultSet = null;
    
    try
    {
      PreparedStatement theStatement = getPersistenceManager().getPreparedStatement("SELECT ID FROM MD_VIEWS WHERE SCHEMA_ID_FK=? AND UPPER(VIEW_NAME)=UPPER(?)");
      theStatement.setLong(1, schemaId.getId());
      theStatement.setString(2, viewName);
      ResultSet theResultSet = theStatement.executeQuery();
      theCloseableResultSet = new CloseableResultSet(null, theResultSet);
      // There is no not-found branch, so the row is read whether or not next() found one.
      theResultSet.next();
      return new DBObjectId(theResultSet.getLong(1));
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      if (theCloseableResultSet != null)
        theCloseableResultSet.close();
    }
  }

  /**
   * Return an objectID for schemaName in catalogId
   *
   * @param catalogId the id of the catalog to look in
   * @param schemaName the name of the schema to look for
   * @return an object id for the schema or null if not found
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public DBObjectId getIdForSchema(DBObjectId catalogId, String schemaName) throws PersistenceException
  {
    PreparedStatement theStatement;
    ResultSet theResultSet = null;
    try
    {
      // Case-insensitive on the schema name. Returns null when nothing matches.
      theStatement = getPersistenceManager().getPreparedStatement("SELECT ID FROM MD_SCHEMAS WHERE CATALOG_ID_FK=? AND UPPER(NAME)=UPPER(?)");
      theStatement.setLong(1, catalogId.getId());
      theStatement.setString(2, schemaName);
      theResultSet = theStatement.executeQuery();
      if (theResultSet.next())
      {
        return new DBObjectId(theResultSet.getLong(1));
      }
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      CloseableResultSet.close(null, theResultSet);
    }
    return null;
  }

  /**
   * Return an objectID for columnOrder in tableId
   *
   * @param tableId the id of the table
   * @param columnOrder the order of the column to look for
   * @return an object id for the column
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public DBObjectId getIdForColumn(DBObjectId tableId, int columnOrder) throws PersistenceException
  {
    PreparedStatement theStatement;
    ResultSet theResultSet = null;
    try
    {
      theStatement = getPersistenceManager().getPreparedStatement("SELECT ID FROM MD_COLUMNS WHERE TABLE_ID_FK=? AND COLUMN_ORDER=?");
      theStatement.setLong(1, tableId.getId());
      theStatement.setInt(2, columnOrder);
      theResultSet = theStatement.executeQuery();
      // COLUMN_ORDER is matched exactly. There is no not-found branch, so the row is read whether
      // or not one exists.
      theResultSet.next();
      return new DBObjectId(theResultSet.getLong(1));
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      CloseableResultSet.close(null, theResultSet);
    }
  }

  /**
   * Return an objectID for userName in schemaId
   *
   * @param schemaId the id of the schema to look in
   * @param userName the name of the user to look for
   * @return an object id for the user
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public DBObjectId getIdForUser(DBObjectId schemaId, String userName) throws PersistenceException
  {
    CloseableResultSet theCloseableResultSet = null;
    
    try
    {
      PreparedStatement theStatement = getPersistenceManager().getPreparedStatement("SELECT ID FROM MD_USERS WHERE SCHEMA_ID_FK=? AND UPPER(USERNAME)=UPPER(?)");
      theStatement.setLong(1, schemaId.getId());
      theStatement.setString(2, userName);
      ResultSet theResultSet = theStatement.executeQuery();
      theCloseableResultSet = new CloseableResultSet(null, theResultSet);
      // Case-insensitive on the user name, unlike userExistsInSchema and getSchemaIdForUser, which
      // compare exactly.
      theResultSet.next();
      return new DBObjectId(theResultSet.getLong(1));
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      if (theCloseableResultSet != null)
        theCloseableResultSet.close();
    }
  }

  /**
   * Return an iterator over all converted connections.
   *
   * @return iterator over all converted connections, or empty iterator if none found
   * @throws PersistenceException
   */
  public CloseableIterator getAllConvertedConnections() throws PersistenceException
  {
    // NVL2(TYPE, 1, 2) gives 1 only when TYPE is not null, so matching it against id 1 picks the
    // connections that getAllCapturedConnections leaves out. Unlike that method, this one does not
    // first check for a repository connection.
    return new PersistableMasterChildren(MdConnection.class, "NVL2(TYPE, 1, 2)", new DBObjectId(1L), getPersistenceManager(), null);
  }

  /**
   * Return an iterator over the check constraints in the connection.
   *
   * @param connectionId
   * @return iterator over the check constraints
   * @throws PersistenceException
   */
  public CloseableIterator getCheckConstraintsForConectionId(DBObjectId connectionId, MigrationObjectFilterList filterList) throws PersistenceException
  {
    // The same iterator as getConstraintsForConnectionId, but given CHECK as the constraint type
    // and the caller's filter list.
    return new ConstraintsIterator(getPersistenceManager(), connectionId, "CHECK", filterList);
  }

  /**
   * Return an iterator over  tables with identity columns for all the schemas within the connection
   *
   * @param connectionId
   * @return iterator over all tables with at least one idenitity column defined.
   * @throws PersistenceException
   */
  public CloseableIterator getTablesWithIdentityColsForConnectionId(DBObjectId connectionId) throws PersistenceException {
    return new TablesWithIdentityColumnsIterator(getPersistenceManager(), connectionId);
  }

  /**
   * Return an iterator over all sequences in the db specified by
   * schemaId
   *
   * @param schemaId all sequences defined for this db will be returned
   * @return iterator over sequences
   * @throws PersistenceException
   */
  public CloseableIterator<MdSequence> getSequencesForSchemaId(DBObjectId schemaId, MigrationObjectFilterList filterList) throws PersistenceException {
    return new PersistableMasterChildren(MdSequence.class, "SCHEMA_ID_FK", schemaId, getPersistenceManager(), filterList);
  }


  /**
   * Return an iterator over all groups in the db specified by
   * schemaId
   *
   * @param schemaId all groups defined for this db will be returned
   * @return iterator over groups
   * @throws PersistenceException
   */
  public CloseableIterator<MdGroup> getGroupsForSchemaId(DBObjectId schemaId, MigrationObjectFilterList filterList) throws PersistenceException {
    return new PersistableMasterChildren(MdGroup.class, "SCHEMA_ID_FK", schemaId, getPersistenceManager(), filterList);
  }

  /**
   * Return an iterator over all sequences in the db specified by
   * schemaId
   *
   * @param schemaId all sequences defined for this db will be returned
   * @return iterator over sequences
   * @throws PersistenceException
   */
  public CloseableIterator<MdSequence> getSequencesForSchemaId(DBObjectId schemaId) throws PersistenceException {
    return getSequencesForSchemaId(schemaId, null);
  }

  /**
   * Return an iterator over all triggers in the db specified by
   * schemaId
   *
   * @param schemaId all triggers defined for this db will be returned
   * @return iterator over triggers
   * @throws PersistenceException
   */
  public CloseableIterator<MdTrigger> getTriggersForSchemaId(DBObjectId schemaId, MigrationObjectFilterList filterList) throws PersistenceException {
    return new SchemaTableTriggersIterator(getPersistenceManager(), schemaId, filterList);
  }

  /**
   * Return an iterator over all triggers in the db specified by
   * schemaId
   *
   * @param schemaId all triggers defined for this db will be returned
   * @return iterator over triggers
   * @throws PersistenceException
   */
  public CloseableIterator<MdTrigger> getTriggersForSchemaId(DBObjectId schemaId) throws PersistenceException {
    return getTriggersForSchemaId(schemaId, null);
  }

  /**
   * Return the schemaId that the user is a part of
   *
   * @param catalogId the catalog ID
   * @param userName the user that we are looking for
   * @return the schemaId
   * @throws PersistenceException
   */
  public DBObjectId getSchemaIdForUser(DBObjectId catalogId, String userName) throws PersistenceException
  {
    PreparedStatement theStatement;
    ResultSet theResultSet = null;

    try
    {
      // USERNAME is compared exactly, and only schemas inside the given catalog are searched
      // through the join. There is no not-found branch, and with several matches the first row
      // read is used.
      String theSQL = 
             "SELECT U.SCHEMA_ID_FK FROM " +
             "MD_USERS U, MD_SCHEMAS S " +
             "WHERE S.ID = U.SCHEMA_ID_FK AND S.CATALOG_ID_FK=? AND U.USERNAME=?";
      theStatement = getPersistenceManager().getPreparedStatement(theSQL);
      theStatement.setLong(1, catalogId.getId());
      theStatement.setString(2, userName);
      theResultSet = theStatement.executeQuery();
      theResultSet.next();
      return new DBObjectId(theResultSet.getLong(1));
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      CloseableResultSet.close(null, theResultSet);
    }
  }

  /**
   * Return the schemaId that the group is a part of
   *
   * @param catalogId the catalog ID
   * @param groupName the group that we are looking for
   * @return the schemaId
   * @throws PersistenceException
   */
  public DBObjectId getSchemaIdForGroup(DBObjectId catalogId, String groupName) throws PersistenceException
  {
    PreparedStatement theStatement;
    ResultSet theResultSet = null;

    try
    {
      // GROUP_NAME is compared exactly, and only schemas in the given catalog are searched. There
      // is no not-found branch.
      String theSQL = 
             "SELECT G.SCHEMA_ID_FK FROM " +
             "MD_GROUPS G, MD_SCHEMAS S " +
             "WHERE S.ID = G.SCHEMA_ID_FK AND S.CATALOG_ID_FK=? AND G.GROUP_NAME=?";
      theStatement = getPersistenceManager().getPreparedStatement(theSQL);
      theStatement.setLong(1, catalogId.getId());
      theStatement.setString(2, groupName);
      theResultSet = theStatement.executeQuery();
      theResultSet.next();
      return new DBObjectId(theResultSet.getLong(1));
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      CloseableResultSet.close(null, theResultSet);
    }
  }

  /**
   * Update connection statistics for aConnection in repository
   *
   * @param aConnection the connection to be updated with statistics
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public void updateConnectionStatistics(MdConnection aConnection) throws PersistenceException
  {
    updateConnectionStatistics( aConnection, "");
  }

  /**
   * Update statistics for aConnection in repository
   *
   * @param aConnection the connection to collect stats and update
   * @param connectionStats the stats collection string
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public void updateConnectionStatistics(MdConnection aConnection, String connectionStats) throws PersistenceException
  {
    OracleCallableStatement theOCS = null;
    try
    {
      // The first parameter is the function's return value, registered as INTEGER but never read.
      // Parameter 2 is the connection id and parameter 3 is the stats string. This statement is
      // created from the raw connection rather than through getPreparedStatement, and it is closed
      // in the finally block.
      theOCS = (OracleCallableStatement) ((OracleCallableStatement) getPersistenceManager().getConn().prepareCall("{call ? := MIGRATION.GATHERCONNECTIONSTATS(?,?)}"));
      theOCS.registerOutParameter(1, OracleTypes.INTEGER);
      theOCS.setLong(2, aConnection.getKey().getId());
      theOCS.setString(3, connectionStats);
      theOCS.execute();
      // Reloads the connection object from the repository so that it holds the values the stored
      // function just wrote. A NoSuchObjectException from this reload is wrapped in a
      // PersistenceException, like SQL errors.
      aConnection.retrieve(getPersistenceManager());
    }
    catch (SQLException sqlExc)
    {
      throw new PersistenceException(sqlExc);
    }
    catch (NoSuchObjectException nsoe)
    {
      throw new PersistenceException(nsoe);
    }
    finally
    {
      if (theOCS != null) CloseableResultSet.close(theOCS, null);
    }
  }


  /**
   * Load a Persistable Object from the repository.
   *
   * @return the object of the given type with the given id, or null for unsupported types
   */
  public PersistableObject loadPersistableObject(DBObjectId id, String objectType) throws PersistenceException, NoSuchObjectException
  {
    PersistableObject obj = null;

    // Type names are compared exactly and case-sensitively, and a null objectType throws
    // NullPointerException. MD_ADDITIONAL_PROPERTIES and MD_REPOVERSIONS, like any unlisted type,
    // return null. Callers cannot tell these apart from a load that found nothing, so new table
    // types must be added here to be loadable.
    if(objectType.equals("MD_ADDITIONAL_PROPERTIES"))
    {
      obj = null;
    }
    else if(objectType.equals("MD_CATALOGS"))
    {
      obj = MdCatalog.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_COLUMNS"))
    {
      obj = MdColumn.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_CONNECTIONS"))
    {
      obj = MdConnection.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_CONSTRAINT_DETAILS"))
    {
      obj = MdConstraintDetail.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_CONSTRAINTS"))
    {
      obj = MdConstraint.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_DERIVATIVES"))
    {
      obj = MdDerivative.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_GROUPS"))
    {
      obj = MdGroup.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_GROUP_MEMBERS"))
    {
      obj = MdGroupMember.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_GROUP_PRIVILEGES"))
    {
      obj = MdGroupPrivilege.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_INDEX_DETAILS"))
    {
      obj = MdIndexDetail.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_INDEXES"))
    {
      obj = MdIndexe.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_OTHER_OBJECTS"))
    {
      obj = MdOtherObject.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_PACKAGES"))
    {
      obj = MdPackage.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_PRIVILEGES"))
    {
      obj = MdPrivilege.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_PROJECTS"))
    {
      obj = MdProject.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_REPOVERSIONS"))
    {
      obj = null;
    }
    else if(objectType.equals("MD_SCHEMAS"))
    {
      obj = MdSchema.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_SEQUENCES"))
    {
      obj = MdSequence.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_STORED_PROGRAMS"))
    {
      obj = MdStoredProgram.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_SYNONYMS"))
    {
      obj = MdSynonym.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_TABLES"))
    {
      obj = MdTable.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_TABLESPACES"))
    {
      obj = MdTablespace.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_TRIGGERS"))
    {
      obj = MdTrigger.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_USER_DEFINED_DATA_TYPES"))
    {
      obj = MdUserDefinedDataType.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_USERS"))
    {
      obj = MdUser.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_USER_PRIVILEGES"))
    {
      obj = MdUserPrivilege.retrieveExistingInstance(getPersistenceManager(), id);
    }
    else if(objectType.equals("MD_VIEWS"))
    {
      obj = MdView.retrieveExistingInstance(getPersistenceManager(), id);
    }

    return obj;
  }

  /**
   * Returns datatypes used in the connection
   *
   */
  public String[] getAllDataTypesForConnection(DBObjectId connectionId) throws PersistenceException
  {
    ArrayList theTypes = new ArrayList(); 
    CloseableResultSet theCloseableResultSet = null;
    
    try
    {
      // DISTINCT gives each type once, in no fixed order. If any column has a null type, the array
      // holds one null element.
      PreparedStatement theStatement = getPersistenceManager().getPreparedStatement("SELECT DISTINCT(COLUMN_TYPE) FROM MD_COLUMNS WHERE TABLE_ID_FK IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = ?)");
      theStatement.setLong(1, connectionId.getId());
      ResultSet theResultSet = theStatement.executeQuery();
      theCloseableResultSet = new CloseableResultSet(null, theResultSet);
      while (theResultSet.next())
      {
        theTypes.add(theResultSet.getString(1));
      }
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      if (theCloseableResultSet != null)
        theCloseableResultSet.close();
    }
    
    // The raw list holds only the strings added above, so the cast to String[] cannot fail.
    return (String[])theTypes.toArray(new String[theTypes.size()]);
  }

  /**
   * Returns host name used by the connection
   *
   */
  public String getHostForConnection(DBObjectId connectionId) throws PersistenceException
  {
    String host = new String();
    CloseableResultSet theCloseableResultSet = null;

    try
    {
      PreparedStatement theStatement = getPersistenceManager().getPreparedStatement("SELECT HOST FROM MD_CONNECTIONS WHERE Id=?");
      theStatement.setLong(1, connectionId.getId());
      ResultSet theResultSet = theStatement.executeQuery();
      theCloseableResultSet = new CloseableResultSet(null, theResultSet);
      // The loop keeps the HOST of the last row read. When no connection has this id, the initial
      // value is returned, and a null HOST column gives null.
      while (theResultSet.next())
      {
        host = theResultSet.getString(1);
      }
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      if (theCloseableResultSet != null)
        theCloseableResultSet.close();
    }

    return host;
  }

  /**
   * load the parent of the specified PersistableObjects. For example, if
   * the child param is a table, load its schema parent.
   *
   * @param child PersistableObject to find parent for
   * @return PersistableObject parent of specified child
   */
  public PersistableObject loadParentPersistableObject(PersistableObject child) throws PersistenceException, NoSuchObjectException
  {
    PersistableObject obj = null;
    String objType = child.getObjectType();

    // Each branch casts the child to the class that matches its object type. A child whose
    // getObjectType does not agree with its class fails with ClassCastException. Types not listed,
    // such as constraint details or packages, fall through and return null, the same as a
    // connection, which has no parent.
    if(objType.equals("MD_CATALOGS"))
    {
      // parent is conn, load by conn id
      obj = MdConnection.retrieveExistingInstance(getPersistenceManager(), ((MdCatalog)child).getConnectionId());
    }
    else if(objType.equals("MD_COLUMNS"))
    {
      // parent is table, load by table id
      obj = MdTable.retrieveExistingInstance(getPersistenceManager(), ((MdColumn)child).getTableId());
    }
    else if(objType.equals("MD_CONNECTIONS"))
    {
      // no parent
      obj = null;
    }
    else if(objType.equals("MD_CONSTRAINTS"))
    {
      // parent is table, load by table id
      obj = MdTable.retrieveExistingInstance(getPersistenceManager(), ((MdConstraint)child).getTableId());
    }
    else if(objType.equals("MD_SCHEMAS"))
    {
      // parent is catalog, load by catalog id
      obj = MdCatalog.retrieveExistingInstance(getPersistenceManager(), ((MdSchema)child).getCatalogId());
    }
    else if(objType.equals("MD_STORED_PROGRAMS"))
    {
      // parent is schema, load by schema id
      obj = MdSchema.retrieveExistingInstance(getPersistenceManager(), ((MdStoredProgram)child).getSchemaId());
    }
    else if(objType.equals("MD_SYNONYMS"))
    {
      // parent is schema, load by schema id
      obj = MdSchema.retrieveExistingInstance(getPersistenceManager(), ((MdSynonym)child).getSchemaId());
    }
    else if(objType.equals("MD_TABLES"))
    {
      // parent is schema, load by schema id
      obj = MdSchema.retrieveExistingInstance(getPersistenceManager(), ((MdTable)child).getSchemaId());
    }
    else if(objType.equals("MD_TRIGGERS"))
    {
      // parent is table or view, load by table or view id
      if(((MdTrigger)child).getTriggerOnFlag().equals("T"))
      {
        // Only the exact flag "T" means the trigger is on a table. Any other value, including
        // lower-case "t", loads a view. A null flag throws NullPointerException.
        obj = MdTable.retrieveExistingInstance(getPersistenceManager(), ((MdTrigger)child).getTableOrViewId());
      }
      else
      {
        // trigger on view
        obj = MdView.retrieveExistingInstance(getPersistenceManager(), ((MdTrigger)child).getTableOrViewId());
      }
    }
    else if(objType.equals("MD_VIEWS"))
    {
      // parent is schema, load by schema id
      obj = MdSchema.retrieveExistingInstance(getPersistenceManager(), ((MdView)child).getSchemaId());
    }
    else if(objType.equals("MD_SEQUENCES"))
    {
      // parent is schema, load by schema id
      obj = MdSchema.retrieveExistingInstance(getPersistenceManager(), ((MdSequence)child).getSchemaId());
    }
    else if(objType.equals("MD_INDEXES"))
    {
      // parent is table, load by table id
      obj = MdTable.retrieveExistingInstance(getPersistenceManager(), ((MdIndexe)child).getTableId());
    }

    return obj;
  }

  /**
   * Return an objectID for catalogName in connectionId
   *
   * @param connectionId the id of the connection to look in
   * @param catalogName the name of the catalog to look for
   * @return an object id for the catalog
   * @throws PersistenceException when a SQL exception occurs executing the query
   */
  public DBObjectId getIdForCatalog(DBObjectId connectionId, String catalogName) throws PersistenceException
  {
    PreparedStatement theStatement;
    ResultSet theResultSet = null;
    try
    {
      theStatement = getPersistenceManager().getPreparedStatement("SELECT ID FROM MD_CATALOGS WHERE CONNECTION_ID_FK=?  AND UPPER(CATALOG_NAME) =UPPER(?)");
      theStatement.setLong(1, connectionId.getId());
      theStatement.setString(2, catalogName);
      theResultSet = theStatement.executeQuery();
      // There is no not-found branch here, unlike getIdForSchema.
      theResultSet.next();
      return new DBObjectId(theResultSet.getLong(1));
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      CloseableResultSet.close(null, theResultSet);
    }
  }

  /**
   * Construct a stored program record for the specified program ID
   *
   * @param programId
   * @return MgvAllStoredProgramsRec instance, null if the program cannot be found
   * @throws PersistenceException
   */
  public MgvAllStoredProgramsRec getStoredProgramForProgramId(DBObjectId programId) throws PersistenceException {
    CloseableIterator<MgvAllStoredProgramsRec> theCurr = new MgvIterator(MgvAllStoredProgramsRec.class, "SELECT * FROM MGV_ALL_STORED_PROGRAMS WHERE STORED_PROGRAM_ID = ?", programId, getPersistenceManager());
    // Only the first row is returned, and null when the program id is not in the view.
    if (theCurr.hasNext()) {
      return (MgvAllStoredProgramsRec)theCurr.next();
    }
    return null;
  }

  /**
   * Construct a view record for the specified view ID
   *
   * @param viewId
   * @return MgvAllViewsRec instance, null if the view cannot be found
   * @throws PersistenceException
   */
  public MgvAllViewsRec getViewRecordForViewId(DBObjectId viewId) throws PersistenceException {
    CloseableIterator<MgvAllViewsRec> theCurr = new MgvIterator(MgvAllViewsRec.class, "SELECT * FROM MGV_ALL_VIEWS WHERE VIEW_ID = ?", viewId, getPersistenceManager());
    // Only the first row is returned, and null when the view id is not in the view.
    if (theCurr.hasNext()) {
      return (MgvAllViewsRec)theCurr.next();
    }
    return null;
  }

  /**
   * Construct a pre-created package that will be used to hold the emulation procs
   *
   * @param schemaId
   * @return MdPackage instance or null if the package does not exist
   * @throws PersistenceException
   */
  public MdPackage getEmulationPackageForSchema(DBObjectId schemaId) throws PersistenceException, NoSuchObjectException {
    // Find the package flagged as the migration emulation package for the schema
    String sel = " SELECT A.ID FROM MD_PACKAGES  A, MD_ADDITIONAL_PROPERTIES B WHERE A.ID = B.REF_ID_FK AND B.PROP_KEY = 'MIGRATIONEMULATION' AND B.VALUE = 'Y' AND A.SCHEMA_ID_FK = ?";

    PreparedStatement thePreparedStatement = null;
    ResultSet theResultSet = null;
    try
    {
      thePreparedStatement = getPersistenceManager().getPreparedStatement(sel);
      thePreparedStatement.setLong(1, schemaId.getId());
      theResultSet = thePreparedStatement.executeQuery();
      if (theResultSet.next())
      {
        DBObjectId pkgId = new DBObjectId(theResultSet.getLong(1));
        MdPackage pkg = MdPackage.retrieveExistingInstance(getPersistenceManager(),pkgId);
        return pkg;
      }
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      CloseableResultSet.close(null, theResultSet);
    }

    return null;
  }

  /**
   * Construct a pre-created synonyn for the emulation package
   *
   * @param schemaId
   * @return MdSynonym instance or null if the synonym does not exist
   * @throws PersistenceException
   */
  public MdSynonym getEmulationSynonymForSchema(DBObjectId schemaId) throws PersistenceException, NoSuchObjectException {
    // Find the synonym flagged as the migration emulation synonym for the schema
    String sel = "SELECT A.ID FROM MD_SYNONYMS A, MD_ADDITIONAL_PROPERTIES B WHERE A.ID = B.REF_ID_FK AND B.PROP_KEY = 'MIGRATIONEMULATION' AND B.VALUE = 'Y' AND A.SCHEMA_ID_FK = ?";

    PreparedStatement thePreparedStatement = null;
    ResultSet theResultSet = null;
    try
    {
      thePreparedStatement = getPersistenceManager().getPreparedStatement(sel);
      thePreparedStatement.setLong(1, schemaId.getId());
      theResultSet = thePreparedStatement.executeQuery();
      if (theResultSet.next())
      {
        DBObjectId syndsId = new DBObjectId(theResultSet.getLong(1));
        MdSynonym shm = MdSynonym.retrieveExistingInstance(getPersistenceManager(),syndsId);
        return shm;
      }
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      CloseableResultSet.close(null, theResultSet);
    }

    return null;
  }

  /**
   * Returns the trigger ID for the named trigger in the specified schema
   *
   * @param schemaId the id of the schema to look in
   * @param name the name of the trigger to look for
   * @return the objectId for the trigger
   *
   * @throws PersistenceException
   */
  public DBObjectId getIdForTrigger(DBObjectId schemaId, String name) throws PersistenceException
  {
    CloseableResultSet theCloseableResultSet = null;
    
    try
    {
      // The same name and schema id are bound twice because the UNION repeats the condition for
      // view triggers (positions 1 and 2) and table triggers (positions 3 and 4); bind positions
      // follow placeholder order, so changing either half of the query means renumbering the
      // binds. UNION also drops duplicate ids. When a view trigger and a table trigger share the
      // name, two rows come back and, with no ORDER BY, which one is read first is not fixed.
      PreparedStatement theStatement = getPersistenceManager().getPreparedStatement(" SELECT TRIGGER_ID FROM MGV_ALL_VIEW_TRIGGERS  " +
                                                                                    "WHERE UPPER(TRIGGER_NAME)=UPPER(?) AND SCHEMA_ID =? " +
                                                                                    " UNION " +
                                                                                    " SELECT TRIGGER_ID FROM MGV_ALL_TABLE_TRIGGERS  " +
                                                                                    " WHERE UPPER(TRIGGER_NAME)=UPPER(?) AND SCHEMA_ID =? ");
      theStatement.setString(1, name);
      theStatement.setLong(2, schemaId.getId());
      theStatement.setString(3, name);
      theStatement.setLong(4, schemaId.getId());
      ResultSet theResultSet = theStatement.executeQuery();
      theCloseableResultSet = new CloseableResultSet(null, theResultSet);
      theResultSet.next();
      return new DBObjectId(theResultSet.getLong(1));
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      if (theCloseableResultSet != null)
        theCloseableResultSet.close();
    }
  }

  /**
   * Return an arraylist of string with all of the missing/unimplemented functions in a schema.
   *
   * @param schemaId
   * @return a list of names for all of the missing/unimplemented functions in the schema with
   * the specified schema ID
   * @throws PersistenceException
   */
  public ArrayList<String> getEmulationFuncsForSchema(DBObjectId schemaId) throws PersistenceException
  {
    ArrayList<String> values = new ArrayList<String>(); 
    CloseableResultSet theCloseableResultSet = null;
    
    try
    {
      // DISTINCT gives each name once; there is no ORDER BY, so the list order is not fixed.
      PreparedStatement thePreparedStatement = getPersistenceManager().getPreparedStatement(" SELECT DISTINCT(child_name)  FROM md_migr_weakdep WHERE schema_id_fk =?");
      thePreparedStatement.setLong(1, schemaId.getId());
      ResultSet theResultSet = thePreparedStatement.executeQuery();
      theCloseableResultSet = new CloseableResultSet(null, theResultSet);
      while (theResultSet.next())
      {
        values.add(theResultSet.getString(1));
      }
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      if (theCloseableResultSet != null)
        theCloseableResultSet.close();
    }
    
    return values;
  }

  /**
   * Return an arraylist of string with all of the missing/unimplemented functions in a connection.
   *
   * @param connectionId
   * @return a list of names for all of the missing/unimplemented functions in the connection with
   * the specified connection ID
   * @throws PersistenceException
   */
  public ArrayList<String> getEmulationFuncsForConnection(DBObjectId connectionId) throws PersistenceException
  {
    ArrayList<String> values = new ArrayList<String>(); 
    CloseableResultSet theCloseableResultSet = null;
    
    try
    {
      // Same as the schema version but keyed on the connection foreign key, so names used in
      // several schemas appear once.
      PreparedStatement thePreparedStatement = getPersistenceManager().getPreparedStatement(" SELECT DISTINCT(child_name) FROM md_migr_weakdep WHERE connection_id_fk =?");
      thePreparedStatement.setLong(1, connectionId.getId());
      ResultSet theResultSet = thePreparedStatement.executeQuery();
      theCloseableResultSet = new CloseableResultSet(null, theResultSet);
      while (theResultSet.next())
      {
        values.add(theResultSet.getString(1));
      }
    }
    catch (SQLException theSQLException)
    {
      throw new PersistenceException(theSQLException);
    }
    finally
    {
      if (theCloseableResultSet != null)
        theCloseableResultSet.close();
    }
    
    return values;
  }

  /**
   * Returns a boolean value representing whether the given column is nullable or not
   *
   * @param theColumn the column object to test for nullability
   * @return true if the column is nullable, false otherwise
   */
  public static boolean isColumnNullable(MdColumn theColumn)
  {
    // equalsIgnoreCase accepts "Y" or "y". Any other value, including "N", gives false, and a null
    // from getNullable throws NullPointerException.
    return theColumn.getNullable().equalsIgnoreCase("Y") ? true : false;
  }

  /**
   * Return an iterator over all of the projects in the repository.
   *
   * @return iterator over the projects, or an empty iterator if there is no repository connection
   */
  public CloseableIterator getAllProjects() throws PersistenceException
  {
    // With no repository connection, callers get the shared empty iterator rather than null, so
    // they can loop without checking.
    CloseableIterator projsIt = EMPTY_CLOSEABLE_ITERATOR;

    if (getPersistenceManager().getConn() != null)
    {
      // The expression "1" is compared with id 1, which holds for every row, so every project in
      // the repository is returned.
      projsIt = new PersistableMasterChildren(MdProject.class, "1", new DBObjectId(1L), getPersistenceManager(), null);
    }
    return projsIt;
  }

  /**
   * return an MdProject object for the project with the given name in the
   * repository.
   *
   * @param aProjectName the name of the project to get from the repository
   *
   * @return MdProject object with the given name.  If there is no such
   * project, then 'null' will be returned
   */
  public MdProject getNamedProject(String aProjectName) throws PersistenceException
  {
    MdProject theProject = null;
    
    CloseableIterator theProjects = getAllProjects();

    while (theProjects.hasNext())
    {
      MdProject theIterProject = (MdProject)theProjects.next();
      // The name match is exact and case-sensitive, and the scan stops at the first project with
      // that name. With no repository connection the iterator is empty, so null is returned.
      if (theIterProject.getProjectName().equals(aProjectName))
      {
        theProject = theIterProject;
        break;
      }
    }
    
    return theProject;
  }

  /**
   * return an MdProject object for the project with the given name in the
   * repository.  If it doesn't exist, one will be created.
   * 
   * @param aProjectName the name of the project to get from the repository
   * 
   * @return MdProject object containing the (existing or newly created) project.
   */
  public MdProject findOrCreateNamedProject(String aProjectName) throws PersistenceException
  {
    MdProject theProject = getNamedProject(aProjectName);
    
    if (null == theProject)
    {
      // The new project is only constructed here. Nothing in this method writes it to the
      // repository, so a later call for the same name still finds no project until it is stored.
      theProject = new MdProject(aProjectName);
    }
    
    return theProject;
  }

  /**
   * Returns an iterator over all captured database connections in the specified project.
   *
   * @param aProjectId id of the project to retrieve
   * @return captured connections
   * @throws PersistenceException
   */
  public CloseableIterator getCapturedConnectionsForProjectId(DBObjectId aProjectId) throws PersistenceException
  {
    // With no repository connection, the shared empty iterator is returned rather than null.
    CloseableIterator myCapturedConnections = EMPTY_CLOSEABLE_ITERATOR;
    
    if (getPersistenceManager().getConn() != null)
    {
      myCapturedConnections = new CapturedConnectionIterator(getPersistenceManager(), aProjectId);
    }
    
    return myCapturedConnections;
  }

  /**
   * Returns an iterator over all converted database connections organized by the specified captured
   * model id.
   *
   * @param aCapturedId
   * @return converted connections
   * @throws PersistenceException
   */
  public CloseableIterator getConvertedModelsForCapturedModel(DBObjectId aCapturedId) throws PersistenceException
  {
    // With no repository connection, the shared empty iterator is returned rather than null.
    CloseableIterator myCapturedConnections = EMPTY_CLOSEABLE_ITERATOR;
    
    if (getPersistenceManager().getConn() != null)
    {
      myCapturedConnections = new ConvertedConnectionIterator(getPersistenceManager(), aCapturedId);
    }
    
    return myCapturedConnections;
  }

  /**
   * Returns an iterator over all applications based on a specified captured model id.
   *
   * @param aCapturedId
   * @return applications
   * @throws PersistenceException
   */
  public CloseableIterator getApplicationsForCapturedModel(DBObjectId aCapturedId) throws PersistenceException
  {
    CloseableIterator myApplications = EMPTY_CLOSEABLE_ITERATOR;

    if (getPersistenceManager().getConn() != null)
    {
      myApplications = new PersistableMasterChildren(MdApplication.class, "CONNECTION_ID_FK", aCapturedId, getPersistenceManager(), null);
    }

    return myApplications;
  }

  /**
   * Returns an iterator over all files for specified application id.
   *
   * @param aApplicationId
   * @return application files
   * @throws PersistenceException
   */
  public CloseableIterator getFilesForApplication(DBObjectId aApplicationId) throws PersistenceException
  {
    CloseableIterator myFiles = EMPTY_CLOSEABLE_ITERATOR;

    if (getPersistenceManager().getConn() != null)
    {
      myFiles = new PersistableMasterChildren(MdApplicationFile.class, "APPLICATIONS_ID_FK", aApplicationId, getPersistenceManager(), null);
    }

    return myFiles;
  }

  /**
   * Returns an iterator over all file artifacts based on a specified application file id.
   *
   * @param aApplicationFileId
   * @return file artifacts
   * @throws PersistenceException
   */
  public CloseableIterator getArtifactsForFile(DBObjectId aApplicationFileId) throws PersistenceException
  {
    CloseableIterator myArtifacts = EMPTY_CLOSEABLE_ITERATOR;

    if (getPersistenceManager().getConn() != null)
    {
      myArtifacts = new PersistableMasterChildren(MdFileArtifact.class, "APPLICATIONFILES_ID", aApplicationFileId, getPersistenceManager(), null);
    }

    return myArtifacts;
  }

  /*
   * an iterator that never produces any objects, shared through EMPTY_CLOSEABLE_ITERATOR.
   */
  private static class DefaultCloseableIterator implements CloseableIterator
  {
    /**
     * Closing does nothing, so closing the shared instance any number of times has no effect on
     * other holders.
     */
    public void close()
    {
      return;
    }

    public boolean hasNext()
    {
      return false;
    }

    /**
     * Returns null rather than throwing NoSuchElementException, so the only correct use is to
     * check hasNext first. This class holds no state, so one shared instance can be handed to
     * every caller.
     */
    public Object next()
    {
      return null;
    }

    public void remove()
    {
      return;
    }
  }
  
  /**
   * Used only by instance methods, which run after class initialization, so declaring it after the
   * methods that use it is harmless.
   */
  private static final DefaultCloseableIterator EMPTY_CLOSEABLE_ITERATOR = new DefaultCloseableIterator();

}
