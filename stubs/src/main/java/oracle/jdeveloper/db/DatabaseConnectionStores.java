// Stand-in for the IDE's connection store API (oracle.jdeveloper.db): the named connection stores ("IdeConnections" is saved to a file).
package oracle.jdeveloper.db;

import java.util.HashMap;
import java.util.Map;

public final class DatabaseConnectionStores {
    private static final DatabaseConnectionStores s_instance = new DatabaseConnectionStores();
    private final Map<String, DatabaseConnections> m_stores = new HashMap<>();

    public static DatabaseConnectionStores getInstance() {
        return s_instance;
    }

    public synchronized DatabaseConnections getStore(String name) {
        return m_stores.computeIfAbsent(name, DatabaseConnections::new);
    }
}
