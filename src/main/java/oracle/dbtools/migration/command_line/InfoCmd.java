/*
 * Prints a three-section report, each section framed by dashed lines: the database connections,
 * then the captured models, then the converted models. Each section is produced by running the
 * matching list command with this command's details and output.
 */
package oracle.dbtools.migration.command_line;

import oracle.dbtools.migration.capture.ListCapturedModelsCmd;
import oracle.dbtools.migration.convert.ListConvertedModelsCmd;

public class InfoCmd extends MigrationCmd {
	public final static String CMDNAME = "info";

	public InfoCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
		super(CMDNAME, details, out, isSilent);
	}

	@Override
	protected void executeImpl() throws CMDLineError {
		getCmdout().printResult("----------------------------------------------------------------------");
		getCmdout().printResult("Database Connections");
		// Sub-commands are created non-silent, so each prints its own completion line only when
		// the details mark that action as requested (see MigrationCmd.execute). A CMDLineError
		// from any of them propagates and skips the later sections.
		ListConnCmd lscmd = new ListConnCmd(getMigrationDetails(), getCmdout(), false);
		lscmd.execute();
		getCmdout().printResult("");
		getCmdout().printResult("----------------------------------------------------------------------");
		getCmdout().printResult("Captured Models");
		ListCapturedModelsCmd lsmod = new ListCapturedModelsCmd(getMigrationDetails(), getCmdout(), false);
		lsmod.execute();
		getCmdout().printResult("");
		getCmdout().printResult("----------------------------------------------------------------------");
		getCmdout().printResult("Converted Models");
		ListConvertedModelsCmd lsmod2 = new ListConvertedModelsCmd(getMigrationDetails(), getCmdout(), false);
		lsmod2.execute();
		getCmdout().printResult("");
		getCmdout().printResult("----------------------------------------------------------------------");
	}

}
