/*
 * Grid editor that lists one connection's applications from MD_APPLICATIONS, with every selected
 * column editable and row deletion turned off.
 */
package oracle.dbtools.migration.workbench.core.objectviewer.application;

import java.util.Arrays;

import oracle.dbtools.migration.workbench.core.objectviewer.SqlBasedGridDataEditor;

public class ApplicationsFolderGridDataEditor extends SqlBasedGridDataEditor {
	public ApplicationsFolderGridDataEditor() {
		super();
		_deleteAllowed = false;
		_sql = "SELECT NAME, DESCRIPTION, BASE_DIR, INPLACE, OUTPUT_DIR\n";
		_sql += "  FROM MD_APPLICATIONS\n";
		// The filter is kept apart from the SELECT text and binds :IDCONNECTION, so only rows for
		// one connection are shown.
		_where = " WHERE CONNECTION_ID_FK = :IDCONNECTION\n";
		_editableCols.addAll(Arrays.asList("NAME", "DESCRIPTION", "BASE_DIR", "INPLACE", "OUTPUT_DIR"));
	}

}
