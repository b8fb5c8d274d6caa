// Stand-in for SQL Developer's script runner (oracle.dbtools.raptor.newscriptrunner): something tied to a named connection.
package oracle.dbtools.raptor.newscriptrunner;

public interface IDatabaseConnection {
    String getConnectionName();
}
