/*
 * Shows, in an editable grid, the identifier mappings of one captured migration connection, and
 * lets the user edit only the new identifier or reset it to a default computed in the database.
 * init gets the query and the editable and read-only column lists from buildSql, opens the grid,
 * and wires two default actions into the toolbar and context menu through IMController.
 * IMContextMenuItems passes its events to that same controller. IMGridUpdater reports zero rows
 * for inserts and deletes, forwards updates, and keeps TRANSFORMED in step when NEW_IDENTIFIER is
 * edited. Defaults come from getDerivedIdentifier, which first extends schema names using
 * getDefaultIdentifier and getId. init must run before updateActions, which uses the table without
 * a null check.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.util.MigrationResourceManager;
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
import oracle.dbtools.raptor.utils.Connections;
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
import oracle.jdbc.OracleCallableStatement;

/**
 * The panel is passed to its own EditableResultSetTable as the action updater, so the grid and
 * IMMouseAdaptor both call updateActions to refresh button states.
 */
public class IdentifierMappingPanel extends JPanel implements IActionUpdater{
	private static final long serialVersionUID = 1L;
	/**
	 * Connection name used for the grid query, the DBObject lookup and every JDBC call made by
	 * this panel.
	 */
	private String _capturedConnName = null;

	private JScrollPane m_scrollPane = null;
	private Toolbar m_toolbar = null;

	EditableResultSetTable m_table = null;
	private boolean m_initialized = false;

	/**
	 * Command strings are turned into IDE command ids once per instance; IMController compares
	 * incoming action ids against these two ids to route events.
	 */
	protected String DEFAULT_ALL_CHANGES_CMD = "impanel.all.default";
	protected String DEFAULT_SELECT_CHANGES_CMD = "impanel.select.default";
	int DEFAULT_ALL_CHANGES_ID = Ide.findOrCreateCmdID(this.DEFAULT_ALL_CHANGES_CMD);
	int DEFAULT_SELECT_CHANGES_ID = Ide.findOrCreateCmdID(this.DEFAULT_SELECT_CHANGES_CMD);

	/**
	 * Shared actions whose enabled state is set both by updateActions and by IMController.update.
	 */
	IdeAction DEFAULT_ALL_ACTION = IdeAction.get(this.DEFAULT_ALL_CHANGES_ID, null, MigrationAddinArb.getString("IDENT_ALL_DEFAULT"), null,
			null, MigrationResourceManager.getIcon(IdentifierMappingPanel.class, "/oracle/dbtools/migration/workbench/core/images/migidentifiermapall.png"), null, false);

	IdeAction DEFAULT_SELECT_ACTION = IdeAction.get(this.DEFAULT_SELECT_CHANGES_ID, null, MigrationAddinArb.getString("IDENT_SEL_DEFAULT"), null,
			null, MigrationResourceManager.getIcon(IdentifierMappingPanel.class, "/oracle/dbtools/migration/workbench/core/images/mig_identifiermap_single.png"), null, false);

	/**
	 * Bare aliases are used in the FROM clause and dotted ones as column prefixes; the WHERE
	 * clause writes T and V literally, so every alias use must change together.
	 */
	private String m_table_alias = "T";
	private String m_view_alias = "V";

	public final String TABLE_ALIAS = "T.";
	public final String VIEW_ALIAS = "V.";

	/**
	 * Positions in the SELECT list, also used directly as grid column indexes in getValueAt and
	 * setValueAt, so the select order in buildSql must match them.
	 */
	private final Integer ORIGINAL_IDENTIFIER = 0;
	private final Integer NEW_IDENTIFIER = 1;
	private final Integer TRANSFORMED = 2;
	private final Integer QUALIFIEDNAME = 3;
	private final Integer SRC_TYPE = 4;
	/**
	 * Marker written into TRANSFORMED when the new identifier differs from the original.
	 */
	private final String TRANSFORMED_VALUE = "Y";

