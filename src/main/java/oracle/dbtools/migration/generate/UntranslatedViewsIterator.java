/*
 * Prepares a query for the ids of views in one schema, matched on SCHEMA_ID_FK, that are not
 * recorded as MD_VIEWS in MIGR_GENERATION_ORDER under the schema's connection. It hands that query
 * to the PersistableObjectIterator base class, which is set up for MdView objects. An optional
 * MD_VIEWS filter adds a condition on view name and id. The statement is prepared and bound once
 * in the constructor, and getPreparedStatement returns that instance.
 */
package oracle.dbtools.migration.generate;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.PersistableObjectIterator;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/**
 * Query and iterate through the views that have not been generated for the schema.
 * 
 */
public class UntranslatedViewsIterator extends PersistableObjectIterator {
	/**
	 * Both placeholders stand for the same schema: the first selects its views, and the second
	 * finds its connection ids for the generated-object check.
	 */
	private static final String QUERY_UNTRANSLATED_VIEWS = 
			"SELECT ID FROM MD_VIEWS" + 
			" V WHERE V.SCHEMA_ID_FK = ? AND ID" + 
			" NOT IN " +
					"(SELECT OBJECT_ID FROM " + 
					"MIGR_GENERATION_ORDER WHERE OBJECT_TYPE = '" + 
					"MD_VIEWS' AND CONNECTION_ID_FK" + 
					" IN (SELECT CONNECTION_ID FROM " + 
					"MGV_ALL_SCHEMA WHERE SCHEMA_ID = ?))";

	private PreparedStatement m_myStatement;

	public UntranslatedViewsIterator(PersistenceManager pm, DBObjectId schema, MigrationObjectFilterList filter)
			throws PersistenceException {
		super(MdView.class, pm);

		String query = QUERY_UNTRANSLATED_VIEWS;
		String whereClause = null;

		if (filter != null) {
			MigrationObjectFilter objectFilter = filter
					.getFilterForType("MD_VIEWS");

			if (objectFilter != null)
				whereClause = objectFilter
						.toConditionClause(
								"VIEW_NAME",
								"ID");
		}

		// The filter clause joins the outer WHERE after the subquery's closing parenthesis, so the
		// two existing placeholders keep positions 1 and 2.
		if (whereClause != null)
			query += " AND " + whereClause;

		try {
			m_myStatement = pm.getPreparedStatement(query);
			m_myStatement.setLong(1, schema.getId());
			m_myStatement.setLong(2, schema.getId());
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.dbtools.metadata.persistence.PersistableObjectIterator#getPreparedStatement
	 * ()
	 */
	@Override
	protected PreparedStatement getPreparedStatement() {
		return m_myStatement;
	}

}
