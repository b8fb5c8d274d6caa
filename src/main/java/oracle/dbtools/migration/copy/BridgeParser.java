package oracle.dbtools.migration.copy;

import java.util.ArrayList;

public class BridgeParser {

	// name of this CMD
	public final static String CMD = "BRIDGE";
	
	// user specified BRIDGE tables list
	private ArrayList<BridgeTableDef> _tableDefs=new ArrayList<BridgeTableDef>();
	
	// query to be used
	private String _query=null;
	
	BridgeParser(String sql) {
		
		String sql_modified_upper = sql.toUpperCase().trim(); 
		int offset = 0;
		// The marker is checked on the upper-cased, trimmed text. Its length becomes the offset
		// into the original SQL.
		if (sql_modified_upper.startsWith("/*SQLDEV:SCRIPTTABLE*/")) {
			sql_modified_upper = sql_modified_upper.substring("/*SQLDEV:SCRIPTTABLE*/".length()).trim();
			offset = "/*SQLDEV:SCRIPTTABLE*/".length();
		}
		if (sql_modified_upper.startsWith(CMD)) {
			processCMD(sql.substring(offset));
		}
		
	}
	
	private void processCMD(String sql) {
		
		// index just after the BRIDGE keyword
		int i=sql.toUpperCase().indexOf(CMD) + CMD.length();

		processRemainingStmt(sql, i);
		
	}
	
	// process each temp table from start, then the trailing query
	private void processRemainingStmt(String sql,int start) {
		String stmt_lower_case=sql.toLowerCase(); 
		
		// find AS, taking the earliest of the possible separators
		int as2=indexOfAs(stmt_lower_case," as",start);
		if (as2!=-1) { as2++; }
		int as3=indexOfAs(stmt_lower_case,")as",start);
		if (as3!=-1 && (as2==-1 || as3<as2)) { as2=as3+1; }
		int as4=indexOfAs(stmt_lower_case,"\nas",start);
		if (as4!=-1 && (as2==-1 || as4<as2)) { as2=as4+1; }
		int as5=indexOfAs(stmt_lower_case,"\tas",start);
		if (as5!=-1 && (as2==-1 || as5<as2)) { as2=as5+1; }
		
		String table_full=sql.substring(start, as2).trim();
		
		String table_name=table_full;
		String table_nl2sp = null;
		// For the form "x(name)", the text before the bracket goes to table_nl2sp and the
		// bracketed text becomes the table name.
		int open_paren=table_full.indexOf("(");
		if (open_paren!=-1) {
			table_nl2sp=table_full.substring(0, open_paren);
			table_name=table_full.substring(open_paren+1,table_full.indexOf(")"));
		}

		// find end of the table definition
		int first_closed_paren=findMatchingBracket(stmt_lower_case,as2+1,-1);
		
		// Skips "as". In the example, table_def is "(x" and the closing bracket at 13 is excluded.
		String table_def=sql.substring(as2+2,first_closed_paren).trim();

		// text before the opening bracket of the definition, if any
		String table_conn=null;
		String table_select=null;
		int pOpen=table_def.indexOf("(");
		
		// Text before the definition's opening bracket is the connection. A definition that starts
		// with a bracket has none.
		if (pOpen==0)
			table_select=table_def.substring(1,table_def.length());
		else
		{
			table_conn=table_def.substring(0,pOpen);
			table_select=table_def.substring(pOpen+1,table_def.length());
		}
		
		String remainder=stmt_lower_case.substring(first_closed_paren);
		remainder=remainder.trim();
		// allow APPEND or REPLACE after the definition
		boolean bAppend=false;
		// clear down table first
		boolean bClearDown=false;
		if (remainder.startsWith(")append")) {
			bAppend=true;
			// 7 and 8 are the lengths of ")append" and ")replace".
			first_closed_paren+=7;
			remainder = stmt_lower_case.substring(first_closed_paren);
			remainder=remainder.trim();
		} else if (remainder.startsWith(")replace")) {
			bClearDown=true;
			first_closed_paren+=8;
			remainder = stmt_lower_case.substring(first_closed_paren);
			remainder=remainder.trim();
			
		} else if (remainder.startsWith(")")) {
			first_closed_paren+=1;
			remainder = stmt_lower_case.substring(first_closed_paren);
			remainder=remainder.trim();
		}
		
		BridgeTableDef theDef=new BridgeTableDef(table_name,table_nl2sp,table_select,table_conn,bAppend,bClearDown);
		_tableDefs.add(theDef);		

		// A comma starts another table definition, which is parsed from just after the comma.
		if (remainder.startsWith(",")) {
			
			// process next table
			int start2=sql.indexOf(",",first_closed_paren)+1;
			
			String debug=sql.substring(start2);
			String debug2=stmt_lower_case.substring(start2);
			
			// recurse for next
			processRemainingStmt(sql, start2);
			
		} else {
			
			String query=sql.substring(first_closed_paren).trim();
			
			// Empty, ";" or "/" means there is no query.
			if (query.length()==0 || query.equals(";")||query.equals("/"))
				query=null;
			_query=query;
			
		}
		
	}
	
	// find separator followed by whitespace, an opening bracket or the end of the text
	private static int indexOfAs(String s,String sep,int from) {
		int i=s.indexOf(sep,from);
		while (i!=-1) {
			int after=i+sep.length();
			// Accepts the separator only before whitespace, "(" or the end of the text, so a name
			// such as "assets" is not taken as AS.
			if (after>=s.length() || Character.isWhitespace(s.charAt(after)) || s.charAt(after)=='(') return i;
			i=s.indexOf(sep,i+1);
		}
		return -1;
	}
	
	// find matching closing bracket; start with -1 to match the next opening bracket
	private int findMatchingBracket(String sql,int start,int bracketCount) {
		
		// The search starts after start. Starting with -1, the next "(" raises the count to 0, and
		// the ")" that returns it to 0 is the result.
		int closed_bracket=sql.indexOf(")",start+1);
		int open_bracket=sql.indexOf("(",start+1);
			
		if (open_bracket!=-1 && open_bracket<closed_bracket) {
			// recurse
			bracketCount++;
			return findMatchingBracket(sql,open_bracket,bracketCount);
		} else {
			// return
			if (bracketCount==0) {
				return closed_bracket;
			} else {
				// recurse
				bracketCount--;
				return findMatchingBracket(sql,closed_bracket,bracketCount);
			}
		}
		
	}
	
	/**
	 * Returns the parser's own list, not a copy.
	 */
	public ArrayList<BridgeTableDef> getTableDefs() {
		return _tableDefs;
	}
	
	public String getQuery() {
		return this._query;
	}
}
