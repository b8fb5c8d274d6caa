// Stand-in for the IDE host API (oracle.ide.wizard): a step dialog driven by the FSM (Back/Next/Finish/Cancel, roadmap of steps).
package oracle.ide.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import oracle.bali.ewt.wizard.WizardDialog;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversablePanel;
import oracle.ide.panels.TraversalException;
import oracle.ide.panels.WizardCallbacks;
import oracle.ide.util.Namespace;

public class FSMWizard implements WizardCallbacks {
    private final FSM m_fsm;
    private final TraversableContext m_context;
    private final Map<String, Component> m_pages = new LinkedHashMap<>();
    private final Deque<String> m_history = new ArrayDeque<>();
    private final JPanel m_cards = new JPanel(new CardLayout());
    private final JLabel m_header = new JLabel();
    private final DefaultListModel<String> m_roadmap = new DefaultListModel<>();
    private final JList<String> m_roadmapList = new JList<>(m_roadmap);
    private final JButton m_back = new JButton("< Back");
    private final JButton m_next = new JButton("Next >");
    private final JButton m_finish = new JButton("Finish");
    private final JButton m_cancel = new JButton("Cancel");
    private final List<String> m_stateNames;
    private String m_title = "";
    private String m_current;
    private boolean m_skip;
    private boolean m_showStepNumber;
    private int m_width = 700;
    private int m_height = 550;
    private WizardDialog m_dialog;

    public FSMWizard(FSM fsm, Namespace data) {
        m_fsm = fsm;
        m_context = new TraversableContext(data, this);
        m_stateNames = new ArrayList<>(fsm.m_states.keySet());
        m_header.setFont(m_header.getFont().deriveFont(Font.BOLD, 14f));
        m_header.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        m_roadmapList.setEnabled(false);
    }

    public void setWizardTitle(String title) {
        m_title = title;
    }

    public void setLogoImage(Image image) {
        if (image != null)
            m_header.setIcon(new ImageIcon(image));
    }

    public void updateImage(Image image) {
        setLogoImage(image);
    }

    public void setShowStepNumber(boolean show) {
        m_showStepNumber = show;
    }

    public void setRoadmapVisible(boolean visible) {
        m_roadmapList.setVisible(visible);
    }

    public void setSize(int width, int height) {
        m_width = width;
        m_height = height;
    }

    public WizardDialog getDialog(Frame parent) {
        m_dialog = new WizardDialog(parent, m_title);
        for (String name : m_stateNames) {
            FSM.State s = m_fsm.m_states.get(name);
            m_roadmap.addElement((m_showStepNumber ? (m_roadmap.size() + 1) + ". " : "") + s.m_step.m_title);
        }
        JPanel content = new JPanel(new BorderLayout());
        content.add(m_header, BorderLayout.NORTH);
        content.add(new JScrollPane(m_roadmapList), BorderLayout.WEST);
        content.add(m_cards, BorderLayout.CENTER);
        m_dialog.setContent(content);
        for (JButton b : new JButton[] {m_cancel, m_finish, m_next, m_back})
            m_dialog.addCustomButton(b);
        m_back.addActionListener(e -> back());
        m_next.addActionListener(e -> next());
        m_finish.addActionListener(e -> finish());
        m_cancel.addActionListener(e -> cancel());
        m_dialog.setSize(m_width, m_height);
        show(FSM.START);
        return m_dialog;
    }

    private Component page(String state) {
        return m_pages.computeIfAbsent(state, k -> {
            try {
                java.lang.reflect.Constructor<?> c = m_fsm.m_states.get(k).m_step.m_pageClass.getDeclaredConstructor();
                c.setAccessible(true);
                Component p = (Component) c.newInstance();
                m_cards.add(p, k);
                return p;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private String target(String state) {
        FSM.State s = m_fsm.m_states.get(state);
        Component p = page(state);
        Object t = p instanceof TraversablePanel ? ((TraversablePanel) p).getExitTransition() : null;
        return t != null && s.m_transitions.containsKey(t) ? s.m_transitions.get(t) : s.m_next;
    }

    // enters the state; a page that skips itself passes on in the same direction (forward through its onExit, as on Next)
    private void show(String state) {
        while (true) {
            Component p = page(state);
            m_current = state;
            boolean last = m_fsm.m_states.get(state).m_next == null;
            wizardEnableButtons(!m_history.isEmpty(), !last, true);
            m_skip = false;
            if (p instanceof TraversablePanel)
                ((TraversablePanel) p).onEntry(m_context);
            if (!m_skip)
                break;
            if (m_context.getDirection() == TraversableContext.FORWARD && !last) {
                if (!leave(TraversableContext.FORWARD))
                    break;
                state = target(state);
            }
            else if (m_context.getDirection() == TraversableContext.BACKWARD && !m_history.isEmpty())
                state = m_history.pop();
            else
                break;
        }
        ((CardLayout) m_cards.getLayout()).show(m_cards, state);
        m_header.setText(m_fsm.m_states.get(state).m_step.m_title);
        m_roadmapList.setSelectedIndex(m_stateNames.indexOf(state));
    }

    private boolean leave(int direction) {
        m_context.setDirection(direction);
        Component p = page(m_current);
        try {
            if (p instanceof TraversablePanel)
                ((TraversablePanel) p).onExit(m_context);
            return true;
        } catch (TraversalException e) {
            if (e.getMessage() != null)
                JOptionPane.showMessageDialog(m_dialog, e.getMessage(), m_title, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    private void back() {
        if (!m_history.isEmpty() && leave(TraversableContext.BACKWARD))
            show(m_history.pop());
    }

    public void nextPage() {
        SwingUtilities.invokeLater(this::next);
    }

    private void next() {
        if (m_fsm.m_states.get(m_current).m_next != null && leave(TraversableContext.FORWARD)) {
            String next = target(m_current);
            m_history.push(m_current);
            show(next);
        }
    }

    private List<CommitListener> commitListeners() {
        List<CommitListener> res = new ArrayList<>();
        for (Component p : m_pages.values())
            if (p instanceof CommitListener)
                res.add((CommitListener) p);
        return res;
    }

    private void finish() {
        if (!leave(TraversableContext.FORWARD))
            return;
        ApplyEvent ev = new ApplyEvent(m_context);
        try {
            for (CommitListener l : commitListeners())
                l.checkCommit(ev);
            for (CommitListener l : commitListeners())
                l.commit(ev);
        } catch (TraversalException e) {
            for (CommitListener l : commitListeners())
                l.rollback(ev);
            if (e.getMessage() != null)
                JOptionPane.showMessageDialog(m_dialog, e.getMessage(), m_title, JOptionPane.ERROR_MESSAGE);
            return;
        }
        m_dialog.closeDialog(true);
    }

    private void cancel() {
        ApplyEvent ev = new ApplyEvent(m_context);
        for (CommitListener l : commitListeners())
            l.cancel(ev);
        m_dialog.closeDialog(false);
    }

    public void wizardEnableButtons(boolean back, boolean next, boolean finish) {
        m_back.setEnabled(back);
        m_next.setEnabled(next);
        m_finish.setEnabled(finish);
    }

    public void wizardSkipCurrentStep() {
        m_skip = true;
    }

    public void wizardSetInitialFocus(Component c) {
        SwingUtilities.invokeLater(c::requestFocusInWindow);
    }
}
