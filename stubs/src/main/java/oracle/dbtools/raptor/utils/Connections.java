// Stand-in for SQL Developer's connection registry (oracle.dbtools.raptor.utils): opens and caches JDBC connections
// from the stored properties (customUrl, user, password, driver loaded from the third-party driver path).
package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.DatabaseConnections;
import oracle.jdeveloper.db.adapter.DatabaseProvider;

public class Connections implements ConnectionResolver {
    private static final String SEP = "%23";
    private static final String TEMP_STORE = "TemporaryConnections";
    private static final Connections s_instance = new Connections();

    private final Map<String, Connection> m_open = new ConcurrentHashMap<>();
    private final Map<Connection, ReentrantLock> m_locks = new IdentityHashMap<>();
    private final List<ConnectionListener> m_listeners = new CopyOnWriteArrayList<>();
    private int m_private;

    /** Names a connection within a store; the qualified name is "store%23name". */
    public static final class ConnectionKey {
        private final String m_store;
        private final String m_name;

        private ConnectionKey(String store, String name) {
            m_store = store;
            m_name = name;
        }

        public static ConnectionKey createConnectionKey(String store, String name) {
            return new ConnectionKey(store, name);
        }

        static ConnectionKey parse(String qualified) {
            int i = qualified.indexOf(SEP);
            return i < 0 ? new ConnectionKey(DatabaseConnections.IDE_STORE, qualified)
                : new ConnectionKey(qualified.substring(0, i), qualified.substring(i + SEP.length()));
        }

        public String getQualifiedName() {
            return m_store + SEP + m_name;
        }
    }

    private Connections() {
        DBUtil.setConnectionResolver(this);
    }

    public static Connections getInstance() {
        return s_instance;
    }

    public static String getDisplayName(String qualified) {
        return qualified == null ? null : ConnectionKey.parse(qualified).m_name;
    }

    public static String getConnectionName(String qualified) {
        return getDisplayName(qualified);
    }

    private static String qualify(String name) {
        return ConnectionKey.parse(name).getQualifiedName();
    }

    private static DatabaseConnections storeOf(String name) {
        return DatabaseConnectionStores.getInstance().getStore(ConnectionKey.parse(name).m_store);
    }

    public String[] getConnNames() {
        String[] names = DatabaseConnections.getInstance().getConnectionNames();
        for (int i = 0; i < names.length; i++)
            names[i] = ConnectionKey.createConnectionKey(DatabaseConnections.IDE_STORE, names[i]).getQualifiedName();
        return names;
    }

    public Properties getConnectionInfo(String name) {
        Properties p = storeOf(name).getConnectionInfo(name);
        return p == null ? new Properties() : p;
    }

    public DatabaseConnections getTemporaryConnectionStore() {
        return DatabaseConnectionStores.getInstance().getStore(TEMP_STORE);
    }

    /** Opens a JDBC connection from stored properties, loading the driver through the third-party driver path. */
    public static Connection open(Properties info) throws SQLException, ReflectiveOperationException {
        String url = info.getProperty("customUrl");
        Properties props = new Properties();
        if (info.getProperty("user") != null)
            props.setProperty("user", info.getProperty("user"));
        if (info.getProperty("password") != null)
            props.setProperty("password", info.getProperty("password"));
        if (url.startsWith("jdbc:mysql:") && !url.contains("permitMysqlScheme")) // for the MariaDB driver on the class path
            url += (url.contains("?") ? "&" : "?") + "permitMysqlScheme";
        String driverClass = info.getProperty("driver");
        if (driverClass == null)
            return DriverManager.getConnection(url, props);
        ClassLoader loader = DatabaseProvider.getClassLoader(driverClass);
        Driver driver = (Driver) Class.forName(driverClass, true, loader).getDeclaredConstructor().newInstance();
        Connection conn = driver.connect(url, props);
        if (conn == null)
            throw new SQLException("Driver " + driverClass + " does not accept " + url);
        return conn;
    }

