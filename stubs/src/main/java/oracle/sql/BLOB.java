// Stand-in for Oracle's SQL value types (oracle.sql): a temporary BLOB, held in memory until bound to a statement.
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

public class BLOB implements Blob {
    public static final int DURATION_SESSION = 10;
    public static final int MODE_READWRITE = 1;

    private byte[] m_bytes = new byte[0];

    public static BLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException {
        // Arguments are ignored and the bytes live only in this object, unlike Oracle's driver,
        // which creates a temporary LOB in the database session.
        return new BLOB();
    }

    public static BLOB getEmptyBLOB() throws SQLException {
        return new BLOB();
    }

    /**
     * Empty body: Oracle opens the LOB, but here reads and writes work without it.
     */
    public void open(int mode) throws SQLException {
    }

    public int getChunkSize() {
        // A fixed value, where Oracle reports the LOB's chunk size from the database.
        return 8192;
    }

    public void freeTemporary() throws SQLException {
        free();
    }

    public long length() {
        return m_bytes.length;
    }

    public byte[] getBytes(long pos, int length) {
        return Arrays.copyOfRange(m_bytes, (int) pos - 1, (int) Math.min(m_bytes.length, pos - 1 + length));
    }

    public InputStream getBinaryStream() {
        return new ByteArrayInputStream(m_bytes);
    }

    public InputStream getBinaryStream(long pos, long length) {
        return new ByteArrayInputStream(getBytes(pos, (int) length));
    }

    public long position(byte[] pattern, long start) {
        for (int i = (int) start - 1; i + pattern.length <= m_bytes.length; i++)
            if (Arrays.equals(m_bytes, i, i + pattern.length, pattern, 0, pattern.length))
                return i + 1;
        return -1;
    }

    public long position(Blob pattern, long start) throws SQLException {
        return position(pattern.getBytes(1, (int) pattern.length()), start);
    }

    public int setBytes(long pos, byte[] bytes) {
        return setBytes(pos, bytes, 0, bytes.length);
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len) {
        int from = (int) pos - 1;
        if (m_bytes.length < from + len)
            m_bytes = Arrays.copyOf(m_bytes, from + len);
        System.arraycopy(bytes, offset, m_bytes, from, len);
        return len;
    }

    public OutputStream setBinaryStream(long pos) {
        return new OutputStream() {
            private long m_pos = pos;

            public void write(int b) {
                write(new byte[] { (byte) b }, 0, 1);
            }

            public void write(byte[] buffer, int offset, int length) {
                m_pos += setBytes(m_pos, buffer, offset, length);
            }
        };
    }

    public void truncate(long len) {
        m_bytes = Arrays.copyOf(m_bytes, (int) len);
    }

    public void free() {
        m_bytes = new byte[0];
    }
}
