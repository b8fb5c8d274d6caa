/*
 * Removes each connection named in the connection list from the IDE connection store and saves the
 * store after every removal.
 */
package oracle.dbtools.migration.command_line;

import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.DatabaseConnections;

public class DelConnCmd extends MigrationCmd {
	public static final String CMDNAME = "delconn";

	public DelConnCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
		super(CMDNAME, details, out, isSilent);
	}


	@Override
	protected void executeImpl() throws CMDLineError {

		String[] connList = getMigrationDetails().getConnList();
		

		// The store is looked up by the fixed name "IdeConnections".
		DatabaseConnections store = DatabaseConnectionStores.getInstance().getStore("IdeConnections");

		// The first ConnectionException stops the loop; connections removed before it are already
		// saved and stay removed.
		for(String connName:connList){
		try {
			store.removeConnection(connName);
			store.saveConnections();
		} catch (ConnectionException e) {
			throw (new CMDLineError(getName(), "Problem removing connection", e));
		}
		}
	}
}
