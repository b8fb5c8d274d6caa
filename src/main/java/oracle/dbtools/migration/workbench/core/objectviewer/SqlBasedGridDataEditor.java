/*
 * Grid data editor whose query is a base SQL string with a WHERE clause appended, both held in
 * fields that subclasses set. The column editability lists and the delete and insert permissions
 * held alongside them are applied each time the grid opens.
 */
package oracle.dbtools.migration.workbench.core.objectviewer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.oviewer.table.GridDataEditor;

public class SqlBasedGridDataEditor extends GridDataEditor {
  
  protected static final Logger LOGGER = Logger.getLogger(SqlBasedGridDataEditor.class.getName());
  
  protected String _where;
  protected String _sql;
  protected List<String> _uneditableCols = new ArrayList<String>();
  protected List<String> _editableCols = new ArrayList<String>();
  protected boolean _deleteAllowed;
  protected boolean _insertAllowed;
  
  public void open(boolean fetchMore) {
    open(fetchMore, _uneditableCols, _editableCols);
    // The delete and insert flags are pushed to the grid on each open, so changing the fields
    // takes effect at the next open.
    _grid.setDeleteAllowed(_deleteAllowed);
    _grid.setInsertAllowed(_insertAllowed);
  }
  
  protected String getSql() {
    // This is plain concatenation, so _where must supply its own leading space, as in " WHERE ID =
    // :X"; a null _where appends the text "null".
    return _sql+_where;
  }
  
  protected void log(Throwable ex) {
    String s = ex.getMessage()+" - "+ex.getStackTrace()[0].toString();
    LOGGER.log(Level.WARNING,s,ex);
  }

}
