/*
 * Shows an editable grid of identifier mappings for one captured connection, built from an SQL
 * join of MD_DERIVATIVES and MGV_ALL_DETAILS in which only NEW_IDENTIFIER can be edited. init must
 * be called after construction to build the query, open the grid and lay out the toolbar, and save
 * or cleanUp come after that. Two actions, offered on the toolbar and the context menu, refill
 * NEW_IDENTIFIER for all rows or for the selected cell by calling the database function
 * MIGRATION_TRANSFORMER.TRANSFORM_IDENTIFIER. Edits pass through IMGridUpdater, which sets or
 * clears the TRANSFORMED flag of the row and sends row updates on to the grid model's own updater.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.controls.IActionUpdater;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.controls.grid.EditableGridController;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdater;
import oracle.dbtools.raptor.controls.grid.RaptorEditableGridTaskWrapper;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.controls.grid.ResultSetGridColumn;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpSystem;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;
import oracle.javatools.icons.OracleIcons;
import oracle.jdbc.OracleCallableStatement;
import oracle.sql.CHAR;

/**
 * Implements IActionUpdater so that updateActions can refresh the toolbar state of the panel.
 */
public class IdentifierMappingPanel2 extends JPanel implements IActionUpdater{

	private JScrollPane m_scrollPane = null;
	/**
	 * The captured object whose name selects the connection id and whose connection runs every
	 * query.
	 */
	private DBObject m_dbObject = null;
	private Toolbar m_toolbar = null;
	private EditableResultSetTable m_grid = null;

	/*
	 * action adapters constants where
	 */
	protected String DEFAULT_ALL_CHANGES_CMD = "impanel.all.default";
	/**
	 * The command strings are turned into numeric command ids by Ide.findOrCreateCmdID, and those
	 * ids are what the controllers compare against.
	 */
	protected String DEFAULT_SELECT_CHANGES_CMD = "impanel.select.default";

	/*
	 * action adapters where
	 */
	int DEFAULT_ALL_CHANGES_ID = Ide.findOrCreateCmdID(DEFAULT_ALL_CHANGES_CMD);
	int DEFAULT_SELECT_CHANGES_ID = Ide.findOrCreateCmdID(DEFAULT_SELECT_CHANGES_CMD);

	/**
	 * Field initializers run before the constructor body, so both actions exist before init
	 * creates the controllers that register on them.
	 */
	IdeAction DEFAULT_ALL_ACTION = 
			IdeAction.get(DEFAULT_ALL_CHANGES_ID, null,MigrationAddinArb.getString("IDENT_ALL_DEFAULT") , null, null, OracleIcons.getIcon("default_activity.png"), null, false);
	IdeAction DEFAULT_SELECT_ACTION = 
			IdeAction.get(DEFAULT_SELECT_CHANGES_ID, null,MigrationAddinArb.getString("IDENT_SEL_DEFAULT") , null, null, OracleIcons.getIcon("redo.png"), null, false);

    
    /*
     * aliases of MD_DERIVATIVES and MGV_ALL_DETAILS in the generated query
     */
    private String m_table_alias = "T";
    private String m_view_alias = "V";
    
    /**
     * Derived once from the alias fields, so TABLE_ALIAS is "T." and VIEW_ALIAS is "V." and both
     * prefix column names in buildSql.
     */
    public final String TABLE_ALIAS = m_table_alias+".";
    public final String VIEW_ALIAS = m_view_alias+".";

	/**
	 * Column positions in the grid, matching the order of the SELECT list built in buildSql:
	 * QUALIFIEDNAME is 0 and NEW_IDENTIFIER is 3.
	 */
	private final Integer QUALIFIEDNAME = 0;
	private final Integer SRC_TYPE = 1;
	private final Integer ORIGINAL_IDENTIFIER = 2;
	private final Integer NEW_IDENTIFIER = 3;
	private final Integer TRANSFORMED = 4;
	
	private final String TRANSFORMED_VALUE = "Y";
	
	/**
	 * Filled by buildSql with every selected column except NEW_IDENTIFIER and passed to setQuery,
	 * so that column is the only one the user can edit.
	 */
	private List<String> m_uneditCols = new ArrayList<String>(); 

