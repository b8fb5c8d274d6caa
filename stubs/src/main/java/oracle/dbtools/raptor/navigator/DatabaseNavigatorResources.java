// Stand-in for SQL Developer's navigator texts (oracle.dbtools.raptor.navigator).
package oracle.dbtools.raptor.navigator;

import java.util.ResourceBundle;

public final class DatabaseNavigatorResources {
    private static final ResourceBundle s_bundle = ResourceBundle.getBundle("oracle.dbtools.raptor.navigator.DatabaseNavigatorResources");

    private DatabaseNavigatorResources() {
    }

    public static String getString(String key) {
        return s_bundle.getString(key);
    }
}
