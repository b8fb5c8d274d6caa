// Stand-in for SQL Developer's result-set grid (oracle.dbtools.raptor.controls.grid): a JTable with a row-number header.
package oracle.dbtools.raptor.controls.grid;

import java.awt.Component;
import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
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
            m_rowHeader = new JList<Integer>(new AbstractListModel<Integer>() {
                public int getSize() {
                    return getRowCount();
                }

                public Integer getElementAt(int index) {
                    return index + 1;
                }
            });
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
