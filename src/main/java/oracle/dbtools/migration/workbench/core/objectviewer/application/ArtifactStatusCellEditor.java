/*
 * Combo-box cell editor whose only choices are the two artifact statuses, REPLACED and SCANNED.
 */
package oracle.dbtools.migration.workbench.core.objectviewer.application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.dbtools.migration.workbench.core.objectviewer.StringBasedComboBoxICellEditor;

public class ArtifactStatusCellEditor extends StringBasedComboBoxICellEditor {
	@Override
	protected void initValues(List<String> combovalues) {
		// The values are appended to the list passed in, in this order.
		combovalues.addAll(new ArrayList<String>(Arrays.asList("REPLACED", "SCANNED")));
	}
}
