package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * One tab per step of a quick migration; the newest step is shown.
 */
public class FullMigrationTopPanel extends JPanel {

    private final JTabbedPane m_tabs = new JTabbedPane();

    public FullMigrationTopPanel() {
        super(new BorderLayout());
        add(m_tabs, BorderLayout.CENTER);
    }

    public void addTab(Icon icon, String title, Component component) {
        m_tabs.addTab(title, icon, component);
    }

    /** Moves to the newest step; a skipped step adds no tab. */
    public void nextStep() {
        m_tabs.setSelectedIndex(m_tabs.getTabCount() - 1);
    }
}
