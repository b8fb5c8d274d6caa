/*
 * Creates a target table shaped like the result of a bridge query and copies that query's rows
 * from a source connection into it. The constructor applies configured text substitutions to the
 * query and resolves the connection names. execute then commits pending target work, expands a
 * "({...})" inner query into a value list, and expands a "{...}" inner query into one query per
 * inner row. For each resulting query it reads the source, creates the table from the result
 * metadata, inserts every row, commits, and on an Oracle target adds a sequence and trigger for
 * each auto-increment number column. Each target or source use is wrapped in lock and unlock calls
 * on the shared connection resolver, and failures build up in a message string read through
 * getError.
 */
package oracle.dbtools.migration.copy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.SourceChooserToolbarManagedConn;
import oracle.dbtools.migration.workbench.core.navigator.TargetChooserToolbarManagedConn;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.config.Preferences;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;

/**
 * Creates a table from the select list of a bridge query and copies the
 * query's rows from the source connection into it on the target connection.
 * The query may contain a {@code ({...})} part, which is replaced by the comma
 * separated values the inner query returns, or a {@code {...}} part, which runs
 * the query once for each row of the inner query.
 */
public class BridgeTableDef {

	public static final String  BRIDGEREPLACEKEY =  "BRIDGEREPLACEKEY" ;
    
    String _tableName = null;
    /**
     * Set on first call of getTargetTableName and reused afterwards, so CREATE, INSERT, DROP and
     * the autonumber block all use one identifier.
     */
    String _targetTableName = null;
    String _targetConnName = null;
    /**
     * Holds the query after configured substitutions; processDynamicSQL rewrites it in place when
     * it contains a "({...})" part.
     */
    String _query = null;
    /**
     * Filled by processLoopSQL with one query per inner row in loop mode, or with the single query
     * otherwise; execute runs each entry in order.
     */
    ArrayList<String> _queries = new ArrayList<String>();
    String _sourceConnName = null;
    Connection _targetConn = null;
    Connection _sourceConn = null;
    /**
     * Used by execute in place of a source or target connection whose name was null or failed to
     * resolve; it must be set through setDefaultConn before execute.
     */
    Connection _defaultConn = null;
    /**
     * Starts empty; any text here from the constructor makes execute return false without touching
     * either database.
     */
    String _error = "";
    String _report = "";
    
    /**
     * When true, a failing CREATE TABLE is tolerated and rows go into the table that already
     * exists.
     */
    boolean _isAppend = false;
    /**
     * When true, createTableAction drops the target table before creating it.
     */
    boolean _isReplace = false;
    /**
     * Becomes true once any CREATE TABLE in execute succeeds; drop only acts when it is set.
     */
    boolean _created = false;
    /**
     * Read once from the migration configuration at construction; maybeSpace consults it for every
     * character value inserted.
     */
    boolean _ZeroLengthStringToSpace = false;
    
    /**
     * When set, its exited flag lets execute stop between queries.
     */
    ScriptRunnerContext m_ctx = null;
    
    /**
     * Resolves each non-null connection name to an open connection; a null name leaves that
     * connection null so execute falls back to the default connection. Any failure is recorded in
     * _error, which then makes execute return false.
     */
    public BridgeTableDef(String tableName, String targetConnName, String query, String sourceName, boolean isAppend, boolean isReplace){
    	_tableName = tableName;
    	_targetConnName = targetConnName;
    	// Substitution runs first, so the "({" and "{" markers found later are searched in the
    	// substituted text. The call is outside the try, so an exception from it reaches the
    	// caller of the constructor.
    	_query = substitute(query);
    	_sourceConnName = sourceName;
    	_isAppend = isAppend;
    	_isReplace  = isReplace ;
    	setConfigZeroLengthStringToSpace();
    	try{
    		if (_targetConnName!=null){
    			String targetFQConnname = getQualifiedName(_targetConnName);
    			_targetConn = Connections.getInstance().getConnection(targetFQConnname,true);
    		}
    		if (_sourceConnName!=null){
    			String sourceFQConnname = getQualifiedName(_sourceConnName);
    			_sourceConn = Connections.getInstance().getConnection(sourceFQConnname, true);
    		}
    	}
    	catch (Exception e) {
    		// Walks the cause chain to its innermost throwable, so a cancelled connection is
    		// recognised even when it is wrapped.
    		Throwable t = null;
    		for (Throwable t1 = e; t1 != null; t1 = t1.getCause())
				t = t1;
			// A cancelled connection only records the message; any other failure records the same
			// message and is also logged with its first stack frame as the log text.
			if ((t instanceof ConnectionCanceledException)){
				_error += MigrationAddinArb.format("BRIDGE_ERROR", new Object[] { _tableName, e.getLocalizedMessage() });
			} else {
				_error += MigrationAddinArb.format("BRIDGE_ERROR", new Object[] { _tableName, e.getLocalizedMessage() });
				Logger.getLogger(getClass().getName()).log(Level.SEVERE,
						e.getStackTrace()[0].toString(), e);
			}
    	}
    	
    	
    }
    
