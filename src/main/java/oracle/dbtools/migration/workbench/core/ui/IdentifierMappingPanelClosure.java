/*
 * A grid table for the identifier mapping panel that relabels its columns as they are added. Each
 * added column is matched, by model index, to a grid column in the panel's table model. Five known
 * source column names get a localized header and a fixed identifier. The TRANSFORMED column also
 * gets a checkbox renderer. Columns with any other name keep their default header.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.controls.IActionUpdater;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.ResultSetGridColumn;
import oracle.dbtools.raptor.controls.grid.ResultSetTableCellRenderer;
import oracle.sql.CHAR;

class IdentifierMappingPanelClosure extends EditableResultSetTable {
  private static final long serialVersionUID = 1L;

  /**
   * Panel whose m_table supplies the grid model and the background colour used below.
   */
  final IdentifierMappingPanel identifierMappingPanel;

  IdentifierMappingPanelClosure(IdentifierMappingPanel identifierMappingPanel,
                                IActionUpdater actionUpdater) {
    super(actionUpdater);
    this.identifierMappingPanel = identifierMappingPanel;
  }
  
  /**
   * Override the addColumn method in order to customize the behavior of this method.
   */
  @Override
  public void addColumn(TableColumn tableColumn) {
    // The superclass adds the column first, so the relabelling below only adjusts a column that is
    // already registered.
    super.addColumn(tableColumn);
    
    // The grid model is read from the panel's m_table, not from this table. That model's column
    // list must already cover this column's model index, or the cast lookup below fails.
    EditableResultSetTableModel egtm = 
      identifierMappingPanel.m_table.getGridModel();
    
    int index = tableColumn.getModelIndex();
    
    ResultSetGridColumn resultSetGridColumn = 
      (ResultSetGridColumn)egtm.getGridColumns().get(index);
    
    // The identifiers set in these branches let callers look columns up by their source name
    // instead of by position.
    if (resultSetGridColumn.getOriginal().equals("ORIGINAL_IDENTIFIER")) {
      tableColumn.setHeaderValue(MigrationAddinArb.getString("ORIGINAL_IDENTIFIER"));
      tableColumn.setIdentifier("ORIGINAL_IDENTIFIER");
    } else if (resultSetGridColumn.getOriginal().equals("NEW_IDENTIFIER")) {
      tableColumn.setHeaderValue(MigrationAddinArb.getString("NEW_IDENTIFIER"));    
      tableColumn.setIdentifier("NEW_IDENTIFIER");
    } else if (resultSetGridColumn.getOriginal().equals("TRANSFORMED")) {
      tableColumn.setHeaderValue(MigrationAddinArb.getString("TRANSFORMED"));    
      tableColumn.setIdentifier("TRANSFORMED");
      tableColumn.setCellRenderer(new ResultSetTableCellRenderer() {
        private static final long serialVersionUID = 1L;

        @Override
        public Component 
        getTableCellRendererComponent(JTable jTable, Object object, 
                                      boolean isSelected, boolean hasFocus, 
                                      int row, int col) {
          
          // A fresh checkbox is built on every render call. Its background is always the table's,
          // so selection and focus are not shown.
          JCheckBox checkBox = new JCheckBox();
          checkBox.setHorizontalAlignment(SwingConstants.CENTER);
          checkBox.setBackground(identifierMappingPanel.m_table.getBackground());
          
          String strValue = null;
         
          // A null value or a non-CHAR value throws inside the try, leaving strValue null. For
          // example, a CHAR holding "Y" renders checked, while "N" or null renders unchecked.
          try {
            strValue = (((CHAR)object).getString());
          } catch (Exception e) {
          }
           
          if (strValue != null && strValue.equals("Y")) {
            checkBox.setSelected(true);
          } else {
            checkBox.setSelected(false);
          }
          
          return checkBox;
        }
      });

    } else if (resultSetGridColumn.getOriginal().equals("QUALIFIEDNAME")) {
      tableColumn.setHeaderValue(MigrationAddinArb.getString("QUALIFIEDNAME"));
      tableColumn.setIdentifier("QUALIFIEDNAME");
    } else if (resultSetGridColumn.getOriginal().equals("SRC_TYPE")) {
      tableColumn.setHeaderValue(MigrationAddinArb.getString("SRC_TYPE"));
      tableColumn.setIdentifier("SRC_TYPE");
    }
    
    return;
  }
}
