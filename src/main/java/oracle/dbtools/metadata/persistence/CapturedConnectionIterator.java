/*
 * Iterates the MdConnection rows of one project whose TYPE is null. The statement is prepared and
 * bound once in the constructor, and the PersistableObjectIterator base fetches it through
 * getPreparedStatement.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A ConnectionIterator iterates through MdConnections for a MigrationProject
 * 
 */
public class CapturedConnectionIterator extends PersistableObjectIterator {
	/**
	 * The TYPE is NULL test is the complement of the TYPE is NOT NULL test in
	 * ConvertedConnectionIterator.
	 */
	static final String SQL = "select * from MD_CONNECTIONS where PROJECT_ID_FK = ? and TYPE is NULL";
	private PreparedStatement m_myStatement;

	public CapturedConnectionIterator(PersistenceManager pm, DBObjectId projectId) throws PersistenceException {
		super(MdConnection.class, pm);
		try {
			this.m_myStatement = pm.getPreparedStatement(SQL);
			m_myStatement.setLong(1, projectId.getId());
		} catch (SQLException e) {
			// A failure to prepare or bind is rethrown as PersistenceException, so no iterator is
			// built.
			throw new PersistenceException(e);
		}
	}


	@Override
	protected PreparedStatement getPreparedStatement() throws SQLException {
		return m_myStatement;
	}



}
