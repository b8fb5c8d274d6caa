// Stand-in for SQL Developer's navigator connection recognizer (oracle.dbtools.raptor.navigator).
package oracle.dbtools.raptor.navigator;

import java.sql.Connection;

public interface ConnectionRecognizer {
    /** The info for a connection this recognizer knows, else null. */
    ConnectionInfo createConnectionInfo(String name, Connection connection);
}
