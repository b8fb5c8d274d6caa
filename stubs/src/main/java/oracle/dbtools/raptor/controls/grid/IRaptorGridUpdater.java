// Stand-in for SQL Developer's grid updater (oracle.dbtools.raptor.controls.grid): all write-back hooks of an editable grid.
package oracle.dbtools.raptor.controls.grid;

import oracle.dbtools.raptor.controls.display.EditableGridInfo;

public interface IRaptorGridUpdater extends IRaptorGridCellUpdated, IRaptorGridDelete, IRaptorGridInsert, IRaptorGridUpdate {
    void setGridInfo(EditableGridInfo info);
}
