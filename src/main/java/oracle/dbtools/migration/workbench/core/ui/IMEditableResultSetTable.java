/*
 * Displays an editable grid of identifier mappings for one captured source connection, and fills
 * in generated default identifiers on request. The query joins MD_DERIVATIVES with
 * MGV_ALL_DETAILS. The constructor wires an IMController to the grid, then builds the SQL,
 * installs a custom table model and opens the fetch modally. Editing the NEW_IDENTIFIER column
 * keeps the TRANSFORMED flag in step with whether the value still matches the original. Default
 * values come from a database function, called once per row. The controller owns the toolbar and
 * context-menu actions and routes them back to the grid. Mouse clicks and fetch-task events both
 * end in the shared IActionUpdater refreshing action states.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.parser.plsql.TabCol;
import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.controls.IActionUpdater;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.GridFilterField;
import oracle.dbtools.raptor.controls.grid.GridFilterInsightProvider;
import oracle.dbtools.raptor.controls.grid.RSTMSql;
import oracle.dbtools.raptor.controls.grid.RaptorEditableGridTaskWrapper;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.javatools.icons.OracleIcons;
import oracle.jdbc.OracleCallableStatement;
import oracle.sql.CHAR;

public class IMEditableResultSetTable extends ResultSetTable {
	private DBObject m_dbObject = null;
	private IActionUpdater m_actionUpdater = null;
	private IMFetchTaskListener m_fetchTaskLsnr = null;

	//string constants to represent table and view aliases
	private String m_table_alias = "T";
	private String m_view_alias = "V";
	
	/**
	 * These prefixes must stay equal to m_table_alias and m_view_alias plus a dot, because
	 * buildSql uses the prefixes in the select list and the plain aliases in the FROM clause.
	 */
	public final String TABLE_ALIAS = "T.";
	public final String VIEW_ALIAS = "V.";

	/**
	 * Indexes 0 to 4 follow the order of the columns in buildSql's SELECT list, and the grid
	 * methods use them directly as view column numbers. Reordering the select list without
	 * updating these constants would make setValueAt and the default generators read the wrong
	 * cells.
	 */
	private final Integer QUALIFIEDNAME = 0;
	private final Integer SRC_TYPE = 1;
	private final Integer ORIGINAL_IDENTIFIER = 2;
	private final Integer NEW_IDENTIFIER = 3;
	private final Integer TRANSFORMED = 4;
    /**
     * A TRANSFORMED value of "Y" marks a row whose new identifier differs from its original one.
     */
    private final String TRANSFORMED_VALUE = "Y";

    //columns that are not editable in the grid
	private List<String> m_uneditCols = new ArrayList<String>();

	/**
	 * The field is static, so each IMController constructed replaces the context-menu item shared
	 * by every instance of this grid.
	 */
	protected static IMContextMenu m_imcm = null;
	protected IMController m_controller = null;

	/**
	 * m_controller must be created and given this grid before init runs, because setGrid builds
	 * the filter field and context menu that the controller's later calls depend on.
	 */
	public IMEditableResultSetTable(DBObject dbObject, IActionUpdater actionUpdate){
		m_dbObject = dbObject;
		_editable = true;
        m_actionUpdater = actionUpdate;
        m_controller = new IMController();
        m_controller.setGrid(this);
		init();
	}
	
	/*
	 * builds and executes the sql to populate the identifier manager grid data.<br> 
	 * additionally, it adds a mouse listener which is used by the IM controller for updating action states
	 */
	void init() {
		try {

			// buildSql can throw if the capture-id lookup fails. In that case the catch below only
			// prints the message, so no model, fetch or mouse listener is set up.
			String sql = buildSql();

			// The listener is kept in a field and also passed to the fetch task, so that cancel,
			// failure and finish of the load all refresh the action states.
			m_fetchTaskLsnr = new IMFetchTaskListener();
			List taskListeners = new ArrayList();
			taskListeners.add(m_fetchTaskLsnr);
			DBUtil.getInstance(m_dbObject.getConnection());
			// setQuery is overridden here, so this installs an IMResultSetTableModel bound to the
			// generated SQL before open starts the fetch.
			setQuery(m_dbObject.getConnectionName(), sql, null, null);			
            open(new RaptorEditableGridTaskWrapper(sql, IRaptorTaskRunMode.MODAL, false, taskListeners, null, null, null));

			// The mouse listener is added only when the query was built and opened without an
			// exception.
			addMouseListener(new IMMouseAdaptor());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/*
	 * builds an SQL string to retrieve identifier manager data.<br>
	 * 
	 * @return the SQL string which is built<br>
	 * 
	 * @throws Exception
	 */
	private final String buildSql() throws Exception {

		// Maps each column-index constant to its column name, so that the select list and the
		// uneditable-column list are built from the same names.
		HashMap<Integer, String> cols_map = new HashMap();
		
		cols_map.put(QUALIFIEDNAME, "QUALIFIEDNAME");
		cols_map.put(SRC_TYPE, "SRC_TYPE");
		cols_map.put(ORIGINAL_IDENTIFIER, "ORIGINAL_IDENTIFIER");
		cols_map.put(NEW_IDENTIFIER, "NEW_IDENTIFIER");
		cols_map.put(TRANSFORMED, "TRANSFORMED");

        // The capture id is the CONNID whose connection name matches this DBObject's name. The
        // same id is used for both the view's CONNID and the table's DERIVED_CONNECTION_ID_FK.
        String captureId = getCaptureId(m_dbObject);

        String hint =
         "/* + INDEX_COMBINE " + "(" + m_table_alias + " " +"MD_DERIVATIVES_PERF_IDX MD_DERIVATIVES_PERF_IDX1 MD_DERIVATIVES_PERF_IDX2 MD_DERIVATIVES_PERF_IDX3) */" ;         
 
		// The hint text is placed directly after SELECT and names the table alias, so it must be
		// rebuilt if m_table_alias changes.
		String sql = "SELECT " + hint + " ";
		sql = sql + VIEW_ALIAS + cols_map.get(QUALIFIEDNAME) + ", ";
		sql = sql + TABLE_ALIAS + cols_map.get(SRC_TYPE) + ", ";
		sql = sql + TABLE_ALIAS + cols_map.get(ORIGINAL_IDENTIFIER) + ", ";
		sql = sql + TABLE_ALIAS + cols_map.get(NEW_IDENTIFIER) + ", ";
        sql = sql + TABLE_ALIAS + cols_map.get(TRANSFORMED);
        sql = sql + " FROM MD_DERIVATIVES " + m_table_alias + ", ";
        sql = sql + "MGV_ALL_DETAILS " + m_view_alias;
        sql = sql + " WHERE ";
        // The capture id is concatenated as literal text, so a null id from getCaptureId becomes
        // the word null in both conditions.
        sql = sql + VIEW_ALIAS + "CONNID" + " = " + captureId + " AND ";
        sql = sql + TABLE_ALIAS + "DERIVED_CONNECTION_ID_FK" + " = " + captureId;
        sql = sql + " AND ";
        // Only captured rows of the view are joined, matched to derivative rows on object type and
        // object id, and only derivatives whose reason is SCRATCH are kept.
        sql = sql + VIEW_ALIAS + "CAPTUREDORCONVERTED" + " = 'CAPTURED' AND ";
        sql = sql + VIEW_ALIAS + "OBJTYPE" + " = ";
        sql = sql + TABLE_ALIAS + "SRC_TYPE AND ";
        sql = sql + VIEW_ALIAS + "OBJID" + " = ";
        sql = sql + TABLE_ALIAS + "SRC_ID AND ";
        sql = sql + TABLE_ALIAS + "DERIVATIVE_REASON" + " = 'SCRATCH'";

		// Every selected column except NEW_IDENTIFIER is recorded as not editable. Calling
		// buildSql a second time would add the same four names again.
		m_uneditCols.add(cols_map.get(QUALIFIEDNAME));
		m_uneditCols.add(cols_map.get(SRC_TYPE));
		m_uneditCols.add(cols_map.get(ORIGINAL_IDENTIFIER));
		m_uneditCols.add(cols_map.get(TRANSFORMED));

		return sql;
	}

	/**
	 * Sets the query to generate the result set.<br>
	 */
	@Override
	public void setQuery(String connectionName, String query_text, List<?> bindList, Map<String, ?> bindMap) {
		// A new model is created on every call, so earlier filter state and fetched rows are
		// dropped. Only the vertical-display flag is carried over from the grid.
		IMResultSetTableModel model = new IMResultSetTableModel(m_dbObject);
		model.init(query_text, connectionName, bindList, bindMap);
		model.setVerticalDisplay(isVerticalDisplay());
		setModel(model);
	}

	/**
	 * Sets the query to generate the result set.<br> In this class, its equivalent to
	 * setQuery(connectionName, query_text, bindList, bindMap)<br>
	 */
	public void setQuery(String connectionName, String query_text, List<?> bindList, Map<String, ?> bindMap, DBObject dborig_dbobject) {
		// The extra DBObject argument is ignored; the model always uses the grid's own m_dbObject.
		this.setQuery(connectionName, query_text, bindList, bindMap);
	}

	@Override
	public IMResultSetTableModel getGridModel() {
		// update relies on this returning null for any other model type, and it then disables
		// every action.
		if (getModel() instanceof IMResultSetTableModel) {
			return (IMResultSetTableModel) getModel();
		}

		return null;
	}

    /**
     * Scans the distinct connection names and ids and stops at the first row whose name equals the
     * DBObject's object name. It returns that row's id, or null when no row matches or the view is
     * empty. Closing the statement also closes the result set it produced.
     */
    private String getCaptureId(DBObject dbObj) throws Exception{
        
        boolean dbObjectFound = false;
        String capId = null;        
        String dbObjectLookup = dbObj.getObjectName();
        Connection conn = dbObj.getConnection();  
        
        String captureTaskInfoQuery = "select distinct CONNNAME, CONNID from MGV_ALL_DETAILS";

        Statement captureTaskInfoStmt = conn.createStatement();
        ResultSet captureTaskInfoRS = captureTaskInfoStmt.executeQuery(captureTaskInfoQuery);
        
        while (captureTaskInfoRS.next()){      
          String connName = captureTaskInfoRS.getString(1);  
          capId = captureTaskInfoRS.getString(2);
            
          if (connName.equals(dbObjectLookup)) {
            dbObjectFound = true;
              break;
          }
        }  
          captureTaskInfoStmt.close();  
        // capId still holds the last row read when no name matched, so dbObjectFound decides
        // whether it is returned.
        return dbObjectFound ? capId : null;
      }
	
	@Override
	public void setValueAt(Object aValue, int row, int column) {
		Object obj = null;
		try {
			// Only edits to the NEW_IDENTIFIER view column update the TRANSFORMED cell; other
			// columns go straight to the superclass.
			if (column == NEW_IDENTIFIER) {
				String newIdentifier;
				// Values can arrive either as oracle.sql.CHAR, from the default generators, or as
				// a plain String from the cell editor.
				if(aValue instanceof CHAR){
				  newIdentifier = ((CHAR)aValue).stringValue();
				}
				else{
				  newIdentifier = (String)aValue;
				}
				String originalVal = ((CHAR) getValueAt(row, ORIGINAL_IDENTIFIER)).getString();
				CHAR transformedVal = ((CHAR) getValueAt(row, TRANSFORMED));
               
				// Example: with an original of EMP, a new value of EMP_1 sets TRANSFORMED to Y,
				// while typing EMP again sets it to an empty CHAR. The Y write is skipped when the
				// cell already holds Y.
				if (!newIdentifier.equals(originalVal)) {
				      CHAR transformedValue =  new CHAR(this.TRANSFORMED_VALUE, CHAR.DEFAULT_CHARSET);
				      if(transformedVal == null || !transformedVal.equals(transformedValue))
				          getModel().setValueAt(transformedValue, convertRowIndexToModel(row), convertColumnIndexToModel(TRANSFORMED));
				} 
				else {
					CHAR transformedValue = new CHAR("", CHAR.DEFAULT_CHARSET);
					getModel().setValueAt(transformedValue, convertRowIndexToModel(row), convertColumnIndexToModel(TRANSFORMED));
				}
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

		// Runs even when the block above threw, so the edited value is always stored whether or
		// not the flag was updated.
		super.setValueAt(aValue, row, column);
	}

	/**
	 * Lets the controller test whether the selected cell is the editable identifier cell without
	 * knowing the constant.
	 */
	public int getNewIdentifierColumn() {
		return NEW_IDENTIFIER;
	}

   /**
    * Iterates through all the rows in the grid and generates default values 
    * for all identifiers
    */
    public void generateDefaultNewIdentifiers(){
      try{
        ((IMResultSetTableModel)this.getModel()).fetchAllRows(true);            
        int rowCnt = this.getModel().getRowCount();
        // Each row makes one database call. If any row throws, the loop stops there, and rows
        // already processed keep their new values.
        for(int iter = 0;iter < rowCnt; iter++){
          String originalIdentifier = ((CHAR)getValueAt(iter, ORIGINAL_IDENTIFIER)).getString();
          String currentIdentifier = ((CHAR)getValueAt(iter, NEW_IDENTIFIER)).getString();  
          String defaultIdentifier = getDerivedIdentifier(originalIdentifier);
          
          //add this value only if we generate a new default value
          if(!currentIdentifier.equals(defaultIdentifier))
          this.setValueAt(new CHAR(defaultIdentifier, CHAR.DEFAULT_CHARSET), iter, NEW_IDENTIFIER);  
        }      
      }  
      catch(Exception ex){
        System.out.println(ex.getMessage());
      }
      
    }

/**
 * Generates and sets default value for the selected row in the grid 
 */
    public void generateDefaultSingleNewIdentifier(){
      // getSelectedRow returns -1 when nothing is selected, which makes the whole method do
      // nothing.
      int row = this.getSelectedRow();
      if (row >= 0){
        try{  
        //if the currently selected cell is the "New Identifier" cell  
        if(this.isCellSelected(row, NEW_IDENTIFIER)){      
           //Get the original identifier for the selected row
           String originalIdentifier = ((CHAR)this.getValueAt(row,  ORIGINAL_IDENTIFIER)).stringValue();
           String currentIdentifier = ((CHAR)this.getValueAt(row, NEW_IDENTIFIER)).stringValue();  
           //get the default derived identifier from DB package     
          String defaultIdentifier = getDerivedIdentifier(originalIdentifier);
          //add this value only if we generate a new default value
          if(!currentIdentifier.equals(defaultIdentifier))        
           this.setValueAt(new CHAR(defaultIdentifier, CHAR.DEFAULT_CHARSET), row, NEW_IDENTIFIER);  
          }    
      }  
      catch(Exception ex){
        System.out.println(ex.getMessage());
      } 
      }      
    
    }

    private String getDerivedIdentifier(String originalIdentifier) throws Exception{
      String derivedIdentifier = null;
      if (m_dbObject != null) {
          Connection conn = m_dbObject.getConnection();
         if (conn != null) {
             // Uses the JDBC call escape: parameter 1 is the function's VARCHAR return value, and
             // parameter 2 is the original identifier passed in.
             OracleCallableStatement dvstmt = (OracleCallableStatement) conn.prepareCall("{call ?:= MIGRATION_TRANSFORMER.TRANSFORM_IDENTIFIER(?)}");
             dvstmt.registerOutParameter(1, java.sql.Types.VARCHAR);
             dvstmt.setString(2, originalIdentifier);
             dvstmt.execute(); 
             derivedIdentifier = dvstmt.getString(1); 
             dvstmt.close();
         }
      }   
      // The result is null when there is no DBObject or no connection; the callers then compare
      // against and store that null.
      return derivedIdentifier;
    }

    
	/**
	 * A model that keeps its own DBObject, so that it can resolve MD_DERIVATIVES as the table
	 * behind the edits, and that swaps in IMRSTMSql for filtering.
	 */
	class IMResultSetTableModel extends EditableResultSetTableModel {

		boolean m_isCommited = true;
		DBObject m_dbObject = null;
		/**
		 * @param dbObj
		 */
		public IMResultSetTableModel(DBObject dbObj) {
			super();
			m_dbObject = dbObj;
		}

		public void setFilterClause(String filter) {
			// The filter text is kept in _rstmsql and appended by IMRSTMSql.getModifiedSql the
			// next time the SQL is generated.
			_rstmsql.setWhereClauseFilter(filter);
		}

		@Override
		protected void init(String sql, String conn_name, List<?> bind_list, Map<String, ?> bind_map) {
			super.init(sql, conn_name, bind_list, bind_map);
			_sql = sql;
			// Replaces the helper built by super.init, so filters are appended with AND onto the
			// existing WHERE clause.
			_rstmsql = new IMRSTMSql(_sql);
			
			_connName = conn_name;
			_bindList = bind_list;
			_bindMap = bind_map;
		}

		protected void fecthTableName() {
			// Runs its lookup only once, while _dbObject is still unset. It binds edits to
			// MD_DERIVATIVES in the grid's connection and stores the table and schema names in
			// database-quoted form.
			if (m_dbObject != null && _dbObject == null) {
				DBUtil dbUtil = DBUtil.getInstance(m_dbObject.getConnectionName());
				DBObject dbObj = DBObject.getDBObjectForName("MD_DERIVATIVES", m_dbObject.getConnectionName());
				_dbObject = dbObj;
				_tablename = dbUtil.addDbQuotes(dbObj.getObjectName());
				_schemaName = dbUtil.addDbQuotes(dbObj.getSchemaName());
			}
		}
		
		public String getModifiedSql() {
			StringBuilder str = new StringBuilder();
			if(_expandedSql == null) {
				try {
					// The expanded SQL is worked out only on Oracle connections and only once;
					// later calls reuse _expandedSql and just reapply the filter.
					if (Connections.getInstance().isOracle(getConnectionName())) {
						TabCol tc = new TabCol(getConnectionName());
						_rstmsql.setTableName(_tablename);
						ArrayList tbcol = tc.fetchColumns(_rstmsql.getModifiedSql());
						String[] tabs=null;
						// ROWID and ORA_ROWSCN are given the T. prefix because the query joins two
						// sources, and these pseudo-columns must come from MD_DERIVATIVES, the
						// table being edited.
						if (_addRowIdColumn && _addRowScnColumn) {
				            tabs= new String[]{"T.ROWID","T.ORA_ROWSCN"};				
						} else if(_addRowIdColumn) {
				            tabs= new String[]{"T.ROWID"};				
						} else if(_addRowScnColumn) {
				            tabs= new String[]{"T.ORA_ROWSCN"};				
						}
						if(tabs!=null) {
							str = new StringBuilder(tc.disambiguate(tbcol, tabs));
							_expandedSql=str.toString();
						} else {
							str.append(_rstmsql.getModifiedSql());
						}
					} 
				} catch (Exception e) {
					// If column disambiguation fails, the SQL falls back to the plain modified SQL
					// without the extra row columns.
					str.append(_rstmsql.getModifiedSql());
				}
			} else if(_expandedSql != null) {
				str.append(_rstmsql.getModifiedSql(_expandedSql));
			} else {
				str.append(_rstmsql.getModifiedSql());
			}
			return RSTMSql.sanitizeSql(str.toString());
		}



  
	}

	class IMRSTMSql extends RSTMSql {

		public IMRSTMSql(String sql) {
			super(sql);
		}
		
		@Override
		public String getModifiedSql(String sql) {
			StringBuilder str = new StringBuilder(sql);
			// The base query already has a WHERE clause, so a filter such as T.SRC_TYPE = 'TABLE'
			// becomes "... = 'SCRATCH' AND T.SRC_TYPE = 'TABLE'". A null or empty filter leaves
			// the SQL unchanged.
			if (_whereClauseFilter != null && _whereClauseFilter.length() > 0) {
				str.append(" AND " + _whereClauseFilter);
			}
			return sanitizeSql(str.toString());
		}

	}

    /*
    * An implementation of the MouseAdapter class</br>
    * Used to inform the mouseClicked event to IM controller
    */
    class IMMouseAdaptor extends MouseAdapter{
        @Override
      public void mouseClicked(MouseEvent me){
            super.mouseClicked(me);
            // Each click refreshes the action states, so the single-default action follows the
            // currently selected cell.
            m_actionUpdater.updateActions();  
        }
    }

    /**
    * An implementation of the RaptorTaskAdapter class to listen to the grid refresh action</br>
    * Used to inform the grid fetch completed event to IM controller 
    */
   class IMFetchTaskListener extends RaptorTaskAdapter{
        
        public void taskCancelled(RaptorTaskEvent event){
            // The refresh is posted with invokeLater so that updateActions runs on the Swing event
            // thread.
            SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run(){
                    updateLog(event);
                    m_actionUpdater.updateActions();  
                }
            });
            
        }
        
        public void taskFailed(RaptorTaskEvent event){
            SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run(){
                    updateLog(event);
                    m_actionUpdater.updateActions();  
                }
            });
        }
        
        public void taskFinished(RaptorTaskEvent event){
            SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run(){
                        m_actionUpdater.updateActions();  
                    }
            });
        }
        
        void updateLog(RaptorTaskEvent event){
        }
    }

    /*Implementation of the context menu class*/
    private class IMContextMenu extends GridContextMenuItem {        
        /**
         * The menu item is always offered; the controller's update method decides which of its
         * actions are enabled.
         */
        protected  boolean canShow(ContextMenu contextMenu) {
                return true;
        }
        
        protected void createAndShowMenu(ContextMenu contextMenu) {
          m_controller.addContextMenuActions(contextMenu);
        }
        
        @Override
        public boolean handleEvent(IdeAction action, Context context) {
            return m_controller.handleEvent(action, context);
        }
        
        @Override
        public boolean update(IdeAction action, Context context) {
            return m_controller.update(action, context);
        }
        
    }

    public IMController getIMController(){
    return m_controller;
   }
    
