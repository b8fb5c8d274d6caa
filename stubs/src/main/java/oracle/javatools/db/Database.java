// Stand-in for the IDE's database API (oracle.javatools.db): the database behind an open connection.
package oracle.javatools.db;

import java.sql.Connection;
import java.sql.SQLException;

public class Database {
    private final Connection m_conn;

    public Database(Connection conn) {
        m_conn = conn;
    }

    public String getUserName() {
        try {
            return m_conn.getMetaData().getUserName();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
