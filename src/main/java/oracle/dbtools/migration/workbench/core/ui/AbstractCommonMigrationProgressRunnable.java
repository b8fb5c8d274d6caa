/*
 * Counts reported events in a two-column table shown above the progress bar. The subclass maps
 * each event to a key string; the first column holds the key and the second its running Integer
 * count. The table panel is built once, on first request, and every count change is made on the
 * Swing event thread.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * A progress runnable whose top panel counts the events it reports, one row per event string.
 */
public abstract class AbstractCommonMigrationProgressRunnable extends AbstractMigrationProgressRunnable {

    /**
     * Cells cannot be edited, so only updateAbovePanel changes the counts.
     */
    protected DefaultTableModel _jTableModel = new DefaultTableModel(0, 2) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private JPanel m_topPanel;

    public abstract String[] getColumnNames();

    /** The row an event is counted in, or null to not count it. */
    public abstract String getEventString(Object event);

    public abstract void setTableCellRenderer();

    public abstract void setToolTip();

    public int getPanelWidth() {
        return 370;
    }

    @Override
    public JPanel getTopPanel() {
        // Column names are set before the table is built, and the renderer and tooltip hooks run
        // only after the panel exists.
        if (m_topPanel == null) {
            if (getColumnNames() != null) {
                _jTableModel.setColumnIdentifiers(getColumnNames());
            }
            JScrollPane scroll = new JScrollPane(new JTable(_jTableModel));
            scroll.setPreferredSize(new Dimension(getPanelWidth(), 150));
            m_topPanel = new JPanel(new BorderLayout());
            m_topPanel.add(scroll, BorderLayout.CENTER);
            setTableCellRenderer();
            setToolTip();
        }
        return m_topPanel;
    }

    @Override
    public void updateAbovePanel(Object event) {
        final String key = getEventString(event);
        if (key == null) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Linear search by key on the event thread. For events TABLE, TABLE, VIEW the rows
                // end as TABLE 2 and VIEW 1, and a new key starts at 1.
                for (int i = 0; i < _jTableModel.getRowCount(); i++) {
                    if (key.equals(_jTableModel.getValueAt(i, 0))) {
                        _jTableModel.setValueAt((Integer) _jTableModel.getValueAt(i, 1) + 1, i, 1);
                        return;
                    }
                }
                _jTableModel.addRow(new Object[] { key, 1 });
            }
        });
    }
}
