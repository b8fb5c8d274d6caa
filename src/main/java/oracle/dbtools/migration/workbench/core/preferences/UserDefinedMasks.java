/*
 * Edits a three-column table of masks per data type: the type, a date mask and a timestamp mask.
 * onEntry clears the model and adds one row per entry that MaskUtil.loadValues returns. onExit
 * ends any open cell edit, then hands the whole model to MaskUtil.save. The add button appends a
 * row of three empty strings, and the remove button deletes the selected row if there is one.
 */
package oracle.dbtools.migration.workbench.core.preferences;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * Offline data move masks per data type (data type, date mask, timestamp mask), kept by MaskUtil.
 */
public class UserDefinedMasks extends DefaultTraversablePanel {

    /**
     * Starts with zero rows; the column headers come from MigrationAddinArb.
     */
    private DefaultTableModel m_model = new DefaultTableModel(new Object[] { MigrationAddinArb.getString("COLUMN_TYPE"),
            MigrationAddinArb.getString("OFFLINE_DM_DATE_MASK"), MigrationAddinArb.getString("OFFLINE_DM_TIMESTAMP_MASK") }, 0);
    private JTable m_table = new JTable(m_model);

    public UserDefinedMasks() {
        setLayout(new BorderLayout());
        JButton add = new JButton();
        ResourceUtils.resButton(add, Messages.getString("UserDefinedMasks.0"));
        add.addActionListener(e -> m_model.addRow(new Object[] { "", "", "" }));
        JButton remove = new JButton();
        ResourceUtils.resButton(remove, Messages.getString("UserDefinedMasks.1"));
        remove.addActionListener(e -> {
            int row = m_table.getSelectedRow();
            // getSelectedRow returns -1 when nothing is selected, and the guard keeps removeRow
            // from being called with it; no sorter is set, so the view row equals the model row.
            if (row >= 0)
                m_model.removeRow(row);
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(add);
        buttons.add(remove);
        add(new JScrollPane(m_table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    @Override
    public void onEntry(TraversableContext context) {
        // Clearing first stops rows from an earlier visit piling up when the page is entered
        // again.
        m_model.setRowCount(0);
        // Each map value is read as an array of at least two elements: [0] is the date mask and
        // [1] is the timestamp mask.
        for (Map.Entry<String, String[]> row : MaskUtil.loadValues(context).entrySet())
            m_model.addRow(new Object[] { row.getKey(), row.getValue()[0], row.getValue()[1] });
    }

    @Override
    public void onExit(TraversableContext context) throws TraversalException {
        // Text still being typed in a cell is not in the model until the editor stops, so it would
        // be left out of the save.
        if (m_table.isEditing())
            m_table.getCellEditor().stopCellEditing();
        MaskUtil.save(m_model, context);
    }
}
