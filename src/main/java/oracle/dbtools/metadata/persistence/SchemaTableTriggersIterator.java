package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/***
 * Class to iterate the tablle triggers associated with the schema object
 */
public class SchemaTableTriggersIterator extends PersistableObjectIterator{

	private DBObjectId m_schemaId;

	private final static String QUERY_GET_TABLE_TRIGGERS = "SELECT ID FROM MD_TRIGGERS "
			+ "WHERE TRIGGER_ON_FLAG = 'T' AND TABLE_OR_VIEW_ID_FK IN "
			+ "(SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE SCHEMA_ID = ?" +
					")";
	
	private MigrationObjectFilter m_filter = null;
	
	/***
	 * Constructor
	 * @param persistenceManager Persistence Manager used to get objects from the DB
	 * @param schemaId Id of the schema object table triggers belong to
	 * @param filterList List of filters to apply to the iterator
	 **/
	public SchemaTableTriggersIterator(PersistenceManager persistenceManager, DBObjectId schemaId, MigrationObjectFilterList filterList) {
		super(MdTrigger.class, persistenceManager);
		this.m_schemaId = schemaId;
		//the filter list is optional
		if ( filterList != null )
		{
			// Without a filter list, or without a filter for MD_TRIGGERS, the query runs with no
			// extra condition.
			m_filter = filterList.getFilterForType("MD_TRIGGERS");
		}
	}		
	

	@Override
	protected PreparedStatement getPreparedStatement() throws SQLException {
		String sql = QUERY_GET_TABLE_TRIGGERS;
		if (m_filter!=null) {
			// The filter text is appended after the closing parenthesis, so it constrains
			// MD_TRIGGERS rows. Only parameter 1 is bound, so the condition must add no
			// placeholders.
			String cond = " AND "+m_filter.toWhereConditionForMigrationRepository();
			sql +=cond;
		}
		PersistenceManager pm = getPersistenceManager();
		PreparedStatement preparedStatement = pm.getPreparedStatement(sql);
		preparedStatement.setLong(1, m_schemaId.getId());
		return preparedStatement;
	}	

}
