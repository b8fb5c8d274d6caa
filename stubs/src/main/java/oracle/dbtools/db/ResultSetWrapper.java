// Stand-in for SQL Developer's database utilities (oracle.dbtools.db): a query's result set with the statement to close.
package oracle.dbtools.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ResultSetWrapper {
    private final Statement m_stmt;
    private final ResultSet m_rs;

    ResultSetWrapper(Statement stmt, ResultSet rs) {
        m_stmt = stmt;
        m_rs = rs;
    }

    public ResultSet getResultSet() {
        return m_rs;
    }

    public void close() {
        try {
            m_stmt.close();
        } catch (SQLException e) {
            // already closed
        }
    }
}
