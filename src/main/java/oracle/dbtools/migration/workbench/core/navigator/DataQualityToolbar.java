/*
 * Adds data-quality controls to a toolbar: a model chooser, source and target connection combos,
 * and an Analyse button. The chooser lists each repository connection as "project : connection",
 * paired with its derived connection ID. Choosing an entry stores both IDs as MigrationConfig
 * bridge replacements under the same tokens that GATHERROWSTATSSQL contains. After the user
 * confirms, Analyse runs that script against the repository connection as a cancellable background
 * task. The script refills the source and target row-count tables.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.display.IModifyToolbar;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.ide.controls.Toolbar;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

public class DataQualityToolbar implements IModifyToolbar{
	static String _defaultConn = null;
	/**
	 * These static fields hold the last chosen captured and converted IDs, shared by every toolbar
	 * instance. Only ComboListener writes them.
	 */
	static String _capturedId = null;
	static String _convertedId = null;
	
	/**
	 * These tokens appear verbatim in GATHERROWSTATSSQL. They are also the keys written by
	 * ComboListener, and getCapturedId reads the source one back.
	 */
	static final String CAPCONNID = "&SQLDEVPREF_SOURCECONNID";
	static final String CONCONNID = "&SQLDEVPREF_TARGETCONNID";
	
	/**
	 * The script first empties both row-count tables. It then appends a count per table: captured
	 * tables are counted through the source connection into md_numrow$source, and converted tables
	 * through the target connection into md_numrow$target. The ampersand tokens are left in the
	 * text unresolved.
	 */
	static final String GATHERROWSTATSSQL = "TRUNCATE TABLE md_numrow$source; \n" + 
			"TRUNCATE TABLE md_numrow$target;\n" + 
			"BRIDGE md_numrow$source AS "
			+ " " + "&SQLDEVPREF_SOURCECONN" + "("
			+ "select count(*) as numrows,"
			+ " ':SQLDEVTABLENAME' as name,"
			+ " :SQLDEVOBJID as objid"
			+ " from {select qualifiedname SQLDEVTABLENAME,objid SQLDEVOBJID from mgv_all_tables_details where capturedorconverted='CAPTURED' and connid="+CAPCONNID+"})APPEND, "
			+ "      md_numrow$target AS "
			+ " " + "&SQLDEVPREF_TARGETCONN" + "("
			+ "select count(*) as numrows, ':SQLDEVTABLENAME' as name, :SQLDEVOBJID as objid from {select qualifiedname SQLDEVTABLENAME,objid SQLDEVOBJID from mgv_all_tables_details where capturedorconverted='CONVERTED' and connid="+CONCONNID+"})APPEND;";
	
	/**
	 * This query returns one row per connection with a null type. The targetid column comes from
	 * md_derivatives rows with a null derivative_reason, and it is null when no such derivative
	 * exists.
	 */
	static final String CONNECTIONSSQL = "select p.project_name projectName,c.name connName,c.id srcid, "
			+ "(select derived_id from md_derivatives where src_id = c.id AND derivative_reason IS NULL) targetid "
			+ "from md_connections c,md_projects  p where  c.project_id_fk = p.id and c.type IS NULL";
	
	public DataQualityToolbar() {}

	/**
	 * Components are added in this order: horizontal glue pushes the rest to the right, then a
	 * hidden blank panel, the label, a 10-pixel strut, the model chooser, the source and target
	 * connection combos, and finally the Analyse button.
	 */
	public void modifyToolbar(Toolbar toolbar) {
		
		JLabel jl = new JLabel("Model:");
		toolbar.add(Box.createHorizontalGlue());
		JPanel blankpanel = new JPanel(new BorderLayout());
		blankpanel.setOpaque(false);
		toolbar.add(blankpanel);
		blankpanel.setVisible(false);
		toolbar.add(jl);
		toolbar.add(Box.createHorizontalStrut(10));
		toolbar.add(getDataQualityModelChooser());
		SourceChooserToolbarManagedConn capturedToolbar = new SourceChooserToolbarManagedConn();
		TargetChooserToolbarManagedConn convertedToolbar = new TargetChooserToolbarManagedConn();
		capturedToolbar.addConnectionCombo(toolbar,false);
		convertedToolbar.addConnectionCombo(toolbar,false);

		AbstractAction fulltablescan = new AbstractAction("Analyse", OracleIcons.getIcon("add.png"))
		{
		      /**
		       * @param ae -
		       * @see Action#actionPerformed(ActionEvent)
		       */
		      public void actionPerformed( final ActionEvent ae )
		      {
		    	  // The confirmation dialog is registered under "DataQualityAnalysis", and only a
		    	  // return value of 1 starts the scan.
		    	  int option = MessageDialog.optionalConfirmOrCancel("DataQualityAnalysis", Ide.getMainWindow(),"This will perform a full table scan on all the source and target tables.\n Do you want to proceed?", "Confirm Full Table Scan", null);
		    	  if (option == 1) {
		    		  // The task is handed to RaptorTaskManager below, so the full table scan runs
		    		  // outside the caller's thread.
		    		  RaptorTask<Void> tableanalysis = new RaptorTask<Void>("DataQualityAnalysis") {
		    			  

		    			  ScriptExecutor _sr = null;
		    			  
	    					protected Void doWork() throws TaskException {
	    						Connection c = null;
	    						try {
	    							// If the lookup throws DBException, the exception is printed
	    							// and c stays null.
	    							c = Connections.getInstance().getConnection(MigrationAddin.getRepositoryConnectionName());
	    						} catch (DBException e1) {
	    							e1.printStackTrace();
	    						}
	    						_sr = new ScriptExecutor(GATHERROWSTATSSQL, c);
	    						ScriptRunnerContext ctx = new ScriptRunnerContext();
	    						ctx.setSqlError(4);
	    						_sr.setScriptRunnerContext(ctx);
	    						// The script's output goes to an in-memory buffer that is not read
	    						// afterwards.
	    						ByteArrayOutputStream bao = new ByteArrayOutputStream();
	    						BufferedOutputStream out = new BufferedOutputStream(bao);
	    						_sr.setOut(out);
	    					    _sr.run();
	    					    if (ctx.getProperty("sqldev.error").equals(Boolean.TRUE)) {
	    					    }

	    						return null;
	      		            
	    					}
	    					// Cancel marks the script context as exited and interrupts the
	    					// executor. If doWork has not yet created _sr, it does nothing, yet it
	    					// still returns true.
	    					public boolean cancel() {
	    					     if (_sr != null) {
	    					         _sr.getScriptRunnerContext().setExited(true);
	    					         _sr.interrupt();
	    					     }
	    					     return true;
	    					}
		    			  };
		    			  // Without this call, the cancel override would not be offered for the
		    			  // task.
		    			  tableanalysis.setCancellable(true);
		    			  RaptorTaskManager.getInstance().addTask(tableanalysis);

		    		  
		    	  }
		      }
		};
		toolbar.add(new JButton(fulltablescan));
	}
	
	private JComboBox getDataQualityModelChooser() {
		// The list starts with a null entry, so the combo's first choice is blank.
		Vector <ModelValue> vector = getModelList();
		JComboBox combo = getModelChooser(vector);
		// The listener is attached before the preselection below, so selecting the stored model
		// fires itemStateChanged. That rewrites both bridge replacements from the chosen entry.
		combo.addItemListener(new ComboListener(combo));
		// This preselects the entry whose captured ID matches the stored source ID, skipping the
		// null entry. If several entries match, the last one stays selected.
		for (ModelValue modelValue : vector) {
			String capid = getCapturedId();
			if (modelValue != null && modelValue.getCapturedId().equals(capid)) {
				combo.setSelectedItem(modelValue);
			}
			
		}

		return combo;
	}

	private String getCapturedId() {
		MigrationConfig config = MigrationConfig.getInstance(Preferences.getPreferences());
		// This returns null when no source ID has been stored.
		return (String) config.getBridgeReplace().get("&SQLDEVPREF_SOURCECONNID");
	}
	
	public class ComboListener implements ItemListener {

		private JComboBox _combo;

		public ComboListener(JComboBox combo) {
			_combo = combo;
		  
		}

		/**
		 * Only SELECTED events act; deselection is ignored. Choosing an entry updates both the
		 * static fields and the stored bridge replacements.
		 */
		public void itemStateChanged(ItemEvent ev) {
			if (ev.getStateChange() == ItemEvent.SELECTED) {
					_capturedId = ((ModelValue)ev.getItem()).getCapturedId();
					_convertedId = ((ModelValue)ev.getItem()).getConvertedId();  
					MigrationConfig instance = MigrationConfig.getInstance(Preferences.getPreferences());
					instance.setBridgeReplace(CAPCONNID, _capturedId);
					instance.setBridgeReplace(CONCONNID, _convertedId);
			}
		}
	}
	
	public static JComboBox getModelChooser(Vector<ModelValue> list) {
		final JComboBox jcombobox = new JComboBox(list);
        // The size is fixed at 150x20, and the maximum is set equal to the preferred size so the
        // toolbar layout cannot stretch the combo.
        jcombobox.setSize(new Dimension(150, 20));
        jcombobox.setPreferredSize(new Dimension(150, 20));
        jcombobox.setMaximumSize(jcombobox.getPreferredSize());
        
		return jcombobox;

	}
	
	/**
	 * Columns are read by position to match CONNECTIONSSQL's select list. On SQLException the
	 * error is printed and the list is returned with the entries read so far, which always
	 * includes the leading null.
	 */
	public static Vector<ModelValue> getModelList() {
		Vector<ModelValue> modelValue = new Vector<ModelValue>();
		modelValue.add(null);
      	try {
        	//get a list of all the connections from the repository with their project names
    		ResultSet rscdefault;		
	        PreparedStatement addsdefault = MigrationAddin.getPersistenceManager().getPreparedStatement(CONNECTIONSSQL);
	        rscdefault = addsdefault.executeQuery();
	        while (rscdefault.next()) {
	        	String projectname = rscdefault.getString(1);
	        	String connname = rscdefault.getString(2);
	        	String sourceId = rscdefault.getString(3);
	        	String targetId = rscdefault.getString(4);
	        	
	        	// For example, project "P1" with connection "C1" gives the label "P1 : C1", paired
	        	// with that row's srcid and targetid.
	        	modelValue.add(new ModelValue(projectname +" : "+connname,sourceId,targetId));
	        }
      	} catch (SQLException e1) {
      		e1.printStackTrace();
      	} 
      	return modelValue;
	}
}
