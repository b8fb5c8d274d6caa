// Stand-in for SQL Developer's navigator model (oracle.dbtools.raptor.navigator.model): a navigator load stopped on the way.
package oracle.dbtools.raptor.navigator.model;

public class AbortException extends Exception {
    public AbortException(String message) {
        super(message);
    }
}
