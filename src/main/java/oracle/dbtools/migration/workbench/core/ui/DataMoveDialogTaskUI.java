/*
 * Shows data move progress for a background task. The top table holds one row per worker drone and
 * the bottom panel lists tables that have finished. DataMoveEvents can arrive on any thread
 * through raiseEvent, which reposts them to the Swing event thread. raiseSwingEvent then branches
 * on the event id: id 3 carries one DataMoveDrone and appends a finished-table row. Any other id
 * carries a DroneState array and refreshes the top table. Both table models refuse edits.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.migration.datamove.online.DataMoveDrone;
import oracle.dbtools.migration.datamove.online.DataMoveEvent;
import oracle.dbtools.migration.datamove.online.DataMoveListener;
import oracle.dbtools.migration.datamove.online.DroneState;
import oracle.dbtools.migration.datamove.online.ProgressCellRenderer;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

public class DataMoveDialogTaskUI extends MigrationTaskUI implements
		DataMoveListener {

	/**
	 * Seven headings whose order must match the setValueAt column indices 0 to 6 in
	 * raiseSwingEvent and the progress renderer on column 3.
	 */
	private static final String[] S_CURRENT_ACTIVITY_HEADINGS = {
		MigrationAddinArb.getString("DATAMOVE_PROG_THREAD"),
		MigrationAddinArb.getString("DATAMOVE_PROG_TABLE"),
		MigrationAddinArb.getString("DATAMOVE_PROG_STATE"),
		MigrationAddinArb.getString("DATAMOVE_PROG_ROWSDONE"),
		MigrationAddinArb.getString("DATAMOVE_PROG_TOTALROWS"),
		MigrationAddinArb.getString("DATAMOVE_PROG_CURRENT_ERRORS"),
		MigrationAddinArb.getString("DATAMOVE_PROG_TOTAL_ERRORS") };
		
	/**
	 * Five headings matching the order of values added to the Vector in the id 3 branch.
	 */
	private static final String[] S_FINISHED_ACTIVITY_HEADINGS = {
			MigrationAddinArb.getString("DATAMOVE_PROG_TABLE"),
			MigrationAddinArb.getString("DATAMOVE_PROG_ROWSDONE"),
			MigrationAddinArb.getString("DATAMOVE_PROG_TOTALROWS"),
			MigrationAddinArb.getString("DATAMOVE_PROG_CURRENT_ERRORS"),
			MigrationAddinArb.getString("DATAMOVE_PROG_TOTAL_ERRORS") };

	private JPanel m_finishedActivityPanel;

	private JTable m_finishedActivityTable;

	private DefaultTableModel m_finishedActivityTableModel;

	public DataMoveDialogTaskUI(RaptorTaskDescriptor descriptor) {
		super(descriptor);
	}

	@Override
	public String[] getColumnNames() {
		return S_CURRENT_ACTIVITY_HEADINGS;
	}

	public String[] getBelowColumnNames() {
		return S_FINISHED_ACTIVITY_HEADINGS;
	}
	
	public int getPanelWidth() {
		return 500;
	}
	
	@Override
	public JTable getTopTable() {
		JTable table = new JTable() {

			@Override
			public String getToolTipText(MouseEvent e) {
				// Implement table cell tool tips.
				return getTableToolTip(_jTable, e, 1);
			}
		};
		
		String[] columnNames=getColumnNames();
		
		// raiseSwingEvent writes into this inherited model, so refreshing the top table depends on
		// this method having built it.
		_jTableModel = new DefaultTableModel((Object[][])null, columnNames) {

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}

		};
		
		table.setModel(_jTableModel);
		
    	// set up the progress cell renderer
    	ProgressCellRenderer percentageCellRenderer = new ProgressCellRenderer();
    	// Column 3 holds rows moved, so it is drawn with the progress renderer.
    	table.getColumnModel().getColumn(3).setCellRenderer(percentageCellRenderer);
    	
		return table;		
	}

	/**
	 * Returns the value in a fixed column of the hovered row, not the hovered cell. For example,
	 * hovering anywhere on row 2 of the top table shows that row's table name from column 1. A
	 * null value falls back to the default message.
	 */
	private String getTableToolTip(JTable table, MouseEvent me, int column) {
		String tip = Messages.getString("DataMoveDialogTaskUI.0"); 

		Point p = me.getPoint();
		int rowIndex = table.rowAtPoint(p);
		int colIndex = table
				.convertColumnIndexToModel(table.columnAtPoint(p));
		if (colIndex >= 0 || colIndex < table.getColumnCount()) {
			Object tipObj = table.getValueAt(rowIndex, column);
			if (tipObj != null) {
				tip = tipObj.toString();
			}
		}
		return tip;
	}

	@Override
	protected JPanel getBottomPanel() {
		// Built lazily on the first call and reused afterwards; m_finishedActivityTableModel stays
		// null until then.
		if (m_finishedActivityPanel==null) {
			BorderLayout blm=new BorderLayout();
			blm.setVgap(5);
			m_finishedActivityPanel = new JPanel(blm);
			
			m_finishedActivityPanel.setPreferredSize(new Dimension(getPanelWidth(), 125));
			
			JLabel completedLabel = new JLabel();
			completedLabel.setText(MigrationAddinArb.getString("DATAMOVE_COMPLETED_TABLES_LABEL")); 
			m_finishedActivityPanel.add(completedLabel, BorderLayout.NORTH);
				
			JScrollPane jsp = new JScrollPane();
			m_finishedActivityPanel.add(jsp, BorderLayout.CENTER);
			jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			
			String[] columnNames = getBelowColumnNames();
			
			m_finishedActivityTableModel = new DefaultTableModel((Object[][])null, columnNames) {

				@Override
				public boolean isCellEditable(int row, int column) {
					return false;
				}
				
			};
			
			m_finishedActivityTable = new JTable() {

				@Override
				public String getToolTipText(MouseEvent e) {
					// Implement table cell tool tips.
					return getTableToolTip(m_finishedActivityTable, e, 0);
				}
			};
			jsp.setViewportView(m_finishedActivityTable);
			
			m_finishedActivityTable.setModel(m_finishedActivityTableModel);					
		}
		return m_finishedActivityPanel;
	}

	public void raiseEvent(final DataMoveEvent e) {
        // Swing models must only be changed on the event thread, and invokeLater keeps events in
        // the order they were posted.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                raiseSwingEvent(e);
            }
        });
    }
	
    @SuppressWarnings("unchecked")
	private void raiseSwingEvent(DataMoveEvent e) {
    	int totalRows = 0;
    	
    	// refresh the task message
    	getTaskDescriptor().setMessage(getTaskDescriptor().getMessage());

    	// set the gui progress
    	if (e.getEventId() == 3) {
			// a table has completed, add it to the completed table
			DataMoveDrone dm = (DataMoveDrone) e.getSupplementaryData();
			// A drone whose current table name is empty adds no row.
			if (dm != null) {
    			DroneState ds = dm.getState();
				
				if (ds.getCurrentTable().length() != 0) {
					Vector<Object> v=new Vector<Object>();
					v.add(ds.getCurrentTable());
					v.add(new Long(ds.getRowsMoved()).toString());
					long rows=ds.getTableRowCount();
					// A row count of -1 shows as "unknown"; for example, 1200 shows as "1200".
					v.add(((rows==-1)?"unknown":Long.valueOf(rows)).toString()); //$NON-NLS-1$
					v.add(new Long(ds.getThisErrorCount()).toString());
					v.add(new Long(ds.getTotalErrorCount()).toString());
					m_finishedActivityTableModel.addRow(v);
					// scroll the table
					m_finishedActivityTable.scrollRectToVisible(m_finishedActivityTable.getCellRect(
							m_finishedActivityTableModel.getRowCount() - 1,
							0, true));
					m_finishedActivityTableModel.fireTableDataChanged();
				}
			}
		} else {
			// if a running state then update the status table
			DroneState[] ds = (DroneState[])(DroneState[]) e.getSupplementaryData();
			if (ds != null) {
				// Grows the table to one row per drone but never shrinks it. For example, 4
				// existing rows and 6 states add 2 empty rows; with fewer states, the extra rows
				// keep their old values.
				while (_jTableModel.getRowCount() < ds.length) {
					Object[] obj = new Object[getColumnNames().length];
					_jTableModel.addRow(obj);
				}
				_jTableModel.fireTableDataChanged();
				// Row i always shows ds[i].
				for (int i = 0; i < ds.length; i++) {
					totalRows += ds[i].getTotalTablesMoved();
					_jTableModel.setValueAt(ds[i].getId(), i, 0);
					_jTableModel.setValueAt(ds[i].getCurrentTable(), i, 1);
					_jTableModel.setValueAt(ds[i].getProcessState(), i, 2);
					_jTableModel.setValueAt(ds[i].getRowsMoved(),i,3);

					long rows = ds[i].getTableRowCount();
					_jTableModel.setValueAt((rows==-1)?"unknown":rows, i, 4); //$NON-NLS-1$

					_jTableModel.setValueAt(ds[i].getThisErrorCount(),i,5);					
					_jTableModel.setValueAt(ds[i].getTotalErrorCount(),i,6);					
				}
				_jTableModel.fireTableDataChanged();
			}
		}
		
		
	}

	/**
	 * Returns the same message whatever object is passed.
	 */
	public String getEventString(Object o) {
    	return Messages.getString("DataMoveDialogTaskUI.3"); 
    }

}
