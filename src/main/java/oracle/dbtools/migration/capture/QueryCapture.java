package oracle.dbtools.migration.capture;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdSynonym;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * (In)Class to perform data capture. This specifically relates to the use of
 * JDBC to perform metadata inquiries
 */
public final class QueryCapture {
	
	/**
	 * Only static methods are offered. The constructor throws, so no instance can be made, even by
	 * reflection.
	 */
	private QueryCapture()	{
		
		
		throw new UnsupportedOperationException(oracle.dbtools.migration.core.Messages.getString("QueryCapture.0")); //$NON-NLS-1$
	}
	
	
	/**
	 * Issue myQuery to metadata tables
	 * @param myQuery sql statement for the query
	 * @param conn live jdbc connection
	 * @param globals context object
	 * @return a {@link CloseableResultSet} holding the result set and the statement (the statement is required to close the resultset)
	 * @throws SQLException
	 */
	public static CloseableResultSet issueSQL(String myQuery, Connection conn, final CaptureContext globals) throws SQLException {
				
		
		// The context rewrites the query before it runs, so the SQL passed in may hold variables
		// that are not runnable SQL on their own.
		myQuery = globals.applyToSQLString(myQuery);  // substitues variable in myQuery, including assigning owner/schema
		Statement stmt = conn.createStatement();
		ResultSet rset = stmt.executeQuery(myQuery);  // issue the query
		// The caller owns the returned wrapper and must close it, since the statement held with
		// the result set has to be closed too.
		return  new CloseableResultSet(stmt, rset);
		
	}
	
	
	/**
	 * Perform a catalog (database) capture using JDBC Driver metadata columns
	 * @param sql
	 * @param conn
	 * @param ms
	 * @param globals
	 * @throws SQLException
	 * @throws PersistenceException
	 */
	public static void doCatalogCapture(final String sql,final Connection conn , final MigrationStorer ms, final CaptureContext globals) throws SQLException, PersistenceException {
	
		CloseableResultSet defCursor = issueSQL(sql, conn, globals);
		ResultSet rset = defCursor.getResultSet();
			
			
		// Rows are streamed. Cancellation is checked before each row, so a row already being
		// processed completes. On cancel the cursor is closed and an event with id -1 and an empty
		// name is fired.
		while (rset.next()) {  // for each catalog Get the metdata
			if(globals.shouldCancel()) {
				defCursor.close();
				final CaptureEvent ce = new CaptureEvent(-1, "SCHEMA", ""); //$NON-NLS-1$ //$NON-NLS-2$
				globals.getAudience().fireListeners(ce);
				return;
			}
			
			processCatalogRow(rset, ms, globals);
		}
		
		defCursor.close();
		
	}
	
	/**
	 * Only column 1, the catalog name, is used. The catalog's parent is the CONNECTIONID context
	 * variable.
	 */
	protected static void processCatalogRow(ResultSet rset, MigrationStorer ms,final CaptureContext globals) throws SQLException, PersistenceException {
		DBObjectId connectionID = (DBObjectId)globals.getContextVariable("CONNECTIONID"); //$NON-NLS-1$
		final MdCatalog mc = new MdCatalog(connectionID);
		mc.setCatalogName(rset.getString(1));
		
		ms.storeObject(mc);
	}
	
