package oracle.dbtools.migration.capture;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.MgvAllCatalogsRec;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.offline.MultiDatabaseOfflineCapturer;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/**
 * Capture worker that reads from offline capture files. The base capture runs once for each
 * database the capturer reports, and each pass takes one catalog that no earlier pass has taken.
 */
public class OfflineCaptureWorker extends CaptureWorker
{
  private MultiDatabaseOfflineCapturer  m_capturer;
  /**
   * Catalog ids already taken by earlier passes of runCapture, so captureCatalog never picks the
   * same catalog twice; emptied when runCapture finishes.
   */
  private ArrayList<DBObjectId>         m_capturedCatalogs  =
    new ArrayList<DBObjectId>();

  public OfflineCaptureWorker(OfflineCapturer capturer, String repositoryDir, 
    String connectionId
  )
  {
    // The supplied capturer must be a MultiDatabaseOfflineCapturer or this cast throws
    // ClassCastException; no filter list is passed, so every filter lookup below yields null.
    this(
      (MultiDatabaseOfflineCapturer)capturer, repositoryDir, connectionId, null
    );
  }
  
  public OfflineCaptureWorker(MultiDatabaseOfflineCapturer capturer, 
    String repositoryDir, String connectionId, MigrationObjectFilterList filters
  )
  {
    super(repositoryDir, connectionId, filters);
    m_capturer  =
      capturer;
    // The listener casts the capturer to AbstractOfflineCapturer, so a capturer of any other class
    // fails with ClassCastException when event 6 arrives.
    addActionListener(
      new CaptureEventListener()
      {
        public void raiseEvent(CaptureEvent e)
        {
          /**
           *  Catch the 'capture is starting' event (id 6) and pass it
           *  on to the capturer.
           */
          if (e.getEventId() == 6)
          {
            ((AbstractOfflineCapturer)m_capturer).captureStarting();
          }
        }
      }
    );
  }

  /**
   *  Tell the capturer to process the supplied filter for
   *  MD_CATALOG objects.
   * 
   * @param  filter           the filter used to access the files from the 
   *   capture directory
   * @throws CaptureException if there are issues during the capture process
   * @throws PersistenceException if there are issues storing the objects
   *   being captured
  */
  protected void captureCatalogImpl(MigrationObjectFilter filter) 
    throws PersistenceException, CaptureException
  {
    m_capturer.captureObjects(
      "MD_CATALOGS", m_context, filter
    );
  }

  /**
   * Per-catalog, per-schema, per-table and per-view capture all make the same call and differ only
   * in the type name; which object is current comes from m_context as the caller left it.
   */
  protected void capturePerCatalogImpl(String type, MigrationObjectFilter filter)
    throws PersistenceException, CaptureException
  {
    m_capturer.captureObjects(
      type, m_context, filter
    );
  }
  
  protected void capturePerSchemaImpl(String type, MigrationObjectFilter filter)
    throws PersistenceException, CaptureException
  {
    m_capturer.captureObjects(
      type, m_context, filter
    );
  }
  
  protected void capturePerTableImpl(String type, MigrationObjectFilter filter)
    throws PersistenceException, CaptureException
  {
    m_capturer.captureObjects(
      type, m_context, filter
    );
  }

  protected void capturePerViewImpl(String type, MigrationObjectFilter filter)
    throws PersistenceException, CaptureException
  {
    m_capturer.captureObjects(
      type, m_context, filter
    );
  }

  /**
   *  Tell the capturer to process the supplied filter for
   *  MD_SCHEMA objects.
   * 
   * @param  filter           the filter used to access the files from the 
   *   capture directory
   * @throws CaptureException if there are issues during the capture process
   * @throws PersistenceException if there are issues storing the objects
   *   being captured
  */
  protected void captureSchemaImpl(MigrationObjectFilter filter)
    throws PersistenceException, CaptureException
  {
    m_capturer.captureObjects(
      "MD_SCHEMAS", m_context, filter
    );
  }
  
  protected void captureTableImpl(MigrationObjectFilter filter)
    throws PersistenceException, CaptureException
  {
    m_capturer.captureObjects(
      "MD_TABLES", m_context, filter
    );
  }

  /**
   *  Return the active capturer.
   * 
   * @return the Capturer that is active
   */
  protected Capturer getCapturer()
  {
    return(m_capturer);
  }
  
  
  protected void captureSynonymImpl(MigrationObjectFilter filter)
    throws PersistenceException, CaptureException
  {
    m_capturer.captureObjects(
      "MD_SYNONYMS", m_context, filter
    );
  }

