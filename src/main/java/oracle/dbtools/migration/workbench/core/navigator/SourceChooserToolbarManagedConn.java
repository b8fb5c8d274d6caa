/*
 * Overrides validation to open the named connection through the shared Connections registry,
 * setting WorksheetConnectionListener.isOpenable to false first. A DBException is printed and not
 * rethrown, so the caller keeps the saved source connection.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.extension.WorksheetConnectionListener;
import oracle.javatools.db.DBException;

public class SourceChooserToolbarManagedConn extends SourceChooserToolbar {

	@Override
	protected void validateConnection(String connectionName) {
		if (connectionName == null) {
			return;
		}
		try {
			WorksheetConnectionListener.isOpenable = false;
			Connections.getInstance().getConnection(connectionName, true);
		} catch (DBException e) {
			e.printStackTrace();
		}
	}
}
