package oracle.dbtools.migration.workbench.core;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.dbtools.metadata.persistence.MdColumn;

/**
 * Used by elements to provide a statement for the purpose of moving data.
 * 
 */
public class StatementProvider {

  /**
   * Gives a plain statement with default settings. Subclasses can override it to tune statements
   * for moving data.
   */
  public Statement getStatementForDataMove(Connection conn)
    throws SQLException {
    return conn.createStatement();
  }

  public Object getColumnValue(ResultSet resultSet, String column)throws SQLException{
    // Reads the value by column label through getObject, with no type conversion.
    return resultSet.getObject(column);
  }
  
  /**
   * The select pattern for a column; by default the given pattern unchanged.
   * 
   * @param type - the pattern to use
   * @return The replacement pattern
   */
  public String getColumnSelectPattern(String type, MdColumn column) {
    return type;
  }

}