/**
 * An implementation of the Controller class, to enable the IM grid actions
 */
class IMController implements Controller {
    
    protected String ROLLBACK_CHANGES_CMD = "impanel.rollback";
    protected String COMMIT_CHANGES_CMD = "impanel.commit";
    protected String DEFAULT_ALL_CHANGES_CMD = "impanel.all.default";
    protected String DEFAULT_SELECT_CHANGES_CMD = "impanel.select.default";
    
    /**
     * Each command string maps to one IDE command id, and handleEvent and update compare against
     * these ids.
     */
    int COMMIT_CHANGES_ID = Ide.findOrCreateCmdID(COMMIT_CHANGES_CMD);
    int ROLLBACK_CHANGES_ID = Ide.findOrCreateCmdID(ROLLBACK_CHANGES_CMD);
    int DEFAULT_ALL_CHANGES_ID = Ide.findOrCreateCmdID(DEFAULT_ALL_CHANGES_CMD);
    int DEFAULT_SELECT_CHANGES_ID = Ide.findOrCreateCmdID(DEFAULT_SELECT_CHANGES_CMD);
    
    IdeAction COMMIT_ACTION    = IdeAction.get(COMMIT_CHANGES_ID, null, ConnectionArb.getString("RDEP_COMMIT"), null, null, OracleIcons.getIcon("commit.png"), null, false);
    IdeAction ROLLBACK_ACTION   = IdeAction.get(ROLLBACK_CHANGES_ID,null, ConnectionArb.getString("RDEP_ROLLBACK"), null, null, OracleIcons.getIcon("rollback.png"), null, false);
    IdeAction DEFAULT_ALL_ACTION   = IdeAction.get(DEFAULT_ALL_CHANGES_ID,null, MigrationAddinArb.getString("IDENT_ALL_DEFAULT"), null, null, OracleIcons.getIcon("default_activity.png"), null, false);
    IdeAction DEFAULT_SELECT_ACTION   = IdeAction.get(DEFAULT_SELECT_CHANGES_ID,null, MigrationAddinArb.getString("IDENT_SEL_DEFAULT"), null, null, OracleIcons.getIcon("redo.png"), null, false);

