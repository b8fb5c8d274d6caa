/*
 * Captures metadata from a live source database, with one method per object level: catalogs,
 * schemas, tables, synonyms, and per-catalog, per-schema, per-table and per-view object types.
 * Each method asks the online capturer's CaptureQueries for a query string for the object type and
 * the active filter. If one exists, QueryCapture runs it on the capturer's source connection and
 * saves the rows through getStorer() within m_context. If none exists, the capturer's own
 * captureObjects does the work. The shared m_context carries whatever catalog, schema or table the
 * caller has made current.
 */
package oracle.dbtools.migration.capture;

import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

public class OnlineCaptureWorker extends CaptureWorker 
{
  /**
   * Supplies the source connection, the query set and the fallback captureObjects path;
   * getCapturer also returns this same instance.
   */
  private OnlineCapturer  m_onlineCapturer;
  
  public OnlineCaptureWorker(OnlineCapturer capturer, 
    String repositoryDir, String connectionId
  )
  {
    // Passes null filters, so the filter handed to each *Impl method comes from the base class
    // with no filter list applied.
    this(capturer, repositoryDir, connectionId, null);
  }
  
  public OnlineCaptureWorker(OnlineCapturer onlineCapturer, 
    String repositoryDir, String connectionId, MigrationObjectFilterList filters
  )
  {
    super(repositoryDir, connectionId, filters);
    m_onlineCapturer  =
      onlineCapturer; 
  }

  protected void capturePerCatalogImpl(
    String type, MigrationObjectFilter filter
  ) throws PersistenceException, CaptureException
  {
    // A null result means there is no query for this type and filter pair, which sends the work to
    // captureObjects below; only a non-null string selects the query path.
    String queries  = m_onlineCapturer.getCaptureQueries().getQueryForType(type, filter);
    
    if (queries != null)
    {
      try
      {
        // Get queries for the given object type. If any, then used them...
        QueryCapture.doTypeCapture(queries, type,
          m_onlineCapturer.getSourceConnection(), getStorer(), m_context
        );
      }
      catch (SQLException e)
      {
        // Wraps SQL failures from the query path so that callers only ever see CaptureException or
        // PersistenceException, as the throws clause declares.
        throw new CaptureException(e);
      }
    }
    else
    {
      m_onlineCapturer.captureObjects(
        type, m_context, filter
      );
    }
  }

  protected void captureCatalogImpl(MigrationObjectFilter filter) 
  	throws PersistenceException, CaptureException
  {
    // Catalogs use QueryCapture.doCatalogCapture instead of the generic doTypeCapture, so the
    // catalog path has its own storing routine keyed to "MD_CATALOGS".
    String queries  = m_onlineCapturer.getCaptureQueries().getQueryForType("MD_CATALOGS", filter);
    
    if (queries != null)
    {
      try
      {
        // Get queries for the given object type. If any, then used them...
        QueryCapture.doCatalogCapture(queries,
          m_onlineCapturer.getSourceConnection(), getStorer(), m_context
        );
      }
      catch (SQLException e)
      {
        throw new CaptureException(e);
      }
    }
    else
    {
      m_onlineCapturer.captureObjects(
        "MD_CATALOGS", m_context, filter
      );
    }
  }
  
  protected void captureSchemaImpl(MigrationObjectFilter filter)
  	throws PersistenceException, CaptureException
  {
    String        queries;

    // Schemas also have their own QueryCapture routine, doSchemaCapture, which takes no type
    // argument.
    queries = m_onlineCapturer.getCaptureQueries().getQueryForType("MD_SCHEMAS", filter);
    if (queries != null)
    {
      try
      {
        // Get queries for the given object type. If any, then used them...
        QueryCapture.doSchemaCapture(queries,
          m_onlineCapturer.getSourceConnection(), getStorer(), m_context
        );
      }
      catch (SQLException e)
      {
        throw new CaptureException(e);
      }
    }
    else
    {
      m_onlineCapturer.captureObjects(
        "MD_SCHEMAS", m_context, filter
      );
    }
  }
  
