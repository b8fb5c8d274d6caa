/*
 * Command listener that prints each script command's SQL text to standard output, prefixed by a
 * localized message, when the script runner passes it to handleEvent; the begin and end hooks do
 * nothing.
 */
package oracle.dbtools.migration.workbench.core.repository;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ScriptRunnerListener extends CommandListener
{
  public ScriptRunnerListener()
  {
  }

public void beginEvent(Connection conn, ScriptRunnerContext ctx,
                          ISQLCommand cmd)
  {
  }

public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
                          ISQLCommand cmd)
  {
    System.out.println(Messages.getString("ScriptRunnerListener.0") + cmd.getSql());
    return true;
  }


public void endEvent(Connection conn, ScriptRunnerContext ctx,
                          ISQLCommand cmd)
  {

  }
  
}
