/*
 * Captures source database metadata into the migration repository. runCapture first stores a
 * project and a new connection record, unless one was supplied through setTargetConnection. It
 * then walks CAPTURE_ORDER; for most types it iterates the catalogs, schemas, tables or views
 * already stored for that connection and loads the current parent into the shared CaptureContext
 * before calling an abstract hook that a subclass implements. The hooks read their parents from
 * context variables such as CONNECTIONID, CATALOGID, SCHEMAID, TABLEID, VIEWID and PER_CONTEXT
 * rather than from arguments. The run is cancelable between records; a finished run populates
 * derivatives, commits, updates statistics and releases the persistence cache.
 */
package oracle.dbtools.migration.capture;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.MgvAllCatalogsRec;
import oracle.dbtools.metadata.persistence.MgvAllSchemasRec;
import oracle.dbtools.metadata.persistence.MgvAllTablesRec;
import oracle.dbtools.metadata.persistence.MgvAllViewsRec;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.core.Cancelable;
import oracle.dbtools.migration.workbench.core.BasicMigrationStorer;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.ide.util.Assert;
import oracle.jdbc.OracleCallableStatement;

/**
 * Subclasses supply the Capturer and the hooks; this class owns the capture order, the iteration
 * over parent records, the context bookkeeping and cancellation.
 */
public abstract class CaptureWorker implements Cancelable
{

  /*
   * Object types in the order they are captured; parents come before the
   * objects that depend on them
   */
  public static final String[] CAPTURE_ORDER = new String[]
    {
      "MD_CATALOGS",
      "MD_SCHEMAS",
      "MD_USERS",
      "MD_TABLES",
      "MD_COLUMNS",
      "MD_INDEXES",
      "MD_INDEX_DETAILS",
      "MD_CONSTRAINTS",
      "MD_CONSTRAINT_DETAILS",
      "MD_VIEWS",
      "MD_STORED_PROGRAMS",
      "MD_TRIGGERS",
      "MD_GROUPS",
      "MD_SYNONYMS",
    };

  /**
   * The project needed as a parent of all other objects in the database.
   */
  protected MdProject                m_project;

  /**
   * Used by storeConnection to find or create the project; the constructor sets it, and setProject
   * keeps it in step with m_project.
   */
  protected String                   m_projectName;

  /**
   * Created with the worker and shared by the whole run: it holds the listener audience, the
   * cancel flag and the named context variables that the check methods write and the hooks read.
   */
  protected CaptureContext           m_context  = new CaptureContext();

  /**
   * Stored as the PLUGIN_ID property of the connection record that storeConnection creates.
   */
  protected String                   m_pluginIdentifier;

  /**
   * Stays null until storeConnection or setTargetConnection sets it; runCapture treats null as the
   * signal to store a new project and connection first.
   */
  protected MdConnection             m_capturedConnection;

  /**
   * When it is non-null, captureType skips any type that has no filter of its own, and the schema
   * and table iterators receive the whole list.
   */
  protected MigrationObjectFilterList m_filters;        // when null, every type is captured without filtering

  public MdConnection getCapturedConnection()
  {
    return m_capturedConnection;
  }

  protected void setCapturedConnection(MdConnection captured_connection)
  {
    m_capturedConnection = captured_connection;
  }

  protected MdProject getProject()
  {
    return this.m_project;
  }

  protected void setProject(MdProject project)
  {
    this.m_project = project;
    // The name is taken from the project so the two never disagree; a null project throws a
    // NullPointerException here.
    this.setProjectName(project.getProjectName());
  }

  protected String getProjectName()
  {
    return m_projectName;
  }

  protected void setProjectName(String projectName)
  {
    this.m_projectName = projectName;
  }

  /**
   * Every storer lookup and the source URL come through this, so it must return a non-null
   * Capturer before runCapture is called.
   */
  protected abstract Capturer getCapturer();

  public CaptureWorker(String _projectName, String pluginIdentifier)
  {
    // A null filter list makes captureType run every type in CAPTURE_ORDER.
    this(_projectName, pluginIdentifier, null);
  }