  /**
   *  Do the underlying work of a capture once for each database that the
   *  capturer still has. After each pass the capturer is cleaned up so that
   *  it can move on to the next database.
   *  
   * @return true if the capture was successful, false if not
   * @throws CaptureException if there are issues during the capture process
   * @throws PersistenceException if there are issues storing the objects
   *   being captured
   */
  public boolean runCapture() 
    throws PersistenceException, CaptureException
  {
    // Starts true, so with no databases at all runCapture returns true without capturing anything.
    boolean result  =
      true;
    Object  source =  null;
    
    while (m_capturer.hasMoreDatabase())
    {
      // Uses &= rather than && so every remaining database is still captured after a failed pass;
      // the result is false if any pass returned false.
      result  &=
        super.runCapture();
      try
      {
        m_capturer.cleanUp();
      }
      catch (OfflineCaptureException e)
      {
        // ignore this as we'll keep trying in case there is another
        // database to process.
      }
    }
    // Clearing lets a later runCapture on this worker pick catalogs again from the start.
    m_capturedCatalogs.clear();
    return(result);
  }
  
  /**
   *  This works a little differently from the online version.
   *  
   *  Logic:
   *  - Get the catalogs assigned to the current CONNECTIONID and traverse
   *    the iterator.
   *  - Take the first catalog that has not been captured yet, make it the
   *    current catalog and record it so we don't do it again.
   * @throws PersistenceException if there are issues storing the objects
   *   being captured
   * @throws CaptureException if there are issues during the capture process
   */
  protected void captureCatalog() 
    throws PersistenceException, CaptureException
  {
    super.captureCatalog();
    DBObjectId        catId;
    boolean           isValid =  false;

    @SuppressWarnings("unchecked")
    final CloseableIterator<MgvAllCatalogsRec> i  =
      getStorer().getPersistenceUtility().getCatalogsForConnectionId(
        (DBObjectId)m_context.getContextVariable("CONNECTIONID")
      );
    // isValid only records that the connection has at least one catalog; it stays true even when
    // every catalog was taken by an earlier pass and none is chosen now.
    while (i.hasNext())
    {
      isValid =
        true;
      
      if (shouldCancel())
      {
        // The iterator is closed on the cancel path too, since this return skips the close below.
        i.close();
        fireListeners(new CaptureEvent(-1, "SCHEMA", ""));
        return;
      }
      
      catId   =
        i.next().getCatalogId();
      // Only the first untaken catalog is made current per call; the break leaves the rest for
      // later passes.
      if (!m_capturedCatalogs.contains(catId))
      {
        checkNewCatalog(catId);
        m_capturedCatalogs.add(catId);
        break;
      }
    }
    i.close();
    // Logged only when the connection has no catalogs at all, not when all of them are already
    // taken.
    if (!isValid)
    {
      Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").
        log(Level.INFO, "Capture.NO_VALID_CATALOGS");
    }
    return;
  }

  protected void captureSchema() 
    throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filter  =
      null;
    DBObjectId            catId   =
      (DBObjectId)m_context.getContextVariable("CATALOGID");

    if (m_filters != null)
    {
      filter  =
        m_filters.getFilterForType("MD_SCHEMAS");
    }
    
