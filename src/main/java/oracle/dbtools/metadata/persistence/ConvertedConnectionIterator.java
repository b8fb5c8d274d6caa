/*
 * Iterates the MdConnection rows derived from a given source ID. The statement is prepared and
 * bound once in the constructor and returned by getPreparedStatement.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A ConnectionIterator iterates through MdConnections for a MigrationProject
 * 
 */
public class ConvertedConnectionIterator extends PersistableObjectIterator {
	/**
	 * NVL turns a null reason into a non-SCRATCH value, so derivations with no reason are kept
	 * while SCRATCH ones are dropped; only connections with a TYPE are returned, and the ID passed
	 * as projectId is bound to SRC_ID.
	 */
	static final String SQL = "select *  from MD_CONNECTIONS where ID in "
			+ "(select DERIVED_ID from MD_DERIVATIVES where SRC_ID = ? AND NVL(derivative_reason,'NOTSCRATCH') <> 'SCRATCH') "
			+ "and TYPE is NOT NULL ";
	private PreparedStatement m_myStatement;

	public ConvertedConnectionIterator(PersistenceManager pm, DBObjectId projectId) throws PersistenceException {
		super(MdConnection.class, pm);
		try {
			this.m_myStatement = pm.getPreparedStatement(SQL);
			m_myStatement.setLong(1, projectId.getId());
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	@Override
	protected PreparedStatement getPreparedStatement() throws SQLException {
		return m_myStatement;
	}

}
