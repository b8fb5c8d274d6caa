package oracle.dbtools.migration.copy;

import java.sql.Connection;
import java.util.ArrayList;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

// Script command that copies data into bridge tables before running a query
public class BridgeCmd extends CommandListener {

	/**
	 * Replaced on each beginEvent. handleEvent and endEvent read it, so beginEvent must run first.
	 */
	BridgeParser _bridgeParser = null;
	boolean statusOK = true;
	
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		
		String sql=cmd.getSQLOrig();
		
		// parse BRIDGE commands
		_bridgeParser = new BridgeParser(sql);
		
		// copy each table definition, stopping at the first failure
		ArrayList<BridgeTableDef> tables=_bridgeParser.getTableDefs();
		for (BridgeTableDef tableDef : tables) {			
			
			tableDef.setDefaultConn(conn);
			tableDef.setScriptRunnerContext(ctx);
			// Tables after the first failure are never executed, and statusOK keeps that failure
			// for handleEvent.
			statusOK=tableDef.execute();  
			if (!statusOK) {
				break;
			}
					
		}
	
		// With no trailing query, a placeholder statement is run so the command still completes
		// and the reports are written.
		if (_bridgeParser.getQuery() == null) {
			// replace the SQL with select 1 from dual so can dump report
			cmd.setSql("SELECT 1 FROM DUAL");

		}
		
	}

	@Override
	public void endEvent(Connection connection, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		
		// write reports and errors, then drop temp tables
		ArrayList<BridgeTableDef> tables=_bridgeParser.getTableDefs();
		String error_text = "";
		boolean has_error = false;
		for (BridgeTableDef tableDef : tables) {				
			String report=tableDef.getReport();
			if (report!=null && !report.equals("")) {
				ctx.write(report);
			}
			String error = tableDef.getError();
			if (error!=null && !error.equals("")) {
				ctx.write(error);
				// Messages are joined with no separator.
				error_text += error;
				has_error = true;
			}
		}
		if (has_error) {
      ctx.putProperty("sqldev.error", Boolean.TRUE);
      ctx.putProperty("sqldev.last.err.message", error_text);
		}
		
		// drop any creates
		if (_bridgeParser.getQuery() != null) {
			for (BridgeTableDef tableDef : tables) {

				tableDef.drop();

			}
		}
	}
	
	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		
		// if we have a query, hand it on to be run as the command's SQL
		if (statusOK) {
			// Returns false only when every copy succeeded and a query exists, after making that
			// query the command SQL.
			if (_bridgeParser.getQuery()!=null) {
				
				String sql=_bridgeParser.getQuery();
				cmd.setSql(sql);
				
				return false;

			} else {
			
				return true;
			}
		} else {
					
			return true;
			 
		}
		
	}
	
	private String JDBCToOracle(String sql) {
		
		// no conversion, the SQL is returned unchanged

		return sql;
	}
	
}
