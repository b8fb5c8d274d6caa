// Stand-in for SQL Developer's grid write-back (oracle.dbtools.raptor.controls.grid): writes the inserted rows.
package oracle.dbtools.raptor.controls.grid;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.javatools.db.DBException;

public interface IRaptorGridInsert {
    int insertRows(String table, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater progress, List<String> errors)
        throws SQLException, DBException, ExecutionException;
}
