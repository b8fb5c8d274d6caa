// Stand-in for SQL Developer's grid callback (oracle.dbtools.raptor.controls): told to refresh its actions when the grid changes.
package oracle.dbtools.raptor.controls;

public interface IActionUpdater {
    void updateActions();
}
