/*
 * Gives the shared update-action base class the application record type and a table from column
 * numbers 0 to 6 to setter names, covering the key, name, description, base, output and backup
 * directories and the in-place flag.
 */
package oracle.dbtools.migration.workbench.core.objectviewer.application;

import java.util.Map;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdApplication;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.migration.workbench.core.objectviewer.PersistentObjectUpdateActions;

public class ApplicationUpdateAction extends PersistentObjectUpdateActions {
	protected final static Logger LOGGER = Logger.getLogger(ApplicationUpdateAction.class.getName());
	
	@Override
	protected void initColNumToAccessorNameMap(Map<Integer, String> map) {
		// As in the file artifact action, index 0 is the key, so the editable fields start at
		// index 1.
		map.put(0, "setKey");
		map.put(1, "setName");
		map.put(2, "setDescription");
		map.put(3, "setBaseDir");
		map.put(4, "setInplace");
		map.put(5, "setOutputDir");
		map.put(6, "setBackupDir");
	}

	@Override
	protected Class<? extends PersistableObject> getPersistableObjectClass() {
		return MdApplication.class;
	}


}
