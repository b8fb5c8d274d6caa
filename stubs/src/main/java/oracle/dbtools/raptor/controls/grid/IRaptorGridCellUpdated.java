// Stand-in for SQL Developer's grid edit hook (oracle.dbtools.raptor.controls.grid): told of each edited cell.
package oracle.dbtools.raptor.controls.grid;

public interface IRaptorGridCellUpdated {
    GridCellUpdateInfo cellUpdated(String table, RaptorGridRowModel row, int rowIndex, int columnIndex, Object value);
}