  public CaptureWorker(final String _projectName, final String pluginIdentifier, final MigrationObjectFilterList _filters)
  {
    setProjectName(_projectName);

    setPluginIdentifier(pluginIdentifier);
    setFilters(_filters);
  }

  protected MigrationStorer getStorer()
  {
    return getCapturer().getStorer();
  }

  /**
   * Binds a listener, which will be notified before/after every store action.
   * 
   * @param listener
   */
  public void addActionListener(CaptureEventListener listener)
  {
    getCaptureAudience().addListener(listener);
  }

  protected void fireListeners(CaptureEvent ce)
  {
    getCaptureAudience().fireListeners(ce);
  }

  /**
   * Tells listeners that an object of objectType named objectName is about to be stored;
   * fireEndStore sends the matching event with a different action id.
   */
  protected void fireStartStore(String objectType, String objectName)
  {
    int actionId = 3;
    fireListeners(new CaptureEvent(actionId, objectType, objectName));
  }

  protected void fireEndStore(String objectType, String objectName)
  {
    int actionId = 4;
    fireListeners(new CaptureEvent(actionId, objectType, objectName));
  }

  @Override
  public void signalCancel()
  {
    // This only raises a flag in the context; the current hook call runs on until a loop next
    // polls shouldCancel.
    m_context.signalCancel();
  }

  protected boolean shouldCancel()
  {
    return m_context.shouldCancel();
  }

  /**
   * Captures every type in CAPTURE_ORDER, then commits the result.
   * 
   * @return false if the capture was cancelled or the commit failed
   * @throws PersistenceException
   * @throws CaptureException
   */
  public boolean runCapture() throws PersistenceException, CaptureException
  {
    CaptureEvent ce;

    // The same event object is sent again after a successful commit with its id changed to 7, so
    // listeners see a start event and an end event for the whole run.
    ce = new CaptureEvent(6, "", MigrationAddinArb.getString("START_CAPTURE"));
    fireListeners(ce);


    // A connection given through setTargetConnection is reused; otherwise storeConnection stores
    // the project and connection and puts CONNECTIONID in the context, which every loop below
    // reads.
    if (m_capturedConnection == null)
    {
      storeConnection();
    }
    for (String type : CAPTURE_ORDER)
    {
      try
      {
        // Cancellation is polled before each type. For example, a cancel during MD_COLUMNS makes
        // capturePerTable return early; the next pass, for MD_INDEXES, then lands in the else
        // branch, which rolls back and returns false.
        if (!shouldCancel())
        {
          captureType(type);
        }
        else
        {
          fireListeners(new CaptureEvent(-1, type, ""));

          try
          {
            // The rollback discards uncommitted stores. A failure to roll back is ignored, so the
            // caller still gets false.
            getStorer().rollback();
          }
          catch (SQLException e)
          {
            // do nothing
          }
          return false;
        }
      }
      catch (SQLException e)
      {
        // Any SQLException ends the loop, so the remaining types are not attempted.
        throw new CaptureException(e);
      }
    }

    try
    {
      // This runs before the commit and reads the captured connection's key, so a connection must
      // be set by this point.
      populateIdentifiers();

      getStorer().commit();

      // This runs only after a successful commit.
      updateStatistics();

      ce.setEventId(7);
      fireListeners(ce);
    }
    catch (SQLException e)
    {
      // An SQLException from these steps is logged and turned into a false result rather than
      // thrown; a PersistenceException from updateStatistics still propagates.
      MigrationLogUtil.logThrowable("MigrationLog.DB_COMMIT_ERROR",
        oracle.dbtools.migration.core.Messages.getString("CaptureWorker.3"), e);
      Assert.printStackTrace(e);
      return false;
    }
    finally
    {
      // This runs in the finally block, so the cache is released whether the commit succeeds,
      // fails or throws.
      clearPersitenceCache();
    }
    return true;
  }

