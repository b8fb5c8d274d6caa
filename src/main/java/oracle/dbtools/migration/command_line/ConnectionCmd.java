/*
 * Base for commands that act on one connection; both constructors parse the entry into
 * m_connectionDetails up front, so a missing or malformed entry fails at construction with
 * IllegalArgumentException.
 */
package oracle.dbtools.migration.command_line;

/**
 * A command acting on one connection given as a -connDetails entry.
 */
public abstract class ConnectionCmd extends MigrationCmd {

    protected ConnectionDetails m_connectionDetails;

    protected ConnectionCmd(String cmdName, MigrationDetails details, CMDOut out, boolean isSilent) {
        super(cmdName, details, out, isSilent);
        m_connectionDetails = new ConnectionDetails(details.getConnDetails());
    }

    protected ConnectionCmd(String cmdName, String connDetails, CMDOut out, boolean isSilent) {
        super(cmdName, null, out, isSilent);
        m_connectionDetails = new ConnectionDetails(connDetails);
    }
}
