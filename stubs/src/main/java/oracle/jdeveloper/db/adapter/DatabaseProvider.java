// Stand-in for the IDE's database adapter API (oracle.jdeveloper.db.adapter): holds the factory that loads JDBC drivers.
package oracle.jdeveloper.db.adapter;

import oracle.dbtools.raptor.conntypes.RaptorClassLoader;

public final class DatabaseProvider {
    private static DatabaseProviderClassLoaderFactory s_factory;

    private DatabaseProvider() {
    }

    public static void setClassLoaderFactory(DatabaseProviderClassLoaderFactory factory) {
        s_factory = factory;
    }

    public static ClassLoader getClassLoader(String driverClass) {
        return s_factory != null ? s_factory.getClassLoader(driverClass) : RaptorClassLoader.findClassLoader(driverClass);
    }
}
