package oracle.dbtools.migration.command_line;

/**
 * Error of a command-line action; the message names the action.
 */
public class CMDLineError extends Exception {

    public CMDLineError(String cmdName, String message, Exception cause) {
        super(cmdName == null ? message : cmdName + ": " + message, cause);
    }
}
