/*
 * Menu action that purges the migration repository on the connection picked in the navigator. It
 * reads a connection name from the first selected element, resolves that connection and shows an
 * information dialog when the purge reports failure.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.DatabaseConnection;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public class TruncateRepoNavMenu extends AbstractMenuAction{
	
	@Override
	public void launch() {
		Element[] selection = this.getContext().getSelection();
		String connectionName = null;
		try {
			
			// Only the first selected element is read. If it is neither type, connectionName stays
			// null and is passed to getConnection as it is.
			if (selection[0] instanceof DatabaseNode){
				connectionName = (String) ((DatabaseNode) selection[0]).getProperty("ConnectionName");
			}else if (selection[0] instanceof DatabaseConnection){
				connectionName = ((DatabaseConnection)selection[0]).getQualifiedConnectionName();
			}
			if (!RepositoryManager.purgeRepository(Connections.getInstance().getConnection(connectionName)) ){
				MessageDialog.information(Ide.getMainWindow(), MigrationAddinArb.getString("REPO_PURGE_ERROR"), null, null);
			}
		} catch (DBException e) {
			// A DBException is only logged at warning level, with the top stack frame as its
			// message, and no dialog is shown.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		
		
		
		
	}

}
