// Stand-in for SQL Developer's navigator connection info (oracle.dbtools.raptor.navigator): which navigator definition a connection uses.
package oracle.dbtools.raptor.navigator;

import java.sql.Connection;
import oracle.javatools.util.Version;

public class ConnectionInfo {
    private final String m_name;
    private final Connection m_connection;
    private final String m_type;

    /** version, extra and repository are not used by the stand-in's navigator definitions. */
    public ConnectionInfo(String name, Connection connection, Version version, String type, Object extra, String repository) {
        m_name = name;
        m_connection = connection;
        m_type = type;
    }

    public String getName() {
        return m_name;
    }

    public Connection getConnection() {
        return m_connection;
    }

    public String getType() {
        return m_type;
    }
}
