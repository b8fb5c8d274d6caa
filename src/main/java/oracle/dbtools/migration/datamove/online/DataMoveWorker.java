/*
 * Copies table data from a source connection to a target connection using several worker threads.
 * The constructor opens both named connections and builds one drone per thread, each holding its
 * own cloned source and target connection. doWork disables constraints and triggers through the
 * target master connection and starts a thread per drone. It then polls every 200 ms, reporting
 * drone states to listeners until every drone is finished or cancel is signalled, and restores
 * constraints and triggers at the end. Drones are handed this worker, whose synchronized
 * getDescriptor gives out one table record at a time from a shared iterator and returns null once
 * it is exhausted.
 */
package oracle.dbtools.migration.datamove.online;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MgvAllTablesRec;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.core.Cancelable;
import oracle.dbtools.migration.datamove.DataMoveDescriptor;
import oracle.dbtools.migration.datamove.DataMoveException;
import oracle.dbtools.migration.datamove.DataMoveMarshal;
import oracle.dbtools.migration.datamove.DataMoveUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.jdeveloper.cm.CMException;
import oracle.jdeveloper.db.ConnectionException;

public class DataMoveWorker implements DataMoveMarshal, Cancelable
{
	public static final String MY_ID = "DataMoveWorker"; //$NON-NLS-1$

	private PersistenceManager m_persistenceManager;
	private PersistenceUtility m_persistenceUtility;
	private String m_sourceConnectionName;
	private String m_targetConnectionName;
	private DBObjectId m_targetConnectionId;
	/**
	 * One drone per worker thread, created in createDrones; doWork sets it to null when it ends,
	 * after which reportState and signalCancel skip the drones.
	 */
	private DataMoveDrone[] m_drones;
	/**
	 * Shared cursor over the target connection's tables, assigned in doWork before any drone
	 * thread starts; it is only advanced inside synchronized getDescriptor, so two drones never
	 * receive the same record.
	 */
	private CloseableIterator<MgvAllTablesRec> m_tables;
	/**
	 * Set by signalCancel and read by the polling loop in doWork to stop waiting early.
	 */
	private boolean m_cancelled = false;
	private boolean _truncTable;
	
	private DataMoveAudience m_audience;
	// whether the drones fetch table row counts
	private boolean m_getCounts;
	
	private ConstraintHandler m_constraintHandler;
	private TriggerHandler m_triggerHandler;
	
	private boolean m_qualifyNames;
	/**
	 * Target connection used only to disable and restore constraints and triggers; each drone gets
	 * a clone of it rather than this connection itself.
	 */
	private Connection m_targetMaster = null;
	
	public DataMoveWorker(PersistenceManager persistenceManager, String sourceConnectionName, String targetConnectionName, DBObjectId targetConnectionId,  int numThreads, boolean getCounts,  int commitInterval, boolean qualifyNames, boolean truncTable) throws DataMoveException
	{
		super();
		
		// Checked before anything else, so no connection is opened for an invalid interval.
		if (commitInterval<1) throw new IllegalArgumentException("Commit interval must be at least 1");
		// Zero threads would leave no drone to pull tables, so the count is logged and raised to
		// one.
		if (numThreads == 0)
		{
			Logger.getLogger(
					"oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(
					Level.FINE,
					"DataMove.WONG_NUMBER_OF_THREADS");
			numThreads = 1;
		}				
		m_qualifyNames = qualifyNames;
		// These fields must be set before createDrones, which reads the persistence manager,
		// connection names and target id.
		setPersistenceManager(persistenceManager);
		setPersistenceUtility(PersistenceUtility.getInstance(persistenceManager));
		setSourceConnectionName(sourceConnectionName);
		setTargetConnectionName(targetConnectionName);
		setTargetConnectionId(targetConnectionId);
		m_audience = new DataMoveAudience();
		
		m_getCounts  = getCounts;
		_truncTable = truncTable;
		
		try
		{
			// Only a CMException is logged and wrapped here; a DataMoveException from createDrones
			// passes straight through.
			createDrones(numThreads, commitInterval, qualifyNames);
		} catch (CMException e)
		{
			Logger.getLogger(
					"oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(
					Level.SEVERE,
					"DataMove.CLONE_CONNECTION_FAILED", e.getLocalizedMessage());
			throw new DataMoveException(e);
		}
	}
	public boolean isTruncateTable() {
		return _truncTable;
	}
	

