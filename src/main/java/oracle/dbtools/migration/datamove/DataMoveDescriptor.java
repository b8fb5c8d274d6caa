/*
 * Describes one table's data move. It pairs a source schema and table with a target schema and
 * table, and holds an ordered map from each target column to the source column that feeds it. The
 * loader in DataMoveUtils builds it from stored derivation records and installs the column map
 * with setColumnMap. Callers then read the source and target column arrays, whose entries line up
 * by index because both come from the same insertion-ordered map.
 */
package oracle.dbtools.migration.datamove;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;

/**
 * Relates a source table/columns to a target table/columns
 */
public class DataMoveDescriptor {

    private MdSchema m_sourceSchema;
    private MdTable m_srcTable;
    private MdSchema m_targetSchema;
    private MdTable m_targetTable;
    /**
     * Not set by the constructor; stays null until setSourceDatabaseName is called.
     */
    private String m_srcDB;
    private LinkedHashMap<MdColumn, MdColumn> m_columnMap; // Target column -> Source column

    public DataMoveDescriptor(MdSchema sourceSchema, MdTable sourceTable, MdSchema targetSchema, MdTable targetTable) {
        setSourceSchema(sourceSchema);
        setSourceTable(sourceTable);
        setTargetTable(targetTable);
        setTargetSchema(targetSchema);
        m_columnMap = new LinkedHashMap<MdColumn, MdColumn>();
    }
    
    public void setTargetTable(MdTable targetTable) {
        m_targetTable = targetTable;
    }
    
    public MdTable getTargetTable() {
        return m_targetTable;
    }
    
    public String getTargetTableName(boolean qualified) {
        if (qualified) {
            return getTargetQualifiedTableName();
        }
        else {
            return getTargetUnqualifiedTableName();
        }
    }

    public void setSourceTable(MdTable sourceTable) {
        m_srcTable = sourceTable;
    }

    public String getSourceTableName() {
        // Prefers the table's qualified native name; the plain table name is used only when that
        // is null.
        if(m_srcTable.getQualifiedNativeName() != null)
    		return  m_srcTable.getQualifiedNativeName();
    	else
    		return m_srcTable.getTableName();
    }

    private String getTargetQualifiedTableName() {
        // Joins the target schema name and the table name with a dot, e.g. schema HR and table EMP
        // give HR.EMP.
        return m_targetSchema.getName() + "." + getTargetUnqualifiedTableName();
    }
    
    private String getTargetUnqualifiedTableName() {
        return m_targetTable.getTableName();
    }
    
    public void setSourceDatabaseName(String dbName) {
        m_srcDB = dbName;
    }
    
    public String getSourceDatabaseName() {
        return m_srcDB;
    }
    
    public void addColumnMap(MdColumn sourceColumn, MdColumn targetColumn) {
        // Keyed by target column, so adding a pair for a target already present replaces its
        // source column but keeps the target's original position.
        m_columnMap.put(targetColumn, sourceColumn);
    }
    
    public void setColumnMap(LinkedHashMap<MdColumn, MdColumn> map) {
        // Stores the given map itself, so later changes the caller makes to that map show through
        // this descriptor.
        m_columnMap = map;
    }
    
    /**
     * Get a list of the source columns
     */
    public MdColumn[] getSourceColumns() {
        Collection<MdColumn> cols= m_columnMap.values();
        // The array follows the map's insertion order, so element i is the source for element i of
        // getTargetColumns.
        return cols.toArray(new MdColumn[cols.size()]);
    }
    
    /**
     * Get a list of the source column names
     */
    public String[] getSourceColumnNames() {
        MdColumn srcCols[] = getSourceColumns();
        String names[] = new String[srcCols.length];
        for (int i = 0; i < srcCols.length; ++i) {
            names[i] = srcCols[i].getColumnName();
        }
        return names;
    }
    
    /**
     * Get a list of the target columns 
     */
    public MdColumn[] getTargetColumns() {
        return m_columnMap.keySet().toArray(new MdColumn[m_columnMap.size()]);
    }
    
    /**
     * Get a list of the target column names
     */
    public String[] getTargetColumnNames() {
        MdColumn targetCols[] = getTargetColumns();
        String names[] = new String[targetCols.length];
        for (int i = 0; i < targetCols.length; ++i) {
            names[i] = targetCols[i].getColumnName();
        }
        return names;
    }

    /**
     * Get the original column name for a target column name
     */
    public String getOriginalColumnName(String targetColumnName) {
        MdColumn cols[] = getTargetColumns();
        // Linear scan with case-sensitive equals; the first target column with a matching name
        // wins, and null comes back when none match.
        for (MdColumn col : cols) {
            if (col.getColumnName().equals(targetColumnName)) {
                return m_columnMap.get(col).getColumnName();
            }
        }
        return null;
    }
    
    /**
     * Get the source column by column name
     * @param colName The name of the column
     */
    public MdColumn getSourceColumnByName(String colName) {
        Iterator<MdColumn> it1 = m_columnMap.values().iterator();
        while (it1.hasNext()) {
            MdColumn srcCol = it1.next();
            // Compares source names exactly, so a name differing only in case is not found and
            // null is returned.
            if (srcCol.getColumnName().equals(colName)) {
                return srcCol;
            }
        }
        return null;
    }

    protected void setTargetSchema(MdSchema schema) {
        m_targetSchema = schema;
    }
    
    public MdSchema getTargetSchema() {
        return m_targetSchema;
    }
    
    public MdTable getSourceTable() {
        return m_srcTable;
    }
    
    protected void setSourceSchema(MdSchema schema) {
        m_sourceSchema = schema;
    }

    public MdSchema getSourceSchema() {
        return m_sourceSchema; 
    }

}
