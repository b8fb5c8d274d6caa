// Stand-in for SQL Developer's editable result-set model (oracle.dbtools.raptor.controls.grid): a query's rows, editable in listed columns, written back by an updater.
package oracle.dbtools.raptor.controls.grid;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.table.AbstractTableModel;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.sql.CHAR;
import oracle.sql.DATE;
import oracle.sql.NUMBER;

/**
 * Values are held as the Oracle driver's types (NUMBER, CHAR, DATE). The first data-integrity
 * column (e.g. T.ROWID) is fetched as a hidden row key and identifies the row on write-back
 * (edited cells only; the grid has no insert or delete row actions).
 */
public class EditableResultSetTableModel extends AbstractTableModel {
    private static final Pattern BIND = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");
    private static final Pattern FROM = Pattern.compile("\\sFROM\\s", Pattern.CASE_INSENSITIVE);
    private final List<ResultSetGridColumn> m_columns = new ArrayList<ResultSetGridColumn>();
    private final List<RaptorGridRowModel> m_rows = new ArrayList<RaptorGridRowModel>();
    private List<String> m_integrity = Collections.emptyList();
    private String m_connectionName;
    private String m_sql;
    private String m_table;
    private Map<String, Object> m_binds;
    private List<String> m_editableColumns;
    IRaptorGridUpdater m_updater;
    boolean m_editable = true;
    private volatile boolean m_busy;

    void setQuery(String connectionName, String sql, Map<String, Object> binds, String table, List<String> editableColumns) {
        m_connectionName = connectionName;
        m_sql = sql;
        m_binds = binds;
        m_table = table;
        m_editableColumns = editableColumns;
        m_updater = new DataTabGridUpdater();
        m_updater.setGridInfo(new EditableGridInfo());
    }

    public void setDataIntegrityColumnNames(List<String> names) {
        m_integrity = names;
    }

    String getTable() {
        return m_table;
    }

    private Connection connection() throws DBException {
        return Connections.getInstance().getConnection(m_connectionName);
    }

