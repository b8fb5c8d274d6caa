/*
 * Command-line step that writes the Oracle DDL of one converted model to <output>/generate/<model
 * name>.sql. It checks the repository and the output option, and asks the converted-models lister
 * to choose a model when none is current. It then gives GenerateWorker a print stream on the
 * script file and echoes the worker's failure events as errors. On success it prints the script
 * path, or the worker's master file when there is one, and stores that path in the migration
 * details.
 */
package oracle.dbtools.migration.generate;

import java.io.File;
import java.io.PrintStream;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.command_line.CMDLineError;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationCmd;
import oracle.dbtools.migration.command_line.MigrationDetails;
import oracle.dbtools.migration.convert.ListConvertedModelsCmd;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationFilterUtil;
import oracle.ide.Ide;

/**
 * Generates the Oracle DDL script of a converted model into the -output directory.
 */
public class GenerateCmd extends MigrationCmd {
    public static final String CMDNAME = "generate";

    public GenerateCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, details, out, isSilent);
    }

    @Override
    protected void executeImpl() throws CMDLineError {
        verifyRepository();
        String output = getMigrationDetails().get("output");
        // A missing or blank output option stops the command before any model is chosen.
        if (output == null || output.trim().length() == 0) {
            throw new CMDLineError(getName(), Messages.getString("GenerateCmd.NoOutput"), null);
        }
        if (getMigrationDetails().getCurrentConvertedModel() == null) {
            // The chosen id becomes the current model in the shared migration details, and the
            // lines below read it from there.
            getMigrationDetails().setCurrentConvertedModel(Long.toString(chooseConvertedModel()));
        }
        boolean ok;
        File script;
        try {
            PersistenceManager pm = getPersistenceManager();
            DBObjectId convId = new DBObjectId(Long.parseLong(getMigrationDetails().getCurrentConvertedModel()));
            File dir = new File(output, "generate");
            // If the directory can't be made, opening the script below throws, and the command
            // fails with GenerateCmd.Failed.
            dir.mkdirs();
            script = new File(dir, MdConnection.retrieveExistingInstance(pm, convId).getName() + ".sql");
            // When no IDE encoding is set, the PrintStream uses the platform default encoding.
            String encoding = Ide.getEnvironOptions().getEncoding();
            GenerationOutputStream out = new SimpleGenerationOutputStream(
                encoding == null ? new PrintStream(script) : new PrintStream(script, encoding));
            GenerateWorker worker = new GenerateWorker(pm, convId, out, MigrationFilterUtil.getFullFilter());
            worker.setOutputDir(dir.getPath());
            worker.addEventListener(new GenerateEventListener() {
                public void raiseEvent(GenerateEvent event) {
                    // Only event 6, generation failed, is reported; its source text is printed as
                    // the error.
                    if (event.getEventId() == 6) {
                        getCmdout().printError(event.getEventSource());
                    }
                }
            });
            // The single-schema least-privilege mode is requested only when the configuration
            // enables it and the model has exactly one schema.
            ok = worker.runGenerate(MigrationAddin.getMigrationConfig().getSingleSchemaLeastPrivilege()
                && worker.findSchemaCount() == 1);
            out.close();
            // A master file reported by the worker replaces the single script as the path printed
            // and stored.
            if (worker.getMasterFile() != null) {
                script = worker.getMasterFile();
            }
        } catch (Exception e) {
            throw new CMDLineError(getName(), Messages.getString("GenerateCmd.Failed"), e);
        }
        // A false result from the worker fails the command without a cause; by then the stream is
        // already closed.
        if (!ok) {
            throw new CMDLineError(getName(), Messages.getString("GenerateCmd.Failed"), null);
        }
        getCmdout().printMessage(Messages.getString("GenerateCmd.Written") + script.getPath());
        getMigrationDetails().setGenerationScript(script.getPath());
    }

    /**
     * Runs the converted-models lister and takes the model it chooses; if it chooses none, the
     * command ends with GenerateCmd.NoModel.
     */
    private long chooseConvertedModel() throws CMDLineError {
        ListConvertedModelsCmd lister = new ListConvertedModelsCmd(getMigrationDetails(), getCmdout(), true);
        lister.execute();
        Long id = lister.chooseModel();
        if (id == null) {
            throw new CMDLineError(getName(), Messages.getString("GenerateCmd.NoModel"), null);
        }
        return id;
    }
}
