package oracle.dbtools.migration.workbench.core.ui;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.migration.generate.GenerateException;
import oracle.dbtools.migration.generate.GenerateWorker;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.internal.ConnectionMutexFactory;
import oracle.dbtools.raptor.backgroundTask.internal.ObjectMutexRule;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.EditorUtil;
import oracle.ide.model.NodeFactory;

/**
 * This class implements a background task for the Generate step.
 * 
 */
public class GenerateRunnerTask extends RaptorTask<Object>
{

	private GenerateWorker m_worker;
	private URL m_url;
	private String m_sourceConnName;

	/**
	 * Constructor taking the generate worker, the URL of the script to open when generation
	 * succeeds and the name of the source connection.
	 * @param worker
	 * @param url
	 * @param sourceConnName
	 */
	public GenerateRunnerTask(GenerateWorker worker, URL url, String sourceConnName)
	{
		super(MigrationAddinArb.getString("GENERATERUNNER_TITLE"), true, IRaptorTaskRunMode.MODAL_OPTIONAL);
		m_worker = worker;
		m_url = url;
		m_sourceConnName = sourceConnName;

		setMessage(MigrationAddinArb.getString("GENERATERUNNER_INITIAL_MESSAGE"));
		// When the task finishes, the generated script is opened only if the result is TRUE and a
		// URL was given. Any exception while reading the result leaves it unopened.
		getDescriptor().addListener(new RaptorTaskAdapter() {
			public void taskFinished(RaptorTaskEvent event) {
				Boolean result = Boolean.FALSE;
				try {
					result = (Boolean) getResult();
					if (result!=null && result && m_url!=null)
					{
						Object o = null;
						try
						{
							final SqlNode sn = (SqlNode) NodeFactory.findOrCreate(SqlNode.class, m_url);
						   if (sn!=null)
						   {
								// Swing components must be used on the event dispatch thread, so
								// opening the editor is queued there.
								SwingUtilities.invokeLater(new Runnable() { public void run() { EditorUtil.openDefaultEditorInFrame(sn); }});
						   }
						} catch (InstantiationException e) {
							Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
						} catch (IllegalAccessException e) {
							Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
						}
					}
				} catch (Exception e) {
					
				}
			}
		});
	}

	/**
	 * Implements the background part of generate.
	 * @return Boolean.TRUE if generation succeeded, otherwise Boolean.FALSE
	 */
	protected Object doWork() throws TaskException
	{
        // The finally block ends the migration log session on every outcome: TRUE, FALSE or
        // exception.
        try {
    		if (m_worker.runGenerate(MigrationAddin.getMigrationConfig().getSingleSchemaLeastPrivilege()))
    			return Boolean.TRUE;
		} catch (GenerateException e) {
			// doWork may only throw TaskException, so the GenerateException is wrapped in one.
			throw new TaskException(e);
		} finally {
			// end the migration log session.
			MigrationLogUtil.endMigrationLogSession();
		}
		return Boolean.FALSE;
	}
	
	public boolean cancel() {
		// Only signals the worker and returns true at once, without waiting for generation to
		// stop.
		m_worker.signalCancel();
		return true;
	}
	
	/**
	 * A new combined rule is built on each call. Its session part always uses the fixed name
	 * "MigrationSession", so every generate task shares that rule whatever its connections.
	 */
	@Override
	public ISchedulingRule getSchedulingRule() {
		// combine mutex rules for the source connection, the repository connection
		// and the migration session.
		return new MigrationSchedulingRule(ConnectionMutexFactory.getRule(m_sourceConnName), 
				ConnectionMutexFactory.getRule(MigrationAddin.getRepositoryConnectionName()),
				new ObjectMutexRule("MigrationSession"));
	}
}
