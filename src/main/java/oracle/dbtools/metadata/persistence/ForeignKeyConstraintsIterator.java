/*
 * Iterates the IDs of all FOREIGN KEY constraints on tables in one schema. The query is prepared
 * and the schema ID bound once in the constructor, and getPreparedStatement returns that
 * statement.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A ForeignKeyConstraintsIterator iterates through all of the foreign key constraints
 * for a schema.
 * 
 * 
 */
public class ForeignKeyConstraintsIterator extends PersistableObjectIterator {
	private PreparedStatement m_statement;
	/**
	 * The constraint type is a literal in the SQL, so the schema ID is the only bind parameter.
	 */
	private static final String QUERY_GET_FKS_FOR_SCHEMA = "SELECT ID FROM MD_CONSTRAINTS WHERE CONSTRAINT_TYPE = 'FOREIGN KEY' aND TABLE_ID_FK IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE SCHEMA_ID = ?)";

	public ForeignKeyConstraintsIterator(PersistenceManager pm, DBObjectId schemaId) throws PersistenceException {
		super(MdConstraint.class, pm);
		try {
			this.m_statement = pm.getPreparedStatement(QUERY_GET_FKS_FOR_SCHEMA);
			m_statement.setLong(1, schemaId.getId());
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	@Override
	protected PreparedStatement getPreparedStatement() throws SQLException {
		return m_statement;
	}
}
