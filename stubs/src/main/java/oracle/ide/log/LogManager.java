// Stand-in for the IDE host API (oracle.ide.log): the log window's pages (none without a main window).
package oracle.ide.log;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.view.View;

public final class LogManager {
    private static LogManager s_instance;
    private final ContextMenu m_contextMenu = new ContextMenu();
    private AbstractLogPage m_page;

    public static synchronized LogManager getLogManager() {
        if (s_instance == null && Ide.getMainWindow() != null)
            s_instance = new LogManager();
        return s_instance;
    }

    // shows the page, with the log context menu on its popup trigger
    public void addPage(LogPage page) {
        // Keeps only the page added last, so it replaces any earlier one, where the IDE's log
        // window keeps each added page as its own tab.
        m_page = (AbstractLogPage) page;
        AbstractLogPage p = m_page;
        p.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup(e);
            }

            private void popup(MouseEvent e) {
                if (e.isPopupTrigger())
                    m_contextMenu.show(p.getContext(e), e.getComponent(), e.getX(), e.getY());
            }
        });
        p.show();
    }

    public ContextMenu getContextMenu() {
        return m_contextMenu;
    }

    public boolean isLogVisible() {
        return m_page != null && m_page.isVisible();
    }

    public void showLog() {
        if (m_page != null)
            m_page.show();
    }

    public View getLogWindow() {
        return m_page;
    }
}