	/**
	 * Creates a worker that fetches table row counts.
	 * @param persistenceManager
	 * @param sourceConnectionName
	 * @param targetConnectionName
	 * @param targetConnectionId
	 * @param numThreads
	 * @param commitInterval
	 * @param qualifyNames
	 * @param truncTable
	 * @throws DataMoveException
	 */
	public DataMoveWorker(PersistenceManager persistenceManager, String sourceConnectionName, String targetConnectionName, DBObjectId targetConnectionId, int numThreads, int commitInterval, boolean qualifyNames, boolean truncTable) throws DataMoveException
	{
		
		// Same as the full constructor with getCounts set to true.
		this(persistenceManager, sourceConnectionName, targetConnectionName, targetConnectionId,  numThreads, true, commitInterval, qualifyNames, truncTable);
	
	}
	
	public void addListener(DataMoveListener listener)
	{
		m_audience.addListener(listener);
	}
	
	/**
	 * Fails with a DataMoveException if no plugin is found for the target connection id, or if
	 * opening or cloning a connection fails; one failed clone aborts the whole construction. The
	 * quoter and statement provider come from that plugin and are shared by all drones.
	 */
	protected void createDrones(int numThreads, int commitInterval,boolean qualifyNames) throws CMException,
			DataMoveException
	{
		MigrationPlugin plugin = DataMoveUtils.findPluginUsed(m_targetConnectionId, m_persistenceManager);
		if (plugin == null)
			throw new DataMoveException(new IllegalStateException(MigrationAddinArb.getString("DataMove_PLUGIN_NOT_FOUND")));
		
		Connections conn = Connections.getInstance();
		Connection m_sourceConnection = null;
		try {
			m_sourceConnection = conn.getConnection(this.m_sourceConnectionName);
			m_targetMaster = conn.getConnection(this.m_targetConnectionName);
			
		} catch (DBException e) {
			throw new DataMoveException(e);
		}
		m_constraintHandler = new ConstraintHandler(this.m_targetConnectionId, getPersistenceManager());
		m_triggerHandler = new TriggerHandler(this.m_targetConnectionId, getPersistenceManager());
				
		m_drones = new DataMoveDrone[numThreads];
		Connection slaveSrcConn = null;
		Connection slaveTargetConn = null;
		for (int i = 0; i < numThreads; i++)
		{
			// each drone works on its own clones of the connections
			try {
				// Each drone gets fresh clones, so numThreads drones use numThreads source and
				// numThreads target connections besides the two masters.
				slaveSrcConn = conn.cloneConnection(m_sourceConnection);
				slaveTargetConn = conn.cloneConnection(m_targetMaster);
			}
			catch (ConnectionException e) {
				Logger.getLogger(getClass().getName())
				.log(Level.WARNING,e.getStackTrace()[0].toString(),e);									
				throw new DataMoveException(e);
			}
	
			
			
			
			// The drone's name is the formatted message with its index, 0 to numThreads-1, and
			// later becomes its thread name.
			DataMoveDrone drone = new DataMoveDrone(MessageFormat.format(
					Messages.getString("DataMoveWorker.4"),
					new Object[] { Integer.valueOf(i) }),
					this,
					slaveSrcConn,
					slaveTargetConn,
					plugin.getQuoter(),
					plugin.getStatementProviderForDataMove(),
					this.m_getCounts,
					commitInterval,
                    m_audience,qualifyNames);
			drone.setTruncTable(_truncTable);
			m_drones[i] = drone;
		}
	}
	
