/*
 * Background task that runs a full conversion through ConverterWorker.runConvert and removes
 * partial results from the repository. The listener added in the constructor deletes the converted
 * connection model when the task is cancelled, fails, or finishes without a TRUE result. It
 * refreshes the migration projects folder in the navigator only on success. The task may run
 * modally, and its scheduling rule matches the one ConvertObjectRunnerTask builds.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.convert.ConverterWorker;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.internal.ConnectionMutexFactory;
import oracle.dbtools.raptor.backgroundTask.internal.ObjectMutexRule;

public class ConvertRunnerTask extends RaptorTask<Object> {
    private int m_uaMask;
    private ConverterWorker m_worker;
    private String m_sourceConnName;

    /**
     * sourceConnName is used only to build the scheduling rule in getSchedulingRule.
     */
    public ConvertRunnerTask(ConverterWorker worker, int uaMask, String sourceConnName) {
        super(MigrationAddinArb.getString("CONVERTRUNNER_TITLE"), true, IRaptorTaskRunMode.MODAL_OPTIONAL);
        m_worker = worker;
        m_uaMask = uaMask;
        m_sourceConnName = sourceConnName;
        setMessage(MigrationAddinArb.getString("CONVERTRUNNER_INITIAL_MESSAGE"));

        getDescriptor().addListener(new RaptorTaskAdapter() {

            // removes the partially converted model from the repository
            private void cleanUp() {
                // If the worker reports no converted connection, nothing is deleted.
                MdConnection conn = m_worker.getConvertedConnection();
                if (conn != null) {
                    try {
                        // The delete is committed straight away; failures are logged as warnings
                        // with the top stack frame as the message and are not rethrown.
                        conn.delete(MigrationAddin.getPersistenceManager());
                        MigrationAddin.getPersistenceManager().commit();
                    } catch (PersistenceException e) {
                        // getClass here returns the anonymous listener class, so the logger is
                        // named after it.
                        String name=this.getClass().getName();
                        Logger.getLogger(name).log(Level.WARNING,e.getStackTrace()[0].toString(), e);
                    } catch (SQLException e) {
                        String name=this.getClass().getName();
                        Logger.getLogger(name).log(Level.WARNING,e.getStackTrace()[0].toString(), e);
                    }
                }
            }

            public void taskCancelled(RaptorTaskEvent event) {
                cleanUp();

            }

            public void taskFailed(RaptorTaskEvent event) {
                cleanUp();
            }

            public void taskFinished(RaptorTaskEvent event) { 
            	// A missing or unreadable result counts as failure and leads to cleanUp below.
            	Boolean result = Boolean.FALSE;
            	try {
            		result = (Boolean)getResult();
            	} catch (Exception e) {
            		/* pass */
            	}
            	// Success refreshes the projects folder node on the Swing event thread.
            	if (result != null && result) {
            		SwingUtilities.invokeLater(new Runnable() {

            			@Override
            			public void run() {
            				((MigrationProjectNavigatorManager)MigrationProjectNavigatorManager.getInstance()).refreshElement(MigrationProjectsFolderNode.getInstance());
            			}});
            	}
            	else {
            		// A false result from runConvert also removes the partial model.
            		cleanUp();
            	}
            }});



    }

    @Override
    protected Object doWork() throws TaskException {
    	try {
    		// runConvert's boolean becomes the task result read in taskFinished.
    		return m_worker.runConvert() ? Boolean.TRUE : Boolean.FALSE;
    	} catch (Exception e) {
    		throw new TaskException(e);
    	}finally {
    		// The log session ends whether runConvert returns or throws.
    		MigrationLogUtil.endMigrationLogSession();
    	}


    }

    public ISchedulingRule getSchedulingRule() {
        ISchedulingRule a = ConnectionMutexFactory.getRule(m_sourceConnName );
        ISchedulingRule b = ConnectionMutexFactory.getRule(MigrationAddin.getRepositoryConnectionName());
        ObjectMutexRule c= new ObjectMutexRule("MigrationSession");
        return   new MigrationSchedulingRule(a,b,c);
    }

    /**
     * Cancelling only signals the worker and reports success at once; the listener's taskCancelled
     * handler does the repository cleanup.
     */
    public boolean cancel() {
        m_worker.signalCancel();
        return true;
    }

}