    public Connection getConnection(String name) throws DBException {
        String q = qualify(name);
        Connection conn = m_open.get(q);
        if (conn != null)
            return conn;
        Properties info = storeOf(q).getConnectionInfo(q);
        if (info == null)
            throw new DBException("Unknown connection: " + getDisplayName(q), null);
        synchronized (this) {
            conn = m_open.get(q);
            if (conn == null) {
                try {
                    conn = open(info);
                } catch (Exception | LinkageError e) {
                    throw new DBException("Cannot connect to " + getDisplayName(q) + ": " + e.getMessage(), e);
                }
                m_open.put(q, conn);
            } else {
                return conn;
            }
        }
        fire(q, true);
        return conn;
    }

    public Connection getConnection(String name, boolean open) throws DBException {
        return open ? getConnection(name) : m_open.get(qualify(name));
    }

    public boolean isConnectionOpen(String name) {
        return name != null && m_open.containsKey(qualify(name));
    }

    public String getConnectionName(Connection conn) {
        for (Map.Entry<String, Connection> e : m_open.entrySet())
            if (e.getValue() == conn)
                return e.getKey();
        return null;
    }

    public boolean isOracle(String name) {
        Properties p = getConnectionInfo(name);
        return String.valueOf(p.getProperty("customUrl")).startsWith("jdbc:oracle:")
            || String.valueOf(p.getProperty("driver")).contains("oracle");
    }

    public boolean isOracle(Connection conn) {
        try {
            return conn.getMetaData().getURL().startsWith("jdbc:oracle:");
        } catch (SQLException e) {
            return false;
        }
    }

    public boolean isTimesTen(String name) {
        return String.valueOf(getConnectionInfo(name).getProperty("customUrl")).startsWith("jdbc:timesten:");
    }

    /** A second physical connection to the same database as an open one. */
    public Connection cloneConnection(Connection conn) throws ConnectionException {
        String name = getConnectionName(conn);
        if (name == null)
            throw new ConnectionException("Connection is not registered", null);
        try {
            return open(getConnectionInfo(name));
        } catch (Exception e) {
            throw new ConnectionException("Cannot clone " + getDisplayName(name) + ": " + e.getMessage(), e);
        }
    }

    /** Copies a stored connection into the temporary store under a new name; returns the new qualified name. */
    public synchronized String createPrivateConnection(String name) throws ConnectionException {
        Properties info = storeOf(name).getConnectionInfo(name);
        if (info == null)
            throw new ConnectionException("Unknown connection: " + getDisplayName(name), null);
        String privateName = getDisplayName(name) + "_private" + (++m_private);
        getTemporaryConnectionStore().addConnection(privateName, info);
        return ConnectionKey.createConnectionKey(TEMP_STORE, privateName).getQualifiedName();
    }

    public void closeConnection(String name) {
        String q = qualify(name);
        Connection conn = m_open.remove(q);
        if (conn == null)
            return;
        try {
            conn.close();
        } catch (SQLException e) {
            ExceptionHandler.handleException(e);
        }
        fire(q, false);
    }

    public Database getDatabase(Connection conn) throws DBException {
        if (conn == null)
            throw new DBException("No open connection", null);
        return new Database(conn);
    }

    public synchronized ReentrantLock getLock(Connection conn) {
        return m_locks.computeIfAbsent(conn, c -> new ReentrantLock());
    }

    public boolean lock(Connection conn) {
        getLock(conn).lock();
        return true;
    }

    public void unlock(Connection conn) {
        ReentrantLock l = getLock(conn);
        if (l.isHeldByCurrentThread())
            l.unlock();
    }

    public boolean lock(String name) {
        try {
            return lock(getConnection(name));
        } catch (DBException e) {
            ExceptionHandler.handleException(e);
            return false;
        }
    }

    public void unlock(String name) {
        Connection conn = m_open.get(qualify(name));
        if (conn != null)
            unlock(conn);
    }

    public void addConnectionListener(ConnectionListener l) {
        m_listeners.add(l);
    }

    /** Called by a store when it drops a connection: closes it if open and tells the listeners. */
    public void connectionRemoved(String store, String name) {
        String q = ConnectionKey.createConnectionKey(store, name).getQualifiedName();
        closeConnection(q);
        for (ConnectionListener l : new ArrayList<>(m_listeners))
            l.connectionRemoved(new ConnectionEvent(q, null));
    }

    private void fire(String q, boolean opened) {
        for (ConnectionListener l : m_listeners) {
            if (opened)
                l.connectionOpened(new ConnectionEvent(q, null));
            else
                l.connectionClosed(new ConnectionEvent(q, null));
        }
    }
}
