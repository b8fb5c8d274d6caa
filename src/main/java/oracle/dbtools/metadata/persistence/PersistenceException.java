package oracle.dbtools.metadata.persistence;

/**
 * This class represents a persistence exception
 */
public class PersistenceException extends Exception
{
  private Throwable m_nestedException;
  private String m_message;
  //
  /**
   * Constructor - creates the exception with the given message.
   * 
   * @param message - is the message for the exception
   */
  public PersistenceException(String message)
  {
    // The message is kept in this class's own field, and getMessage() returns it.
    m_message = message;
  }
  //
  /**
   * This is the constructor which takes a Throwable exception and sets it as the nested execption
   * 
   * @param t - the exception to nest
   */
  public PersistenceException(Throwable t)
  {
    m_nestedException = t;
    // Uses the wrapped throwable's message, which may be null.
    m_message = t.getMessage();
  }
  //
  /**
   * This method returns the nested exception, if it has been specified.
   * 
   * @return Throwable - the nested exception, or null if none has been specified
   */
  public Throwable getNestedException()
  {
    return m_nestedException;
  }
  //
  /**
   * Overrides the "getMessage" method for the Throwable subclass and returns the stored message
   * (taken from the nested exception when one was given)
   * 
   * @return String - the message.
   */
  public String getMessage()
  {
    return m_message;
  }
}