	/**
	 * Wraps the grid's own controller, and the context menu items send their events through it.
	 */
	private IMController _controller = null;

	/*
	 * and the context menu options
	 */
	private IMContextMenuItems _cm = null;

	/**
	 * Only stores the object and registers the help topic, so the panel stays empty until init is
	 * called.
	 */
	public IdentifierMappingPanel2(DBObject dbObject) {
		m_dbObject = dbObject;
		HelpSystem.getHelpSystem().registerTopic(this, "f1_convertionIdentifierMap_html");
	}

	public void init() {
		m_toolbar = new Toolbar();
		m_grid = new EditableResultSetTable(this);
		// Rows can only be updated, never added or removed, which matches IMGridUpdater writing
		// nothing for inserts and deletes.
		m_grid.setInsertAllowed(false);
		m_grid.setDeleteAllowed(false);
		
		_controller = new IMController(m_grid.getController());
		_cm = new IMContextMenuItems();

		m_grid.addLocalContextMenuListener(_cm);

		// If buildSql throws, for example because the capture lookup fails, init returns early and
		// the panel gets no grid, toolbar or layout.
		String query = null;
		try {
			query = buildSql();
		} catch (Exception e) {
			return;
		}
		// MD_DERIVATIVES is handed to setQuery as the table whose rows the grid edits, while the
		// view columns are only read.
		DBObject derivativeTable = DBObject.getDBObjectForName("MD_DERIVATIVES", m_dbObject.getConnectionName());
		m_grid.setQuery(m_dbObject.getConnectionName(), query, null, null, derivativeTable, m_uneditCols, null);
		// The updater wraps the model's DataTabGridUpdater so that saves still use the default row
		// update while cell edits also set the TRANSFORMED flag.
		m_grid.registerGridUpdater(new IMGridUpdater(m_grid.getGridModel().new DataTabGridUpdater()));
		// T.ROWID and T.ORA_ROWSCN are given as the columns used to check row integrity when the
		// grid writes rows back to MD_DERIVATIVES.
		m_grid.getGridModel().setDataIntegrityColumnNames(Arrays.asList("T.ROWID","T.ORA_ROWSCN"));
		try {
			// Opens the query as a modal task, so the first rows are loaded before the toolbar and
			// layout are built.
			m_grid.open(new RaptorEditableGridTaskWrapper("Opening Identifier Mapping Panel",IRaptorTaskRunMode.MODAL,false,null,null,null,null));
		} catch (ExecutionException e) {
		}
		// create toolbar
		_controller.addToolBarActions(m_toolbar);

		m_scrollPane = new JScrollPane(m_grid,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.setLayout(new BorderLayout());
		m_scrollPane.setBorder(BorderFactory.createEmptyBorder());
		// The grid's row header goes in its own viewport, sized to the header's maximum size, so
		// it stays beside the rows while they scroll.
		JViewport rowHeaderViewport = new JViewport();
		rowHeaderViewport.setView(m_grid.getRowHeader());
		rowHeaderViewport.setPreferredSize(m_grid.getRowHeader().getMaximumSize());
		m_scrollPane.setRowHeader(rowHeaderViewport);
		this.add(m_toolbar,BorderLayout.NORTH);
		this.add(m_scrollPane,BorderLayout.CENTER);
	}
	
    /**
     * Closes the grid model, so it needs init to have created the grid first.
     */
    public void cleanUp() {
    	m_grid.closeModel();
    }

	/*
	 * redefine action listeners
	 * here
	 */

    class IMController implements Controller {

    	/**
    	 * The grid's built-in controller, which gets every command that is not one of the two
    	 * default-identifier commands.
    	 */
    	private EditableGridController _super = null;
    	/**
    	 * Set on the first call so the two actions and the inherited items are added to the popup
    	 * only once.
    	 */
    	private boolean _cmAdded = false;

    	public IMController(EditableGridController aSuper) {
    		_super = aSuper;

    		DEFAULT_ALL_ACTION.addController(this);
    		DEFAULT_SELECT_ACTION.addController(this);
    	}

    	/**
    	 * Puts the two default actions before the grid's standard toolbar buttons.
    	 */
    	public void addToolBarActions(Toolbar toolBar) {
    		toolBar.add(DEFAULT_ALL_ACTION);
    		DEFAULT_ALL_ACTION.addController(this);

    		toolBar.add(DEFAULT_SELECT_ACTION);
    		DEFAULT_SELECT_ACTION.addController(this);

    		_super.addToolBarActions(toolBar);
    	}

    	public void addContextMenuActions(ContextMenu popup) {
    		if (!_cmAdded) {
    			_cmAdded = true;
    			Context context = popup.getContext();

    			popup.add(popup.createMenuItem(DEFAULT_ALL_ACTION));
    			popup.add(popup.createMenuItem(DEFAULT_SELECT_ACTION));

    			_super.addContextMenuActions(popup);
    		}
    	}

    	/**
    	 * Handles only events for this panel's grid. All-default and single-default run here and
    	 * return true, and any other command is passed to the grid controller.
    	 */
    	@Override
    	public boolean handleEvent(IdeAction ideAction, Context context) {
    		if (_super.getGrid() == null) return false;
    		if (_super.getGrid() != m_grid) return false;

    		int cmd = ideAction.getCommandId();
    		if (isDefaultCommand(cmd)) {
    			generateDefaultNewIdentifiers();
    		} else if (isDefaultSingleCommand(cmd)) {
    			generateDefaultSingleNewIdentifier();
    		} else {
    			return _super.handleEvent(ideAction, context);
    		}

    		return true;
    	}

    	/**
    	 * Disables nothing while the model is busy or missing, it just returns false. Otherwise
    	 * all-default is enabled only when the grid has no unsaved changes, and single-default
    	 * only when the NEW_IDENTIFIER cell of the selected row is selected.
    	 */
    	@Override
    	public boolean update(IdeAction ideAction, Context context) {
    		if (_super.getGrid() == null) return false;
    		if (_super.getGrid() != m_grid) return false;
    		if (_super.getGrid().getGridModel() == null) return false;
    		if (_super.getGrid().getGridModel().isBusy()) return false;

    		int cmd = ideAction.getCommandId();
    		if (isDefaultCommand(cmd)) {
    			ideAction.setEnabled(_super.getGrid().isChanged() == false);
    		} else  if (isDefaultSingleCommand(cmd)) {
    			/*
    			 * enabled only when the new identifier cell of the selected row is selected
    			 */
    			ideAction.setEnabled(_super.getGrid().isCellSelected(_super.getGrid().getSelectedRow(), getNewIdentifierColumn()));
    		} else {
    			_super.update(ideAction, context);
    		}

    		return true;
    	}

    	boolean isDefaultCommand(int cmd) {
    		return cmd == DEFAULT_ALL_CHANGES_ID;
    	}

    	boolean isDefaultSingleCommand(int cmd) {
    		return cmd == DEFAULT_SELECT_CHANGES_ID;
    	}

    }

	@Override
	public void updateActions() {
		View.updateToolbarActions(m_toolbar);
	}

	/**
	 * Writes back only when the grid reports changes, so calling it with no edits does nothing.
	 */
	public void save() {
		if(m_grid.isChanged())
		{
			m_grid.save();
		}
	}

	/**
	 * Builds the grid query and, as a side effect, fills m_uneditCols, which is why it runs once
	 * in init before setQuery.
	 */
	private final String buildSql() throws Exception {
		
		Map<Integer,String> cols = new HashMap<>();
	
		cols.put(QUALIFIEDNAME, "QUALIFIEDNAME");
		cols.put(SRC_TYPE, "SRC_TYPE");
		cols.put(ORIGINAL_IDENTIFIER, "ORIGINAL_IDENTIFIER");
		cols.put(NEW_IDENTIFIER, "NEW_IDENTIFIER");
		cols.put(TRANSFORMED, "TRANSFORMED");
		
		// The connection id is joined into the SQL as it is, unquoted. With id 42 the filter reads
		// V.CONNID = 42 AND T.DERIVED_CONNECTION_ID_FK = 42.
		String connId = getCaptureId(m_dbObject);

		/*
		 * this is a monster hint
		 */
		String hint = "/* + INDEX_COMBINE "+"("+m_table_alias+" "+"MD_DERIVATIVES_PERF_IDX MD_DERIVATIVES_PERF_IDX1 MD_DERIVATIVES_PERF_IDX2 MD_DERIVATIVES_PERF_IDX3) */";
		String query = "SELECT "+hint+" ";

		query += VIEW_ALIAS+cols.get(QUALIFIEDNAME) + ", ";
		query += TABLE_ALIAS+cols.get(SRC_TYPE) + ", ";
		query += TABLE_ALIAS+cols.get(ORIGINAL_IDENTIFIER) + ", ";
		query += TABLE_ALIAS+cols.get(NEW_IDENTIFIER) + ", ";
		query += TABLE_ALIAS+cols.get(TRANSFORMED);
						
		// The join pairs each derivative row with the captured object it came from through
		// matching object type and id, and keeps only rows whose DERIVATIVE_REASON is 'SCRATCH'.
		query += " FROM MD_DERIVATIVES "+m_table_alias+", MGV_ALL_DETAILS "+m_view_alias;
		
		query += " WHERE "+VIEW_ALIAS+"CONNID = "+connId;
		
		query += " AND "+TABLE_ALIAS+"DERIVED_CONNECTION_ID_FK = "+connId;

		query += " AND "+VIEW_ALIAS+"CAPTUREDORCONVERTED = 'CAPTURED' AND "+VIEW_ALIAS+"OBJTYPE = "+TABLE_ALIAS+"SRC_TYPE AND "+VIEW_ALIAS+"OBJID = "+TABLE_ALIAS+"SRC_ID AND ";
		query += TABLE_ALIAS+"DERIVATIVE_REASON = 'SCRATCH'";

		
		// These four names are the unselected column names, without aliases, so they can be
		// matched against grid column names.
		m_uneditCols.add(cols.get(QUALIFIEDNAME));
		m_uneditCols.add(cols.get(SRC_TYPE));
		m_uneditCols.add(cols.get(ORIGINAL_IDENTIFIER));
		m_uneditCols.add(cols.get(TRANSFORMED));
		
		return query;
		

	}

	/**
	 * Finds the CONNID whose CONNNAME equals the object's name. The first match wins, and null is
	 * returned if no row matches.
	 */
	private String getCaptureId(DBObject obj) throws Exception {
		String captureId =  null;
		String qualifiedName = obj.getObjectName();


		Connection con = obj.getConnection();
		// Reads all connections from the view and compares them in Java rather than filtering in
		// SQL.
		String sourceSchemaCaptureId = "select distinct CONNNAME, CONNID from MGV_ALL_DETAILS";

		Statement stmt = con.createStatement();
		ResultSet rset = stmt.executeQuery(sourceSchemaCaptureId);
		while (rset.next()) {
			String colValue1 = rset.getString(1);
			if (colValue1.equals(qualifiedName)) {
				captureId = rset.getString(2);
				break;
			}
		}
		stmt.close();
		return captureId;
	}

	/**
	 * Returns 3, the grid index of NEW_IDENTIFIER, which update uses to check the cell selection.
	 */
	public int getNewIdentifierColumn() {
		return NEW_IDENTIFIER;
	}

	/**
	 * Makes one database call per row. A row is written only when the derived value differs from
	 * its current NEW_IDENTIFIER, so rows that already hold the default stay unchanged.
	 */
	public void generateDefaultNewIdentifiers() {

		try {

			EditableResultSetTableModel tableModel = m_grid.getGridModel();

			/*
			 * fetch every row so the row count covers the whole result
			 */
			tableModel.fetchAllRows(true);

			int rowCount = tableModel.getRowCount();

			for (int row = 0; row < rowCount; row++) {
				String originalIdentifier = ((CHAR)m_grid.getValueAt(row, ORIGINAL_IDENTIFIER)).getString();
				String newdentifier = ((CHAR)m_grid.getValueAt(row, NEW_IDENTIFIER)).getString();
				
				String nextTrialDerived = getDerivedIdentifier(originalIdentifier);
				
				if (!newdentifier.equals(nextTrialDerived)) {
					CHAR nValue = new CHAR(nextTrialDerived, CHAR.DEFAULT_CHARSET);
					m_grid.setValueAt(nValue, row, NEW_IDENTIFIER);
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}

	/**
	 * Does nothing if no row is selected or if the selected cell of that row is not in the
	 * NEW_IDENTIFIER column.
	 */
	public void generateDefaultSingleNewIdentifier() {
		int selectedRow = m_grid.getSelectedRow();

		if (selectedRow < 0) return;

		try {
			if (m_grid.isCellSelected(selectedRow, NEW_IDENTIFIER)) {

				// Reads both identifiers as strings so the derived value can be compared with the
				// current one before anything is written.
				String originalIdentifier = ((CHAR)m_grid.getValueAt(selectedRow, ORIGINAL_IDENTIFIER)).stringValue();
				String newdentifier = m_grid.getValueAt(selectedRow, NEW_IDENTIFIER).toString();

				String nextTrialDerived = getDerivedIdentifier(originalIdentifier);
				if (!newdentifier.equals(nextTrialDerived)) {
					CHAR nValue = new CHAR(nextTrialDerived, CHAR.DEFAULT_CHARSET);
					
					
					m_grid.setValueAt(nValue, selectedRow, NEW_IDENTIFIER);
				}
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/*
	 * asks MIGRATION_TRANSFORMER for the default form of the given identifier
	 */
	private String getDerivedIdentifier(String argument) throws Exception {

		// Returns null when there is no object or no connection, so callers never reach the
		// database in that case.
		String result = null;
		
		if (m_dbObject == null) return result;
		Connection conn = m_dbObject.getConnection();
		if (conn == null) return result;

		/*
		 * try to get new derived value for this text
		 */
		oracle.jdbc.OracleCallableStatement statement = (OracleCallableStatement) conn.prepareCall("{call ?:= MIGRATION_TRANSFORMER.TRANSFORM_IDENTIFIER(?)}");

		// Parameter 1 is the function's VARCHAR return value and parameter 2 is the identifier
		// passed in.
		statement.registerOutParameter(1, Types.VARCHAR);
		statement.setString(2,argument);
		statement.execute();

		result = statement.getString(1);

		statement.close();

		return result;
	}


	/**
	 * Grid updater for this panel. Inserts and deletes are ignored, updates are passed to the
	 * model's updater, and cell edits keep TRANSFORMED in step with NEW_IDENTIFIER.
	 */
	private class IMGridUpdater implements IRaptorGridUpdater {

		/**
		 * The model's own updater, which performs the real row updates during a save.
		 */
		IRaptorGridUpdater superUpdater = null;
		
		public IMGridUpdater(EditableResultSetTableModel.DataTabGridUpdater updaterFromModel) {
			superUpdater = updaterFromModel;
		}

		@Override
		public void setGridInfo(EditableGridInfo editableGridInfo) {
		}
		
		/**
		 * Returns 0 and writes nothing. The grid disallows inserts in init.
		 */
		@Override
		public int insertRows(String schemaName, List<RaptorGridRowModel> newLines,
				IRaptorTaskProgressUpdater progressUpdater, List<String> idcolnames)
						throws SQLException, DBException, ExecutionException {
			return 0;
		}
		@Override
		public int deleteRows(String schemaName, List<RaptorGridRowModel> deletedlines,
				IRaptorTaskProgressUpdater progressUpdater, List<String> idcolnames)
						throws SQLException, DBException, ExecutionException {
			return 0;
		}
		/**
		 * Delegates to the wrapped updater and reports 0 rows when there is none.
		 */
		@Override
		public int updateRows(String schemaName, List<RaptorGridRowModel> changedLines,
				IRaptorTaskProgressUpdater progressUpdater, List<String> idcolnames)
						throws SQLException, DBException, ExecutionException {
			int rowcount = 0;
			if(superUpdater!=null ) {
				rowcount = superUpdater.updateRows(schemaName, changedLines, progressUpdater, idcolnames);
			}
			return rowcount;
		}
		/**
		 * Acts only on edits to the column whose original name is NEW_IDENTIFIER, and always
		 * returns null.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public GridCellUpdateInfo cellUpdated(String schema, RaptorGridRowModel row, int rowIndex, int colIndex,
				Object newValue) {
	    	EditableResultSetTableModel tm = m_grid.getGridModel();
	    	if(tm != null) {
				ResultSetGridColumn rsc = (ResultSetGridColumn) tm.getGridColumns().get(colIndex);
				if (rsc.getOriginal().equals("NEW_IDENTIFIER")) {

					// Columns are found by original name, not position. Each entry in winningCodes
					// holds the grid index for that name, or -1 if no column has it.
					String[] originals = new String[] { "ORIGINAL_IDENTIFIER", "NEW_IDENTIFIER", "TRANSFORMED" };

					List<ResultSetGridColumn> winningArray = (List<ResultSetGridColumn>) tm.getGridColumns();
					int[] winningCodes = new int[originals.length];


					for (int runner = 0; runner < winningCodes.length; ++runner) {
						winningCodes[runner] = -1;
					}
					for (int player = 0; player < winningArray.size(); ++player) {
						ResultSetGridColumn result = (ResultSetGridColumn) winningArray.get(player);
						for (int sscol = 0; sscol < winningCodes.length; ++sscol) {
							if (result.getOriginal().equals(originals[sscol])) {
								winningCodes[sscol] = player;
							}
						}
					}
					/*
					 * find the columns' data here
					 */
					String origIdent = null;
					String pastIdent = null;
					String nextTrial = null;
					try {
						// Reads the original identifier, the edited identifier and the current
						// TRANSFORMED value of the edited row.
						if (winningCodes[0] != -1) {
							Object test = tm.getValueAt(rowIndex, winningCodes[0]);
							if (test != null) {
								origIdent = ((CHAR)test).getString();
							}
						}
						if (winningCodes[1] != -1) {
							Object test = tm.getValueAt(rowIndex, winningCodes[1]);
							if (test != null) {
								pastIdent = DataTypesUtil.stringValue(test,
										m_dbObject.getConnection());
							}
						}

						if (winningCodes[1] != -1) {
							Object test = tm.getValueAt(rowIndex, winningCodes[2]);

							if (test != null) {
								nextTrial = ((CHAR)test).getString();
							}
						}

						/*
						 * a new identifier that differs from the original marks the row as transformed
						 */
						if (!pastIdent.equals(origIdent)) {
							// If "EMP" is edited to "EMP_1", the values differ, so TRANSFORMED
							// becomes "Y".
							CHAR nValue = new CHAR("Y", CHAR.DEFAULT_CHARSET);

							if (nextTrial == null || !nextTrial.equals(nValue) ) {
								tm.setValueAt(nValue, rowIndex, winningCodes[2]);
							}
						} else {
							// If the edit restores the original, for example "EMP" back to "EMP",
							// TRANSFORMED is cleared to an empty string.
							CHAR nValue = new CHAR("", CHAR.DEFAULT_CHARSET);
							tm.setValueAt(nValue, rowIndex, winningCodes[2]);
						}

					} catch (Exception e) {
					}
				}
	    	}
			return null;
		}
	}
	
	/**
	 * context menu items for the default identifier actions
	 */
	private class IMContextMenuItems extends GridContextMenuItem {

		/**
		 * Registers as a controller for both default actions so the menu items follow their enable
		 * state.
		 */
		IMContextMenuItems() {
			DEFAULT_ALL_ACTION.addController(this);
			DEFAULT_SELECT_ACTION.addController(this);
		}

		/**
		 * The items appear only for a table that is non-null, editable and not shown in vertical
		 * layout.
		 */
		protected boolean canShow(ContextMenu menu) {
			boolean canShow = _table != null && _table.isEditable()
					&& !_table.isVerticalDisplay();

			if (canShow && _table instanceof EditableResultSetTable) {
				if (_table == m_grid) {
					canShow = true;
				}
			}

			return canShow;
		}

		protected void createAndShowMenu(ContextMenu menu) {
			menu.add(menu.createMenuItem(DEFAULT_ALL_ACTION));
			menu.add(menu.createMenuItem(DEFAULT_SELECT_ACTION));
		}

		/**
		 * Sends events through the panel's IMController, so the menu items and the toolbar buttons
		 * share one handler and one enable rule.
		 */
		@Override
		public boolean handleEvent(IdeAction ideAction, Context context) {
			return _controller.handleEvent(ideAction, context);
		}

		@Override
		public boolean update(IdeAction ideAction, Context context) {
			return _controller.update(ideAction, context);
		}

	}


}
