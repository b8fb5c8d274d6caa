// Stand-in for the IDE's compare editor (oracle.jdevimpl.compare): the two sides of the context's CompareNode next to each other.
package oracle.jdevimpl.compare;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.IOException;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.javatools.compare.CompareModel;

/**
 * Each setContext rebuilds the panel: the node's message when it lacks a model, otherwise both
 * sides' text side by side.
 */
public class CompareEditor extends Editor {
    private final JPanel m_panel = new JPanel(new GridLayout(1, 2));

    public void setContext(Context context) {
        super.setContext(context);
        m_panel.removeAll();
        CompareNode node = (CompareNode) context.getNode();
        CompareModel model = node.getModel();
        if (model == null) {
            m_panel.add(new JLabel(node.getMessage()));
            return;
        }
        try {
            m_panel.add(new JScrollPane(new JTextArea(model.getSource().getText())));
            m_panel.add(new JScrollPane(new JTextArea(model.getTarget().getText())));
        } catch (IOException e) {
            m_panel.add(new JLabel(e.getMessage()));
        }
    }

    public Component getGUI() {
        return m_panel;
    }
}
