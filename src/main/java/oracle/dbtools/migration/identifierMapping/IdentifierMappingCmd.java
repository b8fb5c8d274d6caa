/*
 * Command-line step that writes the XML identifier mapping of a captured model into the output
 * directory. It checks the repository and asks the captured-models lister for a model when none is
 * current. It then passes the repository connection and a details wrapper to GenerateMappingXML;
 * the wrapper reads the model and the output option from the migration details each time it is
 * asked.
 */
package oracle.dbtools.migration.identifierMapping;

import java.io.File;

import oracle.dbtools.migration.capture.ListCapturedModelsCmd;
import oracle.dbtools.migration.command_line.CMDLineError;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationCmd;
import oracle.dbtools.migration.command_line.MigrationDetails;

/**
 * Writes the identifier mapping of a captured model as XML into the -output directory.
 */
public class IdentifierMappingCmd extends MigrationCmd {
    public static final String CMDNAME = "idmap";

    public IdentifierMappingCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, details, out, isSilent);
    }

    @Override
    protected void executeImpl() throws CMDLineError {
        verifyRepository();
        if (getMigrationDetails().getCurrentCapturedModel() == null) {
            ListCapturedModelsCmd lister = new ListCapturedModelsCmd(getMigrationDetails(), getCmdout(), true);
            lister.execute();
            Long id = lister.chooseModel();
            // If the lister chooses no model, the command still goes on, with the current model
            // left null.
            if (id != null) {
                getMigrationDetails().setCurrentCaptureModel(id.toString());
            }
        }
        try {
            new GenerateMappingXML(getPersistenceManager().getConn(),
                new IdentifierMappingDetails(getMigrationDetails())).generateXML();
        } catch (Exception e) {
            // Any failure of the XML generation becomes a single CMDLineError that keeps the
            // cause.
            throw new CMDLineError(getName(), Messages.getString("IdentifierMappingCmd.Failed"), e);
        }
    }

    /**
     * The captured model (id) and XML file of an identifier mapping, from the command line.
     */
    public static class IdentifierMappingDetails {
        private final MigrationDetails m_details;

        IdentifierMappingDetails(MigrationDetails details) {
            m_details = details;
        }

        public String getCapturedModel() {
            return m_details.getCurrentCapturedModel();
        }

        /**
         * Without an output option there is no path; otherwise output out and model 42 give
         * out/IdentifierMapping_42.xml.
         */
        public String getFilePath() {
            String output = m_details.get("output");
            if (output == null) {
                return null;
            }
            return new File(output, "IdentifierMapping_" + getCapturedModel() + ".xml").getPath();
        }
    }
}
