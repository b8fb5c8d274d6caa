// Stand-in for SQL Developer's script runner (oracle.dbtools.raptor.newscriptrunner): runs a script on a connection.
// Statements end with ";" (outside quotes and comments); PL/SQL blocks and stored code end with a line holding only "/".
// Each statement's outcome (rows, row counts, "succeeded", or the error) is written to the output stream.
// SQL*Plus lines: PROMPT, WHENEVER SQLERROR EXIT|CONTINUE, EXIT/QUIT, CONNECT user/password; SET, SPOOL, REM, DISCONNECT and the like are skipped.
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;
import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.raptor.utils.Connections;

public class ScriptExecutor extends Thread {
    private static final Pattern PLSQL_START = Pattern.compile(
        "(?is)(BEGIN|DECLARE|CREATE\\s+(OR\\s+REPLACE\\s+)?((NON)?EDITIONABLE\\s+)?(FUNCTION|PROCEDURE|PACKAGE|TRIGGER|TYPE))\\b.*");
    /**
     * Lines matching these commands are dropped without effect in this stub, whereas SQL
     * Developer's script runner acts on many of them, such as SET options, SPOOL files and DEFINE.
     * The stub also never substitutes &name variables in statements.
     */
    private static final Pattern SKIPPED = Pattern.compile(
        "(?i)(SET|SPOOL|REM|REMARK|DISCONNECT|DISC|DEFINE|UNDEFINE|COLUMN|COL|TTITLE|BTITLE|SHOW|CLEAR|BREAK|TIMING|PAUSE)(\\s.*)?");

    private final URL m_url;
    private final Reader m_reader;
    private Connection m_conn;
    private ScriptRunnerContext m_ctx = new ScriptRunnerContext();
    private OutputStream m_out;
    private Runnable m_afterStatement;

    public ScriptExecutor(URL url, Connection conn) {
        m_url = url;
        m_reader = null;
        m_conn = conn;
    }

    public ScriptExecutor(Reader reader, Connection conn) {
        m_url = null;
        m_reader = reader;
        m_conn = conn;
    }

    public ScriptExecutor(String script, Connection conn) {
        this(new StringReader(script), conn);
    }

    public void setScriptRunnerContext(ScriptRunnerContext ctx) {
        m_ctx = ctx;
    }

    public ScriptRunnerContext getScriptRunnerContext() {
        return m_ctx;
    }

    public void setOut(OutputStream out) {
        m_out = out;
    }

    void setAfterStatement(Runnable r) {
        m_afterStatement = r;
    }

    @Override
    public void run() {
        Connection base = m_conn;
        m_ctx.setBaseConnection(m_conn);
        if (m_ctx.getOutputStream() == null)
            m_ctx.setOutputStreamWrapper(m_out);
        try (BufferedReader in = new BufferedReader(m_reader != null ? m_reader
            : new InputStreamReader(m_url.openStream(), StandardCharsets.UTF_8))) {
            runLines(in);
        } catch (IOException e) {
            m_ctx.write("Cannot read script: " + e.getMessage() + "\n");
            m_ctx.setReturnExited();
        } finally {
            try {
                if (m_out != null)
                    m_out.flush();
                if (m_conn != base)
                    m_conn.close();
            } catch (IOException | SQLException e) {
                // output closed by its reader, or the CONNECT session already gone
            }
            m_conn = base;
        }
    }

    private void runLines(BufferedReader in) throws IOException {
        StringBuilder stmt = new StringBuilder();
        boolean plsql = false;
        int startLine = 0;
        int lineNo = 0;
        for (String line; (line = in.readLine()) != null && !m_ctx.getExited() && !isInterrupted();) {
            lineNo++;
            String t = line.trim();
            if (stmt.toString().isBlank()) {
                stmt.setLength(0);
                if (t.isEmpty() || t.startsWith("--") || t.equals("/"))
                    continue;
                if (sqlPlus(t))
                    continue;
                plsql = PLSQL_START.matcher(t).matches();
                startLine = lineNo;
            }
            if (plsql || t.equals("/")) {
                if (t.equals("/")) {
                    execute(stmt.toString().trim(), startLine);
                    stmt.setLength(0);
                } else {
                    stmt.append(line).append('\n');
                }
                continue;
            }
            for (String done : split(stmt, line)) {
                execute(done, startLine);
                startLine = lineNo;
                if (m_ctx.getExited())
                    return;
            }
        }
        if (!stmt.toString().isBlank() && !m_ctx.getExited())
            execute(stmt.toString().trim(), startLine);
    }