    /** Runs the query again and replaces all rows. */
    void load() throws SQLException, DBException {
        String sql = m_sql;
        boolean keyed = !m_integrity.isEmpty();
        if (keyed) {
            Matcher from = FROM.matcher(sql);
            if (from.find()) {
                sql = sql.substring(0, from.start()) + ", " + m_integrity.get(0) + " AS GRID_ROW_KEY" + sql.substring(from.start());
            }
        }
        List<Object> binds = new ArrayList<Object>();
        Matcher m = BIND.matcher(sql);
        StringBuffer plain = new StringBuffer();
        while (m.find()) {
            binds.add(m_binds.get(m.group(1)));
            m.appendReplacement(plain, "?");
        }
        m.appendTail(plain);
        List<ResultSetGridColumn> columns = new ArrayList<ResultSetGridColumn>();
        List<RaptorGridRowModel> rows = new ArrayList<RaptorGridRowModel>();
        try (PreparedStatement ps = connection().prepareStatement(plain.toString())) {
            for (int i = 0; i < binds.size(); i++) {
                ps.setObject(i + 1, binds.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                int count = md.getColumnCount() - (keyed ? 1 : 0);
                for (int c = 1; c <= count; c++) {
                    String label = md.getColumnLabel(c);
                    columns.add(new ResultSetGridColumn(label, m_editableColumns.contains(label)));
                }
                while (rs.next()) {
                    List<Object> values = new ArrayList<Object>();
                    for (int c = 1; c <= count; c++) {
                        Object v = rs.getObject(c);
                        values.add(toOracle(v instanceof java.sql.Clob ? rs.getString(c) : v));
                    }
                    rows.add(new RaptorGridRowModel(values, keyed ? rs.getObject(count + 1) : null));
                }
            }
        }
        m_columns.clear();
        m_columns.addAll(columns);
        m_rows.clear();
        m_rows.addAll(rows);
    }

    private static Object toOracle(Object v) {
        if (v instanceof Number) {
            return new NUMBER((Number) v);
        }
        if (v instanceof String) {
            return new CHAR((String) v, CHAR.DEFAULT_CHARSET);
        }
        if (v instanceof java.util.Date) {
            return new DATE((java.util.Date) v);
        }
        return v;
    }

    private static Object toJdbc(Object v) {
        if (v instanceof NUMBER) {
            return ((NUMBER) v).bigDecimalValue();
        }
        if (v instanceof CHAR) {
            return ((CHAR) v).getString();
        }
        if (v instanceof DATE) {
            return ((DATE) v).dateValue();
        }
        return v;
    }

    /** All rows are fetched when the grid opens. */
    public void fetchAllRows(boolean wait) {
    }

    public List<ResultSetGridColumn> getGridColumns() {
        return m_columns;
    }

    public List<RaptorGridRowModel> getChangedRows() {
        List<RaptorGridRowModel> changed = new ArrayList<RaptorGridRowModel>();
        for (RaptorGridRowModel r : m_rows) {
            if (r.isUpdated()) {
                changed.add(r);
            }
        }
        return changed;
    }

    public int getRowCount() {
        return m_rows.size();
    }

    public int getColumnCount() {
        return m_columns.size();
    }

    public String getColumnName(int column) {
        return m_columns.get(column).getOriginal();
    }

    public Object getValueAt(int row, int column) {
        return m_rows.get(row).getRow().get(column).getCellData();
    }

    public boolean isCellEditable(int row, int column) {
        return m_editable && m_columns.get(column).m_editable;
    }

    public void setValueAt(Object value, int row, int column) {
        RaptorGridRowModel r = m_rows.get(row);
        r.getRow().get(column).setCellData(toOracle(value));
        fireTableCellUpdated(row, column);
        m_updater.cellUpdated(m_table, r, row, column, value);
    }

    /** Writes the changed rows back (the flags are not used by the stand-in); false when that fails. */
    public boolean save(boolean unused1, boolean unused2) {
        try {
            save(null);
            return true;
        } catch (SQLException | DBException | ExecutionException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
            return false;
        }
    }

    /** Drops the rows. */
    public void closeModel() {
        m_rows.clear();
        fireTableDataChanged();
    }

    /** True while changes are being written. */
    public boolean isBusy() {
        return m_busy;
    }

    /** Writes the changed rows back through the updater. */
    void save(IRaptorTaskProgressUpdater progress) throws SQLException, DBException, ExecutionException {
        List<String> errors = new ArrayList<String>();
        List<RaptorGridRowModel> changed = getChangedRows();
        m_busy = true;
        try {
            m_updater.updateRows(m_table, changed, progress, errors);
            if (!connection().getAutoCommit()) {
                connection().commit();
            }
        } finally {
            m_busy = false;
        }
        if (!errors.isEmpty()) {
            throw new ExecutionException(String.join("\n", errors), null);
        }
    }

    /** Writes rows to the grid's table by their row key, as UPDATE/DELETE statements. */
    public class DataTabGridUpdater implements IRaptorGridUpdater {
        public int updateRows(String table, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater progress, List<String> errors)
            throws SQLException, DBException {
            int done = 0;
            for (RaptorGridRowModel row : rows) {
                if (!row.isUpdated()) {
                    continue;
                }
                StringBuilder sql = new StringBuilder("UPDATE " + table + " T SET ");
                List<Object> values = new ArrayList<Object>();
                for (int c = 0; c < m_columns.size(); c++) {
                    RaptorGridCell cell = row.getRow().get(c);
                    if (cell.isUpdated()) {
                        sql.append(values.isEmpty() ? "" : ", ").append("T.").append(m_columns.get(c).getOriginal()).append(" = ?");
                        values.add(toJdbc(cell.getCellData()));
                    }
                }
                values.add(row.m_rowKey);
                done += execute(sql + " WHERE " + m_integrity.get(0) + " = ?", values);
            }
            return done;
        }

        /** The stand-in grid has no insert or delete row actions. */
        public int deleteRows(String table, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater progress, List<String> errors) {
            throw new UnsupportedOperationException();
        }

        public int insertRows(String table, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater progress, List<String> errors) {
            throw new UnsupportedOperationException();
        }

        public GridCellUpdateInfo cellUpdated(String table, RaptorGridRowModel row, int rowIndex, int columnIndex, Object value) {
            return null;
        }

        public void setGridInfo(EditableGridInfo info) {
        }

        private int execute(String sql, List<Object> values) throws SQLException, DBException {
            try (PreparedStatement ps = connection().prepareStatement(sql)) {
                for (int i = 0; i < values.size(); i++) {
                    ps.setObject(i + 1, values.get(i));
                }
                return ps.executeUpdate();
            }
        }
    }
}
