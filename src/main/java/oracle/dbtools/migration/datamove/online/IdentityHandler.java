/*
 * Finds migrated columns marked as real identity columns in the migration repository and turns
 * each into an anonymous PL/SQL block that converts the column to an identity starting past its
 * existing data. enableIdentity either runs each block on a live connection or writes it to an
 * offline script, followed by a slash line. Each repository row is wrapped in IdentityInformation,
 * which loads the column's INCREMENT, SEEDVALUE and LASTVALUE properties and builds the block.
 * Offline output needs setSchema to be called first, because the schema key narrows the query.
 */
package oracle.dbtools.migration.datamove.online;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.AdditionalProperty;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.datamove.offline.OfflineDatamoveOutputStream;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;

public class IdentityHandler { 
	protected static final int ORA_ERR_NO_SUCH_TRIGGER = 4080;
	  protected static Logger s_log = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
	  /**
	   * Joined with GET_IDENTITY_QUERY_END, it selects schema name, table name and column id for
	   * every column carrying a REALIDENTITY property. Its one placeholder is the connection id.
	   */
	  private static final String GET_IDENTITY_QUERY_START = 
	    "SELECT T.SCHEMA_NAME, T.TABLE_NAME, C.ID FROM MGV_ALL_TABLES T, MD_COLUMNS C, MD_ADDITIONAL_PROPERTIES AP WHERE T.CONNECTION_ID = ? AND ";
	  private static final String GET_IDENTITY_QUERY_END = 
	    "C.TABLE_ID_FK = T.TABLE_ID AND AP.REF_ID_FK = C.ID AND AP.REF_TYPE='MD_COLUMNS' AND AP.PROP_KEY = 'REALIDENTITY'";
	  /**
	   * Placed between start and end only for offline output. It keeps rows of the smallest
	   * derived schema of a source schema, bound in placeholders 2 and 3 (source schema key, then
	   * the connection id again).
	   */
	  private static final String GET_IDENTITY_QUERY_MIDDLE = 
	    "T.SCHEMA_ID = (SELECT MIN(DE.DERIVED_ID) FROM MD_DERIVATIVES DE WHERE DE.SRC_TYPE = 'MD_SCHEMAS' AND DE.DERIVED_TYPE = 'MD_SCHEMAS' AND DE.SRC_ID=? AND DE.DERIVED_CONNECTION_ID_FK= ?) AND ";

 

	  protected DBObjectId m_connectionId;
	  /**
	   * Read only on the offline path, where a null value makes enableIdentity log a warning and
	   * write nothing.
	   */
	  protected MdSchema m_schema = null;

