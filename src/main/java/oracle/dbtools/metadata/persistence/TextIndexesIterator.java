package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/***
 * Class to iterate the text Indexes associated with a connection
 */
public class TextIndexesIterator extends PersistableObjectIterator{

	private DBObjectId m_connectionId;
	private String m_whereCondition;


	//Ids of the MD_INDEXES rows that have additional properties for the connection provided
	private final static String QUERY = "SELECT REF_ID_FK FROM MD_ADDITIONAL_PROPERTIES WHERE REF_TYPE = 'MD_INDEXES' AND CONNECTION_ID_FK = ?";

	
	/**
	 * Constructor
	 * @param persistenceManager Persistence Manager used to get objects from the DB
	 * @param connectionId Id for the oracle connection table belongs to
	 * @param whereCondition optional extra condition appended to the query
	 */
	public TextIndexesIterator(PersistenceManager persistenceManager, DBObjectId connectionId, String whereCondition) {
		super(MdIndexe.class, persistenceManager);
		this.m_connectionId = connectionId;
		this.m_whereCondition = whereCondition;
 	}		

	@Override
	protected PreparedStatement getPreparedStatement() throws SQLException {
		String sql = QUERY;
		// The condition is appended verbatim after AND. Only parameter 1 is bound, so it must
		// contain no placeholders.
		if ( m_whereCondition != null ) {
			String cond = " AND "+m_whereCondition;
			sql +=cond;
		}
		PersistenceManager pm = getPersistenceManager();
		// The query reads MD_ADDITIONAL_PROPERTIES without DISTINCT, so an index with several
		// properties is returned once per property row.
		PreparedStatement preparedStatement = pm.getPreparedStatement(sql);
		preparedStatement.setLong(1, m_connectionId.getId());
		return preparedStatement;
	}	

}
