// Stand-in for the IDE's connection store API (oracle.jdeveloper.db): a failure reading, testing or writing a stored connection.
package oracle.jdeveloper.db;

public class ConnectionException extends Exception {
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
