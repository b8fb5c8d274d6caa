// Stand-in for SQL Developer's object browser texts (oracle.dbtools.raptor.oviewer).
package oracle.dbtools.raptor.oviewer;

import java.util.ResourceBundle;

public final class OBResourcesArb {
    private static final ResourceBundle s_bundle = ResourceBundle.getBundle("oracle.dbtools.raptor.oviewer.OBResources");

    private OBResourcesArb() {
    }

    public static String getString(String key) {
        return s_bundle.getString(key);
    }
}
