/*
 * Builds two lazily created Swing panels that show data-move progress: an upper table with one row
 * per worker drone and a lower table listing tables that have finished. Each getter builds its
 * panel, model and table on the first call and returns the same panel afterwards. raiseEvent
 * writes into the models and tables those getters create, so the panels must be fetched before
 * events arrive. raiseEvent always applies its changes on the Swing event thread: an event with id
 * 3 appends one finished-table row, and any other event overwrites the drone rows from an array of
 * states.
 */
package oracle.dbtools.migration.datamove.online;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;

public class DataMoveGui implements DataMoveListener
{

	/**
	 * Drone table headings in model order, matching the indexes raiseEvent writes: 0 drone id, 1
	 * current table, 2 process state, 3 rows moved, 4 total rows, 5 errors for the current table,
	 * 6 total errors.
	 */
	private static final String[] S_CURRENT_ACTIVITY_HEADINGS = new String[] { MigrationAddinArb
			.getString( "DATAMOVE_PROG_THREAD" ), MigrationAddinArb.getString( "DATAMOVE_PROG_TABLE" ),
			MigrationAddinArb.getString( "DATAMOVE_PROG_STATE" ),
			MigrationAddinArb.getString( "DATAMOVE_PROG_ROWSDONE" ),
			MigrationAddinArb.getString( "DATAMOVE_PROG_TOTALROWS" ),

			MigrationAddinArb.getString( "DATAMOVE_PROG_CURRENT_ERRORS" ),
			MigrationAddinArb.getString( "DATAMOVE_PROG_TOTAL_ERRORS" )

	};


	/**
	 * The five columns match the five values raiseEvent appends for an id 3 event, in the same
	 * order.
	 */
	private static final String[] S_FINISHED_ACTIVITY_HEADINGS = new String[] {
			MigrationAddinArb.getString( "DATAMOVE_PROG_TABLE" ),
			MigrationAddinArb.getString( "DATAMOVE_PROG_ROWSDONE" ),
			MigrationAddinArb.getString( "DATAMOVE_PROG_TOTALROWS" ),
			MigrationAddinArb.getString( "DATAMOVE_PROG_CURRENT_ERRORS" ),
			MigrationAddinArb.getString( "DATAMOVE_PROG_TOTAL_ERRORS" )

	};

	// Above table
	private DefaultTableModel m_currentActivityTableModel;

	private JTable m_currentActiviyTable;

	private JPanel m_currentActivityPanel;

	// Below table
private DefaultTableModel m_finishedActivityTableModel = new DefaultTableModel();

	private JTable m_finishedActivityTable;

	private JPanel m_finishedActivityPanel;

	/**
	 * Returns the shared static array itself; raiseEvent uses its length of 7 to size each empty
	 * drone row.
	 */
	public String[] getColumnNames()
	{
		return S_CURRENT_ACTIVITY_HEADINGS;
	}


	public String[] getBelowColumnNames()
	{
		return S_FINISHED_ACTIVITY_HEADINGS;
	}


	/**
	 * Does nothing here; getCurrentActivityPanel calls it after the progress renderer is set on
	 * column 3, so an overriding subclass can add renderers at that point.
	 */
	public void  setTableCellRenderer()
	{
	}


	/**
	 * @return the width of the panels
	 */
	public int getPanelWidth()
	{
		// Preferred width for both panels, which are each sized 500 by 125 pixels.
		return 500;
	}


	public JPanel getCurrentActivityPanel()
	{
		if( this.m_currentActivityPanel == null )
		{

			m_currentActivityPanel = new JPanel();

			// create the layout
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap( 5 );
			m_currentActivityPanel.setLayout( borderLayout );
			this.m_currentActivityPanel.setPreferredSize( new Dimension( getPanelWidth(), 125 ) );

			// create the scroll pane
			JScrollPane progressPane = new JScrollPane();
			m_currentActivityPanel.add( progressPane, BorderLayout.CENTER );

			// create scroll bars
			progressPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS );
			progressPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );

			// define the table model
			m_currentActivityTableModel = new DefaultTableModel( null, S_CURRENT_ACTIVITY_HEADINGS )
			{
				@Override
				public boolean isCellEditable( int row, int column )
				{
					return false;
				}
			};

			// create the table
			m_currentActiviyTable = new JTable()
			{

				// The tooltip is the value in displayed column 1 (the current table) of the
				// hovered row, or no tooltip when that cell is empty.
				@Override
				public String getToolTipText( MouseEvent e )
				{
					String tip = null;
					Point p = e.getPoint();

					int rowIndex = rowAtPoint( p );
					int colIndex = columnAtPoint( p );
					int realColumnIndex = convertColumnIndexToModel( colIndex );

					// the tip shows the table name of the row
					if( realColumnIndex > 0 || realColumnIndex < 7 )
					{
						Object stateObj = getValueAt( rowIndex, 1 );
						if (stateObj != null) {
							tip = stateObj.toString();
						}
					}
					return tip;
				}
			};
			m_currentActiviyTable.setModel( m_currentActivityTableModel );


			ProgressCellRenderer progressCellRenderer = new ProgressCellRenderer();

			// Column 3 holds the rows moved, so the progress renderer draws it. This must follow
			// setModel, because the table only gets its seven columns from the model's headings.
			TableColumn tc = m_currentActiviyTable.getColumnModel().getColumn( 3 );
			tc.setCellRenderer( progressCellRenderer );
			progressPane.setViewportView( m_currentActiviyTable );

			setTableCellRenderer();

