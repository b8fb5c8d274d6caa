// Stand-in for SQL Developer's script runner (oracle.dbtools.raptor.newscriptrunner): a thread copying script output into a text document.
package oracle.dbtools.raptor.newscriptrunner;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class OutputRedirector extends Thread {
    private final InputStream m_in;
    private final Document m_doc;
    private final Component m_view;

    public OutputRedirector(InputStream in, Document doc, Component view) {
        m_in = in;
        m_doc = doc;
        m_view = view;
    }

    @Override
    public void run() {
        char[] buf = new char[4096];
        try (Reader r = new InputStreamReader(m_in, StandardCharsets.UTF_8)) {
            for (int n; (n = r.read(buf)) > 0;) {
                String text = new String(buf, 0, n);
                SwingUtilities.invokeLater(() -> append(text));
            }
        } catch (IOException e) {
            // writer side closed: output is complete
        }
    }

    private void append(String text) {
        try {
            m_doc.insertString(m_doc.getLength(), text, null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        if (m_view instanceof JTextComponent)
            ((JTextComponent) m_view).setCaretPosition(m_doc.getLength());
    }
}
