// Stand-in for SQL Developer's object viewer texts (oracle.dbtools.raptor.oviewer.base), incl. the DB doc options.
package oracle.dbtools.raptor.oviewer.base;

import java.util.ResourceBundle;

public final class Messages {
    private static final ResourceBundle s_bundle = ResourceBundle.getBundle("oracle.dbtools.raptor.oviewer.base.messages");

    private Messages() {
    }

    public static String getString(String key) {
        return s_bundle.getString(key);
    }
}
