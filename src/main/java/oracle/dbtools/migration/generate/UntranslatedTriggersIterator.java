/*
 * Prepares a query for the ids of triggers on any table or view of one schema that are not yet
 * recorded as MD_TRIGGERS in MIGR_GENERATION_ORDER for that schema's connection. It hands that
 * query to the PersistableObjectIterator base class, which is set up for MdTrigger objects. An
 * optional MD_TRIGGERS filter narrows the result by trigger name and id. The constructor prepares
 * and binds the statement, and getPreparedStatement returns it.
 */
package oracle.dbtools.migration.generate;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.PersistableObjectIterator;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/**
 * Query and iterate through the triggers that have not been generated for the schema.
 * 
 */
public class UntranslatedTriggersIterator extends PersistableObjectIterator
{
	/**
	 * There are three placeholders. In order they are the schema for the table subquery, the
	 * schema for the view subquery, and the schema whose connection ids mark triggers as
	 * generated. The parentheses around the OR make the later AND conditions apply to both table
	 * and view triggers.
	 */
	private static final String QUERY_UNTRANSLATED_TRIGGERS = "SELECT ID FROM MD_TRIGGERS WHERE " +
		" (TABLE_OR_VIEW_ID_FK IN (SELECT TABLE_ID FROM MGV_ALL_TABLES" + 
		" WHERE SCHEMA_ID = ?) OR TABLE_OR_VIEW_ID_FK" +
		" IN (SELECT VIEW_ID FROM MGV_ALL_VIEWS WHERE " + 
		"SCHEMA_ID = ?)) AND ID NOT IN " +
		"(SELECT OBJECT_ID FROM MIGR_GENERATION_ORDER WHERE " +
		"OBJECT_TYPE = 'MD_TRIGGERS'   AND " + 
		"CONNECTION_ID_FK IN (SELECT CONNECTION_ID" +
		" FROM MGV_ALL_SCHEMA WHERE SCHEMA_ID = ?))";

	private PreparedStatement m_myStatement;

	public UntranslatedTriggersIterator(PersistenceManager pm, DBObjectId schema, MigrationObjectFilterList filter)
			throws PersistenceException {
		super(MdTrigger.class, pm);

		String query = QUERY_UNTRANSLATED_TRIGGERS;
		String whereClause = null;

		if (filter != null) {
			MigrationObjectFilter objectFilter = filter
					.getFilterForType("MD_TRIGGERS");

			if (objectFilter != null)
				whereClause = objectFilter.toConditionClause(
						"TRIGGER_NAME",
						"ID");
		}

		if (whereClause != null)
			query += " AND " + whereClause;

		try {
			m_myStatement = pm.getPreparedStatement(query);
			// All three placeholders take the same schema id. If one is not bound, that parameter
			// stays unset when the query runs.
			m_myStatement.setLong(1, schema.getId());
			m_myStatement.setLong(2, schema.getId());
			m_myStatement.setLong(3, schema.getId());
		} catch (SQLException e) {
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
