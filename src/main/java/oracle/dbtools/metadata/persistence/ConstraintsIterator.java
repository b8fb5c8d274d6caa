/*
 * Iterates the MdConstraint IDs of every table under one connection, optionally limited to one
 * constraint type and further narrowed by the migration filter registered for that type. The
 * constructor builds the SQL from a base query plus the filter's where condition, then prepares
 * and binds it once. The base iterator pulls that statement through getPreparedStatement.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/**
 * A ConstraintIterator iterates through all of the constraints for a connection.
 * 
 * 
 */
public class ConstraintsIterator extends PersistableObjectIterator {
	private static final String GET_CHECK_CONSTRAINTS_FOR_CONNECTIONID_QUERY = "SELECT ID FROM MD_CONSTRAINTS WHERE TABLE_ID_FK IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = ?) AND CONSTRAINT_TYPE = ?";
	private static final String GET_ALL_CONSTAINTS_QUERY = "SELECT ID FROM MD_CONSTRAINTS WHERE TABLE_ID_FK IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = ?)";
	private PreparedStatement m_myStatement;

	public ConstraintsIterator(PersistenceManager pm, DBObjectId connectionId, String constraintType,
			MigrationObjectFilterList filters) throws PersistenceException {
		super(MdConstraint.class, pm);
		String whereCondition = "";
		try {
			//
			// Add a check to see if we need to filter constraints. This is figured out
			// based
			// on the type of constraint specified.
			//
			if (filters != null) {
				MigrationObjectFilter f = filters.getFilterForType(constraintType);
				if (f != null) {
					whereCondition = f.toWhereConditionForMigrationRepository();
					// A filter that produces a null condition is treated as an error. An empty
					// condition adds nothing, and any other condition is appended after the base
					// query as " AND " plus the condition.
					if (whereCondition == null)
						throw new IllegalStateException("Error creating where condition");
					if (whereCondition.length() > 0)
						whereCondition = " AND " + whereCondition;
				}
			}

			// The filter text is concatenated before preparing, so only the connection ID and the
			// type are bind parameters: two when a type is given, one without.
			if (constraintType != null) {
				this.m_myStatement = pm.getPreparedStatement(GET_CHECK_CONSTRAINTS_FOR_CONNECTIONID_QUERY + whereCondition);
				m_myStatement.setLong(1, connectionId.getId());
				m_myStatement.setString(2, constraintType);
			} else {
				this.m_myStatement = pm.getPreparedStatement(GET_ALL_CONSTAINTS_QUERY + whereCondition);
				m_myStatement.setLong(1, connectionId.getId());
			}

		} catch (SQLException e) {
			throw new PersistenceException(e);
		}

	}

	@Override
	protected PreparedStatement getPreparedStatement() {
		return m_myStatement;
	}

}
