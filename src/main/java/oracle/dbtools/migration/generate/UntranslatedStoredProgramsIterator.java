/*
 * Prepares a query for the ids of stored programs in one schema that have no MD_STORED_PROGRAMS
 * row in MIGR_GENERATION_ORDER for the program's own connection. It hands that query to the
 * PersistableObjectIterator base class, which is set up for MdStoredProgram objects. An optional
 * MD_STORED_PROGRAMS filter adds a condition on program name and id. The statement is prepared and
 * bound once in the constructor, and getPreparedStatement returns that same instance.
 */
package oracle.dbtools.migration.generate;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.PersistableObjectIterator;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/**
 * Query and iterate through the stored programs that have not been generated for the schema.
 * 
 */
public class UntranslatedStoredProgramsIterator extends PersistableObjectIterator
{
  /**
   * The subquery is correlated through alias A, so a program counts as generated only when its id
   * is recorded under the same connection it belongs to.
   */
  private static final String QUERY_UNTRANSLATED_PROGRAMS = 
    "SELECT STORED_PROGRAM_ID FROM MGV_ALL_STORED_PROGRAMS A " +
    "WHERE SCHEMA_ID = ? AND " +
    "STORED_PROGRAM_ID NOT IN " +
      "  (SELECT OBJECT_ID FROM " +
      "MIGR_GENERATION_ORDER WHERE " +
      "OBJECT_TYPE = 'MD_STORED_PROGRAMS'" +
      "    AND CONNECTION_ID_FK = A.CONNECTION_ID)";
  private PreparedStatement m_myStatement;

  public UntranslatedStoredProgramsIterator(PersistenceManager pm, DBObjectId schema,
    MigrationObjectFilterList filter) throws PersistenceException
  {
    super(MdStoredProgram.class, pm);

    String query = QUERY_UNTRANSLATED_PROGRAMS;
    String whereClause = null;

    if (filter != null)
    {
      MigrationObjectFilter objectFilter =
        filter.getFilterForType("MD_STORED_PROGRAMS");

      if (objectFilter != null)
        whereClause =
          objectFilter.toConditionClause(
            "STORED_PROGRAM_NAME", "STORED_PROGRAM_ID");
    }

    // Appended after the subquery's closing parenthesis, so the filter joins the outer WHERE with
    // AND and the single placeholder stays at position 1.
    if (whereClause != null)
      query += " AND " + whereClause;

    try
    {
      m_myStatement = pm.getPreparedStatement(query);
      m_myStatement.setLong(1, schema.getId());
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
