/*
 * Iterates the Migrlog entries of one connection in tree order: the query starts at entries whose
 * parent_log_id is null and walks down through CONNECT BY, so each child comes after its parent.
 * The statement is prepared and bound once in the constructor and is returned unchanged by
 * getPreparedStatement.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.migration.persistence.Migrlog;

public class MigrLogIterator<V> extends PersistableObjectIterator {
	String GET_LOG_TREE = "select * "
			+ " from MIGRLOG where CONNECTION_ID_FK = ? " + " start with parent_log_id is null "
			+ " connect by prior ID = parent_log_id";

	public MigrLogIterator(PersistenceManager manager, DBObjectId id) throws PersistenceException {
		super(Migrlog.class, manager);
		try {
			m_myStatement = manager.getPreparedStatement(GET_LOG_TREE);
			m_myStatement.setLong(1, id.getId());
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	private PreparedStatement m_myStatement;

	@Override
	protected PreparedStatement getPreparedStatement() throws SQLException {
		return m_myStatement;
	}
}
