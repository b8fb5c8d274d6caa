// Stand-in for SQL Developer's connection API (oracle.dbtools.raptor.connections): a change to a stored or open connection.
package oracle.dbtools.raptor.connections;

public class ConnectionEvent {
    private final String m_name;
    private final String m_oldName;

    public ConnectionEvent(String name, String oldName) {
        m_name = name;
        m_oldName = oldName;
    }

    public String getConnectionName() {
        return m_name;
    }

    public String getOldName() {
        return m_oldName;
    }
}