    // With no current catalog id, no schemas are captured and only the message is logged.
    if (catId != null)
    {
      captureSchemaImpl(filter);
    }
    else
    {
      Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").
        log(Level.INFO, "Capture.NO_VALID_CATALOGS");
    }
  }

  protected void capturePerSchema(String type) 
    throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filter  =
      null;
    DBObjectId            catId   =
      (DBObjectId)m_context.getContextVariable("CATALOGID");

    if (m_filters != null)
    {
      filter  =
        m_filters.getFilterForType(type);
    }

    DBObjectId      schId;
    // PER_CONTEXT names the level being iterated while per-schema objects are captured; it is
    // reset on normal end and on cancellation, but an exception from the capturer leaves it set.
    m_context.setContextVariable("PER_CONTEXT", "MD_SCHEMAS");
    @SuppressWarnings("unchecked")
    final Iterator<MdSchema> i            =
      getStorer().getPersistenceUtility().getSchemasforCatalogId(catId);
    while (i.hasNext())
    {
      if (shouldCancel())
      {
        fireListeners(new CaptureEvent(-1, "CATALOG", ""));
        m_context.resetContextVariable("PER_CONTEXT");
        return;
      }
      
      schId   =
        i.next().getKey();
      // The schema must be made current before the capture call, which reads it from m_context.
      checkNewSchema(schId);
      capturePerSchemaImpl(type, filter);
    }
    m_context.resetContextVariable("PER_CONTEXT");
  }
  
  /**
   *  This works a little differently from the online version.
   *  
   *  Logic:
   *  - Get the schemas assigned to the current catalog and traverse
   *    the iterator.
   *  - For each schema, make it the current schema and capture its tables.
   * @throws PersistenceException if there are issues storing the objects
   *   being captured
   * @throws SQLException
   * @throws CaptureException if there are issues during the capture process
   */
  protected void captureTables() 
    throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filter  =
      null;
    DBObjectId            catId   =
      (DBObjectId)m_context.getContextVariable("CATALOGID");

    if (m_filters != null)
    {
      filter  =
        m_filters.getFilterForType("MD_TABLES");
    }

    PersistenceUtility    persistenceUtility    =
      getStorer().getPersistenceUtility();
    DBObjectId            conId                 =
      (DBObjectId)m_context.getContextVariable("CONNECTIONID");
    
    DBObjectId            schId;
    @SuppressWarnings("unchecked")
    final Iterator<MdSchema> i                            =
      persistenceUtility.getSchemasforCatalogId(catId);
    while (i.hasNext())
    {
      if (shouldCancel())
      {
        fireListeners(new CaptureEvent(-1, "CATALOG", ""));
        return;
      }
      schId   =
        i.next().getKey();
      
      checkNewSchema(schId);
      // One table capture per schema of the current catalog, all with the same MD_TABLES filter.
      captureTableImpl(filter);
    }
  }
  
  protected void capturePerTable(String type) 
    throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filter  =
      null;
    DBObjectId            catId   =
      (DBObjectId)m_context.getContextVariable("CATALOGID");
    
    // Set to MD_TABLES while per-table objects are captured and reset after the loops finish.
    m_context.setContextVariable("PER_CONTEXT", "MD_TABLES");
    if (m_filters != null)
    {
      filter  =
        m_filters.getFilterForType(type);
    }


    PersistenceUtility    persistenceUtility    =
      getStorer().getPersistenceUtility();
    
    DBObjectId            schId;
    @SuppressWarnings("unchecked")
    final
    Iterator<MdSchema>  schI                  =
      persistenceUtility.getSchemasforCatalogId(catId);

    while (schI.hasNext())
    {
      if (shouldCancel())
      {
        fireListeners(new CaptureEvent(-1, "CATALOG", ""));
        return;
      }
      
      schId   =
        schI.next().getKey();

      // Tables come from the repository, so only tables stored by an earlier step are visited
      // here.
      @SuppressWarnings("unchecked")
      Iterator<MdTable> tabI = 
        persistenceUtility.getTablesForSchemaId(schId);
      while (tabI.hasNext())
      {
        if (shouldCancel())
        {
          fireListeners(new CaptureEvent(-1, "CATALOG", ""));
          m_context.resetContextVariable("PER_CONTEXT");
          return;
        }
        MdTable t =  tabI.next();
        // The table's own schema is made current before the table, so the context always pairs the
        // table with its schema.
        checkNewSchema(t.getSchemaId());
        DBObjectId tid = t.getKey();
        checkNewTable(tid);
        capturePerTableImpl(type, filter);
      }
    }
    m_context.resetContextVariable("PER_CONTEXT");
  }
  
  protected void capturePerView(String type) 
    throws PersistenceException, SQLException, CaptureException
  {
    MigrationObjectFilter filter  =
      null;
    DBObjectId            catId   =
      (DBObjectId)m_context.getContextVariable("CATALOGID");
    
    m_context.setContextVariable("PER_CONTEXT", "MD_VIEWS");
    if (m_filters != null)
    {
      filter  =
        m_filters.getFilterForType(type);
    }


    PersistenceUtility    persistenceUtility    =
      getStorer().getPersistenceUtility();
    
    DBObjectId            schId;
    @SuppressWarnings("unchecked")
    final
    Iterator<MdSchema>  schI                  =
      persistenceUtility.getSchemasforCatalogId(catId);

    while (schI.hasNext())
    {
      if (shouldCancel())
      {
        fireListeners(new CaptureEvent(-1, "CATALOG", ""));
        return;
      }
      
      schId   =
        schI.next().getKey();

      @SuppressWarnings("unchecked")
      Iterator<MdView> tabI = 
        persistenceUtility.getViewsForSchemaId(schId);
      while (tabI.hasNext())
      {
        if (shouldCancel())
        {
          fireListeners(new CaptureEvent(-1, "CATALOG", ""));
          m_context.resetContextVariable("PER_CONTEXT");
          return;
        }
        MdView t =  tabI.next();
        // As with tables: the view's schema first, then the view, then the per-view capture.
        checkNewSchema(t.getSchemaId());
        DBObjectId tid = t.getKey();
        checkNewView(tid);
        capturePerViewImpl(type, filter);
      }
    }
    m_context.resetContextVariable("PER_CONTEXT");
  }

  protected void captureSynonyms() 
    throws PersistenceException, CaptureException, SQLException
  {
    MigrationObjectFilter filter  =
      null;
    DBObjectId            catId   =
      (DBObjectId)m_context.getContextVariable("CATALOGID");

    if (m_filters != null)
    {
      filter  =
        m_filters.getFilterForType("MD_SYNONYMS");
    }

    PersistenceUtility    persistenceUtility    =
      getStorer().getPersistenceUtility();
    DBObjectId            conId                 =
      (DBObjectId)m_context.getContextVariable("CONNECTIONID");
    
    @SuppressWarnings("unchecked")
    final Iterator<MdSchema> i = 
      persistenceUtility.getSchemasforCatalogId(catId);
    while (i.hasNext())
    {
      if (shouldCancel())
      {
        fireListeners(new CaptureEvent(-1, "CATALOG", ""));
        return;
      }
      
      DBObjectId schId = i.next().getKey();
      checkNewSchema(schId);
      // One synonym capture per schema of the current catalog, all with the same MD_SYNONYMS
      // filter.
      captureSynonymImpl(filter);
    }
  }

}
