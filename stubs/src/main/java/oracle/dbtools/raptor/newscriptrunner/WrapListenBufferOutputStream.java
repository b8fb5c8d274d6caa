// Stand-in for SQL Developer's script runner (oracle.dbtools.raptor.newscriptrunner): the script output stream, copied to a
// second stream when one is given; can drop PROMPT output.
package oracle.dbtools.raptor.newscriptrunner;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WrapListenBufferOutputStream extends FilterOutputStream {
    private final OutputStream m_copy;
    private boolean m_removeForcePrint;

    public WrapListenBufferOutputStream(OutputStream out, OutputStream copy) {
        super(out);
        m_copy = copy;
    }

    public void setRemoveForcePrint(boolean remove) {
        m_removeForcePrint = remove;
    }

    boolean isRemoveForcePrint() {
        return m_removeForcePrint;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        if (m_copy != null)
            m_copy.write(b, off, len);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        if (m_copy != null)
            m_copy.write(b);
    }

    @Override
    public void flush() throws IOException {
        super.flush();
        if (m_copy != null)
            m_copy.flush();
    }
}