    private JLabel m_filterLabel = null;
    protected GridFilterField m_filter;
    protected IMEditableResultSetTable m_grid = null;
    protected Controller m_superController = null;

    /**
     * Registers itself on all four actions so their handleEvent and update calls reach this
     * controller. It also replaces the shared static context-menu item.
     */
    public IMController(){
        DEFAULT_ALL_ACTION.addController(this);
        DEFAULT_SELECT_ACTION.addController(this);        
        COMMIT_ACTION.addController(this);
        ROLLBACK_ACTION.addController(this);
        m_imcm = new IMContextMenu();     
    }

   /**
    * Attaches the IM menu actions to their respective controller instances
    * and also adds the actions to the toolbar
    */
    public void addToolBarActions(Toolbar toolbar){
        toolbar.add(DEFAULT_ALL_ACTION);
        DEFAULT_ALL_ACTION.addController(this);
        toolbar.add(DEFAULT_SELECT_ACTION);
        DEFAULT_SELECT_ACTION.addController(this);
        toolbar.add(COMMIT_ACTION);
        COMMIT_ACTION.addController(this);

        toolbar.add(ROLLBACK_ACTION);
        ROLLBACK_ACTION.addController(this);
        m_filterLabel = new JLabel(MigrationAddinArb.getString("FILTER"));
        m_filter.getPopupHandler().registerInsightProvider(new GridFilterInsightProvider(m_filter));
        m_filter.getAccessibleContext().setAccessibleName(m_filterLabel.getText());
        m_filter.getAccessibleContext().setAccessibleName("Filter");
        m_filter.setEditable(true);
        toolbar.addSeparator();
        toolbar.add(m_filterLabel);
        toolbar.add(m_filter);
    }
     
