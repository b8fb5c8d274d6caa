package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/***
 * Iterates the tables of a connection that have identity columns
 *
 */
public class TablesWithIdentityColumnsIterator extends PersistableObjectIterator {

	
	/***tables of the connection that have columns with a SEEDVALUE property
	 * */
   
    final static String 
    QUERY_TABLES_WITH_IDENTITY_COLS = 
    		"SELECT TABLE_ID_FK from MD_COLUMNS WHERE " +
    		"ID IN (SELECT REF_ID_FK FROM MD_ADDITIONAL_PROPERTIES WHERE PROP_KEY='SEEDVALUE') "+
			"AND TABLE_ID_FK IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = ?" +
					")";		
	
	/**
	 * Tables are matched through MGV_ALL_TABLES by this id.
	 */
	private DBObjectId m_connectionId;

	
	/**
	 * Constructor
	 * @param persistenceManager Persistence Manager used to get objects from the DB
	 * @param connectionId Id for the oracle connection table belongs to
	 */
	public TablesWithIdentityColumnsIterator(PersistenceManager persistenceManager, DBObjectId connectionId) {
		super(MdTable.class, persistenceManager);
		this.m_connectionId = connectionId;
	}		

	@Override
	protected PreparedStatement getPreparedStatement() throws SQLException {
		PersistenceManager pm = getPersistenceManager();
		// A column counts as an identity column when it has a SEEDVALUE property. There is no
		// DISTINCT, so a table appears once per matching column.
		PreparedStatement preparedStatement = pm.getPreparedStatement(QUERY_TABLES_WITH_IDENTITY_COLS);
		preparedStatement.setLong(1, m_connectionId.getId());
		return preparedStatement;
	}	

}
