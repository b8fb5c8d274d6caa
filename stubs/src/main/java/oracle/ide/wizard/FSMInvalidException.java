// Stand-in for the IDE host API (oracle.ide.wizard): the built state machine names a state that does not exist.
package oracle.ide.wizard;

public class FSMInvalidException extends Exception {
    public FSMInvalidException(String message) {
        super(message);
    }
}
