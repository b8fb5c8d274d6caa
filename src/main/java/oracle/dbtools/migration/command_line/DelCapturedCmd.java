/*
 * Deletes one captured model from the migration repository. It checks that a repository is
 * associated and that a persistence manager exists, opening the default repository if needed. It
 * then runs the lscaptured command silently to load the model list. It chooses a model id from the
 * "model" option, or from the user's choice off a printed list when the option is absent. Finally
 * it fetches the stored MdConnection for that id and deletes it through the same persistence
 * manager.
 */
package oracle.dbtools.migration.command_line;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.capture.ListCapturedModelsCmd;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public class DelCapturedCmd extends MigrationCmd {
	public static final String CMDNAME = "delcaptured";

	public DelCapturedCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
		super(CMDNAME, details, out, isSilent);
	}

	@Override
	protected void executeImpl() throws CMDLineError {
		// Throws CMDLineError when no default repository name is set, so none of the lookups below
		// run without one.
		verifyRepository();

		MdConnection connmdStore = null;
		ListCapturedModelsCmd connectionListCmd = null;
		Long storedConnID = null;
		PersistenceManager pman = null;

		pman = MigrationAddin.getPersistenceManager();
		// When no persistence manager is open, the default repository is opened here. The
		// connection lookup's result is not kept and its DBException is swallowed, so
		// openRepository still runs if that lookup fails.
		if (pman == null) {
			String migrationRepoName = MigrationAddin.getDefaultMigrationRepository();
			try {
				Connections.getInstance().getConnection(migrationRepoName);
			} catch (DBException e) {
				// Ignore
			}
			MigrationAddin.openRepository(migrationRepoName);
			pman = MigrationAddin.getPersistenceManager();
		}

		int selectedModelID = -1;
		try {
			// The cast sits inside the try, so a registry failure or a wrong command type both
			// surface as CMDLineError. Passing true makes the listing silent, so it prints no
			// completion message of its own.
			connectionListCmd = (ListCapturedModelsCmd) MigrationCmdRegistry.getMigrationCmd(
					"lscaptured", getMigrationDetails(), getCmdout(), true);
		} catch (Exception e1) {
			throw (new CMDLineError(getName(), "Problem listing the captured models", e1));
		}
		// Must run before the hasSingleCapturedModel, getLatestCapturedModel and
		// getModelIdForIndex calls below, which read the list this fills.
		connectionListCmd.execute();

		String modelOption = getMigrationDetails().get("model");
		// Branch order matters: with exactly one captured model the latest is taken even if a
		// numeric option is given, e.g. model=3 with one model still deletes that one. A
		// non-numeric option other than "latest" makes Integer.parseInt throw
		// NumberFormatException rather than CMDLineError.
		if (connectionListCmd.hasSingleCapturedModel()
				|| (modelOption != null && "latest".equalsIgnoreCase(modelOption.trim()))) {
			// get latest model id
			storedConnID = connectionListCmd.getLatestCapturedModel();
		} else if (modelOption != null) {
			// get id corresponding to a specific index
			selectedModelID = Integer.parseInt(modelOption);
			// The option is treated as an index into the listed models, not as a repository id; a
			// null result is caught just below.
			storedConnID = connectionListCmd.getModelIdForIndex(selectedModelID);
		} else if (!connectionListCmd.hasSingleCapturedModel() && modelOption == null) {
			// get id selected by user
			connectionListCmd.printModelList();
			// The user's answer is an index into the list printed just above.
			selectedModelID = getCmdout().promptForModelSelection();
			storedConnID = connectionListCmd.getModelIdForIndex(selectedModelID);
		} else {
			// Shouldn't get here
			throw (new IllegalStateException("There are no valid captured models in the repository"));
		}

		// On the "latest" path selectedModelID is still -1, so the message reports -1 there.
		if (storedConnID == null) {
			throw (new IllegalStateException("Unable to locate captured model corresponding to id: " + selectedModelID));
		}

		DBObjectId mdConnectionObjectId = new DBObjectId(storedConnID);
		try {
			// The two lookup failures get distinct messages: a persistence error versus no stored
			// object with that id.
			connmdStore = MdConnection.retrieveExistingInstance(pman, mdConnectionObjectId);
		} catch (PersistenceException e) {
			throw (new CMDLineError(getName(), "Problem retrieving the connection information", e));
		} catch (NoSuchObjectException e) {
			throw (new CMDLineError(getName(), "Connection cannot be found", e));
		}

		try {
			// Removes the model's stored connection record through the repository's persistence
			// manager.
			connmdStore.delete(pman);
		} catch (PersistenceException e) {
			throw (new CMDLineError(getName(), "Connection found, but problem encountered deleting", e));
		}
	}

}
