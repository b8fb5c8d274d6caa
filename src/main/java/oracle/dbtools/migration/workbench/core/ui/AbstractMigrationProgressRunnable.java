package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.ide.Ide;

/**
 * A piece of work run on its own thread behind a modal MigrationProgressBar dialog.
 * Subclasses do the work in doWork(); its result is the status. Without a main window
 * (command line) the work runs on the calling thread.
 */
public abstract class AbstractMigrationProgressRunnable implements Runnable {

    private String m_title = "";
    private boolean m_useBuzyBar = true;
    private MigrationProgressBar m_progBar;
    private Object m_result;
    private JPanel m_downPanel;
    private final JLabel m_downLabel = new JLabel();

    protected abstract Object doWork() throws Exception;

    public void run() {
        Object result = null;
        try {
            result = doWork();
        } catch (Exception e) {
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(), m_title, e);
        }
        finish(result);
    }

    protected void finish(Object result) {
        m_result = result;
    }

    protected void doCancel() {
    }

    /**
     * Runs the work; returns when it is done and, with a main window, when its dialog is closed.
     */
    public void start(boolean modal) {
        if (Ide.getMainWindow() == null) {
            run();
            return;
        }
        m_progBar = new MigrationProgressBar(Ide.getMainWindow(), m_title, this, m_useBuzyBar);
        m_progBar.setGUI(getTopPanel(), getDownPanel());
        m_progBar.start();
    }

    public boolean getStatus() {
        return Boolean.TRUE.equals(m_result);
    }

    public MigrationProgressBar getProgBar() {
        return m_progBar;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public void setUseBuzyBar(boolean useBuzyBar) {
        m_useBuzyBar = useBuzyBar;
    }

    public void setMessage(String message) {
        updateBelowPanel(message);
    }

    public void updateProgress(int progress, Object aboveInfo, Object belowInfo) {
        if (m_progBar != null) {
            m_progBar.updateProgress(progress, aboveInfo, belowInfo);
        }
    }

    public JPanel getTopPanel() {
        return null;
    }

    public JPanel getDownPanel() {
        if (m_downPanel == null) {
            m_downPanel = new JPanel(new BorderLayout());
            m_downPanel.add(m_downLabel, BorderLayout.WEST);
        }
        return m_downPanel;
    }

    public void updateAbovePanel(Object information) {
    }

    public void updateBelowPanel(final Object information) {
        if (information != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    m_downLabel.setText(information.toString());
                }
            });
        }
    }
}
