/*
 * Contract for a runnable migration command whose single execute step reports failure as a
 * CMDLineError.
 */
package oracle.dbtools.migration.command_line;

public abstract interface MigrationCmdInterface
{
  public abstract void execute()
    throws CMDLineError;
}