    /** Appends a line to the pending statement and returns the statements it completes (";" outside quotes/comments). */
    private static List<String> split(StringBuilder stmt, String line) {
        List<String> done = new ArrayList<>();
        char quote = 0;
        boolean block = false;
        String text = stmt + line + "\n";
        stmt.setLength(0);
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char next = i + 1 < text.length() ? text.charAt(i + 1) : 0;
            if (block) {
                if (c == '*' && next == '/') {
                    block = false;
                    i++;
                }
            } else if (quote != 0) {
                if (c == quote)
                    quote = 0;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '/' && next == '*') {
                block = true;
                i++;
            } else if (c == '-' && next == '-') {
                i = text.indexOf('\n', i) - 1;
            } else if (c == ';') {
                String s = text.substring(start, i).trim();
                if (!s.isEmpty())
                    done.add(s);
                start = i + 1;
            }
        }
        stmt.append(text.substring(start).replaceFirst("^\\s+", ""));
        return done;
    }

    /** Handles a SQL*Plus command line; false if the line starts a SQL statement. */
    private boolean sqlPlus(String t) {
        String s = t.endsWith(";") ? t.substring(0, t.length() - 1).trim() : t;
        String upper = s.toUpperCase(Locale.ROOT);
        if (upper.equals("PROMPT") || upper.startsWith("PROMPT ")) {
            boolean quiet = m_ctx.getOutputStream() instanceof WrapListenBufferOutputStream
                && ((WrapListenBufferOutputStream) m_ctx.getOutputStream()).isRemoveForcePrint();
            if (!quiet)
                m_ctx.write(s.substring(6).trim() + "\n");
        } else if (upper.startsWith("WHENEVER SQLERROR")) {
            m_ctx.setSqlError(upper.contains("EXIT") ? 1 : 0);
        } else if (upper.equals("EXIT") || upper.equals("QUIT") || upper.startsWith("EXIT ") || upper.startsWith("QUIT ")) {
            m_ctx.setReturnExited();
        } else if (upper.startsWith("CONNECT ") || upper.startsWith("CONN ")) {
            connect(s.substring(s.indexOf(' ') + 1).trim());
        } else {
            return SKIPPED.matcher(s).matches();
        }
        return true;
    }

    /** CONNECT user/password: the rest of the script runs as that user on the same database. */
    private void connect(String credentials) {
        int slash = credentials.indexOf('/');
        String user = slash < 0 ? credentials : credentials.substring(0, slash);
        String password = slash < 0 ? "" : credentials.substring(slash + 1);
        try {
            String name = Connections.getInstance().getConnectionName(m_conn);
            Properties info = name != null ? Connections.getInstance().getConnectionInfo(name) : new Properties();
            if (info.getProperty("customUrl") == null)
                info.setProperty("customUrl", m_conn.getMetaData().getURL());
            info.setProperty("user", user);
            info.setProperty("password", password);
            m_conn = info.getProperty("driver") != null ? Connections.open(info)
                : DriverManager.getConnection(info.getProperty("customUrl"), user, password);
            m_ctx.write("Connected.\n");
        } catch (Exception e) {
            failed("CONNECT " + user, 0, e.getMessage());
        }
    }

    private void execute(String sql, int line) {
        SQLCommand cmd = new SQLCommand(sql, line);
        List<CommandListener> listeners = CommandRegistry.createListeners(cmd.getStmtSubType());
        boolean handled = false;
        for (CommandListener l : listeners)
            l.beginEvent(m_conn, m_ctx, cmd);
        for (CommandListener l : listeners)
            handled |= l.handleEvent(m_conn, m_ctx, cmd);
        if (!handled)
            run(cmd);
        for (CommandListener l : listeners)
            l.endEvent(m_conn, m_ctx, cmd);
        if (m_afterStatement != null)
            m_afterStatement.run();
    }

    private void run(SQLCommand cmd) {
        String sql = cmd.getSql();
        try (Statement stmt = m_conn.createStatement()) {
            if (stmt.execute(sql)) {
                try (ResultSet rs = stmt.getResultSet()) {
                    m_ctx.write(format(rs));
                }
            } else {
                m_ctx.write(outcome(sql, stmt.getUpdateCount()) + "\n\n");
            }
        } catch (SQLException e) {
            failed(sql, cmd.getLine(), e.getMessage());
        }
    }

    private void failed(String sql, int line, String message) {
        m_ctx.putProperty("sqldev.error", Boolean.TRUE);
        m_ctx.putProperty("sqldev.last.err.message", message);
        m_ctx.write("Error starting at line : " + line + " in command -\n" + sql + "\nError report -\n" + message + "\n\n");
        if (m_ctx.getSqlError() != 0)
            m_ctx.setReturnExited();
    }

    private static String outcome(String sql, int count) {
        String[] words = sql.trim().split("\\s+");
        String verb = words[0].toUpperCase(Locale.ROOT);
        switch (verb) {
        case "INSERT":
        case "UPDATE":
        case "DELETE":
        case "MERGE":
            return count + (count == 1 ? " row " : " rows ") + verb.toLowerCase(Locale.ROOT) + (verb.endsWith("E") ? "d." : "ed.");
        case "BEGIN":
        case "DECLARE":
        case "CALL":
            return "PL/SQL procedure successfully completed.";
        default:
            int i = 1;
            if (words.length > 3 && words[1].equalsIgnoreCase("OR") && words[2].equalsIgnoreCase("REPLACE"))
                i = 3;
            boolean object = verb.equals("CREATE") || verb.equals("DROP") || verb.equals("ALTER") || verb.equals("TRUNCATE");
            return (object && words.length > i ? verb + " " + words[i].toUpperCase(Locale.ROOT) : verb) + " succeeded.";
        }
    }

    /** Query rows as text, one per line, columns separated by " | ", up to ResultSetFormatter's row limit. */
    static String format(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= md.getColumnCount(); i++)
            sb.append(i > 1 ? " | " : "").append(md.getColumnLabel(i));
        sb.append('\n');
        int rows = 0;
        while (rows < ResultSetFormatter.getMaxRows() && rs.next()) {
            rows++;
            for (int i = 1; i <= md.getColumnCount(); i++)
                sb.append(i > 1 ? " | " : "").append(rs.getString(i));
            sb.append('\n');
        }
        return sb.append('\n').append(rows).append(rows == 1 ? " row" : " rows").append(" selected.\n\n").toString();
    }
}
