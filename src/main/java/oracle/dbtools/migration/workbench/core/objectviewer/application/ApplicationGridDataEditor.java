/*
 * Limits the inherited grid editor to the row whose ID equals :IDAPPLICATION and turns off row
 * deletion.
 */
package oracle.dbtools.migration.workbench.core.objectviewer.application;

public class ApplicationGridDataEditor extends ApplicationsFolderGridDataEditor {
  public ApplicationGridDataEditor() {
    super();
    _deleteAllowed = false;
    _where =
        " WHERE ID = :IDAPPLICATION\n";
  }
}
