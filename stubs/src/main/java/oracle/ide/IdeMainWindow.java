// Stand-in for the IDE host API (oracle.ide): the main window, a JFrame with the standard menus, a navigator dock, an editor area and a log area.
package oracle.ide;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.Menubar;
import oracle.ide.view.View;

public class IdeMainWindow extends JFrame {
    public static final String ACTION_CATEGORY_VIEW = "View";
    public static final int NAVIGATOR_AREA = 0;
    public static final int EDITOR_AREA = 1;
    public static final int LOG_AREA = 2;

    private final Menubar m_menubar = new Menubar();
    private final JTabbedPane[] m_areas = {new JTabbedPane(), new JTabbedPane(), new JTabbedPane()};
    private final List<View> m_views = new ArrayList<>();
    private View m_lastActiveView;

    IdeMainWindow() {
        super("Migration Workbench");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        for (String name : new String[] {"File", "Edit", "View", "Tools", "Help"}) {
            JMenu menu = new JMenu(name);
            menu.setMnemonic(name.charAt(0));
            // the controllers set the actions' state before the menu shows
            menu.addMenuListener(new MenuListener() {
                public void menuSelected(MenuEvent e) {
                    for (Component c : menu.getMenuComponents())
                        if (c instanceof JMenuItem && ((JMenuItem) c).getAction() instanceof IdeAction)
                            ((IdeAction) ((JMenuItem) c).getAction()).update(Context.newIdeContext());
                }

                public void menuDeselected(MenuEvent e) {
                }

                public void menuCanceled(MenuEvent e) {
                }
            });
            m_menubar.add(menu);
        }
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(e -> dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING)));
        m_menubar.getMenu(0).add(exit);
        for (int id : new int[] {18, 20, 14, 51})
            m_menubar.getMenu(1).add(new JMenuItem(IdeAction.find(id)));
        JMenuItem prefs = new JMenuItem("Preferences...");
        prefs.addActionListener(e -> Ide.getSettings().showDialog(this, null));
        m_menubar.getMenu(3).add(prefs);
        setJMenuBar(m_menubar);

        JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_areas[EDITOR_AREA], m_areas[LOG_AREA]);
        right.setResizeWeight(0.75);
        JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_areas[NAVIGATOR_AREA], right);
        main.setResizeWeight(0.25);
        getContentPane().add(main, BorderLayout.CENTER);
        setSize(1100, 750);
        setLocationRelativeTo(null);

        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", e -> {
            Component c = (Component) e.getNewValue();
            for (View v : m_views)
                if (c != null && SwingUtilities.isDescendingFrom(c, v.getViewComponent()))
                    m_lastActiveView = v;
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                Ide.fireMainWindowClosing();
            }
        });
    }

    Menubar getMenubar() {
        return m_menubar;
    }

    // shows the view in the given area (a tab titled with the view's title), adding it on first use
    public void showView(View view, int area, String title) {
        JTabbedPane pane = m_areas[area];
        Component gui = view.getViewComponent();
        if (pane.indexOfComponent(gui) < 0) {
            pane.addTab(title, gui);
            m_views.add(view);
        }
        pane.setSelectedComponent(gui);
        m_lastActiveView = view;
        view.fireViewActivated();
    }

    public void closeView(View view) {
        for (JTabbedPane pane : m_areas)
            pane.remove(view.getViewComponent());
        m_views.remove(view);
        if (m_lastActiveView == view)
            m_lastActiveView = null;
    }

    public boolean isShowing(View view) {
        return m_views.contains(view);
    }

    public View getLastActiveView() {
        return m_lastActiveView;
    }
}