  /**
   * Updates the statistics of the captured connection.
   * @throws PersistenceException 
   */
  private void updateStatistics() throws PersistenceException
  {
    PersistenceUtility pu = getStorer().getPersistenceUtility();
    MdConnection capturedConnection = getCapturedConnection();
    pu.updateConnectionStatistics(capturedConnection);
  }

  /**
   * @param type: accepted values/strings: all entries in CAPTURE_ORDER array
   * @throws PersistenceException
   * @throws SQLException 
   * @throws CaptureException 
   */
  protected void captureType(String type) throws PersistenceException, SQLException, CaptureException
  {
    // filters are given but none for "type": skip it

    if (m_filters != null && m_filters.getFilterForType(type) == null)
    {
      // Example: a filter list holding only an MD_TABLES filter skips MD_CATALOGS, MD_SCHEMAS and
      // the rest here, while MD_TABLES goes on to captureTables.
      return;
    }

    // Catalogs, schemas, tables and synonyms have their own methods; the other types are grouped
    // by the parent records they iterate: per schema, per table, per view or per catalog.
    if (type.equals("MD_CATALOGS"))
    {
      captureCatalog();
    }
    else if (type.equals("MD_SCHEMAS"))
    {
      captureSchema();
    }
    else if (type.equals("MD_VIEWS"))
    {
      capturePerSchema("MD_VIEWS");
    }
    else if (type.equals("MD_USERS"))
    {
      capturePerSchema("MD_USERS");
    }
    else if (type.equals("MD_TABLES"))
    {
      captureTables();
    }
    else if (type.equals("MD_COLUMNS"))
    {
      capturePerTable("MD_COLUMNS");
    }
    else if (type.equals("MD_INDEXES"))
    {
      capturePerTable("MD_INDEXES");
    }
    else if (type.equals("MD_INDEX_DETAILS"))
    {
      capturePerTable("MD_INDEX_DETAILS");
    }
    else if (type.equals("MD_CONSTRAINTS"))
    {
      capturePerTable("MD_CONSTRAINTS");
    }
    else if (type.equals("MD_CONSTRAINT_DETAILS"))
    {
      capturePerTable("MD_CONSTRAINT_DETAILS");
    }
    else if (type.equals("MD_STORED_PROGRAMS"))
    {
      capturePerSchema("MD_STORED_PROGRAMS");
    }
    else if (type.equals("MD_TRIGGERS"))
    {
      capturePerTable("MD_TRIGGERS");
      // Triggers can belong to tables or to views, so the same type runs over both parents, and
      // each pass sets its own PER_CONTEXT.
      capturePerView("MD_TRIGGERS");
    }
    else if (type.equals("MD_GROUPS"))
    {
      capturePerCatalog("MD_GROUPS");
    }
    else if (type.equals("MD_SYNONYMS"))
    {
      captureSynonyms();
    }
    else
    {
      // An unknown type is only printed and does not fail the run.
      Assert.println("DD>> TODO: Handle " + type);
    }
  }

  /**
   * Builds the model connection name from the current timestamp.
   */
  public static String getModelConnectionName() throws CaptureException
  {
    Object timestamp = null;
    if (timestamp == null)
    {
      Date rightNow = new Date();
      // Names come from the local clock in the pattern yyyy-MM-dd_HH-mm-ss, so two connections
      // stored within the same second get the same name.
      timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(rightNow);
    }
    return (String) timestamp;
  }

  /**
   * Capture global metadata.
   * 
   * @throws PersistenceException
   * @throws CaptureException 
   */
  protected void captureCatalog() throws PersistenceException, CaptureException
  {
    MigrationObjectFilter filters = null;

    if (m_filters != null)
    {
      filters = m_filters.getFilterForType("MD_CATALOGS");
    }
    // When no filter list was given, the hook receives a null filter.
    captureCatalogImpl(filters);
  }

  protected abstract void captureCatalogImpl(MigrationObjectFilter filters) throws PersistenceException, CaptureException;