   /**
    * Adds the IM actions to the given context menu
    */
    public void addContextMenuActions(ContextMenu cmenu){
            Context mchkContext = cmenu.getContext();
            cmenu.add(cmenu.createMenuItem(DEFAULT_ALL_ACTION));
            cmenu.add(cmenu.createMenuItem(DEFAULT_SELECT_ACTION));
            cmenu.add(cmenu.createMenuItem(COMMIT_ACTION));
            cmenu.add(cmenu.createMenuItem(ROLLBACK_ACTION));
    }
    
   /**
    * Attaches the specified grid instance to this controller instance
    */
    void setGrid(IMEditableResultSetTable grid){
        m_grid = grid;
        // The filter field is tied to the grid here, so the grid must be set before the toolbar is
        // built.
        m_filter = new GridFilterField(m_grid);
        // Passes the menu item created in this controller's constructor to addGridContextMenu.
        addGridContextMenu(m_imcm);
    }

   /**
    * Updates grid actions based on the state of the buffer, the selected grid and
    * the state of the selected grid cell
    */  
    public void updateActions(){
      IMEditableResultSetTable grid = this.m_grid;
      if(grid instanceof IMEditableResultSetTable){
          IMEditableResultSetTable editableResultSetGrid = (IMEditableResultSetTable)grid;
          // The single-default action is enabled only when the NEW_IDENTIFIER cell of the selected
          // row is selected.
          DEFAULT_SELECT_ACTION.setEnabled(editableResultSetGrid.isCellSelected(
            editableResultSetGrid.getSelectedRow(), editableResultSetGrid.getNewIdentifierColumn()));             
          
          // Filters are persisted only while neither commit nor rollback is enabled.
          if (!COMMIT_ACTION.isEnabled() && !ROLLBACK_ACTION.isEnabled())
                 m_filter.persistFilters();           
        }
    }

