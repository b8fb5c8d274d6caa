// Stand-in for SQL Developer's navigator icons (oracle.dbtools.raptor.navigator): blank placeholders.
package oracle.dbtools.raptor.navigator;

import javax.swing.Icon;
import oracle.javatools.icons.OracleIcons;

public final class OracleNavigatorResource {
    private OracleNavigatorResource() {
    }

    public static Icon getIcon(String key) {
        return OracleIcons.getIcon(key);
    }
}
