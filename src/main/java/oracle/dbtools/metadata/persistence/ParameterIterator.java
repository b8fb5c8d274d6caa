/*
 * Iterates the MdMigrParameter objects whose OBJECT_ID matches one id, ordered by PARAM_ORDER. The
 * statement is bound once in the constructor, and each getPreparedStatement call returns that same
 * statement.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ParameterIterator extends PersistableObjectIterator {
	private static final String QUERY_GET_PARAMETERS =
			"SELECT ID FROM MD_MIGR_PARAMETER WHERE OBJECT_ID = ? ORDER BY PARAM_ORDER";

	public ParameterIterator(PersistenceManager manager, DBObjectId id) throws PersistenceException {
		super(MdMigrParameter.class, manager);
		try {
			m_myStatement = manager.getPreparedStatement(QUERY_GET_PARAMETERS);
			m_myStatement.setLong(1, id.getId());
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	private PreparedStatement m_myStatement;

	@Override
	protected PreparedStatement getPreparedStatement() {
		return m_myStatement;
	}
}
