// Stand-in for SQL Developer's connection API (oracle.dbtools.raptor.connections): how an Oracle connection is addressed.
package oracle.dbtools.raptor.connections;

public enum OracleConnectionType {
    BASIC
}
