// Stand-in for the IDE host API (oracle.ide.navigator): owns a navigator window, its View-menu action, its context-menu listeners and child filters.
package oracle.ide.navigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuManager;
import oracle.ide.explorer.ChildFilterFactory;
import oracle.ide.model.Element;

/** Context-menu listeners and child filters are kept per element class, for all navigators. */
public abstract class NavigatorManager {
    private static final List<Map.Entry<ContextMenuListener, Class<?>>> s_menuListeners = new CopyOnWriteArrayList<>();
    private static final Map<Class<?>, ChildFilterFactory> s_filters = new ConcurrentHashMap<>();
    private NavigatorWindow m_window;

    protected abstract NavigatorWindow createNavigatorWindow();

    protected abstract IdeAction createShowNavigatorAction();

    // adds the show action to the View menu and shows the navigator
    public void initialize() {
        IdeAction show = createShowNavigatorAction();
        JMenu view = MenuManager.getJMenu("View");
        if (show != null && view != null) {
            show.addController(new Controller() {
                public boolean handleEvent(IdeAction action, Context context) {
                    getNavigatorWindow().show();
                    return true;
                }
            });
            view.add(new JMenuItem(show));
        }
        if (Ide.getMainWindow() != null)
            getNavigatorWindow().show();
    }

    public NavigatorWindow getNavigatorWindow() {
        if (m_window == null)
            m_window = createNavigatorWindow();
        return m_window;
    }

    // type null: for every element
    public void addContextMenuListener(ContextMenuListener listener, Class<?> type) {
        s_menuListeners.add(Map.entry(listener, type == null ? Object.class : type));
    }

    public static List<ContextMenuListener> getContextMenuListeners(Element element) {
        List<ContextMenuListener> res = new ArrayList<>();
        for (Map.Entry<ContextMenuListener, Class<?>> e : s_menuListeners)
            if (e.getValue().isInstance(element))
                res.add(e.getKey());
        return res;
    }

    public static void registerChildFilterFactory(Class<?> type, ChildFilterFactory factory) {
        s_filters.put(type, factory);
    }

    public static ChildFilterFactory findChildFilterFactory(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass())
            if (s_filters.containsKey(c))
                return s_filters.get(c);
        return null;
    }

    public ChildFilterFactory getChildFilterFactoryForType(Class<?> type) {
        return findChildFilterFactory(type);
    }
}
