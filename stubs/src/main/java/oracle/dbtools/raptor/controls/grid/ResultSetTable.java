// Stand-in for SQL Developer's result-set grid (oracle.dbtools.raptor.controls.grid): a JTable with a row-number header.
package oracle.dbtools.raptor.controls.grid;

import java.awt.Component;
import java.awt.Dimension;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

public class ResultSetTable extends javax.swing.JTable {
    private JList<Integer> m_rowHeader;

    public ResultSetTable(TableModel model) {
        super(model);
    }

    public int getDefaultRowHeaderAlignment() {
        return SwingConstants.RIGHT;
    }

    /** Row numbers, for a scroll pane's row header. */
    public JComponent getRowHeader() {
        if (m_rowHeader == null) {
            final DefaultListModel<Integer> numbers = new DefaultListModel<Integer>();
            Runnable fill = () -> {
                numbers.clear();
                for (int i = 1; i <= getRowCount(); i++) {
                    numbers.addElement(i);
                }
            };
            fill.run();
            getModel().addTableModelListener(e -> fill.run());
            m_rowHeader = new JList<Integer>(numbers) {
                public Dimension getMaximumSize() {
                    return getPreferredSize();
                }
            };
            m_rowHeader.setFixedCellHeight(getRowHeight());
            m_rowHeader.setFixedCellWidth(40);
            m_rowHeader.setCellRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                    super.getListCellRendererComponent(list, value, index, false, false);
                    setHorizontalAlignment(getDefaultRowHeaderAlignment());
                    return this;
                }
            });
        }
        return m_rowHeader;
    }
}
