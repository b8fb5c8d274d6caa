/*
 * Generates SQL script lines that convert a schema's BLOB columns, using the column metadata held
 * in the migration repository. writeAddAndModify adds a CLOB staging column named
 * SQLDEVELOPER_CLOB_<column order> beside each BLOB column and drops NOT NULL where it is set.
 * writeProcedureCallAndNotNull then emits a PL/SQL block calling CLOBTOBLOB_sqldeveloper for each
 * column and puts NOT NULL back. Both methods run the same query and build the same staging names,
 * so the second script only works after the first has run against the same tables.
 */
package oracle.dbtools.migration.datamove.offline;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistenceManager;

public class ClobToBlobHandler {
	
	/**
	 * Supplies the prepared statement for the repository query.
	 */
	protected PersistenceManager m_persistenceManager = null;
	
	/**
	 * Its id is bound as the query's CONNECTION_ID filter.
	 */
	protected DBObjectId m_connectionId = null;
	
	/**
	 * Matches BLOB columns case-insensitively for one connection, catalog and schema, ordered by
	 * schema, table and column order so each table's statements come out together. The fifth
	 * column, NULLABLE, is compared to "N" to find NOT NULL columns.
	 */
	private static final String QUERY_FIND_BLOBS = 
			"SELECT A.SCHEMA_NAME, A.TABLE_NAME, B.COLUMN_NAME, B.COLUMN_ORDER, B.NULLABLE " + 
					"FROM MGV_ALL_TABLES A, MD_COLUMNS B " + 
					"WHERE UPPER(B.COLUMN_TYPE) = 'BLOB' AND A.TABLE_ID = B.TABLE_ID_FK AND " + 
					"A.CONNECTION_ID = ? AND A.CATALOG_NAME = ? AND A.SCHEMA_NAME = ? " +
					"ORDER BY A.SCHEMA_NAME, A.TABLE_NAME, B.COLUMN_ORDER ";
	
	public ClobToBlobHandler(DBObjectId connectionId, PersistenceManager persistenceManager) {
		m_persistenceManager = persistenceManager;
		m_connectionId = connectionId;
	}

	public void writeAddAndModify( OfflineDatamoveOutputStream output, String catalog, String schema, boolean addSchema ) {
		try {
			// This is thrown outside the SQLException handler, so it reaches the caller instead of
			// being logged.
			if ( output == null ) {
				throw new IllegalArgumentException("output cannot be null"); //$NON-NLS-1$
			}

			CloseableResultSet rset = null;
			try {
				PreparedStatement stmt = m_persistenceManager.getPreparedStatement(QUERY_FIND_BLOBS);
				stmt.setLong(1, m_connectionId.getId());
				stmt.setString(2, catalog);
				stmt.setString(3, schema);
				ResultSet rs = stmt.executeQuery();
				// Only the wrapped result set is closed in the finally block.
				rset = new CloseableResultSet(null, rs);
				
				while(rs.next()) {
					String schemaName = rs.getString(1);
					String tableName = rs.getString(2);
					String columnName = rs.getString(3);
					int columnOrder = rs.getInt(4);
					String nullable = rs.getString(5);
					
					// With addSchema the table is qualified as schema.table; for example schema
					// HR, table DOCS, column order 3 gives "ALTER TABLE HR.DOCS add
					// (SQLDEVELOPER_CLOB_3 CLOB);".
					if(addSchema) {
						output.println("ALTER TABLE " + schemaName + "." + tableName +  " add (SQLDEVELOPER_CLOB_" + columnOrder + " CLOB);"); //$NON-NLS-1$ //$NON-NLS-2$
						// The column is made nullable here, and writeProcedureCallAndNotNull
						// restores NOT NULL under the same "N" test.
						if(nullable.equals("N")) { //$NON-NLS-1$
							output.println("ALTER TABLE " + schemaName + "." + tableName + " MODIFY " + columnName + " NULL;"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					else {
						output.println("ALTER TABLE " + tableName +  " add (SQLDEVELOPER_CLOB_" + columnOrder + " CLOB);"); //$NON-NLS-1$ //$NON-NLS-2$
						if(nullable.equals("N")) { //$NON-NLS-1$
							output.println("ALTER TABLE " + tableName + " MODIFY " + columnName + " NULL;"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
			finally {
				if(rset != null) {
					rset.close();
				}
			}
		}
		catch(SQLException sqle) {
			Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle") //$NON-NLS-1$
					.log(Level.SEVERE, "DataMove.FAILED_TO_WRITE_TO_OFFLINE_FILE", sqle.getLocalizedMessage()); //$NON-NLS-1$
		}
	}

	public void writeProcedureCallAndNotNull( OfflineDatamoveOutputStream output, String catalog, String schema, boolean addSchema ) {
		try {
			if ( output == null ) {
				throw new IllegalArgumentException(Messages.getString("ClobToBlobHandler.21")); //$NON-NLS-1$
			}

			CloseableResultSet rset = null;
			try {
				PreparedStatement stmt = m_persistenceManager.getPreparedStatement(QUERY_FIND_BLOBS);
				stmt.setLong(1, m_connectionId.getId());
				stmt.setString(2, catalog);
				stmt.setString(3, schema);
				
				ResultSet rs = stmt.executeQuery();
				rset = new CloseableResultSet(null, rs);
				
				while(rs.next()) {
					String schemaName = rs.getString(1);
					String tableName = rs.getString(2);
					String columnName = rs.getString(3);
					int columnOrder = rs.getInt(4);
					String nullable = rs.getString(5);
					
					if(addSchema) {
						// For schema HR, table DOCS, column PAYLOAD and order 3 this prints "BEGIN
						// HR.CLOBTOBLOB_sqldeveloper('DOCS', 'SQLDEVELOPER_CLOB_3', 'PAYLOAD');
						// END;". The "/" line that follows runs the PL/SQL block in a
						// SQL*Plus-style script.
						output.println("BEGIN " + schemaName + ".CLOBTOBLOB_sqldeveloper(\'" + tableName + "\', \'SQLDEVELOPER_CLOB_" + columnOrder + "\', \'" + columnName + "\'); END;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
						output.println("/"); //$NON-NLS-1$
						if(nullable.equals("N")) { //$NON-NLS-1$
							output.println("ALTER TABLE " + schemaName + "." + tableName + " MODIFY " + columnName + " NOT NULL;"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					else {
						// Without addSchema both the procedure and the table name are left
						// unqualified.
						output.println("BEGIN CLOBTOBLOB_sqldeveloper(\'" + tableName + "\', \'SQLDEVELOPER_CLOB_" + columnOrder + "\', \'" + columnName + "\'); END;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						output.println("/"); //$NON-NLS-1$
						if(nullable.equals("N")) { //$NON-NLS-1$
							output.println("ALTER TABLE " + tableName + " MODIFY " + columnName + " NOT NULL;"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
			finally {
				if(rset != null) {
					rset.close();
				}
			}
		}
		catch(SQLException sqle) {
			Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle") //$NON-NLS-1$
					.log(Level.SEVERE, "DataMove.FAILED_TO_WRITE_TO_OFFLINE_FILE", sqle.getLocalizedMessage()); //$NON-NLS-1$
		}
	}
}
