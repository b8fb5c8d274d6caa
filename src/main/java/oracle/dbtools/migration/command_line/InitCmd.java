/*
 * Prepares the command-line environment. Each comma-separated entry of the "connDetails" option
 * becomes a connection through MkConnCmd. A connection is then made the migration repository: by
 * default "migrepo", or the name from an entry starting with "mig", or the "conn" option, which
 * wins over both. Making it the repository means ensuring its repository tables exist, recording
 * it as the default repository and saving preferences. InitDetails parses these options once, when
 * it is constructed.
 */
package oracle.dbtools.migration.command_line;

import java.io.IOException;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.ide.config.Preferences;

public class InitCmd extends MigrationCmd {
	InitDetails m_initDetails = null;
	public static final String CMDNAME = "init";

	public InitCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
		super(CMDNAME, details, out, isSilent);
		m_initDetails = new InitDetails(details);
	}

	/**
	 * Only m_initDetails is rebuilt; the details stored in MigrationCmd stay those passed to the
	 * constructor.
	 */
	protected void setMigrationDetails(MigrationDetails details) {
		m_initDetails = new InitDetails(details);
	}

	@Override
	protected void executeImpl() throws CMDLineError {
		

		// Every entry is passed as its raw string to MkConnCmd, whether or not it matched one of
		// the super, mig, source or target prefixes.
		String[] connList = m_initDetails.getConnectionList();
		if (connList != null) {
			for (String conn : connList) {
				new MkConnCmd(conn, getCmdout(), isSilent()).execute();
			}
		}

		// Falls back to the fixed name "migrepo" when neither a mig-prefixed entry nor the conn
		// option supplied a name.
		if (m_initDetails.hasMigRepoConn()) {
			associateMigrationRepo(m_initDetails.getMigRepoConnName());
		} else {
			associateMigrationRepo(getDefaultMigrationRepoConnName());
		}

	}


	private String getDefaultMigrationRepoConnName() {
		return "migrepo";
	}

	private String getDefaultMigrationRepoConnPassword() {
		return "migrepo";
	}

	private void associateMigrationRepo(String connName) throws CMDLineError {

		// The name is qualified first, so the same form is used for the table check and for the
		// stored default.
		connName = CMDUtil.getQualifiedName(connName);
		RepositoryManager.findOrCreateRepositoryTables(connName, false);

		// This becomes the name that verifyRepository and getPersistenceManager read in later
		// commands, once saved below.
		MigrationAddin.getMigrationConfig().setDefaultRepository(connName);

		try {
			Preferences.getPreferences().save();
		} catch (IOException e) {
			throw (new CMDLineError(getName(), "Problem saving preferences", e));
		}
	}

	@SuppressWarnings("unused")
	private String createConnDetails(String name, String username, String password) {
		ConnectionDetails details = new ConnectionDetails(name);
		details.setUsername(username);
		details.setPassword(password);
		return details.getUrlFormat();
	}

	private class InitDetails {
		MigrationDetails m_migrationDetails = null;
		String migrepoconn = null;
		String superconn = null;
		String sourceconn = null;
		String targetconn = null;
		String migrepoconnName = null;
		ConnectionDetails migrepoconnDetails = null;
		ConnectionDetails superconnDetails = null;
		ConnectionDetails sourceconnDetails = null;
		ConnectionDetails targetconnDetails = null;
		String[] connList = null;

		InitDetails(MigrationDetails details) {
			m_migrationDetails = details;

			String connDetails = m_migrationDetails.get("connDetails");
			if (connDetails != null) {
				// Entries are classified by a case-insensitive prefix; e.g. an entry starting
				// "MIGREPO" matches "mig". A later entry with the same prefix overwrites an
				// earlier one. Entries matching no prefix are kept only in connList.
				connList = connDetails.split(",");

				for (String entry : connList) {
					if (entry.toLowerCase().startsWith("super")) {
						superconn = entry;
						superconnDetails = new ConnectionDetails(superconn);
					} else if (entry.toLowerCase().startsWith("mig")) {
						migrepoconn = entry;
						migrepoconnDetails = new ConnectionDetails(migrepoconn);
						migrepoconnName = migrepoconnDetails.getConnName();
					} else if (entry.toLowerCase().startsWith("source")) {
						sourceconn = entry;
						sourceconnDetails = new ConnectionDetails(sourceconn);
					} else if (entry.toLowerCase().startsWith("target")) {
						targetconn = entry;
						targetconnDetails = new ConnectionDetails(targetconn);
					}
				}
			}
			// An explicit connection name overrides the one from the details
			String name = m_migrationDetails.get("conn");

			// Applied after the loop, so the conn option replaces any name taken from a
			// mig-prefixed entry.
			if (name != null) {
				migrepoconnName = name;
			}
		}

		public String getMigRepoConnName() {
			return migrepoconnName;
		}

		@SuppressWarnings("unused")
		public String getSuperConnDetails() {
			return superconn;
		}

		public boolean hasMigRepoConn() {
			// True when a name came from either a mig-prefixed entry or the conn option.
			if (migrepoconnName != null) {
				return true;
			}
			return false;
		}

		@SuppressWarnings("unused")
		public String getSuperConnName() {
			if (hasSuperConn()) {
				return superconnDetails.getConnName();
			}
			return null;
		}

		public boolean hasSuperConn() {
			if (superconn != null) {
				return true;
			}
			return false;
		}

		public String[] getConnectionList() {
			return connList;
		}

	}

}
