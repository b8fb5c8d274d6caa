package oracle.dbtools.migration.identifierMapping;

import java.io.File;

import oracle.dbtools.migration.command_line.CMDLineError;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationCmd;
import oracle.dbtools.migration.command_line.MigrationDetails;

/**
 * Writes the identifier mapping of a captured model (-model: name or id) as XML into the -output directory.
 */
public class IdentifierMappingCmd extends MigrationCmd {
    public static final String CMDNAME = "idmap";

    private final IdentifierMappingDetails m_details;

    public IdentifierMappingCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, details, out, isSilent);
        m_details = new IdentifierMappingDetails(details);
    }

    @Override
    protected void executeImpl() throws CMDLineError {
        verifyRepository();
        try {
            new GenerateMappingXML(getPersistenceManager().getConn(), m_details).generateXML();
        } catch (Exception e) {
            throw new CMDLineError(getName(), Messages.getString("IdentifierMappingCmd.Failed"), e);
        }
    }

    /**
     * The captured model and XML file of an identifier mapping, from the command line.
     */
    public static class IdentifierMappingDetails {
        private final MigrationDetails m_details;

        IdentifierMappingDetails(MigrationDetails details) {
            m_details = details;
        }

        /**
         * -model, else the model captured earlier in the same run.
         */
        public String getCapturedModel() {
            String model = m_details.get("model");
            return model != null ? model : m_details.getCurrentCapturedModel();
        }

        public String getFilePath() {
            String output = m_details.get("output");
            if (output == null) {
                return null;
            }
            return new File(output, "IdentifierMapping_" + getCapturedModel() + ".xml").getPath();
        }
    }
}
