// Stand-in for SQL Developer's result panel (oracle.dbtools.raptor.dialogs.user): a text pane showing script output.
package oracle.dbtools.raptor.dialogs.user;

import java.awt.BorderLayout;
import javax.swing.JPanel;
import oracle.javatools.editor.BasicEditorPane;

public class ResultPanel extends JPanel {
    private final BasicEditorPane m_pane = new BasicEditorPane();

    public ResultPanel() {
        super(new BorderLayout());
        add(m_pane, BorderLayout.CENTER);
    }

    public BasicEditorPane getSqlPane() {
        return m_pane;
    }
}
