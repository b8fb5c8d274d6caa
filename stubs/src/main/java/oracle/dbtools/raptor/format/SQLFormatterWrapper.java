// Stand-in for SQL Developer's export formatters (oracle.dbtools.raptor.format): a query with ":NAME" binds whose rows a formatter writes.
package oracle.dbtools.raptor.format;

import java.sql.ResultSet;
import java.util.Map;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;

public class SQLFormatterWrapper {
    private final ResultSetWrapper m_rsw;

    public SQLFormatterWrapper(String connName, String sql, Map<String, Object> binds) {
        m_rsw = DBUtil.getInstance(connName).executeQuery(sql, binds);
    }

    ResultSet getResultSet() {
        return m_rsw == null ? null : m_rsw.getResultSet();
    }

    public void close() {
        if (m_rsw != null)
            m_rsw.close();
    }
}
