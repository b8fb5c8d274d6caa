// Stand-in for SQL Developer's script helpers (oracle.dbtools.raptor.scriptrunner.utils): run a script or SQL text and get its output.
package oracle.dbtools.raptor.scriptrunner.utils;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import javax.swing.text.JTextComponent;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public final class ScriptUtils {
    private ScriptUtils() {
    }

    /** Runs the script on the named connection, writing each statement's outcome to out (standard output if null). */
    public static void runAsScript(Reader script, String connName, OutputStream out, boolean wait) {
        try {
            ScriptExecutor runner = new ScriptExecutor(script, Connections.getInstance().getConnection(connName));
            runner.setOut(out != null ? out : System.out);
            if (wait)
                runner.run();
            else
                runner.start();
        } catch (DBException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs ";"-separated statements and returns their output (query rows as text). */
    public static String runSqlReturnResult(String sql, Connection conn) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ScriptExecutor runner = new ScriptExecutor(sql, conn);
        runner.setOut(out);
        runner.run();
        return out.toString(StandardCharsets.UTF_8).trim();
    }

    /** Shows the script output of the given view as an error. */
    public static void showError(Component view) {
        String text = view instanceof JTextComponent ? ((JTextComponent) view).getText() : String.valueOf(view);
        MessageDialog.error(view, text, "Script Error", null);
    }
}
