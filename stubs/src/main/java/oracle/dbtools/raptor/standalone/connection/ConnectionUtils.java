// Stand-in for SQL Developer's connection helpers (oracle.dbtools.raptor.standalone.connection): adds a connection to the IDE store.
package oracle.dbtools.raptor.standalone.connection;

import java.util.Properties;
import oracle.jdeveloper.db.DatabaseConnections;

public final class ConnectionUtils {
    private ConnectionUtils() {
    }

    /** Stores the connection under its simple name (folders are not kept). */
    public static void addConnToStore(String name, Properties info, String folder) {
        DatabaseConnections.getInstance().addConnection(name, info);
    }
}
