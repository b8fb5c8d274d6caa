// Stand-in for the IDE host API (oracle.ide.dialogs): asks for one line of text.
package oracle.ide.dialogs;

import java.awt.Component;
import javax.swing.JOptionPane;

public class SimpleInputDialog {
    private final Component m_parent;
    private String m_value;

    public SimpleInputDialog(Component parent) {
        m_parent = parent;
    }

    /**
     * The mask is ignored, so the option pane shows its own OK and Cancel buttons, where the IDE
     * dialog uses the mask to pick the buttons shown.
     */
    public void setButtonMask(int mask) {
    }

    public void setInputValue(String value) {
        m_value = value;
    }

    public String getInputValue() {
        return m_value;
    }

    public boolean show(String title, String prompt, String helpTopic) {
        Object v = JOptionPane.showInputDialog(m_parent, prompt, title, JOptionPane.QUESTION_MESSAGE, null, null, m_value);
        if (v == null)
            return false;
        m_value = v.toString();
        return true;
    }
}
