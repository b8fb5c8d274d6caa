// Stand-in for the IDE host API (oracle.ide.view): a panel of the main window (navigator, editor, log page).
package oracle.ide.view;

import java.awt.Component;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.AbstractButton;
import javax.swing.Action;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;

public abstract class View {
    private final List<ViewListener> m_listeners = new CopyOnWriteArrayList<>();

    public abstract Component getGUI();

    // what the main window shows: the GUI, with any decoration around it
    public Component getViewComponent() {
        return getGUI();
    }

    public Context getContext(EventObject event) {
        Context c = new Context();
        c.setView(this);
        return c;
    }

    public Toolbar getToolbar() {
        return null;
    }

    public void addViewListener(ViewListener listener) {
        m_listeners.add(listener);
    }

    public void removeViewListener(ViewListener listener) {
        m_listeners.remove(listener);
    }

    public void fireViewActivated() {
        for (ViewListener l : m_listeners)
            l.viewActivated(new ViewEvent(this));
    }

    // lets each tool bar button's action's controllers set its state
    public static void updateToolbarActions(Toolbar toolbar) {
        if (toolbar == null)
            return;
        for (Component c : toolbar.getComponents()) {
            Action a = c instanceof AbstractButton ? ((AbstractButton) c).getAction() : null;
            if (a instanceof IdeAction)
                ((IdeAction) a).update(Context.newIdeContext());
        }
    }
}
