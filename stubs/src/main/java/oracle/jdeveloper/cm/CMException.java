// Stand-in for the IDE's connection manager exception (oracle.jdeveloper.cm).
package oracle.jdeveloper.cm;

public class CMException extends Exception {
    public CMException(String message, Throwable cause) {
        super(message, cause);
    }
}
