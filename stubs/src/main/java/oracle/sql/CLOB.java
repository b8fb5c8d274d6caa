// Stand-in for Oracle's SQL value types (oracle.sql): a temporary CLOB, held in memory until bound to a statement.
package oracle.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public class CLOB implements Clob {
    public static final int DURATION_SESSION = 10;
    public static final int MODE_READWRITE = 1;

    private final StringBuilder m_text = new StringBuilder();

    public static CLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException {
        // Arguments are ignored and the text lives only in this object, unlike Oracle's driver,
        // which creates a temporary LOB in the database session.
        return new CLOB();
    }

    public static CLOB createTemporary(Connection conn, boolean cache, int duration, short form) throws SQLException {
        // The form argument is ignored as well, so it has no effect on the stored text.
        return new CLOB();
    }

    public static CLOB getEmptyCLOB() throws SQLException {
        return new CLOB();
    }

    /**
     * Empty body: Oracle opens the LOB, but here reads and writes work without it.
     */
    public void open(int mode) throws SQLException {
    }

    public int getChunkSize() {
        return 8192;
    }

    public void freeTemporary() throws SQLException {
        free();
    }

    public long length() {
        return m_text.length();
    }

    public String getSubString(long pos, int length) {
        return m_text.substring((int) pos - 1, (int) Math.min(m_text.length(), pos - 1 + length));
    }

    public Reader getCharacterStream() {
        return new StringReader(m_text.toString());
    }

    public Reader getCharacterStream(long pos, long length) {
        return new StringReader(getSubString(pos, (int) length));
    }

    public long position(String search, long start) {
        int i = m_text.indexOf(search, (int) start - 1);
        return i < 0 ? -1 : i + 1;
    }

    public long position(Clob search, long start) throws SQLException {
        return position(search.getSubString(1, (int) search.length()), start);
    }

    public int setString(long pos, String str) {
        int from = (int) pos - 1;
        if (m_text.length() < from)
            m_text.setLength(from);
        m_text.replace(from, Math.min(m_text.length(), from + str.length()), str);
        return str.length();
    }

    public int setString(long pos, String str, int offset, int len) {
        return setString(pos, str.substring(offset, offset + len));
    }

    public Writer setCharacterStream(long pos) {
        return new Writer() {
            private long m_pos = pos;

            public void write(char[] buffer, int offset, int length) {
                m_pos += setString(m_pos, new String(buffer, offset, length));
            }

            public void flush() {
            }

            public void close() {
            }
        };
    }

    public void truncate(long len) {
        m_text.setLength((int) len);
    }

    public void free() {
        m_text.setLength(0);
    }

    public InputStream getAsciiStream() throws SQLException {
        // Oracle's CLOB supports ASCII streams, but this stub always throws.
        throw new SQLFeatureNotSupportedException();
    }

    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }
}