    @Override
    public boolean handleEvent(IdeAction action, Context context){
        int commandId = action.getCommandId();
        if(isCommitCommand(commandId)){ 
           //TODO commit identifier manager changes TBA 
        }
        else if(isRollbackCommand(commandId)){
           //TODO rollback Identifier manager changes TBA 
        }
        else if(isDefaultCommand(commandId)){
          // generate default values for all the new identifiers
           m_grid.generateDefaultNewIdentifiers();
        }
        else if(isDefaultSingleCommand(commandId)){
           //generate the default value for the selected new identifier cell
          m_grid.generateDefaultSingleNewIdentifier();
        }
        else{
            // Any command id not handled above is passed to m_superController.
            return m_superController.handleEvent(action, context);
        }
        return true;
}

    @Override
    public boolean update(IdeAction action, Context context){
        // With no IM model, or while the model is busy, every action reports false and is
        // disabled.
        if(m_grid.getGridModel() == null){
          return false;
        }
        else{
          if(m_grid.getGridModel().isBusy()){
          return false;
          }
        }
        final int commandId = action.getCommandId();
        if(isCommitCommand(commandId) || isRollbackCommand(commandId)){
          //TODO handle the enable/disable state of identifier manager grid actions TBA
        }
       else if (m_superController == null) {
            // With no super controller set, actions other than commit and rollback are enabled by
            // default.
            return true;
        }
        else{
            return m_superController.update(action, context);
        }
        return true;
    }

    boolean isDefaultCommand(int commandId){
    return commandId==DEFAULT_ALL_CHANGES_ID;
    }
    
    boolean isDefaultSingleCommand(int commandId){
        return commandId==DEFAULT_SELECT_CHANGES_ID;
    }
    protected boolean isCommitCommand(int commandId){
        return commandId==COMMIT_CHANGES_ID;
    }
    
    protected boolean isRollbackCommand(int commandId){
        return commandId==ROLLBACK_CHANGES_ID;
    }

}    
    
}
