/*
 * Reads migration repository tables through a PersistenceManager to support moving a table's data.
 * The derivation records in MD_DERIVATIVES link each converted table and column back to its
 * source. From them the class builds name maps and full DataMoveDescriptor objects, and it also
 * finds the plugin recorded for a derived connection. One helper instead queries a live JDBC
 * connection for a table's column types. Lookup failures in findPluginUsed and loadDescriptor are
 * logged and reported as null rather than thrown.
 */
package oracle.dbtools.migration.datamove;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;

/**
 * Some utility functions for data move
 *
 */

public abstract class DataMoveUtils {

    /**
     * Selects table and column derivation rows whose source and derived type agree, for one
     * derived connection. Parameter 1 is the connection id. Parameters 2 and 3 are both the table
     * id: one matches the table's column rows through the subquery, the other matches the table's
     * own row directly.
     */
    private static final String QUERY_LOAD_DESCRIPTOR = "SELECT DERIVED_TYPE, DERIVED_ID, " +
                            "SRC_ID FROM MD_DERIVATIVES WHERE (DERIVED_TYPE = 'MD_TABLES' " +
                            "OR DERIVED_TYPE = 'MD_COLUMNS') AND DERIVED_TYPE = SRC_TYPE " +
                            "AND DERIVED_CONNECTION_ID_FK = ? " +
                            "AND (DERIVED_ID IN (SELECT ID FROM MD_COLUMNS WHERE TABLE_ID_FK " +
                            "= ?) OR DERIVED_ID = ?)";

    /**
     * The private constructor together with abstract keeps the class from being instantiated;
     * every member is static.
     */
    private DataMoveUtils() {
    }

    /**
     * Get a map of column names new name -> orig name for a table
     * given a table id.
     * @return The map.
     */
    public static LinkedHashMap<String, String> getMappedColumnNames(PersistenceManager pm,
                                                          DBObjectId connectionId,
                                                          DBObjectId derivedTableId)
                                                          throws PersistenceException {
        
        // Only column-to-column derivations whose derived column belongs to the given table on the
        // given connection are read; ORIGINAL_IDENTIFIER is the source name and NEW_IDENTIFIER the
        // converted one.
        final String query = "SELECT ORIGINAL_IDENTIFIER, NEW_IDENTIFIER " +
                             "FROM MD_DERIVATIVES WHERE DERIVED_TYPE = 'MD_COLUMNS' " +
                             "AND SRC_TYPE = 'MD_COLUMNS' AND DERIVED_CONNECTION_ID_FK = ? " +
                             "AND DERIVED_ID IN (SELECT ID FROM MD_COLUMNS WHERE TABLE_ID_FK = ?)";
        
        CloseableResultSet crs = null;
        try {
            PreparedStatement ps = pm.getPreparedStatement(query);
            ps.setLong(1, connectionId.getId());
            ps.setLong(2, derivedTableId.getId());
            ResultSet rs = ps.executeQuery();
            crs = new CloseableResultSet(null, rs);
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            while (rs.next()) {
                String srcColName = rs.getString(1);
                String derivedColName = rs.getString(2);
                // Keyed by the new name; if two rows share a new name, the later original name
                // replaces the earlier one while the first position is kept.
                map.put(derivedColName, srcColName);
            }
            crs.close();
            return map;
        }
        catch (SQLException e) {
            // JDBC failures are rethrown wrapped in PersistenceException so callers deal with one
            // exception type.
            throw new PersistenceException(e);
        }
        finally {
            if (crs != null) {
                crs.close();
            }
        }           
    }