	public static void doSchemaCapture(final String sql,final Connection conn , final MigrationStorer ms, final CaptureContext globals) throws SQLException, PersistenceException {
		
		// Open defined cursors
		final CloseableResultSet defCursor = issueSQL(sql, conn, globals);
		final ResultSet rset = defCursor.getResultSet();
		
		while (rset.next()) {  // for each obj Get the metdata
			if(globals.shouldCancel()) {
				defCursor.close();
				final CaptureEvent ce = new CaptureEvent(-1, "SCHEMA", ""); //$NON-NLS-1$ //$NON-NLS-2$
				globals.getAudience().fireListeners(ce);
				return;
			}
			processSchemaRow(rset,ms,globals);
		}
		defCursor.close();
	
	}
	
	
	/**
	 * Column 1 is the schema name. Every further column becomes a property named after its column
	 * label. For example, a query returning NAME, OWNER, CREATED stores two properties, OWNER and
	 * CREATED.
	 */
	public static void  processSchemaRow(final ResultSet rset, final MigrationStorer ms, final CaptureContext globals) throws SQLException, PersistenceException {
		final CaptureAudience ca = globals.getAudience();   // since this is not a file we won't get events from events from file parser
		
		DBObjectId dbCatalogId = (DBObjectId)globals.getContextVariable("CATALOGID"); //$NON-NLS-1$
		DBObjectId connectionId = (DBObjectId)globals.getContextVariable("CONNECTIONID"); //$NON-NLS-1$
		final MdSchema sc = new MdSchema(dbCatalogId);
		sc.setName(rset.getString(1));
		final ResultSetMetaData rsMetaData = rset.getMetaData();
		final int numberOfColumns = rsMetaData.getColumnCount();
		if (numberOfColumns > 1) {
			for (int i = 2; i <= rsMetaData.getColumnCount(); i++) {
				sc.addProperty(rsMetaData.getColumnName(i), rset.getString(i),  connectionId );
			}
		}
		
		// Event 3 is fired before the store, and the same event object, renumbered to 4, after it.
		// If storeObject throws, event 4 is not fired.
		final CaptureEvent ce = new CaptureEvent(3, "SCHEMA", sc.getName()); //$NON-NLS-1$
		ca.fireListeners(ce);
		ms.storeObject(sc);
		ce.setEventId(4);
		ca.fireListeners(ce);
		
	}
	
	
	public static void doTableCapture(final String sql,final Connection conn , final MigrationStorer ms, final CaptureContext globals) throws SQLException, PersistenceException {
		
		// Open defined cursors
		final CloseableResultSet defCursor = issueSQL(sql, conn, globals);
		final ResultSet rset = defCursor.getResultSet();
			
			
		while (rset.next()) {  // for each obj Get the metdata
			if(globals.shouldCancel()) {
				defCursor.close();
				final CaptureEvent ce = new CaptureEvent(-1, "TABLE", ""); //$NON-NLS-1$ //$NON-NLS-2$
				globals.getAudience().fireListeners(ce);
				return;
			}
			processTableRow(rset, ms, globals);
		}
		
		defCursor.close();
		
	}
	
	
	public static void processTableRow(final ResultSet rset, final MigrationStorer ms, final CaptureContext globals) throws PersistenceException, SQLException  {
		final CaptureAudience ca = globals.getAudience();   // since this is not a file we won't get events from events from file parser		
		DBObjectId dbSchemaId = (DBObjectId)globals.getContextVariable("SCHEMAID"); //$NON-NLS-1$
		DBObjectId connectionId = (DBObjectId)globals.getContextVariable("CONNECTIONID"); //$NON-NLS-1$
		
		// The catalog prefix is used only when the context holds a non-dummy catalog. Catalog
		// SALES, schema dbo and table ORDERS give "SALES.dbo.ORDERS". With no catalog or a dummy
		// one, the name is "dbo.ORDERS".
		String catalog = ""; //$NON-NLS-1$
		final MdCatalog co = (MdCatalog)globals.getContextVariable("CATALOG"); //$NON-NLS-1$
		if (co != null && ! MigrationUtils.catalogIsDummy(co)) {
			catalog = co.getCatalogName() + "."; //$NON-NLS-1$
		}
		final String schema = (String)globals.getContextVariable("SCHEMA"); //$NON-NLS-1$
		
		final String parent = catalog + schema + "."; //$NON-NLS-1$
		final String tb = rset.getString(1);
		final String fq = parent + tb;
		
		final MdTable table = new MdTable(dbSchemaId, tb, fq);
			
		final ResultSetMetaData rsmd = rset.getMetaData();

		final int numberOfColumns = rsmd.getColumnCount();

		// Columns after the first become table properties, as for schemas. A one-column query
		// stores none.
		if (numberOfColumns > 1) {
			for (int i = 2; i <= rsmd.getColumnCount(); i++) {
				table.addProperty(rsmd.getColumnName(i), rset.getString(i), connectionId);
			}
		}

		final CaptureEvent ce = new CaptureEvent(3, "TABLE", //$NON-NLS-1$
				table.getTableName());
		ca.fireListeners(ce);
		ms.storeObject(table);
		ce.setEventId(4);
		ca.fireListeners(ce);
		
	}
	
	
	
	
	
