// Stand-in for SQL Developer's connection types (oracle.dbtools.raptor.connections): the known connection types and their drivers.
package oracle.dbtools.raptor.connections;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConnectionTypeRegistry {
    private static final Map<String, String[]> s_drivers = new LinkedHashMap<>();

    static {
        s_drivers.put("Oracle", new String[] {"oracle.jdbc.OracleDriver"});
        s_drivers.put("MySQL", new String[] {"org.mariadb.jdbc.Driver", "com.mysql.cj.jdbc.Driver"});
        s_drivers.put("SQLServer", new String[] {"net.sourceforge.jtds.jdbc.Driver"});
        s_drivers.put("Sybase", new String[] {"net.sourceforge.jtds.jdbc.Driver"});
    }

    private ConnectionTypeRegistry() {
    }

    public static List<String> getTabNames() {
        return new ArrayList<>(s_drivers.keySet());
    }

    public static IConnectionPanel getPanelFor(String name) {
        String[] drivers = s_drivers.get(name);
        return () -> drivers;
    }
}
