// Stand-in for SQL Developer's grid write-back (oracle.dbtools.raptor.controls.grid): writes the updated rows.
package oracle.dbtools.raptor.controls.grid;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.javatools.db.DBException;

public interface IRaptorGridUpdate {
    int updateRows(String table, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater progress, List<String> errors)
        throws SQLException, DBException, ExecutionException;
}