    /**
     * Fix up bridge script to replace some known things where
     * values not available when written.
     * 
     * @param query
     * @return new query string
     */
    private String substitute(String query) {
    	// Applies each configured key and value pair in turn, replacing every literal occurrence
    	// of the key. HashMap iteration order is not defined, so when one value contains another
    	// key, the result can depend on the order. An empty key makes replace throw
    	// IllegalArgumentException, and a null value is inserted as the text "null".
    	HashMap<String, String> map = MigrationConfig.getInstance(Preferences.getPreferences()).getBridgeReplace();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			String value = map.get(key);
			query = replace(query, key, value);
		}				
		return query;
	}
	/**
	 * Convert a logical connection name into a qualified connection name.
	 * The source and target preference placeholders map to the default connections.
	 * @param connectionName
	 * @return FQ connection name
	 */
	private String getQualifiedName(String connectionName) {
		// The two preference placeholders stand for the connections currently chosen in the source
		// and target choosers; any other name is qualified inside the "IdeConnections" key space.
		if (connectionName.equals("&SQLDEVPREF_SOURCECONN")){
			return SourceChooserToolbarManagedConn.getDefaultConn();
		} else if (connectionName.equals("&SQLDEVPREF_TARGETCONN")){
			return TargetChooserToolbarManagedConn.getDefaultConn();
		} else {
		    Connections.ConnectionKey tempKey = Connections.ConnectionKey.createConnectionKey("IdeConnections", connectionName);
			return tempKey.getQualifiedName();
		}
	}

	public Connection getTargetConnection(){
    	return _targetConn;
    }
    
    public Connection getSourceConnection(){
    	return _sourceConn;
    }
    /**
     * Expands the first "({inner})" marker into a literal list. Example: "select * from t where id
     * in ({select id from k})" with k returning 1 and 2 becomes "select * from t where id in
     * (1,2)". The inner text runs from just after "({" up to the first "}" in the query. The
     * braces are replaced and the parentheses kept. The inner query runs on the target connection,
     * not the source.
     */
    private void processDynamicSQL() throws SQLException{
    	int startIndex = this.getQuerySQL().indexOf("({");
    	int endIndex = this.getQuerySQL().indexOf("}");
    	if (startIndex != -1){
    		
    		String dynamicSQL = this.getQuerySQL().substring(startIndex + "(".length()+1, endIndex);
            ResultSetWrapper rs = null;
            DBUtil util = null;
            try {
                util = DBUtil.getInstance(this.getTargetConnection());
                // The target stays locked while the inner query runs and is always unlocked in the
                // finally block, even though the return value of lock is not checked here.
                DBUtil.getConnectionResolver().lock(this.getTargetConnection());
                rs = util.executeOracleQuery(dynamicSQL, (List<Object>)null);
                
                ResultSet rsData = rs.getResultSet();
                
                // The first column's type is read once and decides quoting for every row. Char
                // values are wrapped in single quotes with embedded quotes doubled, so O'Brien
                // becomes 'O''Brien'; a null char value becomes 'null' and a null of any other
                // type becomes null.
                int type = rsData.getMetaData().getColumnType(1);
                    
                StringBuffer column = new StringBuffer();
                while (rsData.next()){
                	if (type == Types.CHAR || type == Types.VARCHAR)
                		column.append("'"+String.valueOf(rsData.getString(1)).replace("'", "''")+"',");
                	else
                		column.append(rsData.getString(1)+",");
                }
                // Removes the trailing comma. If the inner query returned no rows the buffer is
                // empty, this throws StringIndexOutOfBoundsException, and execute records it as an
                // error.
                column.deleteCharAt(column.length()-1);
                // Locates the exact "{inner}" text again so that only the braces and their content
                // are replaced.
                String columnName = "{"+dynamicSQL+"}";
                startIndex = this.getQuerySQL().indexOf(columnName);
                endIndex = startIndex + columnName.length();
                StringBuffer newstr = new StringBuffer(this.getQuerySQL());
                newstr.delete(startIndex, endIndex);
                newstr.insert(startIndex, column.toString());
                
                this.setQuerySQL(newstr.toString());
                
            }finally {
                if (rs != null) {
                	rs.close();
                }
                DBUtil.getConnectionResolver().unlock(this.getTargetConnection());
            }
    	}
    }
    
    /**
     * Returns true after every expanded query has been copied, and false when a constructor error
     * exists, the run is interrupted, a non-loop source query fails or any exception occurs. On an
     * exception, uncommitted target work is rolled back and the message is appended to _error.
     * Work from earlier loop passes stays, because each pass commits.
     */
    public boolean execute(){
    	if (_error == null || _error.equals("")){
    		// Re-read on every execute so the type mapping in JDBCToOracle follows the current 12c
    		// setting.
    		setDb12cFeatures(MigrationAddin.getMigrationConfig().getMigrate12c());
    		// Either connection may still be null after this if no default was set; the later
    		// calls then fail and are caught below.
    		if (_targetConn == null){
    			_targetConn = getDefaultConn();
    		}
    		if (_sourceConn == null){
    			_sourceConn = getDefaultConn();
    		}
            ResultSetWrapper rs = null;
            DBUtil util = null;
            try {
            	// Commits work that was pending on the target before the copy starts, so the
            	// rollback in the catch block only undoes this copy.
            	if (DBUtil.getConnectionResolver().lock(_targetConn)){
            		try{
	            		if (!_targetConn.getAutoCommit()){
	            			_targetConn.commit();
	            		}
            		}catch (SQLException e){
                        _error += MigrationAddinArb.format("BRIDGE_ERROR", new Object[] { _tableName, e.getLocalizedMessage() }); //$NON-NLS-1$
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, MigrationAddinArb.getString("BRIDGE_ERROR_FOR_LOG") , e); //$NON-NLS-1$
                        return false;
            		}finally{
            			DBUtil.getConnectionResolver().unlock(_targetConn);
            		}
            	}
                // Must run before processLoopSQL, which looks for the first "{" and would
                // otherwise take the "{" of a "({" marker as a loop marker.
                processDynamicSQL();

                boolean bSQLforLoop = processLoopSQL();                    

                util = DBUtil.getInstance(_sourceConn);
                DBUtil.getConnectionResolver().lock(_sourceConn);
                // Whether the source is Oracle decides whether source sizes are treated as byte
                // lengths (BYTE semantics) or character lengths in the created column types.
                boolean isOracleConn = Connections.getInstance().isOracle(_sourceConn);
                for (String sql : getQueries()){
                	// Checked before each query, so a stop request takes effect between passes;
                	// passes that already ran stay committed.
                	if (isInterupted())
                		return false;
                	rs = querySource(util, sql);
                	// In loop mode a pass whose source query yields no result set is skipped
                	// without an error; otherwise execution stops and the utility's last exception
                	// is recorded.
                	if (rs == null && bSQLforLoop == false){
	                    _error += MigrationAddinArb.format("BRIDGE_ERROR", new Object[] { _tableName, String.valueOf(util.getLastException()) }); //$NON-NLS-1$
	                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, MigrationAddinArb.getString("BRIDGE_ERROR_FOR_LOG")); //$NON-NLS-1$
	                    return false;
                	}
                	if (rs != null){
	                	boolean tableCreated = false;
	                	ArrayList<String> query = new ArrayList<String>();
	                	ArrayList<String> autoColumns = new ArrayList<String>();
	                	// One entry per column holding its Oracle type, followed by the CREATE
	                	// TABLE statement as the last entry; autoColumnsCalculate and insertData
	                	// depend on this layout.
	                	query = createTableString(rs.getResultSet().getMetaData(), isOracleConn);
	                	
	                	
	                	// A create failure is rethrown unless appending, in which case the
	                	// existing table receives the rows and no autonumber is added.
	                	try{
	                		createTableAction(query);
	                		tableCreated = true;
	                		_created = true;
	                	}catch (SQLException e){
	                		if (!_isAppend){
	                			throw e;
	                		}
	                	}
	                	// The first loop pass creates (and if asked, replaces) the table; later
	                	// passes must not drop it and must tolerate the create failing because the
	                	// table exists.
	                	if (bSQLforLoop){
	                		// the next passes of the loop add to this table
	                		_isReplace = false;
	                		_isAppend = true;
	                	}
	                	// Auto-increment columns are only looked up for a table created in this
	                	// pass.
	                	if (tableCreated){
	                		autoColumns = autoColumnsCalculate(query,rs.getResultSet());
	                	}
	                	insertData(query, rs.getResultSet());
	                	// Commits once per pass, after all rows of that pass are inserted.
	                	if (DBUtil.getConnectionResolver().lock(_targetConn)){
	                		try{
	                			_targetConn.commit();
	                		}finally{
	                			DBUtil.getConnectionResolver().unlock(_targetConn);
	                		}
	                	}
	                	rs.close();
	                		                
	                	// The sequence and trigger are added after the copy, so the copied rows
	                	// keep their own values; later inserts with a null column then continue
	                	// after the highest copied value.
	                	if (tableCreated){
	                		addAutonumber(query, autoColumns);
	                	}
	                	_report+= MigrationAddinArb.format("BRIDGE_INSERT_SUCCESS", new Object[] { _tableName});
                	}
                }
                return true;
            } catch (Exception e) {
                _error += MigrationAddinArb.format("BRIDGE_ERROR", new Object[] { _tableName, e.getLocalizedMessage() }); //$NON-NLS-1$
                if (DBUtil.getConnectionResolver().lock(_targetConn)){
	                try{
	                	_targetConn.rollback();
	                }catch (SQLException ex){
	                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, MigrationAddinArb.getString("BRIDGE_ERROR_FOR_LOG") , ex); //$NON-NLS-1$
	                }finally{
	                	DBUtil.getConnectionResolver().unlock(_targetConn);
	                }
                }
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, MigrationAddinArb.getString("BRIDGE_ERROR_FOR_LOG") , e); //$NON-NLS-1$
                return false;
            }finally{
                if (rs != null) {                
                	rs.close();
                }
                // Releases the source lock taken before the query loop.
                if (_sourceConn!=null){
	            	DBUtil.getConnectionResolver().unlock(_sourceConn);
		        } 

            }
    	}
    	return false;
    }
    
    /**
     * Returns the valid identifiers of columns that both map to a NUMBER type and are reported as
     * auto-increment by the source metadata. Example: an INTEGER auto-increment first column maps
     * to "NUMBER(10)", so its name is returned. Names go through the same createValidIdentifier
     * call as in createTableString, so they match the created columns. A metadata error is logged
     * and the names found so far are returned; if the source lock fails, the list is empty.
     */
    private ArrayList<String> autoColumnsCalculate(ArrayList<String> query, ResultSet rs){
    	ResultSetWrapper _rs = null;
    	ArrayList<String> autoColumns = new ArrayList<String>();
    	if (DBUtil.getConnectionResolver().lock(_sourceConn)){
    		try {
			    ResultSetMetaData rsmd = rs.getMetaData();
			    // the last entry of query is the create statement, the others are the column types
			    for (int col = 0; col < query.size() - 1; col++) {
	                // Type entry col matches JDBC column col+1, since the metadata numbering
	                // starts at 1.
	                if (query.get(col).startsWith("NUMBER") && rsmd.isAutoIncrement(col+1)) {                    	
	                    autoColumns.add(DefaultTranslationContext.createValidIdentifier(rsmd.getColumnName(col+1), "part"));
	                }
	            }
			    		    
			} catch (SQLException e) {
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, MigrationAddinArb.getString("BRIDGE_ERROR_FOR_LOG") , e); //$NON-NLS-1$
			}  finally{
				DBUtil.getConnectionResolver().unlock(_sourceConn);
			}
    	}
    	
		return autoColumns;
    }
    
    /**
     * Runs only when the target is Oracle. For each column it executes an autonomous anonymous
     * PL/SQL block, binding the table name, the column name and a VARCHAR out status in that
     * order. Each column's failure is logged and the loop goes on with the next column, so one
     * failure never stops the rest.
     */
    private void addAutonumber(ArrayList<String> query, ArrayList<String> autoColumns) throws SQLException{
    	String tableName = getTargetTableName();
    	if (DBUtil.getConnectionResolver().lock(_targetConn)){
    		CallableStatement cs = null;
    		try{
	    		if (Connections.getInstance().isOracle(_targetConn)){
			    	for (String column : autoColumns){
			    		try{
				    		// The block tries sequence names TABLE_COLUMN_SEQ, then
				    		// TABLE_COLUMN_1SEQ up to _100SEQ, skipping names that already exist,
				    		// and then tries trigger names _TRIG, _1TRIG and so on in the same
				    		// way. get_name keeps each name within 30 bytes by cutting the table
				    		// and column part on a character boundary. The trigger fills a null
				    		// column on insert from the sequence, and on first use moves the
				    		// sequence past the table's current maximum.
				    		cs = _targetConn.prepareCall(
				    				"Declare \n" +
				    				"  pragma autonomous_transaction; \n" + 
				    				"  e_already_exists EXCEPTION; \n" +  
				    				"  PRAGMA EXCEPTION_INIT (e_already_exists, -955); \n" + 
				    				"  e_trig_already_exists EXCEPTION; \n" +  
				    				"  PRAGMA EXCEPTION_INIT (e_trig_already_exists, -4081); \n" +
				    
									"  tablel varchar2(100):= :b1; \n" +  
									"  columnl varchar2(100) := :b2; \n" +  
				    				"  eimmediate varchar2(4000 byte) := NULL; \n" + 
				    				"  postfix varchar2(100) := NULL; \n" + 
				    				"  seqname varchar2(200) := NULL; \n" +  
			    					"  trigname varchar2(200) := NULL; \n" + 
			    							
			    					"  seqcreated boolean := false; \n" +
			    					"  trigcreated boolean := false; \n" +
			    					"  outputl varchar2(200) := 'OK'; \n" +
			    					
			    					
			    					"  FUNCTION truncateStringByteSize(p_work VARCHAR2, p_bsize NUMBER) RETURN VARCHAR2 \n" + 
			    					"  IS \n" +
			    					"    v_work VARCHAR2(4000); \n" +
			    					"    v_bsize NUMBER(10); \n" +
			    					"  BEGIN \n" +
			    					"    IF LENGTHB(p_work) <= p_bsize THEN \n" +
			    					"      return p_work; \n" + 
			    					"    END IF; \n" +
			    					"    v_work := p_work; \n" +
			    					"    v_work := SUBSTRB(v_work, 1, p_bsize); \n" +
			    					"    WHILE INSTRC(p_work, v_work , 1, 1) <> 1 LOOP -- a character has been cut in half or in 2/3 or 3/4 by substrb (multibyte can have up to 4 bytes)  \n" +
			    					"    --note each left over corrupt byte can be a single character \n" +
			    					"      BEGIN \n" +
			    					"        v_bsize := LENGTHB(v_work); \n" +
			    					"        v_work := SUBSTRB(v_work, 1, v_bsize-1); \n" +
			    					"      END; \n" +
			    					"    END LOOP;  \n" + 
			    					"    return v_work; \n" + 
			    					"  END; \n" +
			    					
			    					"  FUNCTION get_name(p_work VARCHAR2, p_suffix VARCHAR2) RETURN VARCHAR2 \n" + 
			    					"  IS \n" +
			    					"    p_maxlen NUMBER(38,0) := 30; \n" + 
			    					"    v_suflen NUMBER := LENGTHB(p_suffix); \n" +
			    					"    v_truncamount NUMBER; \n" +
			    					
			    					"  BEGIN \n" +
			    					"    IF LENGTHB(p_work) < p_maxlen - v_suflen THEN \n" +
			    					"      RETURN p_work || p_suffix; \n" + 
			    					"    END IF; \n" +

			    					"    v_truncamount := LENGTHB(p_work) + v_suflen - p_maxlen; \n" + 
			    					"    RETURN truncateStringByteSize(p_work, LENGTHB(p_work)-v_truncamount) || p_suffix; \n" + 
			    					"  END get_name; \n" +  

			    					
			    					"begin \n" + 
			    					"  for n in 0 .. 100 \n" +
			    					"  loop \n" + 
			    					"    begin \n" + 
			    								
			    					"      if (n=0)  \n" + 
			    					"      then \n" + 
			    					"        postfix:='_'||'SEQ'; \n" + 
			    					"      else \n" + 
			    					"        postfix:='_'||n||'SEQ'; \n" + 
			    					"      end if; \n" + 
			    					"      seqname:=get_name(tablel || '_' || columnl ,postfix); \n" + 
			    					"      eimmediate := 'CREATE SEQUENCE  ' || seqname || chr(10) ||  \n" +
			    					"      '  MINVALUE 1 MAXVALUE 999999999999999999999999 INCREMENT BY 1  NOCYCLE'; \n" +  
			    					"      -- thesequencewithseqnamein; \n" +  
			    					"      execute immediate eimmediate; \n" + 
			    					"      seqcreated := true; \n" + 
			    					"      --just skip already exists 3exception  \n" +  
			    					"    Exception  \n" + 
			    					"      when  e_already_exists then \n" +  
			    					"      null; \n" + 
			    					"    end; \n" + 
			    					"    if (seqcreated = true)  \n" + 
			    					"    then \n" + 
			    					"      for t in 0 .. 100 \n" +
			    					"        loop \n" + 
			    					"        begin \n" + 
			    					"        if (t=0)  \n" +
			    					"        then \n" + 
			    					"          postfix:='_'||'TRIG'; \n" + 
			    					"        else \n" + 
			    					"          postfix:='_'||t||'TRIG'; \n" + 
			    					"        end if; \n" +  
			    					"        trigname:=get_name(tablel||'_'||columnl,postfix); \n" + 
			    					"        --execute immediate  \n" +   			    					 			    					
			    					"        eimmediate := \n" +
			    					"'CREATE TRIGGER '||trigname||' BEFORE INSERT OR UPDATE ON ' || tablel || chr(10) || \n" + 
			    					"'FOR EACH ROW' || chr(10) || \n" + 
			    					"'DECLARE ' || chr(10) || \n" + 
			    					"'v_newVal NUMBER(12) := 0;' || chr(10) || \n" + 
			    					"'v_incval NUMBER(12) := 0;' || chr(10) || \n" + 
			    					"'BEGIN' || chr(10) || \n" + 
			    					"'  IF INSERTING AND :new.'|| columnl ||' IS NULL THEN' || chr(10) || \n" + 
			    					"'    SELECT  '||seqname||'.NEXTVAL INTO v_newVal FROM DUAL;' || chr(10) || \n" + 
			    					"'    -- If this is the first time this table have been inserted into (sequence == 1)' || chr(10) || \n" + 
			    					"'    IF v_newVal = 1 THEN ' || chr(10) || \n" + 
			    					"'      --get the max indentity value from the table' || chr(10) || \n" + 
			    					"'      SELECT NVL(max('||columnl||'),0) INTO v_newVal FROM '||tablel||';' || chr(10) || \n" + 
			    					"'      v_newVal := v_newVal + 1;' || chr(10) || \n" + 
			    					"'      --set the sequence to that value' || chr(10) || \n" + 
			    					"'      LOOP' || chr(10) || \n" + 
			    					"'           EXIT WHEN v_incval>=v_newVal;' || chr(10) || \n" + 
			    					"'           SELECT '||seqname||'.nextval INTO v_incval FROM dual;' || chr(10) || \n" + 
			    					"'      END LOOP;' || chr(10) || \n" + 
			    					"'    END IF;' || chr(10) || \n" + 
			    					"'   -- assign the value from the sequence to emulate the identity column' || chr(10) || \n" + 
			    					"'   :new.'||columnl||' := v_newVal;' || chr(10) || \n" + 
			    					"'  END IF;' || chr(10) || \n" + 
			    					"'END;'; \n" + 
			    					"        execute immediate eimmediate; \n" + 
			    					"        trigcreated := true; \n" + 
			    					"        exit; \n" + 
			    					"        --just skip already exists 3exception  \n" +  
			    					"        Exception  \n" + 
			    					"          when  e_already_exists then \n" +  
			    					"          null; \n" + 
			    					"          when e_trig_already_exists then \n" +  
			    					"            null; \n" + 
			    			    	"        end; \n" + 
			    			    	"      END LOOP;   \n" +
			    			    	"      exit; \n" +
			    			    	"    end if; \n" + 
			    					"  end loop; \n" + 
			    			  		"  if (seqcreated = false) \n" +
			    			  		"  then  \n" + 
			    			  		"    outputl:= 'create sequence '||seqname||' failed:'; \n" +
			    			  		"  end if; \n" +
			    			  		
			    			  		"  if (trigcreated = false) \n" + 
			    			  		"  then \n" + 
			    			  		"    if (outputl = 'OK') \n" +
			    			  		"    then \n" + 
			    			  		"      outputl := null; \n" +
			    			  		"    end if; \n" + 
			    			  		"    outputl:= outputl || 'create trigger '||trigname||' failed'; \n" +
			    			  		"  end if; \n" +

				    				"  :op := outputl; \n" +			    				
			    					"end; "
			    					);
		
					    	cs.setString(1, tableName);
		                    cs.setString(2, column);
		                    cs.registerOutParameter(3, java.sql.Types.VARCHAR);
			    	    	
			    	    	cs.executeUpdate();
			
			    	    	String status =  cs.getString(3);
			    	    	// The block sets the status to 'OK' only when both objects were
			    	    	// created; any other value, or null, is logged.
			    	    	if (status==null || !status.equals("OK")) {
		                        Logger.getLogger(getClass().getName()).log(Level.SEVERE,
			    	    		status==null?"null":status); //$NON-NLS-1$
		        			}
		        			
	                	}catch (SQLException e){
	                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, MigrationAddinArb.getString("BRIDGE_ERROR_FOR_LOG") , e); //$NON-NLS-1$
	                	}finally{
	                		if (cs != null){
	                			try{
	                				cs.close();
	                			}catch(SQLException e1){
	                				
	                			}
	                		}
	                	}
	            	}
    			}
	    	}finally{
	    		DBUtil.getConnectionResolver().unlock(_targetConn);
	    	}
    	}
    }
    
    
    /**
     * Expands the first "{inner}" marker into one query per inner row and returns true, or adds
     * the query unchanged and returns false. Example: "select * from {select name from tabs}" with
     * rows A and B gives "select * from A" and "select * from B". The inner query runs on the
     * target connection. When the first column is not VARCHAR, CHAR or NUMERIC, or the inner query
     * returns no rows, no query is added and execute copies nothing yet returns true.
     */
    private boolean processLoopSQL() throws SQLException{
    	boolean bLoop = false;
    	String sql = this.getQuerySQL();
    	
    	int startIndex = this.getQuerySQL().toLowerCase().indexOf("{");
    	int endIndex = this.getQuerySQL().indexOf("}");
    	if (startIndex != -1){
    		bLoop = true;
    		String dynamicSQL = this.getQuerySQL().substring(startIndex + 1, endIndex);
            ResultSetWrapper rs = null;
            DBUtil util = null;
            try {
                util = DBUtil.getInstance(this.getTargetConnection());
                DBUtil.getConnectionResolver().lock(this.getTargetConnection());
                rs = util.executeOracleQuery(dynamicSQL, (List<Object>)null);
                
                ResultSet rsData = rs.getResultSet();
                
                int type = rsData.getMetaData().getColumnType(1);
                    
                StringBuffer column = new StringBuffer();
                while (rsData.next()){
                	// The type comes from the metadata, so it is the same for every row; all rows
                	// are used or none.
                	if (type == Types.VARCHAR || type == Types.CHAR || type == Types.NUMERIC){
	                	String columnName = "{"+dynamicSQL+"}";	                

	                    // The marker is found again in the unchanged _query for each row, so every
	                    // row starts from the same template.
	                    startIndex = this.getQuerySQL().indexOf(columnName);
	                    endIndex = startIndex + columnName.length();
	                    StringBuffer newstr = new StringBuffer(this.getQuerySQL());
	                    newstr.delete(startIndex, endIndex);
	                    newstr.insert(startIndex, rsData.getString(1));
	                    // Columns labelled with the sqldev prefix in the same row are then bound
	                    // into the query text.
	                    _queries.add(processBinds(rsData, newstr.toString()));
                	}
                     
                }
            }finally {
                if (rs != null) {
                	rs.close();
                }
                DBUtil.getConnectionResolver().unlock(this.getTargetConnection());
            }
    	}else{
    		_queries.add(sql);
    	}
    	return bLoop;
    }
    
    /**
     * Replaces ":LABEL" with the row's value for each column whose label starts with "sqldev" in
     * any case. The match on ":LABEL" is case-sensitive and uses the label exactly as the driver
     * returns it. Example: label SQLDEV_OWNER with value HR turns "where owner = ':SQLDEV_OWNER'"
     * into "where owner = 'HR'". A null value becomes the text null. Any exception stops the loop
     * and returns the text with the substitutions made so far.
     */
    private String processBinds(ResultSet rs,String sql){
    	try{
	    	int nCols = rs.getMetaData().getColumnCount();
	    	for (int i=1;i<=nCols;i++){
	    		String label = rs.getMetaData().getColumnLabel(i);
	    		if (label.toLowerCase().startsWith("sqldev")){
	    			sql = replace(sql,":"+label,rs.getString(i));
	    		}
	    	}
    	}
		catch (Exception e){
    			
    	}
    	return sql;
    }
    
    /**
     * Replaces every non-overlapping literal occurrence, scanning left to right without treating
     * the pattern as a regular expression; inserted text is never rescanned. Example:
     * replace("a::b", ":", "-") gives "a--b".
     */
    public static String replace(final String in, final String pattern, final String replacement)
    {
        // An empty pattern would match at the same index forever, because the scan position would
        // never advance.
        if(pattern.equals(""))
            throw new IllegalArgumentException("Old pattern must have content.");

        final StringBuffer sbuf = new StringBuffer();
        // Used to keep track of where we are. Where we've started from the last
        // match.
        int matchLoc = 0;

        // The location of the current match.
        int i = 0;

        while((i = in.indexOf(pattern, matchLoc)) >= 0)
        {
            // copy off the good parts...
            sbuf.append(in.substring(matchLoc, i));

            // Now put in what we are replacing the pattern with.
            sbuf.append(replacement);

            // Increment our last match location to the end of the pattern...
            matchLoc = i + pattern.length();
        }

        // copy the rest after the last match.
        sbuf.append(in.substring(matchLoc));

        return sbuf.toString();

    }
    
    private ArrayList<String> getQueries(){
    	return _queries;
    }
    /**
     * Inserts every remaining row of rs into the target table through "INSERT INTO name VALUES
     * (:bindname1,...)", which relies on the created columns having the select list's order.
     * Column holds the mapped type texts from createTableString and decides LOB handling. Rows are
     * not committed here; execute commits after the call. If the target lock cannot be taken, no
     * row is inserted and the method returns quietly.
     */
    private void insertData(ArrayList<String> column,ResultSet rs) throws SQLException{
    	// Chunk size, in bytes or characters, for copying source LOB streams.
    	int bufferSize = 2048;
    	ResultSetMetaData rsmd = rs.getMetaData();
    	
    	int cnt = rsmd.getColumnCount();
    	int[] types = new int[cnt];
    	String[] typeNames = new String[cnt+1];
    	
    	// insert statement with one bind per column
    	StringBuffer query = new StringBuffer("INSERT INTO " + getTargetTableName() + " VALUES (");
    	for (int i = 1; i <= cnt; i++) {
    		query.append(":bindname"+i+",");
    		types[i-1] = rsmd.getColumnType(i);
    		typeNames[i-1] = rsmd.getColumnTypeName(i);
    	}
    	query.deleteCharAt(query.length()-1);
    	query.append(")");
    	int rows = 0;
		if (DBUtil.getConnectionResolver().lock(_targetConn)){
			try{
	    		while (rs.next()){

					ArrayList<BLOB> blobs = new ArrayList<BLOB>();
					ArrayList<CLOB> clobs = new ArrayList<CLOB>();
		    		ArrayList<Object> param = new ArrayList<Object>();
					try{
			            for (int i=1; i <= rsmd.getColumnCount(); i++) {
			                Object o = rs.getObject(i);
			                if (o != null) {
			                    // Only an Oracle target gets value conversion; other targets
			                    // receive the objects exactly as the source driver returned them.
			                    if (Connections.getInstance().isOracle(_targetConn)){
			                        if (o instanceof BigInteger) {
			                            // BigInteger values, such as those from BIGINT columns,
			                            // are wrapped as Oracle NUMBER for binding.
			                            param.add(new NUMBER((BigInteger)o));
			                        }
			                        else if ((types[i-1]==java.sql.Types.LONGVARBINARY || column.get(i-1).startsWith("BLOB")) && (o instanceof byte[])) {
			                            // byte array into a temporary BLOB
			                            Blob tempBlob = null;
			                            BufferedOutputStream bos = null;
			                            OutputStream os = null;
			                            try{
			                                // A session-duration temporary BLOB is created on the
			                                // target and recorded before writing, so the finally
			                                // block below frees it even if the write fails.
			                                tempBlob = BLOB.createTemporary(_targetConn, false, BLOB.DURATION_SESSION);
			                                blobs.add((BLOB)tempBlob);
			                                ((BLOB)tempBlob).open(BLOB.MODE_READWRITE);
			                                byte[] bytes = (byte[])o;
			                                // LOB positions start at 1, so the stream writes from
			                                // the beginning of the empty temporary.
			                                os = tempBlob.setBinaryStream(1L);
			                                bos = new BufferedOutputStream(os);
			                                bos.write(bytes, 0, bytes.length);
			                                bos.flush();
			                            }   catch (IOException e) {
			                                // Stream failures are rethrown as SQLException so
			                                // execute's handler records them and rolls back.
			                                throw new SQLException(e);
			                            }finally{
			                                if (os != null){
			                                    try{
			                                        os.close();
			                                    }catch(IOException e){
			                                    	
			                                    }
			                                }
			                                if (bos != null){
			                                    try{
			                                        bos.close();
			                                    }catch(IOException e){
			                                    	
			                                    }
			                                }
			                            }
			                            param.add(tempBlob);
			                        }
			                        else if (o instanceof Blob) {
			                            // copy the source BLOB into a temporary BLOB
			                            Blob tempBlob = null;
			                            BufferedInputStream bis = null;
			                            BufferedOutputStream bos = null;
			                            InputStream is = null;
			                            OutputStream os = null;
			                            try{
			                                tempBlob = BLOB.createTemporary(_targetConn, false, BLOB.DURATION_SESSION);
			                                blobs.add((BLOB)tempBlob);
			                                ((BLOB)tempBlob).open(BLOB.MODE_READWRITE);
			                                is = ((Blob)o).getBinaryStream();
			                                bis = new BufferedInputStream(is);
			                                byte[] buffer = new byte[bufferSize];
			                                os = tempBlob.setBinaryStream(1L);
			                                bos = new BufferedOutputStream(os);
			                                int len = 0;
			                                // Copies the source BLOB in chunks of up to 2048 bytes
			                                // until its stream ends.
			                                while((len=bis.read(buffer, 0, buffer.length))!=-1){
			                                    bos.write(buffer, 0, len);
			                                }
			                                bos.flush();
			                            }   catch (IOException e) {
			                                throw new SQLException(e);
			                            }finally{
			                                if (is != null){
			                                    try{
			                                        is.close();
			                                    }catch(IOException e){
			                                    	
			                                    }
			                                }
			                                if (os != null){
			                                    try{
			                                        os.close();
			                                    }catch(IOException e){
			                                    	
			                                    }
			                                }
			                                if (bis != null){
			                                    try{
			                                        bis.close();
			                                    }catch(IOException e){
			                                    	
			                                    }
			                                }
			                                if (bos != null){
			                                    try{
			                                        bos.close();
			                                    }catch(IOException e){
			                                    	
			                                    }
			                                }
			                            }
			                            param.add(tempBlob);
			                        }
			                        else if ((types[i-1] == java.sql.Types.LONGVARCHAR || column.get(i-1).startsWith("CLOB")) && (o instanceof java.lang.String)){
			                            // string into a temporary CLOB
			                            Clob tempClob = null;
			                            BufferedWriter bos = null;
			                            Writer os = null;
			                            try{
			                                tempClob = CLOB.createTemporary(_targetConn, false, CLOB.DURATION_SESSION);
			                                clobs.add((CLOB)tempClob);
			                                ((CLOB)tempClob).open(CLOB.MODE_READWRITE);
			                                os = tempClob.setCharacterStream(1L);
			                                bos = new BufferedWriter(os);
			                                bos.write((String)o);
			                                bos.flush();
			                            } catch (IOException e) {
			                                throw new SQLException(e);
			                            } finally{
			                                if (os != null){
			                                    try{
			                                        os.close();
			                                    }catch(IOException e){
			                                        //
			                                    }
			                                }
			                                if (bos != null){
			                                    try{
			                                        bos.close();
			                                    }catch(IOException e){
			                                        //
			                                    }
			                                }
			                            }
			                            param.add(tempClob);
			                        }
			                        else if (o instanceof java.sql.Clob){
			                            // copy the source CLOB into a temporary CLOB
			                            Clob tempClob = null;
			                            BufferedReader bis = null;
			                            BufferedWriter bos = null;
			                            Reader it = null;
			                            Writer os = null;
			                            try{
			                                tempClob = CLOB.createTemporary(_targetConn, false, CLOB.DURATION_SESSION);
			                                clobs.add((CLOB)tempClob);
			                                ((CLOB)tempClob).open(CLOB.MODE_READWRITE);
			                                it = ((java.sql.Clob)o).getCharacterStream();
			                                bis = new BufferedReader(it);
			                                char[] buffer = new char[bufferSize];
			                                os = tempClob.setCharacterStream(1L);
			                                bos = new BufferedWriter(os);
			                                int len = 0;
			                                // Copies the source CLOB in chunks of up to 2048
			                                // characters.
			                                while((len=bis.read(buffer, 0, buffer.length))!=-1){
			                                    bos.write(buffer, 0, len);
			                                }
			                                bos.flush();
			                            } catch (IOException e) {
			                                throw new SQLException(e);
			                            } finally{
			                                if (it != null){
			                                    try{
			                                        it.close();
			                                    }catch(IOException e){
			                                        //
			                                    }
			                                }
			                                if (os != null){
			                                    try{
			                                        os.close();
			                                    }catch(IOException e){
			                                        //
			                                    }
			                                }
			                                if (bis != null){
			                                    try{
			                                        bis.close();
			                                    }catch(IOException e){
			                                        //
			                                    }
			                                }
			                                if (bos != null){
			                                    try{
			                                        bos.close();
			                                    }catch(IOException e){
			                                        //
			                                    }
			                                }
			                            }
			                            param.add(tempClob);
			                        }
			                        else if(types[i-1] == java.sql.Types.NVARCHAR){
			                        	// Variable-length values keep trailing blanks; only an
			                        	// empty string may become a space.
			                        	param.add(maybeSpace(o.toString()));
			                        }else if(types[i-1] == java.sql.Types.NCHAR){
			                            // fixed length values come padded with blanks, trim them
			                        	param.add(maybeSpace(rtrim(o.toString())));
			                        }else if(types[i-1] == java.sql.Types.CHAR){
			                            // fixed length values come padded with blanks, trim them
			                            param.add(maybeSpace(rtrim(o.toString())));
			                        }else if(types[i-1] == java.sql.Types.VARCHAR){
			                            param.add(maybeSpace(o.toString()));
			                        }else{
			                            param.add(o);
			                        }
	                            }else{
	                            	param.add(o);
	                            }
			                }
			                else{
			                	param.add(o);
			                }
			            }
					
			            PreparedStatement ps = null;
	                	try{
							// A new statement is prepared and closed for each row, so every row is
							// a separate round trip.
							ps = _targetConn.prepareCall(query.toString());
	                    	DBUtil.bind(ps, param);
	                    	ps.execute();
						}finally{
							if (ps != null){
								try{
									ps.close();
								}catch(SQLException e){
									
								}
							}
						}
					}
	                finally{
				        // Temporary LOBs are freed after each row, whether or not its insert
				        // succeeded; errors while freeing are ignored.
				        for (Blob b : blobs){
				        	try{
				        		((BLOB)b).freeTemporary();
				        	}catch (SQLException e){
				        		
				        	}
				        }
				        for (Clob c : clobs){
				        	try{
				        		((CLOB)c).freeTemporary();
				        	}catch (SQLException e){
				        		
				        	}
				        }					        
				    }
	            }
			}finally{
				DBUtil.getConnectionResolver().unlock(_targetConn);
			}
		}
    }
    
    private void setConfigZeroLengthStringToSpace(){    	
    	_ZeroLengthStringToSpace =  MigrationAddin.getMigrationConfig().getEmptyStringIsSpace();
    }
    
    /**
     * Turns "" into " " when the configuration asks for it, so an empty source string is not
     * stored as NULL on the target; null and non-empty values are returned unchanged.
     */
    private String maybeSpace(String s){
    	if (!_ZeroLengthStringToSpace){
    		return s;
    	}
    	if (s == null){
    		return s;
    	}
        if (s.equals("")) {
        	return " ";
        }
        return s;
    }
    
    /**
     * Removes trailing space characters only, not tabs or other whitespace, and always keeps the
     * first character. Example: "ab  " gives "ab", and "   " gives " ". Null and "" are returned
     * as they are.
     */
    private String rtrim(String s){
    	String ret = null;
    	if (s == null || s.equals("")){
    		return s;
    	}
        int start = 0;
        int len = s.length() - 1;
        // the first character is always kept
		while (len > 0 && s.charAt(len) == ' '){
		    len--;
		}
		ret = s.substring(start, len + 1);
		return ret;

    }    
    
    private String getTableName(){
    	return _tableName;
    }
    
    /**
     * Builds the column type list and, as its last element, the CREATE TABLE statement. Each
     * column size is the larger of precision and display size, so VARCHAR with precision 30 and
     * display size 20 uses 30. A column is NOT NULL only when the metadata reports columnNoNulls;
     * unknown nullability gives NULL. Example: a byte-based VARCHAR of size 30 without 12c
     * features maps to "VARCHAR2(30 BYTE)".
     */
    private ArrayList<String> createTableString(ResultSetMetaData rsmd, boolean isCharBasedOnByte) throws SQLException{
    	ArrayList<String> ret = new ArrayList<String>();
    	
    	// table definition
    	StringBuffer query = new StringBuffer("CREATE TABLE " + getTargetTableName() + "(");
    	for (int i = 1; i <= rsmd.getColumnCount(); i++) {           
    		String columnName = rsmd.getColumnName(i);
    		columnName = DefaultTranslationContext.createValidIdentifier(columnName, "part");
    		
    		int columnType = rsmd.getColumnType(i);
    		int size = rsmd.getPrecision(i);
    		int displaySize = rsmd.getColumnDisplaySize(i);
    		if (size > displaySize){
    			displaySize = size;
    		}
    			
    		String type = JDBCToOracle(isCharBasedOnByte,displaySize,columnType);
    		// Types are stored in upper case because insertData and autoColumnsCalculate compare
    		// them with the prefixes "BLOB", "CLOB" and "NUMBER".
    		ret.add(type.toUpperCase());
    		String nullable = " NULL ";
    		if (rsmd.isNullable(i) == 0 ){
    			nullable = " NOT NULL ";
    		}
    		query.append(columnName +" "+type + nullable+",");
    	}
    	query.deleteCharAt(query.length()-1);
    	query.append(")");
    	ret.add(query.toString());
    	return ret;

    }
    
    /**
     * Executes the last entry of the list, the CREATE TABLE statement, on the target. In replace
     * mode it first runs DROP TABLE and ignores any failure, such as a missing table. The failure
     * of CREATE is read from the utility's last exception and rethrown after the target is
     * unlocked, so the lock is released first.
     */
    private void createTableAction(ArrayList<String> createTableString) throws SQLException{
    	
    	SQLException ex = null;
    	String query = createTableString.get(createTableString.size()-1);
    	if (_isReplace){    	
    		String dropString = "DROP TABLE " + getTargetTableName();
    		DBUtil.getInstance(_targetConn);
        	DBUtil.getConnectionResolver().lock(this.getTargetConnection());
        	try{
	        	DBUtil.getInstance(_targetConn).execute(dropString);
        	}catch (Exception e){
        		
        	}
            DBUtil.getInstance(_targetConn);
            DBUtil.getConnectionResolver().unlock(this.getTargetConnection());
    	}
    	
    	DBUtil.getInstance(_targetConn);
    	DBUtil.getConnectionResolver().lock(this.getTargetConnection());
    	
    	// In append mode error logging is switched off, so the expected failure on an existing
    	// table is not logged; it is switched back on right after the create.
    	if (_isAppend){
    		DBUtil.getInstance(_targetConn).setLogError(false);   		
    	}
    	DBUtil.getInstance(_targetConn).getLastException();
    	DBUtil.getInstance(_targetConn).execute(query);  
    	ex = DBUtil.getInstance(_targetConn).getLastException();    
    	DBUtil.getInstance(_targetConn).setLogError(true);
        DBUtil.getInstance(_targetConn);
        DBUtil.getConnectionResolver().unlock(this.getTargetConnection());
        if (ex !=  null){
        	throw ex;
        }
    }
    
        
    /**
     * Turns the given table name into a valid object identifier once and caches it.
     */
    private String getTargetTableName(){
    	if (_targetTableName == null){
    		String tableName = getTableName();
    		_targetTableName = DefaultTranslationContext.createValidIdentifier(tableName, "object");
    	}
    	return _targetTableName;
    }
       
    /**
     * Runs the query on the source with no binds; execute treats a null wrapper as a failed query.
     */
    private ResultSetWrapper querySource(DBUtil util, String sql) {
    	ResultSetWrapper rsFromDB = null;
    	rsFromDB = util.executeQuery(sql, new HashMap());
        return rsFromDB;
    }

    private String getQuerySQL(){
    	return _query;
    }
    
    private void setQuerySQL(String query){
    	_query = query;
    }
        
    private Connection getDefaultConn(){
    	return _defaultConn;
    }
    
    /**
     * Must be called before execute when either connection name was null or could not be resolved.
     */
    public void setDefaultConn(Connection conn){
    	_defaultConn = conn;
    }
    
    /**
     * Maps a JDBC type code and size to an Oracle column type. The 12c flag raises the limits:
     * byte-based character columns allow 32767 rather than 4000, character-based ones 8191 rather
     * than 1000 (CHAR 500), and RAW 32767 rather than 2000. Beyond the limit the column becomes
     * CLOB or BLOB, and size 0 picks the largest byte size. Example: a byte-based VARCHAR of size
     * 5000 gives CLOB without 12c and VARCHAR2(5000 BYTE) with it.
     */
    public String JDBCToOracle(boolean isCharBasedOnByte, int size, int columnType) {
        String ret = "OTHER";
        switch (columnType) {
           case Types.BIGINT:
            ret = "NUMBER(38)";
            break;
        case Types.INTEGER:
            ret = "NUMBER(10)";
            break;
        case Types.SMALLINT:
        case Types.TINYINT:
        case Types.BIT:
        case Types.BOOLEAN:
            ret = "NUMBER(10)";
            break;
        case Types.VARCHAR:
        case Types.NVARCHAR:
        	if (getDb12cFeatures()){
	            if (isCharBasedOnByte) {
	            	if (size == 0){
	            		ret = "VARCHAR2(32767 BYTE)";
	            	}else if (size <= 32767){
	            		ret = "VARCHAR2("+size+" BYTE)";
	            	}else{
	            		ret = "CLOB";
	            	}
	            }
	            else {
		        	if (size == 0){
		        		ret = "VARCHAR2(32767 BYTE)"; // we go default to byte with greater amount than 4000
		        	}else if (size <= 8191){
		        		ret = "VARCHAR2("+size+"CHAR)";
		        	}else{
		        		ret = "CLOB";
		        	}
	            }
        	} else {
	            if (isCharBasedOnByte) {
	            	if (size==0){
	            		ret = "VARCHAR2(4000 BYTE)";
	            	}
	            	else if (size <= 4000){
	            		ret = "VARCHAR2("+size+" BYTE)";
	            	}
	            	else{
	            		ret = "CLOB";
	            	}
	            }
	            else {
		        	if (size == 0){
		        		ret = "VARCHAR2(4000 BYTE)"; // we go default to byte with greater about of 1000
		        	}else if (size <= 1000){
		        		ret = "VARCHAR2("+size+"CHAR)";
		        	}else{
		        		ret = "CLOB";
		        	}
	            }
        	}
            break;
        case Types.DECIMAL:
        case Types.NUMERIC:
            ret = "NUMBER";
            break;
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            ret = "NUMBER";
            break;
        case Types.BINARY:
        case Types.VARBINARY:
        	if (getDb12cFeatures()){
	        	if (size == 0){
	        		ret = "RAW(32767)";
	        	}else if (size <= 32767){
	        		ret = "RAW("+size+")";
	        	}else if (size > 32767){
	        		ret = "BLOB";
	        	}else{
	        		ret = "RAW(32767)";
	        	}
        	}
        	else {
	        	if (size == 0){
	        		ret = "RAW(2000)";
	        	}else if (size <= 2000){
	        		ret = "RAW("+size+")";
	        	}else if (size > 2000){
	        		ret = "BLOB";
	        	}else{
	        		ret = "RAW(2000)";
	        	}
        	}
            break;
        case Types.LONGVARBINARY:
            ret = "BLOB";
            break;
        case Types.LONGVARCHAR:
            ret = "CLOB";
            break;
        // Time and timestamp columns all map to DATE.
        case Types.TIME:
        case Types.DATE:
        case Types.TIMESTAMP:
            ret = "DATE";
            break;
        case Types.NCLOB:
        case Types.CLOB:
        case Types.BLOB:
            ret = columnType == Types.BLOB ? "BLOB" : "CLOB";
            break;
        case Types.CHAR:
        case Types.NCHAR:
        	if (getDb12cFeatures()){
	            if (isCharBasedOnByte) {
	            	if (size == 0){
	            		ret = "CHAR(32767 BYTE)";
	            	}else if (size <= 32767){
	            		ret = "CHAR("+size+" BYTE)";
	            	}else{
	            		ret = "CLOB";
	            	}
	            }
	            else {
		        	if (size == 0){
		        		// A zero-size character-based CHAR becomes CHAR(200 CHAR) with or without
		        		// 12c features.
		        		ret = "CHAR(200 CHAR)";
		        	}else if (size <= 8191){
		        		ret = "CHAR("+size+" CHAR)";
		        	}else{
		        		ret = "CLOB";
		        	}
	            }
        	} else {
	            if (isCharBasedOnByte) {
	            	if (size == 0){
	            		ret = "CHAR(2000 BYTE)";
	            	}else if (size <= 2000){
	            		ret = "CHAR("+size+" BYTE)";
	            	}else{
	            		ret = "CLOB";
	            	}
	            }
	            else {
		        	if (size == 0){
		        		ret = "CHAR(200 CHAR)";
		        	}else if (size <= 500){
		        		ret = "CHAR("+size+" CHAR)";
		        	}else{
		        		ret = "CLOB";
		        	}
	            }

        	}

            break;
        // Any type not listed becomes a VARCHAR2 of the largest size for the chosen feature level.
        default:
        	if (getDb12cFeatures()){
        		ret = "VARCHAR2(32767)";
    		}else {
    			ret = "VARCHAR2(4000)";
    		}
        }
        return ret;
    }
    
    /**
     * Drops the target table only when this instance created it during execute; the target
     * connection is used without taking its lock.
     */
    public void drop(){
    	if (_created)
    		DBUtil.getInstance(_targetConn).execute("DROP TABLE " + getTargetTableName());	    	
    }
    
    public String getError(){
    	return _error;
    }

    public String getReport(){
    	return _report;
    }
    
    /**
     * Set by execute from the migration configuration before any type mapping happens.
     */
    boolean _db12cFeatures = false;
    
    public void setDb12cFeatures(boolean db12c){
    	_db12cFeatures = db12c;
    }
    public boolean getDb12cFeatures(){
    	return _db12cFeatures;
    }
    public void setScriptRunnerContext(ScriptRunnerContext context){
    	m_ctx = context;
    }
    
    /**
     * Reports the script context's exited flag, or false when no context was given.
     */
    private boolean isInterupted(){
    	if (m_ctx != null){
    		return m_ctx.getExited();
    	}
    	return false;
    }
}
