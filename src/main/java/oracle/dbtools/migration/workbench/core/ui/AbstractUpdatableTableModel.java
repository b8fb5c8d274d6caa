package oracle.dbtools.migration.workbench.core.ui;

import javax.swing.table.AbstractTableModel;

/**
 * A table model fed one value at a time; the subclass decides how a value changes the rows.
 */
public abstract class AbstractUpdatableTableModel extends AbstractTableModel {

    public void update(Object value) {
        if (updateImpl(value)) {
            fireTableDataChanged();
        }
    }

    /** Applies the value to the rows; true when the table changed. */
    protected abstract boolean updateImpl(Object value);
}
