/*
 * Gives the shared update-action base class the file artifact record type and a table from column
 * numbers 0 to 11 to setter names.
 */
package oracle.dbtools.migration.workbench.core.objectviewer.application;

import java.util.Map;

import oracle.dbtools.metadata.persistence.MdFileArtifact;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.migration.workbench.core.objectviewer.PersistentObjectUpdateActions;

public class FileArtifactUpdateAction extends PersistentObjectUpdateActions {
	@Override
	protected void initColNumToAccessorNameMap(Map<Integer, String> map) {
		// Index 0 is the key, then the tracking fields (priority, due date, status, description),
		// the pattern and found or replaced strings, and finally the type, line and database or
		// code type.
		map.put(0, "setKey");
		map.put(1, "setPriority");
		map.put(2, "setDueDate");
		map.put(3, "setStatus");
		map.put(4, "setDescription");
		map.put(5, "setPattern");
		map.put(6, "setStringFound");
		map.put(7, "setStringReplaced");
		map.put(8, "setType");
		map.put(9, "setLine");
		map.put(10, "setDbType");
		map.put(11, "setCodeType");

	}

	@Override
	protected Class<? extends PersistableObject> getPersistableObjectClass() {
		return MdFileArtifact.class;
	}

}
