/*
 * Builds and prepares a query for the schemas in one group, optionally narrowed by a filter, and
 * hands it to the PersistableObjectIterator base class, which is constructed for MdSchema objects.
 * The query text comes from message resources. When the filter list has an MD_SCHEMAS entry, that
 * entry's condition clause is appended. The group id is bound in the constructor, so the statement
 * is ready before getPreparedStatement returns it.
 */
package oracle.dbtools.migration.generate;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.PersistableObjectIterator;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/**
 * Query and iterate through the schemas within a group.
 * 
 */
public class SchemasFromGroupIterator extends PersistableObjectIterator
{
  /**
   * Built once per class load from four message resources joined in order; each instance may
   * append a filter clause to a copy of it.
   */
  private static final String QUERY_SCHEMAS_FROM_GROUP =
    Messages.getString("SchemasFromGroupIterator.0")
      + Messages.getString("SchemasFromGroupIterator.1") + Messages.getString("SchemasFromGroupIterator.2")
      + Messages.getString("SchemasFromGroupIterator.3");
  private PreparedStatement m_myStatement;

  public SchemasFromGroupIterator(PersistenceManager pm, DBObjectId group, MigrationObjectFilterList filter)
    throws PersistenceException
  {
    super(MdSchema.class, pm);

    String query = QUERY_SCHEMAS_FROM_GROUP;
    String whereClause = null;

    // A null filter list, or one with no MD_SCHEMAS entry, leaves whereClause null, so the base
    // query runs unchanged.
    if (filter != null)
    {
      MigrationObjectFilter objectFilter =
        filter.getFilterForType("MD_SCHEMAS");

      if (objectFilter != null)
        whereClause = objectFilter.toConditionClause(Messages.getString("SchemasFromGroupIterator.4"), Messages.getString("SchemasFromGroupIterator.5"));
    }

    if (whereClause != null)
      query += Messages.getString("SchemasFromGroupIterator.6") + whereClause;

    try
    {
      // Any SQLException from preparing the statement or binding the group id to parameter 1 is
      // rethrown as a PersistenceException.
      m_myStatement = pm.getPreparedStatement(query);
      m_myStatement.setLong(1, group.getId());
    }
    catch (SQLException e)
    {
      throw new PersistenceException(e);
    }
  }

  /*
   * (non-Javadoc)
   * @see oracle.dbtools.metadata.persistence.PersistableObjectIterator#getPreparedStatement()
   */
  @Override
  protected PreparedStatement getPreparedStatement() throws SQLException
  {
    return m_myStatement;
  }

}
