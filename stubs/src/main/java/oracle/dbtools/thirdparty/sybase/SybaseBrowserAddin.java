// Stand-in for SQL Developer's Sybase connection type (oracle.dbtools.thirdparty.sybase): its connection subtype.
package oracle.dbtools.thirdparty.sybase;

public final class SybaseBrowserAddin {
    public static final String SUBTYPE_SYBASE = "SybaseJTDS";

    private SybaseBrowserAddin() {
    }
}
