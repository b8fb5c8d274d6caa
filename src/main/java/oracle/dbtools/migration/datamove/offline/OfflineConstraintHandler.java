/*
 * Writes Oracle statements that disable one schema's constraints into an offline script, using
 * constraint rows from the migration repository. The public method passes a null connection to the
 * private overload, so here every statement is printed rather than executed. Constraints that are
 * disabled are recorded in m_disabledConstraints. A constraint whose repository entry has the
 * DO_NOT_ENABLE_DISABLE property is skipped.
 */
package oracle.dbtools.migration.datamove.offline;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.datamove.online.ConstraintHandler;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;

public class OfflineConstraintHandler extends ConstraintHandler {

	/**
	 * CONSCODE orders CHECK first, then FOREIGN KEY, then PK, then UNIQUE, so foreign keys are
	 * disabled before the keys they reference, which Oracle would otherwise refuse without
	 * CASCADE. Other constraint types get a NULL code, and Oracle sorts NULLs last in ascending
	 * order.
	 */
	private static final String QUERY_FIND_CONSTRAINTS = 
			"SELECT A.SCHEMA_NAME, A.TABLE_NAME, B.NAME, B.CONSTRAINT_TYPE, DECODE(B.CONSTRAINT_TYPE, 'CHECK', 1, 'FOREIGN KEY',2, 'PK', 3, 'UNIQUE', 4) CONSCODE, B.ID " + 
					"FROM MGV_ALL_TABLES A, MD_CONSTRAINTS B " +
					"WHERE A.TABLE_ID = B.TABLE_ID_FK AND " + 
					"A.CONNECTION_ID = ? AND A.CATALOG_NAME = ? AND A.SCHEMA_NAME = ? " +
					"ORDER BY CONSCODE";
	
	public OfflineConstraintHandler(DBObjectId dbId, PersistenceManager persistenceManager) {
		super(dbId, persistenceManager);
	}

	/**
	 * An SQLException from the overload is caught and dropped without logging, while the
	 * IllegalArgumentException for a null output still reaches the caller.
	 */
	public void disableConstraints(OfflineDatamoveOutputStream output, String catalog, String schema, boolean validate) {
		try {
			disableConstraints(output, null, catalog, schema, validate);
		}
		catch(SQLException sqle) {
			
		}
	}
	
	private void disableConstraints(OfflineDatamoveOutputStream output, Connection conn, String catalog, String schema, boolean validate) 
			throws SQLException {
		
		// Exactly one target is allowed: a connection to run statements on, or an output to print
		// them to.
		if ( output == null && conn == null ) {
			throw new IllegalArgumentException(oracle.dbtools.migration.datamove.online.Messages.getString("ConstraintHandler.4")); //$NON-NLS-1$
		}
		
		if ( output != null && conn != null ) {
			throw new IllegalArgumentException(oracle.dbtools.migration.datamove.online.Messages.getString("ConstraintHandler.5")); //$NON-NLS-1$
		}
		
		// The list is replaced on every call, so it holds only the most recent schema's
		// constraints.
		m_disabledConstraints = new ArrayList<ConstraintDetail>();

		CloseableResultSet rset = null;
		try {
			PreparedStatement stmt = m_persistenceManager.getPreparedStatement(QUERY_FIND_CONSTRAINTS);
			stmt.setLong(1, m_connectionId.getId());
			stmt.setString(2, catalog);
			stmt.setString(3, schema);
			
			ResultSet rs = stmt.executeQuery();
			rset = new CloseableResultSet(null, rs);
			
			while (rs.next())
			{
				ConstraintDetail cd =
					new ConstraintDetail(rs.getString(1), rs.getString(2), rs.getString(3));
	
				try {
					
					// Column 6 is the constraint's repository ID; the constraint is loaded only to
					// read its properties.
					MdConstraint constraint = MdConstraint.retrieveExistingInstance(m_persistenceManager, new DBObjectId(rs.getLong(6)));
					
					// check for user property, skip if we shouldn't disable
					if(constraint.getProperty("DO_NOT_ENABLE_DISABLE") != null) {
						// Skipped constraints are not added to m_disabledConstraints.
						continue;
					}
					
					if (conn != null) {
						disableDetail(cd, conn, validate);
					}
					else {
						// The semicolon ends the statement in the generated script.
						output.println(cd.toOracleDisableString(validate) + ";");
					}
					
					// A constraint is recorded only after its disable statement was run or printed
					// without an exception.
					m_disabledConstraints.add(cd);
					
				} catch (PersistenceException e) {
					MigrationLogUtil.logThrowable("DataMove.DISABLE_CONSTRAINTS_FAILED", new Object[] {oracle.dbtools.migration.datamove.online.Messages.getString("ConstraintHandler.8"), new LogInfo(oracle.dbtools.migration.datamove.online.Messages.getString("ConstraintHandler.9"))}, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} catch (NoSuchObjectException e) {
					MigrationLogUtil.logThrowable("DataMove.DISABLE_CONSTRAINTS_FAILED", new Object[] {oracle.dbtools.migration.datamove.online.Messages.getString("ConstraintHandler.8"), new LogInfo(oracle.dbtools.migration.datamove.online.Messages.getString("ConstraintHandler.9"))}, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} 
				catch (SQLException e) {
					// When this error is ignored, the constraint is still not added to the list.
					if (e.getErrorCode() != 2431) { // ORA-02431: cannot disable constraint - no such constraint
						MigrationLogUtil.logThrowable("DataMove.DISABLE_CONSTRAINTS_FAILED", new Object[] {oracle.dbtools.migration.datamove.online.Messages.getString("ConstraintHandler.8"), new LogInfo(oracle.dbtools.migration.datamove.online.Messages.getString("ConstraintHandler.9"))}, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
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
}
