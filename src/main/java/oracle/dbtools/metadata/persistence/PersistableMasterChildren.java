/*
 * Iterates the children of one master row by selecting the IDs in the record class's table whose
 * link column equals the master id. A repository filter for that table can narrow the selection
 * further.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;

import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

public class PersistableMasterChildren extends PersistableObjectIterator {
	private PreparedStatement m_myPreparedStatement;

	private static final String GET_IDS_QUERY = "SELECT ID FROM {0} WHERE {1} = ?";

	public PersistableMasterChildren(
			Class recordClass,
			String whereColumnName,
			DBObjectId masterId,
			PersistenceManager manager,
			MigrationObjectFilterList filters)
			throws PersistenceException {
		super(recordClass, manager);

		String tableName = getTableName();
		
		// For example, table MD_TABLES and column SCHEMA_ID_FK give SELECT ID FROM MD_TABLES WHERE
		// SCHEMA_ID_FK = ?, and a matching filter appends AND and its condition.
		String msg = MessageFormat.format(GET_IDS_QUERY, getTableName(), whereColumnName);

		if (filters != null) {
			MigrationObjectFilter filter = filters.getFilterForType(tableName);
			if (filter != null) {
				String where = filter.toWhereConditionForMigrationRepository();
				// A filter that is found but yields no condition stops construction with
				// IllegalStateException.
				if (where == null) {
					throw new IllegalStateException("Error creating where condition");
				}
				msg += " AND " + where;
			}

		}
		try {
			m_myPreparedStatement = manager.getPreparedStatement(msg);

			// The master id is the only bound parameter, at position 1.
			m_myPreparedStatement.setLong(1, masterId.getId());
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	@Override
	protected PreparedStatement getPreparedStatement() {

		return m_myPreparedStatement;
	}
}