    /**
     * Utility function to get column names/column types for a table
     * @param tableName Name of the table
     * @param conn A connection to query the database with
     * @return A hashtable containing column name -> column type
     */
    @SuppressWarnings("boxing")
    public static Hashtable<String, Integer> getColumnTypes(String tableName,
                                                            Connection conn)
                                                            throws SQLException{
        Statement s = null;
        ResultSet rs = null;
        StringBuffer selectFromTable = new StringBuffer();
        selectFromTable.append("select * from ");
        selectFromTable.append(tableName);
        // The always-false condition returns no rows, but the result metadata still describes
        // every column, so types are read without fetching data.
        selectFromTable.append(" where 1=0");
        s = conn.createStatement();
        try {
            rs = s.executeQuery(selectFromTable.toString());
            ResultSetMetaData m = rs.getMetaData();
            Hashtable<String, Integer> colMap = new Hashtable<String, Integer>();
            for (int i = 1; i <= m.getColumnCount(); ++i) {
                // Names are upper-cased, so callers must look up with upper-case keys; the values
                // are java.sql.Types codes. Columns whose names match once upper-cased collapse
                // into the last one.
                colMap.put(m.getColumnName(i).toUpperCase(), m.getColumnType(i));
            }
            return colMap;
        }
        finally {
            // Close failures are ignored so they cannot replace the returned map or an exception
            // already in flight.
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException e) {

            }
            try {
                s.close();
            }
            catch (SQLException e) {

            }
        }
    }

    /**
     * Find the plugin that was used to query a result from using its
     * connection id
     * @param derivedConnectionId The id of the derived connection
     * @return The plugin or null if it could not be found
     */
    public static MigrationPlugin findPluginUsed(DBObjectId derivedConnectionId,
                                                 PersistenceManager pm) {
        
        // Follows the derived connection back to its source connection through MD_DERIVATIVES,
        // then reads the PLUGIN_ID property stored against that source connection itself.
        final String queryPlugin = "SELECT VALUE FROM MD_ADDITIONAL_PROPERTIES " +
                                   "WHERE PROP_KEY = 'PLUGIN_ID' AND CONNECTION_ID_FK = REF_ID_FK " +
                                   "AND CONNECTION_ID_FK IN  (SELECT SRC_ID FROM MD_DERIVATIVES " +
                                   "WHERE DERIVED_ID = ?   AND SRC_TYPE = 'MD_CONNECTIONS' " +
                                   "AND DERIVED_TYPE = 'MD_CONNECTIONS')";

        String pluginId = null;
        CloseableResultSet impl = null;
        try {
            PreparedStatement ps = pm.getPreparedStatement(queryPlugin);
            ps.setLong(1, derivedConnectionId.getId());
            ResultSet rs = ps.executeQuery();
            impl = new CloseableResultSet(null, rs);
            // Only the first matching row is used.
            rs.next();
            pluginId = rs.getString(1);
        }
        catch (SQLException e) {
            String msg = Messages.getString("DataMoveUtils.15"); //$NON-NLS-1$
            MigrationLogUtil.logThrowable(msg, Messages.getString("DataMoveUtils.16"), e); //$NON-NLS-1$
            // Query failures are logged and give null, the same result as a missing plugin id or
            // an unknown plugin below.
            return null;
        }
        finally {
            if (impl != null) {
                impl.close();
            }
        }

        if (pluginId == null) {
            String errMsg = Messages.getString("DataMoveUtils.17"); //$NON-NLS-1$
            Logger.getLogger("oracle.dbtools.migration.workbench.core." + //$NON-NLS-1$
                             "MigrationLogResourceBundle").severe(errMsg);
            return null;

        }

        // The stored id is resolved through MigrationAddin; a null result is logged and returned
        // as null.
        MigrationPlugin mp = MigrationAddin.findPlugin(pluginId);
        if (mp == null) {
            String errMsg = Messages.getString("DataMoveUtils.18"); //$NON-NLS-1$
            Logger.getLogger("oracle.dbtools.migration.workbench.core." + //$NON-NLS-1$
                             "MigrationLogResourceBundle").severe(errMsg);
            return null;
        }
        return mp;
    }
    
    /**
     * Load up a DataMoveDescriptor given a table id and a connection id
     * @param tableId The id of the table
     * @param connectionId The id of the connection
     * @return A data move descriptor describing the data move.
     */
    public static DataMoveDescriptor loadDescriptor(PersistenceManager pm,
                                                     DBObjectId tableId,
                                                     DBObjectId connectionId)
                                                     throws PersistenceException {
        CloseableResultSet crs = null;
        MdTable srcTable = null;
        MdTable targetTable = null;
        MdSchema srcSchema = null;
        MdSchema targetSchema = null;
        DataMoveDescriptor dmd = null;

        try {
            PreparedStatement ps = pm.getPreparedStatement(QUERY_LOAD_DESCRIPTOR);
            ps.setLong(1, connectionId.getId());
            ps.setLong(2, tableId.getId());
            ps.setLong(3, tableId.getId());
            ResultSet rs = ps.executeQuery();
            // Same orientation as in DataMoveDescriptor: target column to source column, in the
            // query's row order.
            LinkedHashMap<MdColumn, MdColumn> columnMap = new LinkedHashMap<MdColumn, MdColumn>();
            crs = new CloseableResultSet(null, rs);
            while (rs.next()) {
                String type = rs.getString(1);
                // DERIVED_ID names the target object and SRC_ID the source object it came from.
                Long tId = rs.getLong(2);
                Long srcId = rs.getLong(3);
                // A table row fills all four table and schema fields; if several table rows
                // arrive, the last one wins.
                if (type.equals("MD_TABLES")) { //$NON-NLS-1$
                    try {
                        srcTable = MdTable.retrieveExistingInstance(pm, new DBObjectId(srcId));
                        srcSchema = MdSchema.retrieveExistingInstance(pm, srcTable.getSchemaId());
                        targetTable = MdTable.retrieveExistingInstance(pm, new DBObjectId(tId));
                        targetSchema = MdSchema.retrieveExistingInstance(pm, targetTable.getSchemaId());
                    }
                    catch (NoSuchObjectException ex) {
                        // A missing object is logged and the row is skipped; any fields already
                        // assigned from this row stay set, and the completeness check below
                        // decides the outcome.
                        MigrationLogUtil.logThrowable(ex.getLocalizedMessage(), Messages.getString("DataMoveUtils.19"), ex); //$NON-NLS-1$
                    }
                }
                else if (type.equals("MD_COLUMNS")) { //$NON-NLS-1$
                    try {
                        MdColumn targetColumn = MdColumn.retrieveExistingInstance(pm, new DBObjectId(tId));
                        MdColumn srcColumn = MdColumn.retrieveExistingInstance(pm, new DBObjectId(srcId));
                        columnMap.put(targetColumn, srcColumn);
                    }
                    catch (NoSuchObjectException ex) {
                        MigrationLogUtil.logThrowable(ex.getLocalizedMessage(), Messages.getString("DataMoveUtils.20"), ex); //$NON-NLS-1$
                    }
                }
            }

            // Without both tables, both schemas and at least one column pair, no descriptor is
            // built, so null is returned after logging.
            if (srcTable == null ||
                srcSchema == null ||
                targetTable == null || targetSchema == null ||
                columnMap == null || columnMap.size() == 0) {
                MigrationLogUtil.logThrowable(Messages.getString("DataMoveUtils.21"), Messages.getString("DataMoveUtils.21"), null); //$NON-NLS-1$$NON-NLS-2$
            }
            else {
                dmd = new DataMoveDescriptor(srcSchema, srcTable, targetSchema, targetTable);
                dmd.setColumnMap(columnMap);
            }
        }
        catch (SQLException e) {
            // SQL errors are logged rather than rethrown, so this path also returns null.
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("DataMoveUtils.22"), e); //$NON-NLS-1$
        }
        finally {
            if (crs != null) {
                crs.close();
            }
        }

        return dmd;
    }    
}
