// Stand-in for the IDE's database API (oracle.javatools.db): a failure reaching or using a database.
package oracle.javatools.db;

public class DBException extends Exception {
    public DBException(String message, Throwable cause) {
        super(message, cause);
    }
}