	/**
	 * Filled by buildSql and handed to setQuery; only NEW_IDENTIFIER ends up in the editable list.
	 */
	private List<String> m_uneditCols = new ArrayList<String>();
	private List<String> m_editCols = new ArrayList<String>();

	private IMController _controller = null;
	private IMContextMenuItems _cm = null;

	/**
	 * Capture id, bound as CAPID in the grid query and as CAPTID in getId.
	 */
	private String _captId = null;

	public IdentifierMappingPanel(String connName, String captId) {
		super();
		_capturedConnName = connName;
		_captId = captId;
		// Registers the F1 help topic for this panel.
		HelpSystem.getHelpSystem().registerTopic(this, "f1_convertionIdentifierMap_html");
	}

	/**
	 * Refreshes action enablement after each click, since a click changes which cells are selected
	 * and DEFAULT_SELECT_ACTION depends on that.
	 */
	class IMMouseAdaptor extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			super.mouseClicked(e);
			updateActions();
		}
	}

	/**
	 * Enable / Disable the panel
	 * @param enable true - enable panel / false - disable panel
	 */
	@Override
	public void setEnabled(boolean enable) {
		// Hides the toolbar rather than disabling it and switches table editing; super.setEnabled
		// is not called, so the panel's own enabled flag stays unchanged.
		if (m_toolbar != null)
			m_toolbar.setVisible(enable);
		if (m_table != null)
			m_table.setEditable(enable);
	}

	public void init() {
		m_toolbar = new Toolbar();
		/*
		 * Original, new, transformed ( Y | N ), qualified name
		 */

		m_table = new EditableResultSetTable(this) {
			// Grid subclass with no detail tab, flagged as the identifier mapping table, with
			// centered row headers.
			private static final long serialVersionUID = 1L;

			@Override
			public boolean hasDetailTab() {
				return false;
			}

			@Override
			public boolean isIdentifierMappingTable() {
				return true;
			}

			@Override
			public int getDefaultRowHeaderAlignment() {
				return SwingConstants.CENTER;
			}
		};
		// Only edits to existing rows are allowed; commit and rollback through the grid are
		// switched off and changes are persisted through save.
		m_table.setInsertAllowed(false);
		m_table.setDeleteAllowed(false);
		m_table.setCommitActionAllowed(false);
		m_table.setRollbackActionAllowed(false);

		// Wraps the grid's own controller so the two default actions are handled here and every
		// other command is passed on.
		_controller = new IMController(m_table.getController());
		_cm = new IMContextMenuItems();
		m_table.addLocalContextMenuListener(_cm);

		// Construct the query
		String sql_query = "";
		HashMap<String, Object> binds = new HashMap<String, Object>();

		try {
			sql_query = buildSql(binds);
		} catch (Exception e1) {
			// If the query cannot be built, init stops here: no components are added and
			// m_initialized stays false.
			return;
		}
		// MD_DERIVATIVES is passed to setQuery as the table object for the edited rows.
		DBObject dbo = DBObject.getDBObjectForName("MD_DERIVATIVES", _capturedConnName);
		m_table.setQuery(_capturedConnName, sql_query, null, binds, dbo, m_uneditCols, m_editCols);
		// The custom updater wraps the model's standard DataTabGridUpdater, so row updates still
		// take the normal path.
		m_table.registerGridUpdater(new IMGridUpdater(m_table.getGridModel().new DataTabGridUpdater()));
		// ROWID and ORA_ROWSCN of the T table are named as the model's data-integrity columns;
		// they carry the T alias to match the query.
		m_table.getGridModel().setDataIntegrityColumnNames(Arrays.asList(new String[]{"T.ROWID", "T.ORA_ROWSCN"}));

		try {
			// Opens the grid without a progress GUI; an ExecutionException is ignored, so the
			// toolbar and scroll pane are still built.
			m_table.open(new RaptorEditableGridTaskWrapper(MigrationAddinArb.getString("QUERY_TITLE"), IRaptorTaskRunMode.NO_GUI, false, null, null,
							null, null));
		} catch (ExecutionException e) {
		}

		_controller.addToolBarActions(m_toolbar);

		m_scrollPane = new JScrollPane(m_table,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.setLayout(new BorderLayout());
		m_scrollPane.setBorder(BorderFactory.createEmptyBorder());
		// The row header goes in its own viewport, sized to the header's maximum size, so row
		// numbers scroll with the rows.
		JViewport viewport = new JViewport();
		viewport.setView(m_table.getRowHeader());
		viewport.setPreferredSize(m_table.getRowHeader().getMaximumSize());
		m_scrollPane.setRowHeader(viewport);
		this.add(m_toolbar, BorderLayout.NORTH);
		this.add(m_scrollPane, BorderLayout.CENTER);
		m_table.addMouseListener(new IMMouseAdaptor());
		// Set only when init reaches its end.
		m_initialized = true;
	}

	public void cleanUp() {
		// Closes the grid model; afterwards isInitialized reports false until init runs again.
		if (m_table != null)
			m_table.closeModel();
		m_initialized = false;
	}

	public boolean isInitialized() {
		return m_initialized;
	}

	public List<RaptorGridRowModel> getChangedRows() {
		List<RaptorGridRowModel> changed = new ArrayList<RaptorGridRowModel>();
		// With no table yet, an empty list is returned instead of null.
		if (m_table != null)
			changed = ((EditableResultSetTableModel)m_table.getModel()).getChangedRows();
		return changed;
	}

	public EditableResultSetTableModel getModel() {
		EditableResultSetTableModel esm = null;
		if (m_table != null)
			esm = m_table.getGridModel();
		return esm;
	}

	@Override
	public void updateActions() {
		View.updateToolbarActions(m_toolbar);
		// Reset-all is enabled only when there are no pending edits; reset-selected is enabled
		// only when the lead row's NEW_IDENTIFIER cell is selected, which is false when no row is
		// selected.
		this.DEFAULT_ALL_ACTION.setEnabled(!m_table.isChanged());
		this.DEFAULT_SELECT_ACTION.setEnabled(m_table.isCellSelected(m_table.getSelectedRow(), getNewIdentifierColumn()));
	}

	public void save() {
		// Saves only when there are pending changes.
		if (m_table != null && m_table.isChanged())
			m_table.save();
	}

	public void stopEditing() {
		// Commits an open cell editor, so a value being typed is in the model before save or
		// isChanged.
		if (m_table != null && m_table.isEditing())
			m_table.getCellEditor().stopCellEditing();
	}

	public boolean isChanged() {
		if (m_table != null)
			return m_table.isChanged();
		return false;
	}

	/*
	 * Builds the identifier mapping query for the captured connection and
	 * records which columns are read-only and which are editable.
	 */
	private final String buildSql(HashMap<String, Object> binds) throws Exception {
		// Maps each column position to its column name, so the SELECT list and the editable lists
		// use the same names.
		HashMap<Integer, String> columnMap = new HashMap<Integer, String>();
		columnMap.put(ORIGINAL_IDENTIFIER, "ORIGINAL_IDENTIFIER");
		columnMap.put(NEW_IDENTIFIER, "NEW_IDENTIFIER");
		columnMap.put(TRANSFORMED, "TRANSFORMED");
		columnMap.put(QUALIFIEDNAME, "QUALIFIEDNAME");
		columnMap.put(SRC_TYPE, "SRC_TYPE");

		// One bind value serves both CAPID placeholders in the WHERE clause.
		binds.put("CAPID", _captId);
		String hint = "/* + INDEX_COMBINE " + "(" + this.m_table_alias + " "
				+ "MD_DERIVATIVES_PERF_IDX MD_DERIVATIVES_PERF_IDX1 MD_DERIVATIVES_PERF_IDX2 MD_DERIVATIVES_PERF_IDX3) */";
		String strSQL = "SELECT " + hint + " ";
		strSQL += this.TABLE_ALIAS + columnMap.get(ORIGINAL_IDENTIFIER) + ", ";
		strSQL += this.TABLE_ALIAS + columnMap.get(NEW_IDENTIFIER) + ", ";
		strSQL += this.TABLE_ALIAS + columnMap.get(TRANSFORMED) + ", ";
		strSQL += this.VIEW_ALIAS + columnMap.get(QUALIFIEDNAME) + ", ";
		strSQL += this.TABLE_ALIAS + columnMap.get(SRC_TYPE) + " ";
		// Each MD_DERIVATIVES row is joined to its MGV_ALL_DETAILS entry to obtain a qualified
		// name.
		strSQL += "FROM MD_DERIVATIVES " + this.m_table_alias + ", MGV_ALL_DETAILS " + this.m_view_alias + " ";
		strSQL += "WHERE V.CONNID = :CAPID AND T.DERIVED_CONNECTION_ID_FK = :CAPID";
		// A derivative row with SRC_TYPE 'MD_TABLES' and SRC_ID 42 matches the captured view row
		// with OBJTYPE 'MD_TABLES' and OBJID 42; catalog rows are left out.
		strSQL += " AND V.CAPTUREDORCONVERTED = 'CAPTURED' AND T.SRC_TYPE <> 'MD_CATALOGS' AND V.OBJTYPE = T.SRC_TYPE AND V.OBJID = T.SRC_ID ";
		strSQL += "ORDER BY " + this.TABLE_ALIAS + columnMap.get(ORIGINAL_IDENTIFIER);

		// Only NEW_IDENTIFIER is editable; the other four columns are read-only.
		m_uneditCols.add(columnMap.get(ORIGINAL_IDENTIFIER));
		m_uneditCols.add(columnMap.get(TRANSFORMED));
		m_uneditCols.add(columnMap.get(QUALIFIEDNAME));
		m_uneditCols.add(columnMap.get(SRC_TYPE));
		m_editCols.add(columnMap.get(NEW_IDENTIFIER));

		return strSQL;
	}

	public int getNewIdentifierColumn() {
		// Returns 1, the grid column of NEW_IDENTIFIER.
		return NEW_IDENTIFIER;
	}
	/*
	 * Fetch all rows and reset every NEW_IDENTIFIER to its derived default
	 */
	@SuppressWarnings("unchecked")
	public void generateDefaultNewIdentifiers() {
		// Fetch all the records on the event thread, derive identifiers in a background thread
		final EditableResultSetTableModel model = m_table.getGridModel();
    	// Asks the grid model to fetch all rows, so the loop below works on every mapping and not
    	// only on the rows already loaded.
    	Runnable fetchAll = new Runnable (){
			@Override
			public void run() {				
	        	// Fetch all rows
	    		try {
					model.fetchAllRows(true);
				} catch (Exception e) {
					// A fetch failure is only printed; the pass goes on with whatever rows the
					// model holds.
					System.out.println(e.getMessage());
				}				
			}    		
    	};

    	// The database calls run on this worker thread; model reads wait on the event thread
    	// through invokeAndWait, and cell writes are queued there with invokeLater.
    	Thread t = new Thread() {
            public void run() {
            	String originalId, newId, srcType, derivedId;
        		try {
					SwingUtilities.invokeAndWait(fetchAll);
					// Copies the original identifier, new identifier and source type of each row
					// on the event thread, so the worker never reads the table directly.
					final List<Object[]> rows = new ArrayList<Object[]>();
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							int rowCount = model.getRowCount();
							for (int i = 0; i < rowCount; i++) {
								rows.add(new Object[] {m_table.getValueAt(i, ORIGINAL_IDENTIFIER), m_table.getValueAt(i, NEW_IDENTIFIER), m_table.getValueAt(i, SRC_TYPE)});
							}
						}
					});
	            	for (int i = 0; i < rows.size(); i++) {
	            		// Get original identifier
	            		originalId = ((oracle.sql.CHAR)rows.get(i)[0]).getString();
	            		newId = ((oracle.sql.CHAR)rows.get(i)[1]).getString();
	            		srcType = ((oracle.sql.CHAR)rows.get(i)[2]).getString();
	
	            		derivedId = getDerivedIdentifier(originalId, srcType);
	            		// Only rows whose current value differs from the derived one are written,
	            		// so rows that already hold the default stay unchanged.
	            		if (!newId.equals(derivedId)) {
		            		oracle.sql.CHAR newValue = new oracle.sql.CHAR(derivedId, oracle.sql.CHAR.DEFAULT_CHARSET);	            		
		            		// Final copy of the loop index for the queued Runnable.
		            		final int row = i;
		            		SwingUtilities.invokeLater(new Runnable() {
		            			@Override
		            			public void run() {
		            				m_table.setValueAt(newValue, row, NEW_IDENTIFIER);
		            			}
		            		});
	            		}
	            	}		    	
	
	    		} catch (Exception e){
	        	}
            }
    	}; 
		// Returns at once; the caller's scroll and selection reset run before the worker has
		// finished.
		t.start();
 	}
	/*
	 * Reset the selected NEW_IDENTIFIER cells to their derived defaults
	 */
	@SuppressWarnings("unchecked")
	private void generateDefaultSelectedNewIdentifiers() {
		String originalId, newId, srcType, derivedId;

		// Runs on the calling thread and makes one database call per selected row, and more for
		// schemas.
		int selRows[] = m_table.getSelectedRows();

		for (int i = 0; i < selRows.length; i++) {
			try {
				// A row counts only when its NEW_IDENTIFIER cell is selected; selecting other
				// columns of a row does not reset it.
				if (m_table.isCellSelected(selRows[i], NEW_IDENTIFIER)) { 
					originalId = ((oracle.sql.CHAR)m_table.getValueAt(selRows[i], ORIGINAL_IDENTIFIER)).stringValue();
					newId = m_table.getValueAt(selRows[i], NEW_IDENTIFIER).toString();
					srcType = ((oracle.sql.CHAR)m_table.getValueAt(selRows[i], SRC_TYPE)).getString();

					// Fetch the default new identifier
					derivedId = getDerivedIdentifier(originalId, srcType);
					if (!newId.equals(derivedId)) {
			    		oracle.sql.CHAR newValue = new oracle.sql.CHAR(derivedId, oracle.sql.CHAR.DEFAULT_CHARSET);
						m_table.setValueAt(newValue, selRows[i], NEW_IDENTIFIER);
					}
				}
			}  catch (Exception e) {
	    		System.out.println(e.getMessage());
	    	}
		}
 	}

	/**
	 * Returns null when the connection is unavailable; otherwise returns the database's
	 * transformed form of the identifier.
	 */
	private String getDerivedIdentifier(String originalIdentifier, String srcType) throws Exception {
		// Call MIGRATION_TRANSFORMER.TRANSFORM_IDENTIFIER to get the transformed identifier
		String newIdentifier = null;
		Connection conn = null;
		OracleCallableStatement callstmt = null;
		
		// Schema names first get the catalog-based suffix from getDefaultIdentifier before being
		// transformed.
		if (srcType.equals("MD_SCHEMAS")) {
			// Get default schema name
			originalIdentifier = getDefaultIdentifier(originalIdentifier);
		}
		
		conn = Connections.getInstance().getConnection(_capturedConnName);
		if (conn != null) {
			// Calls the PL/SQL function, whose VARCHAR return value is registered as out parameter
			// 1 and whose argument is parameter 2.
			callstmt = (OracleCallableStatement)conn.prepareCall("{call ?:= MIGRATION_TRANSFORMER.TRANSFORM_IDENTIFIER(?)}");
			callstmt.registerOutParameter(1, java.sql.Types.VARCHAR);
			callstmt.setString(2, originalIdentifier);
			callstmt.execute();
			// Get new identifier				
			newIdentifier = callstmt.getString(1);
	    	callstmt.close();
		}

		return newIdentifier;
	}


	/**
	 * With schema "dbo" and a catalog named "Sales" whose DUMMY_FLAG is not "Y", the result is
	 * "dbo_Sales"; with a dummy catalog the name is returned unchanged.
	 */
	private String getDefaultIdentifier(String schemaIdentifier) throws Exception {
		// Get default identifier name for a schema
		ResultSetWrapper rs = null;
		DBUtil dbUtil = null;
		Connection conn = null;
		HashMap<String, Object> binds = new HashMap<String, Object>();
		// The catalog id is looked up with no name filter, so it comes from the capture's
		// MD_CATALOGS derivative; the schema id is only checked for presence.
		String catId = getId("MD_CATALOGS", null);
		String schId = getId("MD_SCHEMAS", schemaIdentifier);
		
		// If either id is missing or empty, the schema name is returned unchanged.
		if ((catId != null && !catId.equals("")) && (schId != null && !schId.equals(""))) {
			String query = "select CATALOG_NAME, DUMMY_FLAG from MD_CATALOGS WHERE ID = :CATID";		
			binds.put("CATID", catId);
			conn = Connections.getInstance().getConnection(_capturedConnName);
			String userName = null;
			String isDummy = null;

			try{
				if (conn != null) {
					dbUtil = DBUtil.getInstance(conn);
					// The connection is locked for the query and unlocked in the finally block,
					// even when the query fails.
					DBUtil.getConnectionResolver().lock(conn);
					rs = dbUtil.executeOracleQuery(query, binds);
					ResultSet nextRS = rs.getResultSet();		
					// When several rows match, the last one read supplies the catalog name and
					// flag.
					while (nextRS.next()) {
						userName = nextRS.getString(1);
						isDummy = nextRS.getString(2);
					}
					// The suffix is added only when the catalog's DUMMY_FLAG is not "Y".
					if (!isDummy.equals("Y"))
						schemaIdentifier += "_" + userName;
				}	
			}
			finally{
				if (rs != null)
					rs.close();
				DBUtil.getConnectionResolver().unlock(conn);			
			}
		}

		return schemaIdentifier;
	}


	/**
	 * Returns the SRC_ID of a matching derivative row, or null when none matches or the connection
	 * is unavailable; without an identifier it filters only by capture and type.
	 */
	private String getId(String srcType, String originalIdentifier) throws Exception {
		// Query MD_DERIVATIVES
		ResultSetWrapper rs = null;
		DBUtil dbUtil = null;
		Connection conn = null;
		String id = null;
		HashMap<String, Object> binds = new HashMap<String, Object>();
		
		String query = "";
		if ((originalIdentifier == null) || (originalIdentifier.equals(""))) {
			query = "SELECT SRC_ID FROM MD_DERIVATIVES WHERE DERIVED_CONNECTION_ID_FK = :CAPTID AND SRC_TYPE = :SRCTYPE";
		}
		else {
			query = "SELECT SRC_ID FROM MD_DERIVATIVES WHERE DERIVED_CONNECTION_ID_FK = :CAPTID AND SRC_TYPE = :SRCTYPE AND ORIGINAL_IDENTIFIER = :OID";
			binds.put("OID", originalIdentifier);
		}
		
		binds.put("SRCTYPE", srcType);
		binds.put("CAPTID", _captId);
		
		try{
	        conn = Connections.getInstance().getConnection(_capturedConnName);
	        if (conn != null) {
				dbUtil = DBUtil.getInstance(conn);
				DBUtil.getConnectionResolver().lock(conn);
				rs = dbUtil.executeOracleQuery(query, binds);
				ResultSet nextRS = rs.getResultSet();		
				// When several rows match, the last one read wins.
				while (nextRS.next()) {
					id = nextRS.getString(1);
				}
			}	
		}
		finally{
			if (rs != null)
				rs.close();
			DBUtil.getConnectionResolver().unlock(conn);
		}

		return id;
	}


	/**
	 * Wraps the grid's controller: it handles the two default commands itself and passes every
	 * other command to the wrapped controller.
	 */
	class IMController implements Controller {
		private EditableGridController _super = null;
		private boolean _cmAdded = false;

		public IMController(EditableGridController ctl) {
			_super = ctl;
			// The actions also get this controller in the constructor, and addToolBarActions adds
			// it again.
			DEFAULT_ALL_ACTION.addController(this);
			DEFAULT_SELECT_ACTION.addController(this);
		}

		public void addToolBarActions(Toolbar tb) {
			tb.add(DEFAULT_ALL_ACTION);
			DEFAULT_ALL_ACTION.addController(this);
			tb.add(DEFAULT_SELECT_ACTION);
			DEFAULT_SELECT_ACTION.addController(this);
			_super.addToolBarActions(tb);
		}

		public void addContextMenuActions(ContextMenu cm) {
			// The flag makes the menu items be added only once per controller, however often this
			// is called.
			if (!_cmAdded) {
				_cmAdded = true;
				cm.add(cm.createMenuItem(DEFAULT_ALL_ACTION));
				cm.add(cm.createMenuItem(DEFAULT_SELECT_ACTION));

				_super.addContextMenuActions(cm);
			}
		}
		
		@Override
		public boolean handleEvent(IdeAction ide, Context context) {
			// Commands aimed at any other grid are declined so other handlers can take them.
			if (_super.getGrid() == null)
				return false;
			if (_super.getGrid() != m_table)
				return false;
			final int cmdId = ide.getCommandId();

			// handle a few commands
			if (isDefaultCommand(cmdId)) {
				generateDefaultNewIdentifiers();
				// scroll back to the first row
				m_table.changeSelection(0, NEW_IDENTIFIER, false, false);
				m_scrollPane.getVerticalScrollBar().setValue(m_scrollPane.getVerticalScrollBar().getMinimum());
				m_table.clearSelection();
				return true;
			}
			if (isDefaultSingleCommand(cmdId)) {
				generateDefaultSelectedNewIdentifiers();
				return true;
			}
			return _super.handleEvent(ide, context);
		}

		@Override
		public boolean update(IdeAction ide, Context context) {
			// Until the grid is ready every action routed here is disabled, the wrapped ones
			// included.
			if (!_super.isGridReady()) {
				ide.setEnabled(false);
				return true;
			}

			final int cmdId = ide.getCommandId();
			
			if (isDefaultCommand(cmdId)) {
				ide.setEnabled(!_super.getGrid().isChanged());
				return true;
			}
			if (isDefaultSingleCommand(cmdId)) {
				ide.setEnabled(_super.getGrid().isCellSelected(_super.getGrid().getSelectedRow(), getNewIdentifierColumn()));
				return true;
			}
			// The wrapped controller sets the state of all other actions; true is returned in
			// every case.
			_super.update(ide, context);
			return true;
		}

		boolean isDefaultCommand(int cmdId) {
			return (cmdId == DEFAULT_ALL_CHANGES_ID);
		}
		boolean isDefaultSingleCommand(int cmdId) {
			return (cmdId == DEFAULT_SELECT_CHANGES_ID);
		}
	}

	private class IMContextMenuItems extends GridContextMenuItem {

		IMContextMenuItems() {
			DEFAULT_ALL_ACTION.addController(this);
			DEFAULT_SELECT_ACTION.addController(this);
		}

		@Override
		protected boolean canShow(ContextMenu cm) {
			// The menu items are offered only on an editable grid in row layout, not in vertical
			// display.
			boolean show = _table != null && _table.isEditable() && !_table.isVerticalDisplay();
			if (show && _table instanceof EditableResultSetTable) {
				if (_table == m_table) {
					show = true;
				}
			}
			return show;
		}

		@Override
		protected void createAndShowMenu(ContextMenu cm) {
    		cm.add(cm.createMenuItem(DEFAULT_ALL_ACTION));
    		cm.add(cm.createMenuItem(DEFAULT_SELECT_ACTION));
		}
		
		// delegate action handling to the panel's controller
		public boolean handleEvent(IdeAction ideAction, Context context) {
			return _controller.handleEvent(ideAction, context);
		}

		public boolean update(IdeAction ideAction, Context context) {
			return _controller.update(ideAction, context);
		}

	}

    /**
     * Row writer for the grid: inserts and deletes report zero rows without touching the database,
     * and updates go to the wrapped standard updater.
     */
    private class IMGridUpdater implements IRaptorGridUpdater {
        IRaptorGridUpdater superUpdater = null;

        public IMGridUpdater(EditableResultSetTableModel.DataTabGridUpdater updater) {
            superUpdater = updater;
        }

        @Override
        public int insertRows(String targetTableName, List<RaptorGridRowModel> insertRows, IRaptorTaskProgressUpdater progressUpdater, List<String> arg3) throws SQLException, DBException, ExecutionException {
        	return 0;
        }

        @Override
        public int deleteRows(String targetTableName, List<RaptorGridRowModel> deleteRows, IRaptorTaskProgressUpdater progressUpdater, List<String> arg3) throws SQLException, DBException, ExecutionException {
        	return 0;
        }       

        @Override
        public int updateRows(String targetTableName, List<RaptorGridRowModel> updateRows, IRaptorTaskProgressUpdater progressUpdater, List<String> arg3) throws SQLException, DBException, ExecutionException {
            // Reports zero rows when no wrapped updater is set.
            int closed = 0;

            if (superUpdater != null) {
            	closed = superUpdater.updateRows(targetTableName, updateRows, progressUpdater, arg3);               	
            }

            return closed;
        }

        @Override
        public GridCellUpdateInfo cellUpdated(final String tablename, RaptorGridRowModel rowModel, int row, int column, Object val) {
        	EditableResultSetTableModel model = m_table.getGridModel();
        	if (model == null)
            	return null;
        	// The original column name is used instead of the constants, so the check still holds
        	// if the grid orders columns differently.
        	ResultSetGridColumn rstCol = (ResultSetGridColumn) model.getGridColumns().get(column);
        	String colName = rstCol.getOriginal();
        	
        	if (colName.equals("NEW_IDENTIFIER")) {
        		List<ResultSetGridColumn> gridCols = model.getGridColumns();
        		String  oid = null;
        		String  nid = null;
        		int originalIndex = -1;
        		int newIndex = -1;
        		int transformedIndex = -1;
            	// Finds the ORIGINAL_IDENTIFIER, NEW_IDENTIFIER and TRANSFORMED column indexes by
            	// name; any index not found stays -1.
            	for(int i = 0; i < gridCols.size(); i++) {
            		rstCol = (ResultSetGridColumn) gridCols.get(i);
            		colName = rstCol.getOriginal();
            		if (colName.equals("ORIGINAL_IDENTIFIER")) {
            			originalIndex = i;
            			continue;
            		}
            		if (colName.equals("NEW_IDENTIFIER")) {
            			newIndex = i;
            			continue;
            		}
            		if (colName.equals("TRANSFORMED")) {
            			transformedIndex = i;
            		}            	        		            		
            	}
            	try {
	        		Object oval= null;
	        		if (originalIndex != -1){
	        			oval = model.getValueAt(row, originalIndex);
	        			if (oval != null)
	        				oid = ((oracle.sql.CHAR)oval).getString();
	        		}
	        		if (newIndex != -1) {
	        			oval = model.getValueAt(row, newIndex);
	        			if (oval != null)
	        				nid = (String) DataTypesUtil.stringValue(oval, Connections.getInstance().getConnection(_capturedConnName));
	        		}
            		// With original "EMP", editing the new value to "EMPLOYEE" sets TRANSFORMED to
            		// "Y"; editing it back to "EMP" sets it to an empty value.
            		if (!nid.equals(oid)) {
            			model.setValueAt(new oracle.sql.CHAR(TRANSFORMED_VALUE, oracle.sql.CHAR.DEFAULT_CHARSET), row, transformedIndex);
            		}
            		else {
            			model.setValueAt(new oracle.sql.CHAR("", oracle.sql.CHAR.DEFAULT_CHARSET), row, transformedIndex);
            		}
            	}
            	catch (Exception ex) {
            		      	
            	}
        	}
        	
            return null;
        }

        @Override
        public void setGridInfo(EditableGridInfo gridInfo) {
        }

    }		
}