			// add labels
			JLabel currentActivityLabel = new JLabel();
			currentActivityLabel.setText( MigrationAddinArb.getString( "DATAMOVE_CURRENT_TABLES_LABEL" ) );
			m_currentActivityPanel.add( currentActivityLabel, BorderLayout.NORTH );

		}
		return m_currentActivityPanel;
	}


	public JPanel getCompletedActivityPanel()
	{
		if( this.m_finishedActivityPanel == null )
		{
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap( 5 );
			m_finishedActivityPanel = new JPanel( borderLayout );

			this.m_finishedActivityPanel.setPreferredSize( new Dimension( getPanelWidth(), 125 ) );

			JLabel finishedActivityLabel = new JLabel();
			finishedActivityLabel.setText( MigrationAddinArb.getString( "DATAMOVE_COMPLETED_TABLES_LABEL" ) );
			m_finishedActivityPanel.add( finishedActivityLabel, BorderLayout.NORTH );

			JScrollPane progressPane = new JScrollPane();
			m_finishedActivityPanel.add( progressPane, BorderLayout.CENTER );

			progressPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS );
			progressPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );


			String[] colNames = getBelowColumnNames();

			// define the table model
			m_finishedActivityTableModel = new DefaultTableModel( null, colNames )
			{
				@Override
				public boolean isCellEditable( int row, int column )
				{
					return false;
				}
			};

			
			m_finishedActivityTable  = new JTable()
			{
				@Override
				public String getToolTipText( MouseEvent e )
				{
					// The tooltip is the table name held in displayed column 0 of the hovered row.
					String tip = null;
					Point p = e.getPoint();

					int rowIndex = rowAtPoint( p );
					int colIndex = columnAtPoint( p );
					int realColumnIndex = convertColumnIndexToModel( colIndex );

					// the tip shows the table name of the row
										if (realColumnIndex > 0 || realColumnIndex < 4 )
										{
										Object objE = this.getValueAt( rowIndex, 0 );
										tip = objE.toString();
										}
					return tip;
				}
			};
			
			progressPane.setViewportView( m_finishedActivityTable );

			m_finishedActivityTable.setModel( m_finishedActivityTableModel );

		}

		return m_finishedActivityPanel;
	}

	@Override
	public void raiseEvent( final DataMoveEvent event )
	{
		// All model and table changes happen inside this runnable, so that they run on the event
		// thread.
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{

				try
				{
					int totalTablesMoved = 0;
					// Id 3 carries one drone whose state becomes a row in the lower table; any
					// other id carries the array of all drone states.
					if( event.getEventId() == 3 )
					{

						DataMoveDrone drone = (DataMoveDrone) event.getSupplementaryData();
						if( drone != null )
						{

							DroneState state = drone.getState();
							// A drone that reports an empty current table adds no row.
							if( state.getCurrentTable().length() != 0 )
							{
								Vector tableRow = new Vector();
								tableRow.add( state.getCurrentTable() );
								String rowsDone = new Long( state.getRowsMoved() ).toString();
								tableRow.add( rowsDone );

								// A row count of -1 is shown as a localized text instead of the
								// number; the drone table does the same in column 4.
								Object value = state.getTableRowCount() ==
												-1 ? Messages.getString("DataMoveGui.0") : state.getTableRowCount(); //$NON-NLS-1$
								String totalRows = value.toString();
								tableRow.add( totalRows );
								String errors = new Long( state.getThisErrorCount() ).toString();
								tableRow.add( errors );
								String totalErrors = new Long( state.getTotalErrorCount() ).toString();
								tableRow.add( totalErrors );
								synchronized( m_finishedActivityTableModel )
								{

									m_finishedActivityTableModel.addRow( tableRow );

								}
								// Scrolls to the newest row: after the third append the row count
								// is 3, so the cell at row 2, column 0 is made visible.
								m_finishedActivityTable.scrollRectToVisible( m_finishedActivityTable.getCellRect( m_finishedActivityTableModel.getRowCount() - 1,
											0, true ) );


								m_finishedActivityTableModel.fireTableDataChanged();

							}
						}

					}
					else
					{
						DroneState[] states = (DroneState[])event.getSupplementaryData();
						if( states != null )
						{
Object[] newRow = null;
							// Add additional row to the table model that has enough
							// to hold the number of drones
							while( m_currentActivityTableModel.getRowCount() < states.length )
							{
								newRow = new Object[getColumnNames().length];
								m_currentActivityTableModel.addRow( newRow );
							}
							m_currentActivityTableModel.fireTableDataChanged();

							// Row i always shows drone i, so the order of the states array decides
							// row placement.
							for( int i = 0; i < states.length; i++ )
							{
								totalTablesMoved += states[i].getTotalTablesMoved();
								m_currentActivityTableModel.setValueAt( states[i]
											.getId(), i, 0 );

								m_currentActivityTableModel.setValueAt( states[i]
											.getCurrentTable(), i, 1 );

								m_currentActivityTableModel.setValueAt( states[i]
											.getProcessState(), i, 2 );

								m_currentActivityTableModel.setValueAt( states[i]
											.getRowsMoved(), i, 3 );

								m_currentActivityTableModel.setValueAt( states[i]
											.getTableRowCount() == -1 ? Messages.getString("DataMoveGui.1") : states[i].getTableRowCount(), i, 4 ); //$NON-NLS-1$
											
								m_currentActivityTableModel.setValueAt( states[i]
											.getThisErrorCount(), i, 5 );
									m_currentActivityTableModel.setValueAt(
											states[i].getTotalErrorCount(), i, 6 );

							}
							m_currentActivityTableModel.fireTableDataChanged();
						}
					}

				}
				catch( Exception e )
				{

				}

			}
		};
		// Runs at once when already on the event thread; otherwise the update is queued with
		// invokeLater, which applies events from other threads in the order they arrived.
		if( SwingUtilities.isEventDispatchThread() )
		{
			run.run();
		}
		else
		{
			SwingUtilities.invokeLater( run );
		}

	}

}
