// Stand-in for SQL Developer's script runner (oracle.dbtools.raptor.newscriptrunner): the settings and state of one script run
// (stop on SQL error, exit flags, "sqldev.error"/"sqldev.last.err.message" properties, output).
package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScriptRunnerContext {
    private final Map<String, Object> m_properties = new ConcurrentHashMap<>();
    private volatile boolean m_exited;
    private volatile boolean m_returnExited;
    private int m_sqlError;
    private Connection m_baseConnection;
    private OutputStream m_out;

    public ScriptRunnerContext() {
        m_properties.put("sqldev.error", Boolean.FALSE);
    }

    /**
     * This stub drops these settings (top level, last URL, OS error, scan, escape, consumer
     * state), which SQL Developer's context keeps for the run.
     */
    public void setTopLevel(boolean topLevel) {
    }

    public void setLastUrl(URL url) {
    }

    public void setOsError(int code) {
    }

    public void setScanOn(boolean scan) {
    }

    public void setEscape(boolean escape) {
    }

    public void consumerRuning(boolean running) {
    }

    /** Non-zero: stop the script at the first SQL error (WHENEVER SQLERROR EXIT). */
    public void setSqlError(int code) {
        m_sqlError = code;
    }

    int getSqlError() {
        return m_sqlError;
    }

    public void setExited(boolean exited) {
        m_exited = exited;
    }

    public boolean getExited() {
        return m_exited;
    }

    /** True when the script stopped before its end (EXIT, or an error under WHENEVER SQLERROR EXIT). */
    public boolean getReturnExited() {
        return m_returnExited;
    }

    void setReturnExited() {
        m_returnExited = true;
        m_exited = true;
    }

    public Connection getBaseConnection() {
        return m_baseConnection;
    }

    void setBaseConnection(Connection conn) {
        m_baseConnection = conn;
    }

    public Object getProperty(String key) {
        return m_properties.get(key);
    }

    public void putProperty(String key, Object value) {
        m_properties.put(key, value);
    }

    public void setOutputStreamWrapper(OutputStream out) {
        m_out = out;
    }

    OutputStream getOutputStream() {
        return m_out;
    }

    public void write(String text) {
        if (m_out == null)
            return;
        try {
            m_out.write(text.getBytes(StandardCharsets.UTF_8));
            m_out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
