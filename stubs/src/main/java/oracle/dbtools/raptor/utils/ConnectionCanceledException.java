// Stand-in for SQL Developer's connection registry (oracle.dbtools.raptor.utils): the user cancelled opening a connection.
package oracle.dbtools.raptor.utils;

public class ConnectionCanceledException extends RuntimeException {
}
