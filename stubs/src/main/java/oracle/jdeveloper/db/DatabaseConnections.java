// Stand-in for the IDE's connection store API (oracle.jdeveloper.db): one store of named connection properties;
// the "IdeConnections" store lives in <settings dir>/connections.properties as "<qualified name>/<property>=value".
package oracle.jdeveloper.db;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;

/**
 * Keeps connections in insertion order, keyed through getDisplayName; only the IdeConnections
 * store loads the settings file when created and writes it on save, while other stores stay in
 * memory. Each file key splits at its last slash, so "q/user" sets property "user" of connection
 * getDisplayName("q"). getConnectionInfo hands back a clone, and removing an absent name throws.
 */
public class DatabaseConnections {
    public static final String IDE_STORE = "IdeConnections";
    private final String m_name;
    private final Map<String, Properties> m_connections = new LinkedHashMap<>();

    DatabaseConnections(String name) {
        m_name = name;
        if (IDE_STORE.equals(name))
            load();
    }

    public static DatabaseConnections getInstance() {
        return DatabaseConnectionStores.getInstance().getStore(IDE_STORE);
    }

    private static File file() {
        return new File(Ide.getUserSettingsDirectory(), "connections.properties");
    }

    private void load() {
        File f = file();
        if (!f.exists())
            return;
        Properties all = new Properties();
        try (InputStream in = Files.newInputStream(f.toPath())) {
            all.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + f, e);
        }
        for (String key : new TreeSet<>(all.stringPropertyNames())) {
            int slash = key.lastIndexOf('/');
            String name = Connections.getDisplayName(key.substring(0, slash));
            m_connections.computeIfAbsent(name, n -> new Properties()).setProperty(key.substring(slash + 1), all.getProperty(key));
        }
    }

    public synchronized void saveConnections() throws ConnectionException {
        if (!IDE_STORE.equals(m_name))
            return;
        Properties all = new Properties();
        for (Map.Entry<String, Properties> e : m_connections.entrySet()) {
            String q = Connections.ConnectionKey.createConnectionKey(m_name, e.getKey()).getQualifiedName();
            for (String p : e.getValue().stringPropertyNames())
                all.setProperty(q + "/" + p, e.getValue().getProperty(p));
        }
        File f = file();
        f.getParentFile().mkdirs();
        try (OutputStream out = Files.newOutputStream(f.toPath())) {
            all.store(out, "Database connections");
        } catch (IOException e) {
            throw new ConnectionException("Cannot write " + f, e);
        }
    }

    public synchronized String[] getConnectionNames() {
        return m_connections.keySet().toArray(new String[0]);
    }

    public synchronized Properties getConnectionInfo(String name) {
        Properties p = m_connections.get(Connections.getDisplayName(name));
        return p == null ? null : (Properties) p.clone();
    }

    public synchronized void addConnection(String name, Properties info) {
        Properties p = new Properties();
        p.putAll(info);
        m_connections.put(Connections.getDisplayName(name), p);
    }

    /** Opens and closes a connection from the given properties; fails with the driver's message. */
    public void testConnection(Properties info) throws ConnectionException {
        try {
            Connections.open(info).close();
        } catch (Exception e) {
            throw new ConnectionException("Connection test failed: " + e.getMessage(), e);
        }
    }

    public void removeConnection(String name) throws ConnectionException {
        String simple = Connections.getDisplayName(name);
        synchronized (this) {
            if (m_connections.remove(simple) == null)
                throw new ConnectionException("No connection named " + simple, null);
        }
        Connections.getInstance().connectionRemoved(m_name, simple);
    }
}
