/*
 * An exception that keeps its own message and optional wrapped exception in private fields,
 * without passing them to Exception, so getCause() returns null. getMessage prefers its own
 * message and falls back to the wrapped exception's message.
 */
package oracle.dbtools.migration.convert;

public class ConvertException extends Exception
{
	private static final long serialVersionUID = -5707993004108668295L;
	private Exception m_nestedException;
	private String m_msg;
	
	public ConvertException(Exception nestedException, String msg)
	{
		setMsg(msg);
		setNestedException(nestedException);
		
	}	
	public ConvertException(Exception nestedException)
	{
		// Passing a null message makes getMessage defer to the nested exception.
		this(nestedException, null);		
	}
	public ConvertException(String msg){
		this(null, msg);
	}
	public String getMessage(){
		//If we have a specific message then use it, otherwise use the nested exception message - if available
		if (m_msg == null && m_nestedException != null){
			return m_nestedException.getMessage();
			
		}
		return m_msg;
				
	}
	
	public Exception getNestedException()
	{
		return m_nestedException;
	}
	protected void setNestedException(Exception nestedException)
	{
		m_nestedException = nestedException;
	}
	protected void setMsg(String msg){
		m_msg = msg;
	}
	
}
