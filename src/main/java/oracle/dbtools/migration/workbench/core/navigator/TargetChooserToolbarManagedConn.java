/*
 * Overrides validation to open the named connection through the shared Connections registry before
 * the combo selects it. A DBException propagates, so the caller clears the saved target
 * connection.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.extension.WorksheetConnectionListener;
import oracle.javatools.db.DBException;

public class TargetChooserToolbarManagedConn extends TargetChooserToolbar {

	@Override
	protected void validateConnection(String connectionName) throws DBException {
		if (connectionName == null) {
			return;
		}
		WorksheetConnectionListener.isOpenable = false;
		Connections.getInstance().getConnection(connectionName, true);
	}
}
