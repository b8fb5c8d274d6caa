// Stand-in for SQL Developer's SQL parser helpers (oracle.dbtools.parser.plsql): expands a query's select list to its columns.
package oracle.dbtools.parser.plsql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public class TabCol {
    private final String m_connName;
    private String m_sql;

    public TabCol(String connName) {
        m_connName = connName;
    }

    /** The column labels the query returns. */
    public ArrayList<String> fetchColumns(String sql) throws SQLException, DBException {
        m_sql = sql;
        ArrayList<String> cols = new ArrayList<>();
        try (Statement s = Connections.getInstance().getConnection(m_connName).createStatement()) {
            ResultSetMetaData md = s.executeQuery("SELECT * FROM (" + sql + ") WHERE 1 = 0").getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++)
                cols.add(md.getColumnLabel(i));
        }
        return cols;
    }

    /** The fetched query as "SELECT T.<col>, ..., <extra> FROM (query) T". */
    public String disambiguate(ArrayList<String> cols, String[] extra) {
        StringBuilder sb = new StringBuilder("SELECT ");
        for (String c : cols)
            sb.append("T.\"").append(c).append("\", ");
        sb.append(String.join(", ", extra));
        return sb.append(" FROM (").append(m_sql).append(") T").toString();
    }
}
