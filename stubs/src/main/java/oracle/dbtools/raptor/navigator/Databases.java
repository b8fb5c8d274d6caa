// Stand-in for SQL Developer's connections model (oracle.dbtools.raptor.navigator): one node per stored connection.
package oracle.dbtools.raptor.navigator;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Databases {
    private static final Map<String, DatabaseConnection> s_nodes = new ConcurrentHashMap<String, DatabaseConnection>();

    private Databases() {
    }

    /** The node of a stored connection (qualified name), its connection opened when connect is true. */
    public static DatabaseConnection getConnectionNode(String name, boolean connect) throws IOException {
        DatabaseConnection node = s_nodes.computeIfAbsent(name, DatabaseConnection::new);
        if (connect) {
            node.getConnection();
        }
        return node;
    }
}
