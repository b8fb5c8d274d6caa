/*
 * Runs a DataMoveWorker as a background task. doWork delegates to the worker, reports the outcome
 * as a Boolean and always ends the migration log session afterwards. getSchedulingRule combines
 * mutex rules for the source, target and converted connections with a shared migration-session
 * rule into one rule. cancel only forwards the request to the worker.
 */
package oracle.dbtools.migration.datamove.online;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.ui.MigrationSchedulingRule;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.internal.ConnectionMutexFactory;
import oracle.dbtools.raptor.backgroundTask.internal.ObjectMutexRule;

public class DataMoveRunnerTask extends RaptorTask<Object> {

	private DataMoveWorker m_worker;
	private String m_sourceConnName;
	private String m_targetConnName;
	private MdConnection m_convertedConnection;
	
	/**
	 * The connection names are kept only for getSchedulingRule, which also reads the converted
	 * connection's name, so that connection must not be null.
	 */
	public DataMoveRunnerTask(DataMoveWorker worker,String m_sourceConnName,String m_targetConnName,MdConnection m_convertedConnection) {
		super(MigrationAddinArb.getString("DATAMOVERUNNER_TITLE"), true, IRaptorTaskRunMode.MODAL_OPTIONAL);   //$NON-NLS-1$
		m_worker=worker;
		this.m_sourceConnName = m_sourceConnName;
		this.m_targetConnName = m_targetConnName;
		this.m_convertedConnection = m_convertedConnection;
		this.setMessage(MigrationAddinArb.getString("DATAMOVERUNNER_INITIAL_MESSAGE"));
	}

	/**
	 * Do work
	 * 
	 */
	@Override
	protected Object doWork() throws TaskException{
		try {
			setMessage(MigrationAddinArb.getString("FULLMIGRATION_TAB_DATAMOVE"));
			m_worker.doWork();
			setMessage(MigrationAddinArb.getString("FULLMIGRATION_TAB_DATAMOVE")
					+ " " + MigrationAddinArb.getString("MIGRATION_COMPLETE"));			
            return Boolean.TRUE;
        } catch (Exception e) {
            // A failure is logged with its top stack frame as the message and is turned into FALSE
            // instead of being rethrown; the finally block ends the log session on both the
            // success and the failure path.
            Logger.getLogger(this.getClass().getName())
            .log(Level.WARNING,e.getStackTrace()[0].toString(),e);					
        	return Boolean.FALSE;
        } finally {
            MigrationLogUtil.endMigrationLogSession();
        }
	}
	
    /**
     * Combines the source, target, converted connection and migration session rules.
     * @return a scheduling rule for JDev
     */
    public ISchedulingRule getSchedulingRule() {
		ISchedulingRule sourceSyncRule = ConnectionMutexFactory.getRule(this.m_sourceConnName);
		ISchedulingRule targetSyncRule = ConnectionMutexFactory.getRule(this.m_targetConnName);
		ISchedulingRule convertedConnectionSyncRule = ConnectionMutexFactory.getRule(this.m_convertedConnection.getName());
		ObjectMutexRule migrationSessionSyncRule = new ObjectMutexRule("MigrationSession");
		return new MigrationSchedulingRule(sourceSyncRule, targetSyncRule, migrationSessionSyncRule, convertedConnectionSyncRule); 
	}
    
    /**
     * Returns true as soon as the worker is signalled, without waiting for its threads to stop.
     */
    public boolean cancel() {
    	m_worker.signalCancel();
    	return true;
    }

}
