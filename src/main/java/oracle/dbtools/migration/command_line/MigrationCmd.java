/*
 * Base for the command-line commands. It holds each command's name, option details, output sink
 * and silent flag. execute is the fixed sequence every caller goes through: record the start time,
 * install Connections as the DBUtil connection resolver if none is set, load the persistence
 * manager, run the subclass's executeImpl, record the end time, and print "<name> completed
 * successfully" when not silent and the action was requested. Subclasses supply only executeImpl.
 */
package oracle.dbtools.migration.command_line;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public abstract class MigrationCmd implements MigrationCmdInterface {

	private MigrationDetails m_migrationDetails = null;
	private String m_name;
	private long startTime = 0;
	private long endTime = 0;
	private boolean m_isSilent;
	private CMDOut m_cmdout = null;
	private PersistenceManager _pman = null;

	protected MigrationCmd(String name, MigrationDetails details, CMDOut out, boolean isSilent) {
		m_name = name;
		m_migrationDetails = details;
		m_cmdout = out;
		m_isSilent = isSilent;
	}

	public String getName() {
		return m_name;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public boolean isSilent() {
		return m_isSilent;
	}

	public CMDOut getCmdout() {
		return m_cmdout;
	}
	
	protected MigrationDetails getMigrationDetails() {
		return m_migrationDetails;
	}
	

	@Override
	public void execute() throws CMDLineError {

		int xcounter = 0;

		// The timing fields are set only here; if executeImpl throws, endTime keeps its earlier
		// value, 0 on a first run.
		startTime = System.currentTimeMillis();

		if (DBUtil.getConnectionResolver() == null) {
			DBUtil.setConnectionResolver(Connections.getInstance());
		}
		
		// Called for its side effect of caching _pman and opening the default repository when
		// needed; the return value is not used here.
		getPersistenceManager();

		executeImpl();

		endTime = System.currentTimeMillis();

		if (!isSilent()) {
			if (getMigrationDetails() != null && getMigrationDetails().isActionSpecified(m_name)) {
				// The completion line depends on the action being requested, so sub-commands run
				// inside another command print nothing for themselves.
				getCmdout().printResult(m_name + " completed successfully");
			}
		}
	}

	protected void verifyRepository() throws CMDLineError {
		String repoName = MigrationAddin.getDefaultMigrationRepository();

		// A name that is null, empty or only whitespace all count as no repository.
		if (repoName == null || repoName.trim().equals("")) {
			throw (new CMDLineError(getName(), "Repository not Associated", null));
		}
	}

	/**
	 * Caches the manager in _pman once found. A DBException while connecting here is rethrown as
	 * IllegalStateException. Null is returned when no default repository name is set.
	 */
	protected PersistenceManager getPersistenceManager() {
		if (_pman == null) {
			// Get existing repository
			_pman = MigrationAddin.getPersistenceManager();
		} 
			
		// If pman is still null, then repository not set
		if (_pman == null && MigrationAddin.getDefaultMigrationRepository() != null
				&& MigrationAddin.getDefaultMigrationRepository().trim().length() > 0) {
			String migrationRepoName = MigrationAddin.getDefaultMigrationRepository();
			try {
				Connections.getInstance().getConnection(migrationRepoName);
			} catch (DBException e) {
				throw new IllegalStateException(e);
			}
			MigrationAddin.openRepository(migrationRepoName);
			_pman = MigrationAddin.getPersistenceManager();
		}
		return _pman;
	}

	protected abstract void executeImpl() throws CMDLineError;
	
	/**
	 * Does nothing in this base class.
	 */
	public void signalCancel() {
	}

}
