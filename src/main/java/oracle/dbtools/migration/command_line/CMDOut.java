/*
 * Sends command-line text to parallel arrays of output and error streams. printMessage,
 * printResult and printHelp all go through print, which writes to each output stream whose silent
 * flag at the same index is false, so the silent array must be at least as long as the output
 * array. printError writes to every error stream whatever the silent flags say.
 * promptForModelSelection reads the console through one reader kept in a static field, and close
 * flushes the standard streams but closes any other.
 */
package oracle.dbtools.migration.command_line;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Output of the command line: messages, results and help go to every output
 * stream that is not silent, errors to every error stream.
 */
public class CMDOut {

    /**
     * Created on the first prompt and then shared by every instance, so input the reader has
     * buffered ahead stays available to later prompts.
     */
    private static BufferedReader s_in;
    private final boolean[] m_silent;
    private final PrintStream[] m_outs;
    private final PrintStream[] m_errs;

    public CMDOut(boolean silent, PrintStream out, PrintStream err) {
        this(new boolean[] { silent }, new PrintStream[] { out }, new PrintStream[] { err });
    }

    public CMDOut(boolean[] silent, PrintStream[] outs, PrintStream[] errs) {
        m_silent = silent;
        m_outs = outs;
        m_errs = errs;
    }

    public void printMessage(String s) {
        print(s);
    }

    public void printResult(String s) {
        print(s);
    }

    public void printHelp(String s) {
        print(s);
    }

    public void printError(String s) {
        for (PrintStream err : m_errs) {
            err.println(s);
            err.flush();
        }
    }

    public void printError(Exception e) {
        printError(getExceptionSummary(e));
    }

    /**
     * Reads a model number from the console; -1 if the input ends.
     */
    public int promptForModelSelection() {
        if (s_in == null) {
            s_in = new BufferedReader(new InputStreamReader(System.in));
        }
        // Loops until a line parses as an integer: a non-numeric line prints an error and asks
        // again, while end of input or a read error returns -1.
        while (true) {
            printMessage(Messages.getString("CMDOut.SelectModel"));
            try {
                String line = s_in.readLine();
                if (line == null) {
                    return -1;
                }
                // Surrounding spaces are trimmed, so " 3 " gives 3; a negative number such as "-2"
                // is returned as it is.
                return Integer.parseInt(line.trim());
            } catch (NumberFormatException e) {
                printError(Messages.getString("CMDOut.NotANumber"));
            } catch (IOException e) {
                return -1;
            }
        }
    }

    public void close() {
        for (PrintStream[] streams : new PrintStream[][] { m_outs, m_errs }) {
            for (PrintStream s : streams) {
                // The standard streams are only flushed, since closing them would end all later
                // console output of the process.
                if (s == System.out || s == System.err) {
                    s.flush();
                } else {
                    s.close();
                }
            }
        }
    }

    /**
     * The messages of the exception and of its causes, without repeats or empty wrappers.
     */
    protected String getExceptionSummary(Exception e) {
        StringBuilder sb = new StringBuilder();
        // Walks the cause chain. A wrapper with no message but with a cause is skipped, and a last
        // cause with no message is named by its class. A message already contained in the text so
        // far is not added, so A("x") caused by B(null) caused by C("x") gives just "x".
        for (Throwable t = e; t != null; t = t.getCause()) {
            String msg = t.getLocalizedMessage();
            if (msg == null && t.getCause() != null) {
                continue;
            }
            if (msg == null) {
                msg = t.getClass().getName();
            }
            if (sb.indexOf(msg) < 0) {
                sb.append(sb.length() > 0 ? " : " : "").append(msg);
            }
        }
        return sb.toString();
    }

    private void print(String s) {
        if (s == null) {
            return;
        }
        // Index i pairs each output stream with its silent flag.
        for (int i = 0; i < m_outs.length; i++) {
            if (!m_silent[i]) {
                m_outs[i].println(s);
                m_outs[i].flush();
            }
        }
    }
}
