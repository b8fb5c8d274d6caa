// Stand-in for SQL Developer's NLS settings (oracle.dbtools.raptor.nls): the date formats of a connection's session.
package oracle.dbtools.raptor.nls;

import java.sql.Connection;

public abstract class NLSProvider {
    public static NLSProvider getProvider(Connection conn) {
        return new OracleNLSProvider();
    }
}
