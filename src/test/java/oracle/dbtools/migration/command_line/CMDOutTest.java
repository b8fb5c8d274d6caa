/*
 * Checks how CMDOut routes text: the constructor takes silent flags, output streams and error
 * streams, and each test captures the streams in memory to see which of them receive messages,
 * results and errors.
 */
package oracle.dbtools.migration.command_line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;

import org.junit.Test;

public class CMDOutTest {

    @Test
    public void silentQuietsTheConsoleButNotTheLog() {
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        ByteArrayOutputStream consoleErr = new ByteArrayOutputStream();
        ByteArrayOutputStream logErr = new ByteArrayOutputStream();
        // The first sink is silent and the second is not, so messages and results reach only the
        // log stream; the error checks below show that errors still reach both error streams.
        CMDOut out = new CMDOut(new boolean[] { true, false },
                new PrintStream[] { new PrintStream(console), new PrintStream(log) },
                new PrintStream[] { new PrintStream(consoleErr), new PrintStream(logErr) });
        out.printMessage("working");
        out.printResult("done");
        // A null result adds nothing, so the log holds only the two lines.
        out.printResult(null);
        out.printError(new CMDLineError("convert", "failed", new SQLException("ORA-00942")));
        out.close();
        assertEquals("", console.toString());
        assertEquals("working" + System.lineSeparator() + "done" + System.lineSeparator(), log.toString());
        assertTrue(consoleErr.toString().startsWith("convert: failed : ORA-00942"));
        // The error text must be the same on both error streams, so the silent flag has no effect
        // on errors.
        assertEquals(consoleErr.toString(), logErr.toString());
    }

    @Test
    public void notSilentWritesToTheConsole() {
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // This constructor takes one silent flag, one output stream and one error stream; with
        // false, the result goes to the given stream followed by a line separator.
        new CMDOut(false, new PrintStream(console), System.err).printResult("listed");
        assertEquals("listed" + System.lineSeparator(), console.toString());
    }
}
