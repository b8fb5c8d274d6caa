/*
 * Entry point the IDE host runs for the migration command line. runCommand installs a class-loader
 * factory for database providers, parses the IDE arguments into MigrationDetails and, if any
 * action text is found, runs the actions through execute. The process always ends through
 * System.exit, with 0 on success and 1 on invalid arguments or any failure. execute either prints
 * help when a help or h option is present, or creates each action's command from
 * MigrationCmdRegistry and runs it.
 */
package oracle.dbtools.migration.command_line;

import oracle.dbtools.raptor.conntypes.RaptorClassLoader;
import oracle.ide.Ide;
import oracle.ide.IdeRunner;
import oracle.ide.IdeStarter;
import oracle.jdeveloper.db.adapter.DatabaseProvider;
import oracle.jdeveloper.db.adapter.DatabaseProviderClassLoaderFactory;

public class MigrationCmdRunner
  extends IdeRunner
{
  private MigrationDetails m_migrationDetails = null;
  private CMDOut m_out = null;
  
  public void runCommand(IdeStarter starter)
  {
    setupSQLDeveloper();
    String[] arguments = Ide.getIdeArgs().getArgs();
    this.m_migrationDetails = new MigrationDetails(arguments);
 
    
    
    this.m_out = this.m_migrationDetails.getOut();
    if (this.m_migrationDetails.isValid()) {
      try
      {
        execute(this.m_migrationDetails);
      }
      catch (CMDLineError err)
      {
        // A CMDLineError is printed on its own; any other exception also prints the general help.
        getOut().printError(err);
        System.exit(1);
      }
      catch (Exception ex)
      {
        getOut().printError(ex);
        MigrationCmdHelp.help(this.m_migrationDetails, getOut());
        System.exit(1);
      }
      finally
      {
        this.m_out.close();
      }
      System.exit(0);
    }
    else {
      // Arguments are invalid when no action text exists under actions, help or h, for example a
      // bare -help with no value.
      MigrationCmdHelp.help(this.m_migrationDetails, getOut());
      System.exit(1);
    }
  }
  
  private CMDOut getOut() {
    return this.m_out;
  }
  
  private void setupSQLDeveloper() {
    // Database providers resolve their driver class loaders by chain name through
    // RaptorClassLoader.
    DatabaseProviderClassLoaderFactory factory = new DatabaseProviderClassLoaderFactory()
    {
      public ClassLoader getClassLoader(String chain)
      {
        return RaptorClassLoader.findClassLoader(chain);
      }
    };
    DatabaseProvider.setClassLoaderFactory(factory);
  }
  

  private void execute(MigrationDetails migrationDetails)
    throws Exception
  {
    String[] actionNames = null;
    MigrationCmd cmd = null;
    int index = 0;
    if (migrationDetails != null)
    {
      actionNames = migrationDetails.getAllActionNames();
      if ((migrationDetails.contains("help")) || (migrationDetails.contains("h")))
      {
        // A help option with names, such as -help=capture,convert, prints help for each action;
        // without names it prints the general help.
        if ((actionNames != null) && (actionNames.length > 0)) {
          MigrationCmdHelp.usages(actionNames, getOut());
        } else {
          MigrationCmdHelp.help(migrationDetails, getOut());
        }
        return;
      }
      
      // Actions run in the order sortInExecutionOrder produced, which puts unregistered names
      // first, so they raise CMDLineError before any known action runs. An error from one command
      // stops the rest.
      while ((actionNames != null) && (index < actionNames.length))
      {
        String actionName = actionNames[index];
        cmd = MigrationCmdRegistry.getMigrationCmd(actionName, migrationDetails, getOut(), isSilent());
        if (cmd == null) {
          throw new CMDLineError(actionNames[index], "Invalid Command", null);
        }
        cmd.execute();
        index++;
      }
    
    }
  }
  
  /**
   * Commands the runner creates are never silent; -silent only affects the output MigrationDetails
   * builds.
   */
  private boolean isSilent()
  {
    return false;
  }
}
