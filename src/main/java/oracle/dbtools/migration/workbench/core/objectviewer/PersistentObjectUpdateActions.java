/*
 * Turns grid edits into changes to persisted metadata objects. updateRows and deleteRows walk the
 * grid's row models and load each changed row's object. They load it by calling, through
 * reflection, the static retrieveExistingInstance method of the subclass's persistable class,
 * using a DBObjectId read from column 0. The object is then deleted, or has each updated cell
 * copied in through the setter that the subclass's column map names and is saved. During each call
 * the caller's error list is held in a field so that log also appends to it, and any failure ends
 * the call as an ExecutionException.
 */
package oracle.dbtools.migration.workbench.core.objectviewer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridCellUpdated;
import oracle.dbtools.raptor.controls.grid.IRaptorGridDelete;
import oracle.dbtools.raptor.controls.grid.IRaptorGridInsert;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate;
import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.javatools.db.DBException;
import oracle.sql.DATE;
import oracle.sql.NUMBER;

public abstract class PersistentObjectUpdateActions
  implements IRaptorGridCellUpdated,
             IRaptorGridDelete,
             IRaptorGridInsert,
             IRaptorGridUpdate {
    
  protected static final Logger LOGGER = Logger.getLogger(PersistentObjectUpdateActions.class.getName());
    
  /**
   * Fills the given map from column index to setter method name; it is called lazily and only
   * while the map is empty, so if it adds nothing it runs again on every lookup.
   */
  protected abstract void initColNumToAccessorNameMap(Map<Integer, String> sColNumToAccessorNameMap);
  
  /**
   * The returned class must declare, not just inherit, a static
   * retrieveExistingInstance(PersistenceManager, DBObjectId), because getAccessor searches only
   * declared methods.
   */
  protected abstract Class<? extends PersistableObject> getPersistableObjectClass();
    
  @Override
  public GridCellUpdateInfo cellUpdated(String schema, RaptorGridRowModel rowModel, int rowIdx, int colIdx, Object colValue) {
    // Returns null for every cell change; all writes to persisted objects happen in updateRows.
    return null;
  }

  @Override
  public int deleteRows(String schema, List<RaptorGridRowModel> rowModels, IRaptorTaskProgressUpdater taskProgressUpdater, List<String> errors) throws SQLException, DBException, ExecutionException {
    try {
      // From here until the finally block, log also appends messages to the caller's errors list;
      // resetting to null afterwards keeps later messages out of that list.
      setExternalLog(errors);
        
      for (RaptorGridRowModel rowModel: rowModels) {
        // Rows not marked deleted are skipped, so an empty list or a list with no marked rows
        // deletes nothing.
        if (!rowModel.isDeleted()) {
          // only rows marked for deletion
          continue;
        }

        // Checked once per marked row, before its object is loaded.
        taskProgressUpdater.checkCanProceed();
        PersistableObject persistableObject = getPersistableObject(rowModel);
        try {
          persistableObject.delete(getPersistenceManager());
        } catch (PersistenceException e) {
          log(e);
          // A failed delete ends the loop, so rows after this one are not visited by this call.
          throw new ExecutionException(e);
        }
      }
    }
    catch(RuntimeException e) {
      log(e);
      throw new ExecutionException(e);
    }
    finally {
      setExternalLog(null);
    }

    // Always 0, whatever number of rows was deleted.
    return 0;
  }

  @Override
  public int insertRows(String schema, List<RaptorGridRowModel> rowModels, IRaptorTaskProgressUpdater taskProgressUpdater, List<String> errors) throws SQLException, DBException, ExecutionException {
    // Inserting is not supported; the exception is thrown directly, not wrapped in
    // ExecutionException.
    throw new UnsupportedOperationException();
  }

  @Override
  public int updateRows(String schema, List<RaptorGridRowModel> rowModels, IRaptorTaskProgressUpdater taskProgressUpdater, List<String> errors) throws SQLException, DBException, ExecutionException {
    try {
      setExternalLog(errors);
        
      for (RaptorGridRowModel rowModel: rowModels) {
        // Only rows flagged as updated are loaded and saved; rows without the flag cost no
        // database work.
        if (!rowModel.isUpdated()) {
          // only interested in modifications
          continue;
        }
        
        taskProgressUpdater.checkCanProceed();
            
        PersistableObject persistableObject = getPersistableObject(rowModel);
        int colCount = rowModel.getColumnCount();
        List cells = rowModel.getRow();
            
        // Index i is both the position in the row's cell list and the key into the column map; an
        // updated column with no map entry gives a null name, and the lookup then throws
        // NullPointerException, which the outer catch wraps.
        for (int i = 0; i < colCount; i++) {
          RaptorGridCell cell = (RaptorGridCell) cells.get(i);
          if (cell.isUpdated()) {
            // for an updated cell, invoke the corresponding setter method to hold the new value
            String accessorName = this.getAccessorName(i);
            this.callAccessorForCell(persistableObject, accessorName, cell);
          }
        }
        try {
          // One save per row, after all of its updated cells have been applied; cells not flagged
          // keep the values the object was loaded with.
          persistableObject.save(getPersistenceManager());
        } catch (PersistenceException e) {
          log(e);
          throw new ExecutionException(e);
        }
      }
    }
    catch(RuntimeException e) {
      log(e);
      throw new ExecutionException(e);
    }
    finally {
      setExternalLog(null);
    }

    return 0;
  }

  /**
   * The id is taken from column 0 unless a subclass overrides this.
   */
  protected DBObjectId getId(RaptorGridRowModel model) throws SQLException{
    return getId(model, 0);
  }
  
  /**
   * Invokes the static loader with a null receiver; any failure, including a missing loader
   * method, which makes getAccessor return null, is logged and turned into ExecutionException.
   */
  private PersistableObject getPersistableObject(RaptorGridRowModel model) throws ExecutionException {
    PersistableObject persistableObject = null;
    try {
        Method method = getAccessor(getPersistableObjectClass(), "retrieveExistingInstance");
        
        persistableObject = (PersistableObject) method.invoke(null, getPersistenceManager(), getId(model));
    }
    catch(Exception e) {
      log(e);
      throw new ExecutionException(e);
    }
        
    return persistableObject;
  }
  
  /**
   * The add-in's shared persistence manager serves every load, save and delete, and supplies the
   * connection used for date parsing.
   */
  private PersistenceManager getPersistenceManager() {
    return MigrationAddin.getPersistenceManager();
  }

  private DBObjectId getId(RaptorGridRowModel model, int colIdx) throws SQLException{
    DBObjectId id = null;
      
    // The cell must hold an oracle.sql.NUMBER: a cell holding NUMBER 42 gives DBObjectId(42); any
    // other type fails the cast and null fails on longValue.
    NUMBER numColVal = (NUMBER) ((RaptorGridCell)model.getRow().get(colIdx)).getCellData();
    id = new DBObjectId(numColVal.longValue());

    return id;
  }
    
  /**
   * Per-instance map; it is built on first lookup and then kept for the instance's life.
   */
  private Map<Integer, String> sColNumToAccessorNameMap = new HashMap<Integer, String>();
  /**
   * The caller's error list during updateRows or deleteRows, null at other times.
   */
  private List<String> _log;
    
  private Map<Integer, String> getColNumToAccessorNameMap() {
    if (sColNumToAccessorNameMap.isEmpty()) {
      initColNumToAccessorNameMap(sColNumToAccessorNameMap);
    }
        
    return sColNumToAccessorNameMap;
  }
    
  private String getAccessorName(int colIdx) {
    return getColNumToAccessorNameMap().get(colIdx);
  }

  /**
   * Converts the cell to the setter's parameter type and invokes it. For example, an Integer
   * setter and a cell holding "12" receive 12, while "abc" throws NumberFormatException.
   */
  @SuppressWarnings("boxing")
  private void callAccessorForCell(PersistableObject persistableObject, String accessorName, RaptorGridCell cell) throws SQLException, ExecutionException {
    Method method = getAccessor(persistableObject, accessorName);
    Object param = null;
    // Only the first parameter type is examined, so the mapped method is treated as a one-argument
    // setter.
    Class clz = method.getParameterTypes()[0];
    
    if (String.class == clz) {
      // Integer.MAX_VALUE is passed as the display limit so the text reaches the setter uncut.
      param = cell.getDisplayValue(Integer.MAX_VALUE);
    }
    else if (Integer.class == clz) {
      Object colVal = cell.getCellData();
      if (colVal instanceof NUMBER) {
        param = ((NUMBER)colVal).intValue();
      }
      else if (colVal instanceof String){
        param = Integer.valueOf((String)colVal);
      }
      else {
        // Any other cell type, including null, is passed unchanged and must already suit an
        // Integer parameter.
        param = colVal;
      }
    }
    else if (Date.class == clz) {
      Object colVal = cell.getCellData();
      // A null cell or one whose text is empty clears the date.
      if (colVal == null || colVal.toString().equals("")) {
        // nullify
        param = null;
      }
      else {
        if (colVal instanceof DATE) {
          param = ((DATE) colVal).dateValue();
        }
        else {
          try {
            // Text dates are parsed with the Oracle NLS date format of the persistence connection,
            // starting from position 0; any parse failure is logged and wrapped.
            OracleNLSProvider nlsProvider = (OracleNLSProvider) NLSProvider.getProvider(this.getConnection());
            param = nlsProvider.getOraDATEFormat().parseDATE(colVal.toString(), new ParsePosition(0)).dateValue();
          } catch (Exception e) {
            log(e);
            throw new ExecutionException(e);
          }
        }
      }
    }
    else if (DBObjectId.class == clz) {
      // The cell must hold a NUMBER, read as a long id.
      param = new DBObjectId(((NUMBER)cell.getCellData()).longValue());
    }
        
    // For a parameter type not matched above, param stays null and the setter receives null.
    try {
      method.invoke(persistableObject, param);
    } 
    catch (IllegalAccessException e) {
      log(e);
      throw new ExecutionException(e);
    } catch (InvocationTargetException e) {
      // The setter's own exception is unwrapped so the log and the ExecutionException carry the
      // real cause, not the reflection wrapper.
      Throwable cause = e.getCause();
      log(cause);
      throw new ExecutionException(cause);
    }
  }
    
  private Method getAccessor(PersistableObject persistableObject, String accessorName) {
    return getAccessor(persistableObject.getClass(), accessorName);
  }
    
  /**
   * Returns the first declared method with this name, in the order getDeclaredMethods gives, which
   * is unspecified, so overloads of one name can match either; inherited methods are not seen, and
   * null is returned when nothing matches.
   */
  private Method getAccessor(Class clazz, String accessorName) {
    Method method = null;
    for (Method m: clazz.getDeclaredMethods()) {
      if (accessorName.equals(m.getName())) {
        method = m;
        break;
      }
    }
        
    return method;
  }
  
  private void setExternalLog(List<String> errors) {
    _log = errors;
  }
  
  protected void log(Throwable ex) {
    // The message has the form "message - top stack frame", for example "bad value -
    // Foo.setBar(Foo.java:10)".
    String s = ex.getMessage()+" - "+ex.getStackTrace()[0].toString();
    LOGGER.log(Level.WARNING,s,ex);
    // Appends to the caller's list only while an update or delete call is active.
    if (_log != null) {
      _log.add(s);
    }    
  }
  
  private Connection getConnection() {
    return getPersistenceManager().getConn();
  }  
}
