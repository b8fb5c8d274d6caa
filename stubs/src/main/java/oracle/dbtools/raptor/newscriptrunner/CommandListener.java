// Stand-in for SQL Developer's script runner (oracle.dbtools.raptor.newscriptrunner): a handler for one kind of script statement.
package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;

public abstract class CommandListener {
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    /** @return true if the statement was handled, false to run the command's (possibly replaced) SQL */
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        return false;
    }

    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }
}
