// Stand-in for the IDE's standard dialog (oracle.bali.ewt.dialog): a JDialog with OK/Cancel/Help and custom buttons.
package oracle.bali.ewt.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Button mask bits: 1 OK, 2 Cancel, 4 Help; 8 (used with "apply" listeners) also shows OK.
 * OK fires an ActionEvent with command "apply" to the action listeners, which close the dialog
 * themselves; with no listener OK closes it. Closing fires the property "dialogClosing".
 */
public class JEWTDialog extends JDialog {
    private static final String CLOSING = "dialogClosing";
    private final JPanel m_buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final JButton m_ok = new JButton("OK");
    private final JButton m_cancel = new JButton("Cancel");
    private final JButton m_help = new JButton("Help");
    private final List<ActionListener> m_listeners = new ArrayList<ActionListener>();
    private boolean m_okClosed;

    public JEWTDialog() {
        this((Frame) null, null, 7);
    }

    public JEWTDialog(Frame parent) {
        this(parent, null, 7);
    }

    public JEWTDialog(Frame parent, String title, int buttonMask) {
        super(parent, title, true);
        init(buttonMask);
    }

    public JEWTDialog(Dialog parent, String title, int buttonMask) {
        super(parent, title, true);
        init(buttonMask);
    }

    private void init(int buttonMask) {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(m_buttons, BorderLayout.SOUTH);
        m_buttons.add(m_ok);
        m_buttons.add(m_cancel);
        m_buttons.add(m_help);
        setButtonMask(buttonMask);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        m_ok.addActionListener(e -> {
            if (m_listeners.isEmpty()) {
                closeDialog(true);
            } else {
                ActionEvent apply = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "apply");
                for (ActionListener l : new ArrayList<ActionListener>(m_listeners)) {
                    l.actionPerformed(apply);
                }
            }
        });
        m_cancel.addActionListener(e -> dismissDialog(true));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dismissDialog(false);
            }
        });
    }

    public void setButtonMask(int mask) {
        m_ok.setVisible((mask & 9) != 0);
        m_cancel.setVisible((mask & 2) != 0);
        m_help.setVisible((mask & 4) != 0);
    }

    /** Puts the dialog's panel above the buttons. */
    public void setContent(Component content) {
        getContentPane().add(content, BorderLayout.CENTER);
    }

    public void addActionListener(ActionListener l) {
        m_listeners.add(l);
    }

    public void addCustomButton(AbstractButton b) {
        m_buttons.add(b, 0);
    }

    public void setOKButtonEnabled(boolean enabled) {
        m_ok.setEnabled(enabled);
    }

    public void setOKButtonText(String text) {
        m_ok.setText(text);
    }

    public void setOKButtonMnemonic(int key) {
        m_ok.setMnemonic(key);
    }

    public void setCancelButtonMnemonic(int key) {
        m_cancel.setMnemonic(key);
    }

    public void setPreferredSize(int width, int height) {
        setPreferredSize(new Dimension(width, height));
    }

    /** Shows the dialog modally; true when it was closed with OK. */
    public boolean runDialog() {
        m_okClosed = false;
        if (getWidth() == 0) {
            pack();
        }
        setLocationRelativeTo(getOwner());
        setVisible(true);
        return m_okClosed;
    }

    public void closeDialog(boolean ok) {
        m_okClosed = ok;
        firePropertyChange(CLOSING, false, true);
        setVisible(false);
        dispose();
    }

    protected void dismissDialog(boolean isFromButton) {
        closeDialog(false);
    }

    public boolean isCancelled() {
        return !m_okClosed;
    }

    public static boolean isDialogClosingEvent(PropertyChangeEvent evt) {
        return CLOSING.equals(evt.getPropertyName());
    }
}
