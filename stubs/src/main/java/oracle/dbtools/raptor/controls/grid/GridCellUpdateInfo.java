// Stand-in for SQL Developer's grid cell update result (oracle.dbtools.raptor.controls.grid): further cell changes an updater asks for (none in the stand-in).
package oracle.dbtools.raptor.controls.grid;

public class GridCellUpdateInfo {
}
