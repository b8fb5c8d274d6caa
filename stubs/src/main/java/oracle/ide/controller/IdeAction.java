// Stand-in for the IDE host API (oracle.ide.controller): a Swing action per command id, dispatching to its controllers.
package oracle.ide.controller;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import oracle.ide.Context;
import oracle.ide.Ide;

public class IdeAction extends AbstractAction {
    private static final Map<Integer, IdeAction> s_actions = new HashMap<>();
    private final int m_cmdId;
    private final List<Controller> m_controllers = new CopyOnWriteArrayList<>();

    private IdeAction(int cmdId, String name, Icon icon) {
        super(name, icon);
        m_cmdId = cmdId;
    }

    public static synchronized IdeAction get(int cmdId, String cmdClass, String name, String category,
                                             Integer mnemonic, Icon icon, Object data, boolean enabled) {
        IdeAction a = s_actions.get(cmdId);
        if (a == null) {
            a = new IdeAction(cmdId, name, icon);
            if (mnemonic != null)
                a.putValue(MNEMONIC_KEY, mnemonic);
            a.setEnabled(enabled);
            s_actions.put(cmdId, a);
        }
        return a;
    }

    public static IdeAction find(int cmdId) {
        return get(cmdId, null, Ide.findCmdName(cmdId), null, null, null, null, true);
    }

    public int getCommandId() {
        return m_cmdId;
    }

    public void addController(Controller controller) {
        m_controllers.add(0, controller);
    }

    public void update(Context context) {
        for (Controller c : m_controllers)
            c.update(this, context);
    }

    public void actionPerformed(ActionEvent e) {
        Context context = null;
        if (e.getSource() instanceof Component) {
            JPopupMenu popup = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, (Component) e.getSource());
            if (popup instanceof ContextMenu)
                context = ((ContextMenu) popup).getContext();
        }
        if (context == null)
            context = Context.newIdeContext();
        context.setProperty("Context.EVENT", e);
        for (Controller c : m_controllers)
            if (c.handleEvent(this, context))
                return;
    }
}