	  protected PersistenceManager m_persistenceManager;

	 
	  public IdentityHandler(DBObjectId connectionId, PersistenceManager persistenceManager)
	  {
	    setConnectionId(connectionId);
	    setPersistenceManager(persistenceManager);
	  }

	 
	  /**
	   * Exactly one of the writer and the connection must be non-null, otherwise
	   * IllegalArgumentException is thrown; the non-null one picks online execution or script
	   * output. SQL errors are logged as warnings and end the run without throwing.
	   */
	  private void enableIdentity(OfflineDatamoveOutputStream datamovePrintWriter, Connection connection, boolean uqField)
	  {
	    ResultSet rs;
	    if ((datamovePrintWriter == null) && (connection == null)) {
	      throw new IllegalArgumentException(Messages.getString("TriggerHandler.1"));
	    }
	    if ((datamovePrintWriter != null) && (connection != null)) {
	      throw new IllegalArgumentException(Messages.getString("TriggerHandler.2"));
	    }

	    rs = null;
	    PreparedStatement pstmt;
	    String pstmtstring = "";
	    try {
	    	// The online query has one placeholder and the offline one has three, bound below.
	    	if (connection != null) {
	    		pstmtstring =  GET_IDENTITY_QUERY_START + GET_IDENTITY_QUERY_END;
	    	} else {
	    		pstmtstring =  GET_IDENTITY_QUERY_START + GET_IDENTITY_QUERY_MIDDLE + GET_IDENTITY_QUERY_END;
	    	}
	        pstmt = m_persistenceManager.getPreparedStatement(pstmtstring);
	        pstmt.setLong(1, m_connectionId.getId());
	        if (connection == null) {
		        if (m_schema == null) {
		      	  s_log.warning(Messages.getString("SchemaNotProvided"));
		      	  return;
		        } else {
		        	 pstmt.setLong(2, m_schema.getKey().getId());
		        	 pstmt.setLong(3, m_connectionId.getId());
		        }
	        }
	        rs = pstmt.executeQuery();         
	      } catch (SQLException e) {
	        s_log.warning(e.getLocalizedMessage());
	        return;
	      }
	    
	    try
	    {
	      if (rs != null) {
	        while (rs.next())
	        {
	          // Reads row columns 1 to 3 and looks up the column metadata. A failed lookup still
	          // yields an object, whose statement is then the error query.
	          IdentityInformation ti = new IdentityInformation(rs, m_persistenceManager);
	          if (connection != null) {
	            // Each block runs in its own statement. A failing block is logged and the loop
	            // moves on to the next column.
	            issueIdentityStmt(connection, ti.getEnableStatement(uqField));
	          }
	          else {
	        	  String statement = ti.getEnableStatement(uqField);
	        	  String s2 = "";
	        	  // Splits the block on LF or CRLF so each line is written separately; the lone
	        	  // slash line after it ends the PL/SQL block in the script.
	        	  String[] statements  = statement.split("\\r?\\n");
	        	  for (int x = 0 ; x<statements.length ; x++ ) {
	        		  s2 = statements[x];
	        		  datamovePrintWriter.println(s2);
	        	  }
	        	  	datamovePrintWriter.println("/");
	        	   
	          }
	        }
	      }

	      rs.close();
	    } catch (SQLException e) {
	      s_log.warning(e.getLocalizedMessage()); 
	    } finally {
	      // Closes the result set in every case, including when reading a row threw.
	      CloseableResultSet.close(null, rs);
	    }
	  }

	  /**
	   * Online form: runs each block directly on the given connection.
	   */
	  public void enableIdentity(Connection connection, boolean uqField)
	  {
	    enableIdentity(null, connection, uqField);
	  }

	  /**
	   * Offline form: writes the blocks to the stream, and needs setSchema first.
	   */
	  public void enableIdentity(OfflineDatamoveOutputStream datamovePrintWriter, boolean uqField)
	  {
	    enableIdentity(datamovePrintWriter, null, uqField);
	  }

	  protected void setConnectionId(DBObjectId id)
	  {
	    this.m_connectionId = id;
	  }

