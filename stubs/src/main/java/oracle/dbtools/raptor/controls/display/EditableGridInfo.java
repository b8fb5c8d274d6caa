// Stand-in for SQL Developer's editable grid description (oracle.dbtools.raptor.controls.display): handed to grid updaters; the stand-in's carries no details.
package oracle.dbtools.raptor.controls.display;

public class EditableGridInfo {
}
