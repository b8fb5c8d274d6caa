/*
 * Checked exception that wraps another exception and reports that exception's messages as its own.
 */
package oracle.dbtools.migration.datamove;

public class DataMoveException extends  Exception {
    private static final long serialVersionUID = -6290810085855516902L;
    private Exception m_nestedException;
    public DataMoveException(Exception nestedException) {
        m_nestedException = nestedException;
    }
    
    /**
     * Both message methods delegate to the wrapped exception.
     */
    public String getMessage() {
        return m_nestedException.getMessage();
    }
    public String getLocalizedMessage() {
        return m_nestedException.getLocalizedMessage();
    }


}
