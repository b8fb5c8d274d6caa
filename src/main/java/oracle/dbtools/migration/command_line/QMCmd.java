/*
 * Runs a full migration in one step: the capture, convert, generate and runsql commands execute in
 * that order, sharing the same MigrationDetails, output and silent flag. A CMDLineError from any
 * step propagates, and the later steps do not run.
 */
package oracle.dbtools.migration.command_line;

import oracle.dbtools.migration.capture.CaptureCmd;
import oracle.dbtools.migration.convert.ConvertCmd;
import oracle.dbtools.migration.generate.GenerateCmd;

public class QMCmd
  extends MigrationCmd
{
  public static final String CMDNAME = "qm";
  
  public QMCmd(MigrationDetails details, CMDOut out, boolean isSilent)
  {
    super("qm", details, out, isSilent);
  }
  
  protected void executeImpl()
    throws CMDLineError
  {
    CaptureCmd cap = new CaptureCmd(getMigrationDetails(), getCmdout(), isSilent());
    cap.execute();
    ConvertCmd conv = new ConvertCmd(getMigrationDetails(), getCmdout(), isSilent());
    conv.execute();
    GenerateCmd gen = new GenerateCmd(getMigrationDetails(), getCmdout(), isSilent());
    gen.execute();
    RunSQLCmd runsql = new RunSQLCmd(getMigrationDetails(), getCmdout(), isSilent());
    runsql.execute();
  }
}
