/*
 * Checked exception that carries either a plain message or a wrapped Throwable whose message it
 * copies. The cause is kept in its own field and not passed to Exception, so getCause returns null
 * and callers must read getNestedException.
 */
package oracle.dbtools.migration.workbench.core.logging;

public class LogException extends Exception {
    private static final long serialVersionUID = 2172532452933080142L;
    private Throwable m_nestedException;
    private String m_message;
        
    public LogException(String message) {
        super();
        m_message = message;
    }

    public LogException(Throwable nestedException) {
        super();
        m_nestedException = nestedException;
        m_message = nestedException.getMessage();
    }
    public Throwable getNestedException(){
        return m_nestedException;
    }
    public String getMessage(){
        return m_message;
    }
}