  protected void captureTableImpl(MigrationObjectFilter filter) 
  	throws PersistenceException, CaptureException
  {
    String        queries;

    // Tables follow the same pattern through doTableCapture, with "MD_TABLES" as the lookup key.
    queries = m_onlineCapturer.getCaptureQueries().getQueryForType("MD_TABLES", filter);
    if (queries != null)
    {
      try
      {
        // Get queries for the given object type. If any, then used them...
        QueryCapture.doTableCapture(queries,
          m_onlineCapturer.getSourceConnection(), getStorer(), m_context
        );
      }
      catch (SQLException e)
      {
        throw new CaptureException(e);
      }
    }
    else
    {
      m_onlineCapturer.captureObjects(
        "MD_TABLES", m_context, filter
      );
    }
  }

  protected void capturePerSchemaImpl(
    String type, MigrationObjectFilter filter
  ) throws PersistenceException, CaptureException
  {
    String        queries;

    // Same body as capturePerCatalogImpl; the caller's choice of type and its current context are
    // all that set the two apart.
    queries = m_onlineCapturer.getCaptureQueries().getQueryForType(type, filter);
    if (queries != null)
    {
      try
      {
        // Get queries for the given object type. If any, then used them...
        QueryCapture.doTypeCapture(queries, type,
          m_onlineCapturer.getSourceConnection(), getStorer(), m_context
        );
      }
      catch (SQLException e)
      {
        throw new CaptureException(e);
      }
    }
    else
    {
      m_onlineCapturer.captureObjects(
        type, m_context, filter
      );
    }
  }

  protected void capturePerTableImpl(
    String type, MigrationObjectFilter filter
  ) throws PersistenceException, CaptureException
  {
    String        queries;

    // Identical logic to the per-schema variant; any per-table scoping can only come from
    // m_context as the caller left it.
    queries = m_onlineCapturer.getCaptureQueries().getQueryForType(type, filter);
    if (queries != null)
    {
      try
      {
        // Get queries for the given object type. If any, then used them...
        QueryCapture.doTypeCapture(queries, type,
          m_onlineCapturer.getSourceConnection(), getStorer(), m_context
        );
      }
      catch (SQLException e)
      {
        throw new CaptureException(e);
      }
    }
    else
    {
      m_onlineCapturer.captureObjects(
        type, m_context, filter
      );
    }
  }
  
  protected void capturePerViewImpl(
    String type, MigrationObjectFilter filter
  ) throws PersistenceException, CaptureException
  {
    String        queries;

    // Identical logic again; views are told apart only by the type string and the context the
    // caller sets.
    queries = m_onlineCapturer.getCaptureQueries().getQueryForType(type, filter);
    if (queries != null)
    {
      try
      {
        // Get queries for the given object type. If any, then used them...
        QueryCapture.doTypeCapture(queries, type,
          m_onlineCapturer.getSourceConnection(), getStorer(), m_context
        );
      }
      catch (SQLException e)
      {
        throw new CaptureException(e);
      }
    }
    else
    {
      m_onlineCapturer.captureObjects(
        type, m_context, filter
      );
    }
  }
  
  @Override
  protected Capturer getCapturer()
  {
    // Exposes the online capturer through the base Capturer type, the same object the *Impl
    // methods call.
    return(m_onlineCapturer);
  }
  
  
  @Override
  protected void captureSynonymImpl(MigrationObjectFilter filter)
  	throws PersistenceException, CaptureException
  {
    String        queries;

    // Unlike catalogs, schemas and tables, synonyms use the generic doTypeCapture with a fixed
    // "MD_SYNONYMS" type.
    queries = m_onlineCapturer.getCaptureQueries().getQueryForType("MD_SYNONYMS", filter);
    if (queries != null)
    {
      try
      {
        // Get queries for the given object type. If any, then used them...
        QueryCapture.doTypeCapture(queries, "MD_SYNONYMS",
          m_onlineCapturer.getSourceConnection(), getStorer(), m_context
        );
      }
      catch (SQLException e)
      {
        throw new CaptureException(e);
      }
    }
    else
    {
      m_onlineCapturer.captureObjects(
        "MD_SYNONYMS", m_context, filter
      );
    }
  }
  
}
