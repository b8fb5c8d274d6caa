// Stand-in for the IDE host API (oracle.ide.controller): a popup menu rebuilt by its listeners each time it shows.
package oracle.ide.controller;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import oracle.ide.Context;

/** Menu filters are popup-menu listeners added for one showing; they may hide or remove the items. */
public class ContextMenu extends JPopupMenu {
    private final List<ContextMenuListener> m_listeners = new ArrayList<>();
    private final List<PopupMenuListener> m_filters = new ArrayList<>();
    private Context m_context;

    public ContextMenu() {
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                for (ContextMenuListener l : new ArrayList<>(m_listeners))
                    l.menuWillHide(ContextMenu.this);
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    public Context getContext() {
        return m_context;
    }

    public void addContextMenuListener(ContextMenuListener listener) {
        m_listeners.add(listener);
    }

    public JMenuItem createMenuItem(IdeAction action) {
        return new JMenuItem(action);
    }

    public JMenuItem createMenuItem(IdeAction action, float weight) {
        return createMenuItem(action);
    }

    public void add(JMenuItem item, float section) {
        add(item);
    }

    public void addMenuFilter(PopupMenuListener filter) {
        m_filters.add(filter);
        addPopupMenuListener(filter);
    }

    public void show(Context context, Component invoker, int x, int y) {
        m_context = context;
        removeAll();
        for (PopupMenuListener f : m_filters)
            removePopupMenuListener(f);
        m_filters.clear();
        for (ContextMenuListener l : new ArrayList<>(m_listeners))
            l.menuWillShow(this);
        for (Component c : getComponents()) {
            Action a = c instanceof JMenuItem ? ((JMenuItem) c).getAction() : null;
            if (a instanceof IdeAction)
                ((IdeAction) a).update(context);
        }
        if (getComponentCount() > 0)
            show(invoker, x, y);
    }

    public boolean handleDefaultAction(Context context) {
        for (ContextMenuListener l : new ArrayList<>(m_listeners))
            if (l.handleDefaultAction(context))
                return true;
        return false;
    }
}
