// Stand-in for the IDE host API (oracle.ide.ceditor): a read-only text editor of a text node, with a tool bar.
package oracle.ide.ceditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.IOException;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import oracle.ide.Context;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.model.TextNode;

public class CodeEditor extends Editor {
    private final JPanel m_panel = new JPanel(new BorderLayout());
    private final JTextArea m_text = new JTextArea();
    private final Toolbar m_toolbar = new Toolbar();

    public CodeEditor() {
        m_text.setEditable(false);
        m_text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        m_panel.add(m_toolbar, BorderLayout.NORTH);
        m_panel.add(new JScrollPane(m_text), BorderLayout.CENTER);
    }

    public void setContext(Context context) {
        super.setContext(context);
        try {
            if (context.getNode() instanceof TextNode)
                m_text.setText(((TextNode) context.getNode()).getText());
        } catch (IOException e) {
            m_text.setText(e.toString());
        }
        m_text.setCaretPosition(0);
    }

    public Component getGUI() {
        return m_panel;
    }

    public Toolbar getToolbar() {
        return m_toolbar;
    }
}
