/*
 * Grid table for IdentifierMappingPanel that gives known result columns their display labels from
 * MigrationAddinArb and shows TRANSFORMED as a checkbox. Each time a column is added, its model
 * index is looked up in the panel's m_table grid model, and the column's original name decides the
 * header text, identifier and, for TRANSFORMED, the renderer.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.Component;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.controls.IActionUpdater;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.ResultSetGridColumn;
import oracle.dbtools.raptor.controls.grid.ResultSetTableCellRenderer;
import oracle.sql.CHAR;

class IdentifierMappingTable extends EditableResultSetTable {
	private static final long serialVersionUID = 1L;
	final IdentifierMappingPanel panel;

	IdentifierMappingTable(IdentifierMappingPanel panel, IActionUpdater updater) {
		super(updater);
		this.panel = panel;
	}
	@Override
	public void addColumn(TableColumn tc) {
		super.addColumn(tc);
		// Reads the column list from the panel's m_table model, so that grid must already exist
		// and share this table's column order when columns are added.
		EditableResultSetTableModel tm = panel.m_table.getGridModel();

		int column = tc.getModelIndex();

		@SuppressWarnings("unchecked")
		List<ResultSetGridColumn> columns =  (List<ResultSetGridColumn>) tm.getGridColumns();

		ResultSetGridColumn grCol  = columns.get(column);
		// Setting the identifier to the original column name lets the column be found by that name
		// whatever header text the resource bundle supplies.
		if (grCol.getOriginal().equals("ORIGINAL_IDENTIFIER") ) {
			tc.setHeaderValue(MigrationAddinArb.getString("ORIGINAL_IDENTIFIER"));
			tc.setIdentifier("ORIGINAL_IDENTIFIER");
		}
		else if (grCol.getOriginal().equals("NEW_IDENTIFIER") ) {
			tc.setHeaderValue(MigrationAddinArb.getString("NEW_IDENTIFIER"));
			tc.setIdentifier("NEW_IDENTIFIER");
		}
		else if (grCol.getOriginal().equals("TRANSFORMED") ) {
			tc.setHeaderValue(MigrationAddinArb.getString("TRANSFORMED"));
			tc.setIdentifier("TRANSFORMED");
			// A new checkbox is built for each cell, ticked only when the value is a CHAR whose
			// text is "Y"; null or non-CHAR values fail the cast, are caught and show as unticked.
			tc.setCellRenderer(new ResultSetTableCellRenderer() { 

				private static final long serialVersionUID = 1L;

				@Override
				public Component getTableCellRendererComponent(JTable table,
						Object value, boolean isSelected, boolean hasFocus,
						int row, int column) {
					JCheckBox checkBox = new JCheckBox();
					checkBox.setHorizontalAlignment(JCheckBox.CENTER);
					// Takes its background from the panel's grid and does not change colour for
					// selected rows.
					checkBox.setBackground(panel.m_table.getBackground());
				    
				    String newTransformed = null;
				    
				    try {
				    	newTransformed = ((CHAR)value).getString();
				    } catch (Exception e) { 
				    }
					
				    if (newTransformed != null && newTransformed.equals("Y") ) {
				    	checkBox.setSelected(true);
				    }
				    else {
				    	checkBox.setSelected(false);
				    }
					return checkBox;
				}
	    		
			});
		}
		else if (grCol.getOriginal().equals("QUALIFIEDNAME") ) {
			tc.setHeaderValue(MigrationAddinArb.getString("QUALIFIEDNAME"));
			tc.setIdentifier("QUALIFIEDNAME");
		}
		else if (grCol.getOriginal().equals("SRC_TYPE") ) {
			tc.setHeaderValue(MigrationAddinArb.getString("SRC_TYPE"));
			tc.setIdentifier("SRC_TYPE");
		}
	}
}
