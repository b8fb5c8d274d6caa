// Stand-in for SQL Developer's navigator factory registry (oracle.dbtools.raptor.navigator): recognizers per registry key.
package oracle.dbtools.raptor.navigator;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ObjectFactoryRegistry {
    private static final Map<String, ObjectFactoryRegistry> s_registries = new ConcurrentHashMap<String, ObjectFactoryRegistry>();
    private final List<ConnectionRecognizer> m_recognizers = new CopyOnWriteArrayList<ConnectionRecognizer>();

    private ObjectFactoryRegistry() {
    }

    public static ObjectFactoryRegistry getRegistry(String key) {
        return s_registries.computeIfAbsent(key, k -> new ObjectFactoryRegistry());
    }

    public void registerRecognizer(ConnectionRecognizer recognizer) {
        m_recognizers.add(recognizer);
    }

    /** The factory of the first recognizer that knows the connection, or null. */
    public ObjectFactory getFactory(String connectionName, Connection connection) {
        for (ConnectionRecognizer r : m_recognizers) {
            ConnectionInfo info = r.createConnectionInfo(connectionName, connection);
            if (info != null) {
                return ObjectFactory.forConnection(info);
            }
        }
        return null;
    }
}
