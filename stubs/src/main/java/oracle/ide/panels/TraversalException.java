// Stand-in for the IDE host API (oracle.ide.panels): a page refuses to be left; the message is shown to the user.
package oracle.ide.panels;

public class TraversalException extends Exception {
    public TraversalException(String message) {
        super(message);
    }
}