	public void doWork() throws PersistenceException
	{	
		// Disable contraints before we start
		try {
			m_constraintHandler.disableConstraints(m_targetMaster, m_qualifyNames);
		} catch(SQLException e) {
			// restore the constraints and stop
			m_constraintHandler.reenableConstraints(m_targetMaster, m_qualifyNames);
			throw new PersistenceException(e);
		}
		try {
		m_triggerHandler.disableTriggers(m_targetMaster,m_qualifyNames);
		
		// Loaded before the threads start because the drones call getDescriptor, which reads this
		// iterator.
		m_tables = getPersistenceUtility().getTablesForConnectionId(m_targetConnectionId); 					
		Thread[] threads = new Thread[m_drones.length];
		int t = 0;
		for (DataMoveDrone runner : m_drones)
		{
			Thread run = new Thread(runner, runner.getId());
			threads[t++] = run;
			run.start(); //dispatch thread
		}
				
		//now wait until they've finished and report progress
		boolean done = false;
		while (!done)
		{
			try
			{
				// An interrupt is ignored and the loop simply polls again.
				Thread.sleep(200);
			} catch (InterruptedException e)
			{
				//do nothing
			}
			// On cancel the loop exits without a final state check; the joins below still wait for
			// every drone thread to end before the target is restored.
			if (m_cancelled) break;
			// Event code 1 is a progress update; 2 is the final report and -1 is the cancel event
			// fired by signalCancel.
			done = reportState(1);
			
		}
		// wait for the drone threads to stop before restoring the target
		for (Thread run : threads)
		{
			while (run != null && run.isAlive())
			{
				try
				{
					// The join is retried while the thread is alive, so an interrupt cannot let
					// the restore step run early.
					run.join();
				} catch (InterruptedException e)
				{
					//do nothing
				}
			}
		}
		// send final update
		reportState(2);		
		// Releasing the drones makes any later reportState return true without firing and lets
		// signalCancel skip them.
		m_drones = null;
		} finally {
		//reenable contraints
		m_constraintHandler.reenableConstraints(m_targetMaster, m_qualifyNames);
		//reenable triggers
		m_triggerHandler.enableTriggers(m_targetMaster,m_qualifyNames);
		}
	}

	// sends the drones' states to the listeners; true when all drones have finished
	private boolean reportState(int event)
	{
		// Starts true, so it stays true when there are no drones. Example: with three drones where
		// one is still running, the loop sets it to false and the event still carries all three
		// states.
		boolean retVal = true;
		if (m_drones != null)
		{
		//temporary array to hold status objects for each
		DroneState[] theStates = new DroneState[m_drones.length];
		for (int i=0; i<m_drones.length; i++)
		{
		theStates[i] = m_drones[i].getState();
		if (!theStates[i].getProcessState().equals(DataMoveDrone.STATE_FINISHED)) retVal = false;
		}
		
		//create a response (communication object) to send to listeners
		
		DataMoveEvent response = new DataMoveEvent(event, MY_ID, theStates);
		m_audience.fireListeners(response);		
	}
		return retVal;
	}

	protected void setPersistenceManager(PersistenceManager m_persistenceManager)
	{
		this.m_persistenceManager = m_persistenceManager;
	}

	protected void setSourceConnectionName(String m_sourceConnectionName)
	{
		this.m_sourceConnectionName = m_sourceConnectionName;
	}

	
    protected void setTargetConnectionName(String m_targetConnectionName)
    {
        this.m_targetConnectionName = m_targetConnectionName;
    }

    protected void setTargetConnectionId(DBObjectId m_targetConnectionId)
	{
		this.m_targetConnectionId = m_targetConnectionId;
	}
	

    @Override
    public synchronized DataMoveDescriptor getDescriptor()
    {
        // A null descriptor tells the caller there are no tables left.
        if (!m_tables.hasNext())    // No more work to sub out so return a null descriptor
            return null;
        MgvAllTablesRec repositoryObject = m_tables.next();
        DataMoveDescriptor descriptor = null;
        try
        {
            descriptor = DataMoveUtils.loadDescriptor(m_persistenceManager, repositoryObject.getTableId(),m_targetConnectionId);
        } catch (PersistenceException e)
        {
            // The record has already been consumed, so on failure null is returned for that table
            // and it is not handed out again.
            Logger.getLogger(
                    "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(
                    Level.SEVERE,
                    "DataMove.RETRIEVE_DESCRIPTOR_FAILED", e.getLocalizedMessage());
        }
        return descriptor;

    }

	protected PersistenceManager getPersistenceManager() {
		return m_persistenceManager;
	}

	protected PersistenceUtility getPersistenceUtility() {
		return m_persistenceUtility;
	}

	protected void setPersistenceUtility(PersistenceUtility m_persistenceUtility) {
		this.m_persistenceUtility = m_persistenceUtility;
	}

	@Override
	public void signalCancel() {
		// Set first so the polling loop in doWork breaks on its next pass.
		this.m_cancelled = true;
		if (m_drones != null)
			for (DataMoveDrone drone : m_drones)
				drone.signalCancel();
		// Fired at once with no drone states, whether or not doWork is running.
		DataMoveEvent response = new DataMoveEvent(-1, MY_ID, null);
		m_audience.fireListeners(response);
	}
	public DataMoveAudience getAudience()
	{
		return m_audience;
	}

}
