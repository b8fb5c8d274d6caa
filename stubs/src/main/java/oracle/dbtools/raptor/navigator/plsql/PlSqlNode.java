// Stand-in for SQL Developer's code object node (oracle.dbtools.raptor.navigator.plsql): a database node (MigrationUtils
// finds a captured object's model from it) whose source text a subclass reads.
package oracle.dbtools.raptor.navigator.plsql;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import oracle.dbtools.raptor.navigator.impl.DatabaseElement;
import oracle.dbtools.raptor.navigator.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.javatools.buffer.TextBuffer;

public abstract class PlSqlNode extends DatabaseElement {
    protected DBObjectInstance m_node;
    private TextBuffer m_buffer;

    protected PlSqlNode() {
        super(null, null);
    }

    public boolean mayHaveChildren() {
        return false;
    }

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
