// Stand-in for SQL Developer's code object node (oracle.dbtools.raptor.navigator.plsql): a text node whose source a subclass reads.
package oracle.dbtools.raptor.navigator.plsql;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import oracle.dbtools.raptor.navigator.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.model.TextNode;
import oracle.javatools.buffer.TextBuffer;

public abstract class PlSqlNode extends TextNode {
    protected DBObjectInstance m_node;
    private TextBuffer m_buffer;

    protected abstract Reader createReader(URL url) throws IOException;

    public void setNodeInstance(DBObjectInstance node) {
        m_node = node;
    }

    public String getText() throws IOException {
        TextBuffer buffer = getTextBufferDirectly();
        return buffer.getString(0, buffer.getLength());
    }

    /** The source, read on first use. */
    public synchronized TextBuffer getTextBufferDirectly() {
        if (m_buffer == null) {
            StringWriter text = new StringWriter();
            try (Reader r = createReader(getURL())) {
                if (r != null) {
                    r.transferTo(text);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + getURL(), e);
            }
            m_buffer = new TextBuffer(text.toString());
        }
        return m_buffer;
    }

    /** The stand-in's code nodes are written only through saveImpl of the subclass. */
    public void setReadOnly(boolean readOnly) {
    }

    public String getName() {
        return DBURLFormatHelper.getName(getURL());
    }

    public String getShortLabel() {
        return getName();
    }
}
