/*
 * Checked exception for repository failures, such as upgrade scripts that cannot be listed.
 */
package oracle.dbtools.migration.workbench.core.repository;

public class RepositoryException extends Exception 
{
	private static final long serialVersionUID = -6126659788888931770L;

	public RepositoryException()
	{
		super();	
	}
	
	public RepositoryException(String message) 
	{
		super(message);
	}

}
