// Stand-in for SQL Developer's report model (oracle.dbtools.raptor.query): one SQL query of a report.
package oracle.dbtools.raptor.query;

public class Query {
    private final String m_sql;

    public Query(String sql) {
        m_sql = sql;
    }

    public String getSql() {
        return m_sql;
    }
}