  protected void captureSchema() throws PersistenceException, SQLException, CaptureException
  {
    // This stays true only when the iterator yields no catalog at all, which leads to the
    // informational log below.
    boolean bNoValidCatalogs = true;
    MigrationObjectFilter filters = null;

    if (m_filters != null)
    {
      filters = m_filters.getFilterForType("MD_SCHEMAS");
    }

    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    // CONNECTIONID is set by storeConnection or setTargetConnection and must be present before any
    // of the per-parent loops run.
    DBObjectId connectionId = (DBObjectId) m_context.getContextVariable("CONNECTIONID");

    CloseableIterator ci = persistenceUtility.getCatalogsForConnectionId(connectionId);

    while (ci.hasNext())
    {
      bNoValidCatalogs = false;
      if (!shouldCancel())
      {
        MgvAllCatalogsRec catalogRec = (MgvAllCatalogsRec) ci.next();

        DBObjectId catalogId = catalogRec.getCatalogId();
        // The hook receives only the filter and finds its catalog in the context, so the catalog
        // must be loaded before the call.
        checkNewCatalog(catalogId);
        captureSchemaImpl(filters);
      }
      else
      {
        // On cancel, the iterator is closed before returning, and listeners get an event with
        // action id -1 for this level.
        ci.close();
        fireListeners(new CaptureEvent(-1, "SCHEMA", ""));
        return;
      }
    }

    if (bNoValidCatalogs)
    {
      // The message is logged as a key through the logger that carries this resource bundle name.
      Logger logger = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
      logger.log(Level.INFO, "Capture.NO_VALID_CATALOGS");
    }
  }

  protected abstract void captureSchemaImpl(MigrationObjectFilter filters) throws PersistenceException, CaptureException;

  protected void capturePerCatalog(String catalogSubType) throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filters = null;

    if (m_filters != null)
    {
      filters = m_filters.getFilterForType(catalogSubType);
    }

    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    DBObjectId connectionId = (DBObjectId) m_context.getContextVariable("CONNECTIONID");