	public static void doTypeCapture(final String sql, final String type, final Connection conn , final MigrationStorer ms, final CaptureContext globals) throws PersistenceException, SQLException {
		
		// Open defined cursors
		final CloseableResultSet defCursor = issueSQL(sql, conn, globals);
		final ResultSet rset = defCursor.getResultSet();
			
			
		// colnum starts at 1 and advances once per column row, so the query's row order sets each
		// column's ordinal position.
		int colnum = 1;
		while (rset.next()) {  // for each column get the metadata
			
			if(globals.shouldCancel()) {
				defCursor.close();
				final CaptureEvent ce = new CaptureEvent(-1, type, ""); //$NON-NLS-1$
				globals.getAudience().fireListeners(ce);
				return;
			}
			
			// The type is checked inside the loop, so an unknown type throws PersistenceException
			// on the first row. With an empty result set it returns without error.
			if (type.equals("MD_COLUMNS")) { //$NON-NLS-1$
    			processColumnRow(rset, ms, globals, colnum++);
    		} else if (type.equals("MD_COLUMNSDEFAULTS")) { //$NON-NLS-1$
    			processColumnRowWithDefaults(rset, ms, globals, colnum++);
    		} else if (type.equals("MD_INDEXES")) { //$NON-NLS-1$
    			processIndexRow(rset, ms, globals);
    		} else if (type.equals("MD_SYNONYMS")) { //$NON-NLS-1$
    			// A synonym takes only its name from column 1, and its parent is the SCHEMAID
    			// context variable.
    			ms.storeObject(new MdSynonym((DBObjectId)globals.getContextVariable("SCHEMAID"), rset.getString(1))); //$NON-NLS-1$
    		} else {
    			throw new PersistenceException(MessageFormat.format(oracle.dbtools.migration.core.Messages.getString("QueryCapture.13"), type)); //$NON-NLS-1$
    		}
		}
		
		defCursor.close();
		
	}
	
	
	/**
	 * Expected columns are: 1 name, 2 type, 3 precision, 4 scale, 5 nullable flag. Following JDBC,
	 * getInt returns 0 for SQL NULL, so an absent precision or scale is stored as 0.
	 */
	private static void processColumnRow(ResultSet rset, final MigrationStorer ms, final CaptureContext globals, int colnum) throws PersistenceException, SQLException {
		DBObjectId dbTableId = (DBObjectId) globals.getContextVariable("TABLEID"); //$NON-NLS-1$
		final MdColumn rsInt = new MdColumn(dbTableId, rset.getString(1), colnum);
		
	
		
		final CaptureAudience ca = globals.getAudience();
		
		rsInt.setColumnType(rset.getString(2));
		rsInt.setPrecision(rset.getInt(3));
		rsInt.setScale(rset.getInt(4));
		
		// Set Nullable
		final String nullable = rset.getString(5);
		// The flag is normalised to Y or N. "y", "Y" and "1" give Y. Any other value, such as "N"
		// or "0", gives N.
		if (nullable.toUpperCase().equals("Y") || nullable.equals("1")) { //$NON-NLS-1$ //$NON-NLS-2$
			rsInt.setNullable("Y");  //$NON-NLS-1$
		} else {
			rsInt.setNullable("N");  //$NON-NLS-1$
		}
		
		final CaptureEvent ce = new CaptureEvent(3, "COLUMN", rsInt.getColumnName()); //$NON-NLS-1$
		ca.fireListeners(ce);
		ms.storeObject(rsInt);
		ce.setEventId(4);
		ca.fireListeners(ce);
	}
	
	
	/**
	 * Same column layout as processColumnRow, plus column 6 as the default value. Following JDBC,
	 * an SQL NULL default is stored as null.
	 */
	private static void processColumnRowWithDefaults(ResultSet rset, final MigrationStorer ms, final CaptureContext globals, int colnum) throws PersistenceException, SQLException {
		DBObjectId dbTableId = (DBObjectId) globals.getContextVariable("TABLEID"); //$NON-NLS-1$
		final MdColumn rsInt = new MdColumn(dbTableId, rset.getString(1), colnum);
		
		
		final CaptureAudience ca = globals.getAudience();
		
		rsInt.setColumnType(rset.getString(2));
		rsInt.setPrecision(rset.getInt(3));
		rsInt.setScale(rset.getInt(4));
		final String nullable = rset.getString(5);
		if (nullable.toUpperCase().equals("Y") || nullable.equals("1")) { //$NON-NLS-1$ //$NON-NLS-2$
			rsInt.setNullable("Y");  //$NON-NLS-1$
		} else {
			rsInt.setNullable("N");  //$NON-NLS-1$
		}
		
		rsInt.setDefaultValue(rset.getString(6));
		final CaptureEvent ce = new CaptureEvent(3, "COLUMN", rsInt.getColumnName()); //$NON-NLS-1$
		ca.fireListeners(ce);
		ms.storeObject(rsInt);
		ce.setEventId(4);
		ca.fireListeners(ce);
	}
	
	private static void processIndexRow(ResultSet rset, final MigrationStorer ms, final CaptureContext globals) throws PersistenceException, SQLException {
		// Index capture is not implemented
	}


}
