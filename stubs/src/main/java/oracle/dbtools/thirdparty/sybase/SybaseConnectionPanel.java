// Stand-in for SQL Developer's Sybase connection type (oracle.dbtools.thirdparty.sybase): its "default password" property.
package oracle.dbtools.thirdparty.sybase;

public final class SybaseConnectionPanel {
    public static final String SYBASE_DEFAULT_PASSWORD = "SybaseDefaultPassword";

    private SybaseConnectionPanel() {
    }
}
