// Stand-in for the IDE host API (oracle.ide.log): base of a log window page, shown in the main window's log area.
package oracle.ide.log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseListener;
import javax.swing.JPanel;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.layout.ViewId;
import oracle.ide.view.View;

public abstract class AbstractLogPage extends View implements LogPage {
    private final ViewId m_id;
    private JPanel m_panel;
    private boolean m_toolbarVisible;

    /**
     * The icon and closeable arguments are ignored in this stub, unlike the IDE's page, which uses
     * them for its tab.
     */
    protected AbstractLogPage(ViewId id, Icon icon, boolean closeable) {
        m_id = id;
    }

    // the page with its tool bar above it
    public Component getViewComponent() {
        if (m_panel == null) {
            m_panel = new JPanel(new BorderLayout());
            if (m_toolbarVisible && getToolbar() != null)
                m_panel.add(getToolbar(), BorderLayout.NORTH);
            m_panel.add(getGUI(), BorderLayout.CENTER);
        }
        return m_panel;
    }

    public void setToolbarVisible(boolean visible) {
        m_toolbarVisible = visible;
    }

    public AbstractLogPage getLogPageView() {
        return this;
    }

    public void show() {
        IdeMainWindow w = Ide.getMainWindow();
        if (w != null)
            w.showView(this, IdeMainWindow.LOG_AREA, m_id.getTitle());
    }

    public void activate() {
        show();
    }

    public void requestShow() {
        show();
    }

    public boolean isVisible() {
        return Ide.getMainWindow() != null && Ide.getMainWindow().isShowing(this);
    }

    public void log(Object cargo) {
        SwingUtilities.invokeLater(() -> logMsg(cargo));
    }

    protected void logMsg(Object cargo) {
    }

    public void clearAll() {
    }

    public void addMouseListener(MouseListener l) {
        getGUI().addMouseListener(l);
    }
}