    CloseableIterator ci = persistenceUtility.getCatalogsForConnectionId(connectionId);
    while (ci.hasNext())
    {
      if (!shouldCancel())
      {
        MgvAllCatalogsRec catalogRec = (MgvAllCatalogsRec) ci.next();
        DBObjectId catalogId = catalogRec.getCatalogId();
        // The context catalog is switched before each call, so each catalog's subtype is captured
        // under the right parent.
        checkNewCatalog(catalogId);

        capturePerCatalogImpl(catalogSubType, filters);
      }
      else
      {
        ci.close();
        fireListeners(new CaptureEvent(-1, catalogSubType, ""));
        return;
      }
    }
  }

  protected abstract void capturePerCatalogImpl(String catalogSubType, MigrationObjectFilter filters)
    throws PersistenceException,
           CaptureException;

  /**
   * Captures the tables of every schema of the captured connection.
   * 
   * @throws PersistenceException
   * @throws SQLException 
   * @throws CaptureException 
   */
  protected void captureTables() throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filters = null;

    if (m_filters != null)
    {
      filters = m_filters.getFilterForType("MD_TABLES");
    }

    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    DBObjectId connectionId = (DBObjectId) m_context.getContextVariable("CONNECTIONID");
    // The schema iterator receives the whole filter list, not just the table filter, so
    // schema-level filters also narrow which tables are captured.
    CloseableIterator ci = persistenceUtility.getSchemasForConnectionId(connectionId, m_filters);
    while (ci.hasNext())
    {
      if (!shouldCancel())
      {
        MgvAllSchemasRec schemaRec = (MgvAllSchemasRec) ci.next();

        DBObjectId catalogId = schemaRec.getCatalogId();
        // The catalog is checked before the schema so that the context never holds a schema under
        // a different catalog.
        checkNewCatalog(catalogId);
        DBObjectId schemaId = schemaRec.getSchemaId();
        checkNewSchema(schemaId);
        captureTableImpl(filters);
      }
      else
      {
        ci.close();
        fireListeners(new CaptureEvent(-1, "CATALOG", ""));
        return;
      }
    }
  }

  protected abstract void captureTableImpl(MigrationObjectFilter filters) throws PersistenceException, CaptureException;

  /**
   * @param schemaSubType: the type to capture for each schema
   * @throws PersistenceException
   * @throws SQLException 
   * @throws CaptureException 
   */
  protected void capturePerSchema(String schemaSubType) throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filters = null;

    if (m_filters != null)
    {
      filters = m_filters.getFilterForType(schemaSubType);
    }

    // PER_CONTEXT tells the hook which parent level is being iterated; it is reset on both normal
    // exit paths so that a later type does not see this value.
    m_context.setContextVariable("PER_CONTEXT", "MD_SCHEMAS");
    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    DBObjectId connectionId = (DBObjectId) m_context.getContextVariable("CONNECTIONID");
    CloseableIterator ci = persistenceUtility.getSchemasForConnectionId(connectionId, m_filters);
    while (ci.hasNext())
    {
      if (!shouldCancel())
      {
        MgvAllSchemasRec schemaRec = (MgvAllSchemasRec) ci.next();

        DBObjectId catalogId = schemaRec.getCatalogId();
        checkNewCatalog(catalogId);
        DBObjectId schemaId = schemaRec.getSchemaId();
        checkNewSchema(schemaId);
        capturePerSchemaImpl(schemaSubType, filters);
      }
      else
      {
        ci.close();
        fireListeners(new CaptureEvent(-1, "CATALOG", ""));
        m_context.resetContextVariable("PER_CONTEXT");
        return;
      }
    }
    m_context.resetContextVariable("PER_CONTEXT");
  }

  protected abstract void capturePerSchemaImpl(String schemaSubType, MigrationObjectFilter filters)
    throws PersistenceException,
           CaptureException;

  /**
   * @param tableSubType: the type to capture for each table
   * @throws PersistenceException
   * @throws SQLException 
   * @throws CaptureException 
   */
  protected void capturePerTable(String tableSubType) throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filters = null;

    // Marks the level as per table before iterating, with the same purpose as in capturePerSchema.
    m_context.setContextVariable("PER_CONTEXT", "MD_TABLES");
    if (m_filters != null)
    {
      filters = m_filters.getFilterForType(tableSubType);
    }

    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    DBObjectId connectionId = (DBObjectId) m_context.getContextVariable("CONNECTIONID");
    // Each table record carries its catalog, schema and table ids. Example: tables T1 and T2 in
    // one schema load that schema once but each table once, because checkNewTable reloads only
    // when the id changes.
    CloseableIterator ci = persistenceUtility.getTablesForConnectionId(connectionId, m_filters);
    while (ci.hasNext())
    {
      if (!shouldCancel())
      {
        MgvAllTablesRec tabRec = (MgvAllTablesRec) ci.next();

        DBObjectId catalogId = tabRec.getCatalogId();
        checkNewCatalog(catalogId);
        DBObjectId schemaId = tabRec.getSchemaId();
        checkNewSchema(schemaId);
        DBObjectId tableId = tabRec.getTableId();
        checkNewTable(tableId);

        capturePerTableImpl(tableSubType, filters);
      }
      else
      {
        ci.close();
        fireListeners(new CaptureEvent(-1, "CATALOG", ""));
        m_context.resetContextVariable("PER_CONTEXT");
        return;
      }
    }
    m_context.resetContextVariable("PER_CONTEXT");
  }

  protected abstract void capturePerTableImpl(String tableSubType, MigrationObjectFilter filters)
    throws PersistenceException,
           CaptureException;

  /**
   * Captures objects depending on a view, such as triggers.
   * @param viewSubType
   * @throws PersistenceException
   * @throws SQLException 
   * @throws CaptureException 
   */
  protected void capturePerView(String viewSubType) throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filters = null;

    m_context.setContextVariable("PER_CONTEXT", "MD_VIEWS");
    if (m_filters != null)
    {
      filters = m_filters.getFilterForType(viewSubType);
    }

    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    DBObjectId connectionId = (DBObjectId) m_context.getContextVariable("CONNECTIONID");
    // This view iterator takes no filter list; only the per-type filter passed to the hook narrows
    // what is captured.
    CloseableIterator ci = persistenceUtility.getViewsForConnectionId(connectionId);
    while (ci.hasNext())
    {
      if (!shouldCancel())
      {
        MgvAllViewsRec viewRec = (MgvAllViewsRec) ci.next();

        DBObjectId catalogId = viewRec.getCatalogId();
        checkNewCatalog(catalogId);
        DBObjectId schemaId = viewRec.getSchemaId();
        checkNewSchema(schemaId);
        DBObjectId viewId = viewRec.getViewId();
        // The view replaces VIEWID and VIEW in the context, while TABLEID is left as the last
        // table capturePerTable loaded.
        checkNewView(viewId);

        capturePerViewImpl(viewSubType, filters);
      }
      else
      {
        ci.close();
        fireListeners(new CaptureEvent(-1, "CATALOG", ""));
        m_context.resetContextVariable("PER_CONTEXT");
        return;
      }
    }
    m_context.resetContextVariable("PER_CONTEXT");
  }

  protected abstract void capturePerViewImpl(String viewSubType, MigrationObjectFilter filters)
    throws PersistenceException,
           CaptureException;

  /**
   * Steps run parent first: the project is stored to get the key that the connection needs, and
   * the connection is stored before CONNECTIONID is published.
   */
  protected void storeConnection() throws PersistenceException, CaptureException
  {
    m_context.setContextVariable("PROJECT", getProjectName());
    fireStartStore("PROJECT", getProjectName());
    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    MdProject project = getProject();
    // An existing project object is reused; only without one is a project with this name looked up
    // or created.
    if (null == project)
    {
      // look up or create the project with this name
      project = persistenceUtility.findOrCreateNamedProject(getProjectName());
      setProject(project);
    }
    MdProject projectOut = (MdProject) getStorer().storeObject(project);

    // The key returned by the store, not the key of the object passed in, parents the new
    // connection.
    m_context.setContextVariable("PROJECTID", projectOut.getKey());

    MdConnection connection = new MdConnection(projectOut.getKey());
    // The stored URL identifies the source; the connection name is a timestamp, not the URL.
    connection.setDburl(getCapturer().getSourceURL());

    m_context.setContextVariable("CONNECTION", connection.getDburl());
    fireStartStore("CONNECTION", connection.getDburl());
    connection.setName(getModelConnectionName());
    connection = (MdConnection) getStorer().storeObject(connection); // will allow to use connection.getKey() right below
    // The property is keyed by the connection's key, which exists only after the first store
    // above.
    connection.addProperty("PLUGIN_ID", this.getPluginIdentifier(), connection.getKey());
    // A second store persists the PLUGIN_ID property added after the first store.
    MdConnection finalConnection = (MdConnection) getStorer().storeObject(connection);

    // The migration log session is keyed by this connection, so later log entries attach to this
    // capture.
    MigrationLogUtil.startMigrationLogSession(finalConnection.getKey());

    setCapturedConnection(finalConnection);

    // This is published last; every capture loop reads it to choose the records to iterate.
    m_context.setContextVariable("CONNECTIONID", finalConnection.getKey());
    fireEndStore("CONNECTION", finalConnection.getDburl());
  }

  protected CaptureAudience getCaptureAudience()
  {
    if (m_context != null)
    {
      return m_context.getAudience();
    }
    return null;
  }

  /**
   * Loads the catalog into the capture context if it is not the current one.
   * 
   * @param catalogId
   * @throws PersistenceException
   */
  protected void checkNewCatalog(DBObjectId catalogId) throws PersistenceException
  {
    // The lookup runs only when the id changes. On the first call the context holds no CATALOGID,
    // so the comparison fails and the catalog is loaded; later records from the same catalog skip
    // the load.
    if (!catalogId.equals(m_context.getContextVariable("CATALOGID")))
    {
      MdCatalog.getExistingInstance(catalogId);
      MdCatalog catalog = null;
      try
      {
        catalog = (MdCatalog) getStorer().getPersistenceUtility().loadPersistableObject(catalogId, "MD_CATALOGS");
      }
      catch (NoSuchObjectException e)
      {
        // A catalog id that is no longer stored surfaces as a PersistenceException, which
        // runCapture does not catch.
        throw new PersistenceException(e);
      }
      // The key is kept for the next comparison, and the object is kept for the hooks.
      m_context.setContextVariable("CATALOGID", catalog.getKey());
      m_context.setContextVariable("CATALOG", catalog);
    }
  }

  /**
   * Loads the schema into the capture context if it is not the current one.
   * 
   * @param schemaId
   * @throws PersistenceException
   */
  protected void checkNewSchema(DBObjectId schemaId) throws PersistenceException
  {
    if (!schemaId.equals(m_context.getContextVariable("SCHEMAID")))
    {
      MdSchema.getExistingInstance(schemaId);
      MdSchema schema = null;
      try
      {
        schema = (MdSchema) getStorer().getPersistenceUtility().loadPersistableObject(schemaId, "MD_SCHEMAS");
      }
      catch (NoSuchObjectException e)
      {
        throw new PersistenceException(e);
      }
      // The schema's name, key and object are all published; the hooks can use whichever they
      // need.
      m_context.setContextVariable("SCHEMA", schema.getName());
      m_context.setContextVariable("SCHEMAID", schema.getKey());
      m_context.setContextVariable("SCHEMAOBJ", schema);
    }
  }

  /**
   * Loads the table into the capture context if it is not the current one.
   * 
   * @param tableId
   * @throws PersistenceException
   */
  protected void checkNewTable(DBObjectId tableId) throws PersistenceException
  {
    if (!tableId.equals(m_context.getContextVariable("TABLEID")))
    {
      MdTable.getExistingInstance(tableId);
      MdTable table = null;
      try
      {
        table = (MdTable) getStorer().getPersistenceUtility().loadPersistableObject(tableId, "MD_TABLES");
      }
      catch (NoSuchObjectException e)
      {
        throw new PersistenceException(e);
      }
      // Only the table's name and key are published, not the table object.
      m_context.setContextVariable("TABLE", table.getTableName());
      m_context.setContextVariable("TABLEID", table.getKey());
    }
  }

  /**
   * Loads the view into the capture context if it is not the current one.
   * 
   * @param viewId
   * @throws PersistenceException
   */
  protected void checkNewView(DBObjectId viewId) throws PersistenceException
  {
    if (!viewId.equals(m_context.getContextVariable("VIEWID")))
    {
      MdView.getExistingInstance(viewId);
      MdView view = null;
      try
      {
        view = (MdView) getStorer().getPersistenceUtility().loadPersistableObject(viewId, "MD_VIEWS");
      }
      catch (NoSuchObjectException e)
      {
        throw new PersistenceException(e);
      }
      // VIEWID drives the next comparison, and VIEW gives the hooks the view's name.
      m_context.setContextVariable("VIEWID", view.getKey());
      m_context.setContextVariable("VIEW", view.getViewName());
    }
  }

  protected String getPluginIdentifier()
  {
    return m_pluginIdentifier;
  }

  protected void setPluginIdentifier(String pluginIdentifier)
  {
    this.m_pluginIdentifier = pluginIdentifier;
  }

  /**
   * The list is read afresh by each captureType call, so a change takes effect from the next type
   * captured.
   */
  public void setFilters(MigrationObjectFilterList filters)
  {
    m_filters = filters;
  }

  /**
   * Reuses a connection that is already stored: with the captured connection and the context
   * variables set, runCapture skips storeConnection and captures into this connection.
   */
  public void setTargetConnection(MdConnection connection)
  {
    setCapturedConnection(connection);

    m_context.setContextVariable("PROJECTID", connection.getProjectId());
    m_context.setContextVariable("CONNECTION", connection.getDburl());
    m_context.setContextVariable("CONNECTIONID", connection.getKey());
  }

  protected void clearPersitenceCache()
  {
    // The storer must be a BasicMigrationStorer, because its persistence manager owns the cache.
    BasicMigrationStorer storer = (BasicMigrationStorer) getCapturer().getStorer();

    storer.getPersistenceManager().releaseCache();
  }

  /**
   * Invokes a plsql which populates the MD_DERIVATIVES table
   * CAPTURE DERIVED OBJECTS
   * 
   * @throws SQLException
   */
  private void populateIdentifiers() throws SQLException
  {
    OracleCallableStatement cs = null;
    // This needs a captured connection; the procedure is given that connection's numeric key.
    long captureId = m_capturedConnection.getKey().getId();
    Logger logger = Logger.getLogger(this.getClass().getName());

    BasicMigrationStorer storer = (BasicMigrationStorer) getCapturer().getStorer();
    Connection conn = storer.getPersistenceManager().getConn();

    // Without a JDBC connection the procedure is skipped and the run goes on to commit.
    if (null != conn)
    {
      try
      {
        cs = (OracleCallableStatement) conn.prepareCall("{call MIGRATION.POPULATE_DERIVATIVES_TABLE(?)}");
        cs.setLong(1, captureId);
        cs.execute();
      }
      catch (SQLException e)
      {
        // A failure of the procedure is logged as a warning, using the top stack frame as the
        // message, and not rethrown, so the commit still happens.
        logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      finally
      {
        if (null != cs)
        {
          // Only an SQLException from close escapes this method, and runCapture turns it into a
          // false result.
          cs.close();
        }
      }
    }
  }

  /**
   * Asks the database session, through DBMS_DEBUG_JDWP.CONNECT_TCP, to connect to a JDWP debugger
   * at the given host and port; the statement is closed in every case, and a failure is rethrown.
   */
  private final void dbg_plsql() throws SQLException
  {
    int port = 4001;
    String host = "localhost";
    OracleCallableStatement cs = null;

    BasicMigrationStorer storer = (BasicMigrationStorer) getCapturer().getStorer();
    Connection conn = storer.getPersistenceManager().getConn();

    if (null != conn)
    {
      try
      {
        cs = (OracleCallableStatement) conn.prepareCall("{call DBMS_DEBUG_JDWP.CONNECT_TCP( ?, ? )}");
        cs.setString(1, host);
        cs.setInt(2, port);
        cs.execute();
      }
      catch (SQLException e)
      {
        throw e;
      }
      finally
      {
        if (null != cs)
        {
          cs.close();
        }
      }
    }
  }

  /**
   * Synonyms are captured once per schema, like tables; the hook finds its catalog and schema in
   * the context.
   */
  protected void captureSynonyms() throws PersistenceException, CaptureException, SQLException
  {
    MigrationObjectFilter filters = null;

    if (m_filters != null)
    {
      filters = m_filters.getFilterForType("MD_SYNONYMS");
    }

    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    DBObjectId connectionId = (DBObjectId) m_context.getContextVariable("CONNECTIONID");

    CloseableIterator ci = persistenceUtility.getSchemasForConnectionId(connectionId, m_filters);

    while (ci.hasNext())
    {
      if (!shouldCancel())
      {
        MgvAllSchemasRec schemaRec = (MgvAllSchemasRec) ci.next();

        DBObjectId catalogId = schemaRec.getCatalogId();
        checkNewCatalog(catalogId);
        DBObjectId schemaId = schemaRec.getSchemaId();
        checkNewSchema(schemaId);

        captureSynonymImpl(filters);
      }
      else
      {
        ci.close();
        fireListeners(new CaptureEvent(-1, "CATALOG", ""));
        return;
      }
    }
  }

  protected abstract void captureSynonymImpl(MigrationObjectFilter filters) throws PersistenceException, CaptureException;

}