	  public void setSchema(MdSchema schema) {
			m_schema = schema;
	  }

	  
	  protected void setPersistenceManager(PersistenceManager persistenceManager)
	  {
	    this.m_persistenceManager = persistenceManager;
	  }

	  
	  /**
	   * Runs one statement and returns true on success, or false after logging the SQL error. The
	   * caller above ignores the result.
	   */
	  protected boolean issueIdentityStmt(Connection connection, String identityStmt)
	  {
	    Statement stmt = null;
	    try {
	      stmt = connection.createStatement();
	      stmt.executeUpdate(identityStmt);
	      stmt.close();
	      return true;

	    }
	    catch (SQLException e)
	    {
	        s_log.warning(e.getLocalizedMessage());
	        return false;
	    }
	    
	     }

	 
	  /**
	   * Holds one identity column's names and the text of its identity properties, all read once
	   * at construction.
	   */
	  protected static class IdentityInformation
	  {
	    private String m_tableName;
	    private String m_columnName;
	    private String m_schemaName;
	    private String m_increment;
	    private String m_seed;
	    private String m_lastValue;
        private String m_alterstring;
	    public IdentityInformation(ResultSet rs, PersistenceManager persistenceManager) throws SQLException
	    {
	      this.m_schemaName = rs.getString(1);
	      this.m_tableName = rs.getString(2);
	      DBObjectId id =  new DBObjectId(rs.getLong(3));
	      MdColumn col = null;
	      Throwable exception = null;
	      try {
	    	  col = MdColumn.retrieveExistingInstance(persistenceManager, id);
	 	   }catch (PersistenceException pe) {
	 	      exception = pe;
	 	   }catch(NoSuchObjectException nsoe) {
	 	      exception = nsoe;
	 	   }
	      // Defaults are increment 1, no seed and no last value. Properties found below override
	      // them, and a repeated key keeps the last value seen.
	      m_increment= "1";
	      m_seed = null;
	      m_lastValue = null;
	      // A failed lookup is logged and the column name left null, which later turns the
	      // statement into the error query.
	      if (exception != null) {
	    	// Log throwable
	      		MigrationLogUtil.logThrowable(exception.getLocalizedMessage() , this.getClass().getName(), exception );
	     	   m_columnName = null;
	      } else {
	    	  AdditionalProperty[] addiprops = col.getAdditionalProperties();
	    	  for (AdditionalProperty addiprop : addiprops) {
	    		  if (addiprop.getKey().equals("INCREMENT")) {
	    			  m_increment = addiprop.getValue();
	    		  } 
	    		  if (addiprop.getKey().equals("SEEDVALUE")) { 
		    		  m_seed = addiprop.getValue();
	    		  }
	    		  if (addiprop.getKey().equals("LASTVALUE")) {
	    			  m_lastValue = addiprop.getValue();
	    		  }
	    	  }
	    	  m_columnName = col.getColumnName();
	      }
	    }

	    
	    /**
	     * Builds the table reference, prefixed with the schema name only when uqField is true,
	     * checks that the three values are whole numbers, then assembles the PL/SQL text. A null
	     * or empty seed or last value becomes empty text, and an empty increment becomes 1.
	     */
	    private String getAlterStatement(boolean uqField)
	    {
	      boolean useQuotes = false;
	      if (uqField) useQuotes = true;
	      StringBuffer sb = new StringBuffer("");

	      if (uqField) {
	        sb.append(this.m_schemaName);
	        sb.append('.');
	      }

	      sb.append(this.m_tableName);
	      // The parse results are discarded, so each parse only validates. A value such as 1.5
	      // fails and marks the column as unusable.
	      try {
	    	  if ((m_lastValue == null) || (m_lastValue.equals(""))) m_lastValue = "";
	    	  else Long.parseLong(m_lastValue);
	    	  if ((m_seed == null) || (m_seed.equals(""))) m_seed = "";
	    	  else Long.parseLong(m_seed);
	    	  if ((m_increment == null) || (m_increment.equals("")))m_increment = "1";
	    	  else Long.parseLong(m_increment);
	      } catch (NumberFormatException ex) {
	    	  // Log throwable
		      		MigrationLogUtil.logThrowable(ex.getLocalizedMessage() , this.getClass().getName(), ex );
	     	   m_columnName = null;
	    	
	      }
	      // Without a column name, the result only selects a text naming the table with ERROR, so
	      // no ALTER runs. The trailing double dash starts a SQL comment.
	      if(m_columnName == null)
	      {
	          return "select 'IDENTITY ON \"" +sb.toString() +
	                  "\" ERROR' from dual--";
	      	
	      }
	      String schemaPrefix = "";
	      if (uqField) {
	    	  schemaPrefix = m_schemaName + ".";
	      }
	      // v_limit takes the column's own type. Seed and last value go in as quoted text, and the
	      // increment goes through TO_NUMBER.
	      String  alterstring ="  /****************************************************************\n  ** Set identity value: \n  ** MIN if increment < 0 of seed, last value, MIN(current column)\n  ** MAX if increment > 0 of seed, last value, MAX(current column)\n  ** if everything null use 0, schema,table and column names inline\n  ** add increment to start on a fresh entry\n  ****************************************************************/\nDECLARE\nv_limit ";
		  alterstring += sb.toString() +"."+m_columnName+"%TYPE:=null;";
		  alterstring += "\nv_seed VARCHAR2(4000 byte) := '"+ m_seed+"';";
		  alterstring += "\nv_lastval VARCHAR2(4000 byte) := '"+ m_lastValue+"';";
		  alterstring += "\nv_increment NUMBER := TO_NUMBER('"+m_increment+"');";
		  alterstring += "\nBEGIN";
		  alterstring +=	"\n    IF (v_increment<0) then";  
		  // Negative increment: the block starts from the column MIN. A smaller last value
		  // replaces it; otherwise a smaller seed replaces it with the seed minus one step.
		  alterstring +=	"\n        SELECT MIN("+m_columnName+") INTO v_limit FROM "+sb.toString()+";";
		  alterstring +=	"\n        IF ((v_lastval IS NOT NULL) AND ((v_limit IS NULL) OR (TO_NUMBER(v_lastval)<v_limit))) THEN";
		  alterstring +=	"\n            v_limit := v_lastval; ";  
		  alterstring +=	"\n        ELSIF ((v_seed IS NOT NULL) AND ((v_limit IS NULL) OR (TO_NUMBER(v_seed)<v_limit))) THEN";
		  alterstring +=	"\n            v_limit := v_seed - v_increment; ";  
		  alterstring +=	"\n        END IF;";  
		  alterstring +=	"\n    ELSE";
		  // A zero or positive increment mirrors this with MAX and larger values.
		  alterstring +=	"\n        SELECT MAX("+m_columnName+") INTO v_limit FROM "+sb.toString()+";";  
		  alterstring +=	"\n        IF ((v_lastval IS NOT NULL) AND ((v_limit IS NULL) OR (TO_NUMBER(v_lastval)>v_limit))) THEN";
		  alterstring +=	"\n            v_limit := v_lastval; ";  
		  alterstring +=	"\n        ELSIF ((v_seed IS NOT NULL) AND ((v_limit IS NULL) OR (TO_NUMBER(v_seed)>v_limit))) THEN";  
		  alterstring +=	"\n            v_limit := v_seed - v_increment; ";  
		  alterstring +=	"\n        END IF;";  
		  alterstring +=	"\n    END IF;";  
		  // When the table gives no limit, the last value is used, otherwise the seed minus one
		  // step, otherwise 0.
		  alterstring +=	"\n    IF (v_limit IS NULL) then";  
		  alterstring +=	"\n        IF (v_lastVal IS NULL) THEN";  
		  alterstring +=	"\n           IF (v_seed IS NULL) THEN";  
		  alterstring +=	"\n               v_limit := 0;";  
		  alterstring +=	"\n           ELSE";  
		  alterstring +=	"\n               v_limit := TO_NUMBER(v_seed) - v_increment; ";  
		  alterstring +=	"\n           END IF;";  
		  alterstring +=	"\n        ELSE";  
		  alterstring +=	"\n           v_limit := TO_NUMBER(v_lastval);";  
		  alterstring +=	"\n        END IF;";  
		  alterstring +=	"\n    END IF;";  
		  // Adding one increment makes START WITH the next free value. Example: increment 1, MAX
		  // 10, seed 1 and no last value give 10 + 1 = 11; an empty table with seed 100 and
		  // increment 5 gives 100 - 5 + 5 = 100.
		  alterstring +=	"\n    v_limit := v_limit + v_increment;\n";  
		  // GENERATED BY DEFAULT ON NULL keeps explicitly inserted values and fills in only nulls.
		  // CHR(10) puts line breaks inside the built ALTER text.
		  alterstring +=	"\n     EXECUTE IMMEDIATE 'ALTER TABLE "+sb.toString()+" MODIFY (" +m_columnName + " GENERATED BY DEFAULT ON NULL AS IDENTITY '||CHR(10)||";  
		  alterstring +=	"\n'(START WITH '||v_limit||'"+" INCREMENT BY '||v_increment||' '||CHR(10)||";  
		  alterstring +=	"\n' MAXVALUE 999999999999999999999999 MINVALUE -999999999999999999999999))';";  
		  alterstring +=	"\nEND;";  
		  return alterstring;
	    }

	    /**
	     * The flag only decides whether the schema prefix is added.
	     */
	    public String getEnableStatement(boolean useQuotedIdentifiers)  {
	    	return getAlterStatement(useQuotedIdentifiers); 
	    }
	    
	    }

}
