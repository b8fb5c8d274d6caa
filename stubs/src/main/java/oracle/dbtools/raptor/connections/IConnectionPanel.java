// Stand-in for SQL Developer's connection types (oracle.dbtools.raptor.connections): the panel of one connection type.
package oracle.dbtools.raptor.connections;

public interface IConnectionPanel {
    /** JDBC driver classes this connection type can use. */
    String[] getSupportedDrivers();
}
