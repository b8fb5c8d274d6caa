/*
 * Iterates MdDerivative IDs, optionally limited to one derived connection ID and an extra raw
 * where condition. The query is rebuilt and prepared each time the base iterator asks for a
 * statement.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A DerivativesIterator iterates through MdDerivatives, optionally limited to
 * a derived connection and an additional where condition
 * 
 */
public class DerivativesIterator extends PersistableObjectIterator {
	private static final String QUERY = "SELECT ID FROM MD_DERIVATIVES ";
	private String m_whereCondition;
	private DBObjectId m_connectionId;

	public DerivativesIterator(PersistenceManager m, DBObjectId connectionId, String whereCondition) {
		super(MdDerivative.class, m);
		m_connectionId = connectionId;
		m_whereCondition = whereCondition;
	}

	@Override
	protected PreparedStatement getPreparedStatement() throws SQLException {
		String query = QUERY;
		if (m_connectionId != null) {
			query += "WHERE DERIVED_CONNECTION_ID_FK = ?";
		}
		else {
			// WHERE 1=1 lets the extra condition always follow with AND; with neither value set,
			// the query is the base query plus "WHERE 1=1 ".
			query += "WHERE 1=1 ";
		}
		if (m_whereCondition != null) {
			query += " AND " + m_whereCondition;
		}
		PreparedStatement p = getPersistenceManager().getPreparedStatement(query);
		// Only the connection ID is bound; the where condition text goes into the SQL unchanged.
		if (m_connectionId != null) {
			p.setLong(1, m_connectionId.getId());
		}
		return p;
	}

}
