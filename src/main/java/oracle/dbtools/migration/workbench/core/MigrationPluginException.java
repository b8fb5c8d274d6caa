/*
 * Wraps another throwable and reports that throwable's message as its own; nothing is passed to
 * the superclass constructor.
 */
package oracle.dbtools.migration.workbench.core;

public class MigrationPluginException extends Exception
{
  private Throwable _nestedException;
  
  public MigrationPluginException(Throwable nestedException)
  {
    _nestedException = nestedException;
  }
  
  
  public String getMessage()
  {
    return _nestedException.getMessage();
  }
}
