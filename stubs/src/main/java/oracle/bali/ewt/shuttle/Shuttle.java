// Stand-in for the IDE's shuttle control (oracle.bali.ewt.shuttle): two lists with move buttons between them.
package oracle.bali.ewt.shuttle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

public class Shuttle extends JPanel {
    private final JPanel m_from = new JPanel(new BorderLayout());
    private final JPanel m_to = new JPanel(new BorderLayout());
    private final JButton m_right = new JButton(">");
    private final JButton m_left = new JButton("<");
    private ListPicker m_fromPicker;
    private ListPicker m_toPicker;

    public Shuttle() {
        super(new BorderLayout());
        Box buttons = Box.createVerticalBox();
        buttons.add(m_right);
        buttons.add(m_left);
        JPanel lists = new JPanel(new GridLayout(1, 2));
        lists.add(m_from);
        lists.add(m_to);
        add(lists, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
        m_right.addActionListener(e -> m_toPicker.addAll(m_fromPicker.takeSelected()));
        m_left.addActionListener(e -> m_fromPicker.addAll(m_toPicker.takeSelected()));
    }

    /** Constraint "FromHeader" or "ToHeader" puts the component above that list. */
    public void add(Component c, Object constraint) {
        if ("FromHeader".equals(constraint)) {
            m_from.add(c, BorderLayout.NORTH);
        } else if ("ToHeader".equals(constraint)) {
            m_to.add(c, BorderLayout.NORTH);
        } else {
            super.add(c, constraint);
        }
    }

    public void setFromPicker(ListPicker picker) {
        m_fromPicker = picker;
        m_from.add(picker, BorderLayout.CENTER);
    }

    public void setToPicker(ListPicker picker) {
        m_toPicker = picker;
        m_to.add(picker, BorderLayout.CENTER);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        m_right.setEnabled(enabled);
        m_left.setEnabled(enabled);
    }
}
