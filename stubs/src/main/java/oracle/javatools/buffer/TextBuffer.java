// Stand-in for the IDE's text buffer (oracle.javatools.buffer): the text of a document.
package oracle.javatools.buffer;

public class TextBuffer {
    private final StringBuilder m_text;

    public TextBuffer(String text) {
        m_text = new StringBuilder(text);
    }

    public String getString(int offset, int length) {
        return m_text.substring(offset, offset + length);
    }

    public int getLength() {
        return m_text.length();
    }

    /** The stand-in's buffers are not edited, so there is no change to clear. */
    public void clearModified() {
    }
}
