/*
 * Background task that converts one persisted object with a ConverterWorker and runs without a
 * task GUI. doWork calls translate on the object, then clears the icon overlays of type
 * MigrationNodeInfoType, notifies listeners of the change and returns TRUE. The listener added in
 * the constructor reads that result when the task finishes. It then either shows a completion
 * message and refreshes the migration projects folder, or shows an error. getSchedulingRule ties
 * the task to the source connection, the repository connection and a shared MigrationSession
 * object rule, the same combination ConvertRunnerTask builds.
 */
package oracle.dbtools.migration.workbench.core.ui;

import javax.swing.SwingUtilities;

import oracle.dbtools.metadata.persistence.PersistableObject;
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
import oracle.ide.Ide;
import oracle.ide.dialogs.MessageDialog;
import oracle.ide.explorer.IconOverlayCache;

public class ConvertObjectRunnerTask  extends RaptorTask<Object> {
    private int m_uaMask;
    private ConverterWorker m_worker;
    private String m_sourceConnName;
    /**
     * The single object handed to the worker's translate call.
     */
    private PersistableObject _object=null;

    public ConvertObjectRunnerTask(ConverterWorker worker, int uaMask, String sourceConnName,PersistableObject object) {
        super(MigrationAddinArb.getString("CONVERTRUNNER_TITLE"), true, IRaptorTaskRunMode.NO_GUI);
        m_worker = worker;
        m_uaMask = uaMask;
        m_sourceConnName = sourceConnName;
        _object=object;
        setMessage(MigrationAddinArb.getString("CONVERTRUNNER_INITIAL_MESSAGE"));

        getDescriptor().addListener(new RaptorTaskAdapter() {

            public void taskCancelled(RaptorTaskEvent event) {

            }

            // A failed task shows the thrown error under the convert-failed title.
            public void taskFailed(RaptorTaskEvent event) {
                MessageDialog.error(Ide.getMainWindow(),event.getThrowable(),MigrationAddinArb.getString("FAILED_TO_CONVERT"),null);
            }

            public void taskFinished(RaptorTaskEvent event) { 
            	// Starts as FALSE and stays so if getResult throws, since that exception is
            	// ignored.
            	Boolean result = Boolean.FALSE;
            	try {
            	  result = (Boolean)getResult();
            	} catch (Exception e) {
            		/* pass */
            	}
            	// doWork either returns TRUE or throws, so a normal finish takes this branch; the
            	// dialog and the navigator refresh are posted to the Swing event thread.
            	if (result != null && result) {
            		SwingUtilities.invokeLater(new Runnable() {

            			@Override
            			public void run() {
            				MessageDialog.information(Ide.getMainWindow(), MigrationAddinArb.getString("END_CONVERT"),MigrationAddinArb.getString("END_CONVERT"),null);
            				((MigrationProjectNavigatorManager)MigrationProjectNavigatorManager.getInstance()).refreshElement(MigrationProjectsFolderNode.getInstance());
            			}

            		});
            	}
            	else {
            		// Otherwise an error dialog is shown with whatever throwable the event
            		// carries.
            		MessageDialog.error(Ide.getMainWindow(),event.getThrowable(),MigrationAddinArb.getString("FAILED_TO_CONVERT"),null);
            	}
            }});



    }

    @Override
    protected Object doWork() throws TaskException {
    	// Overlays are cleared only after translate returns without throwing.
    	try {
    		m_worker.translate(_object);
    		//Let's invalidate the overlays when the conversion is succesfull.
    		IconOverlayCache overlayCache =IconOverlayCache.getInstance();
    		overlayCache.clearOverlays("MigrationNodeInfoType");
    		overlayCache.fireOverlaysChanged();
    		
    		return Boolean.TRUE;

    	} catch (Exception e) {
    		// Any exception from translate or the overlay calls is wrapped so the task framework
    		// sees a failure.
    		throw new TaskException(e);
    	}finally {
    		// The migration log session is ended on success and on failure alike.
    		MigrationLogUtil.endMigrationLogSession();
    	}


    }

    /**
     * Combines three rules into one MigrationSchedulingRule: the source connection, the repository
     * connection and an object rule named MigrationSession.
     */
    public ISchedulingRule getSchedulingRule() {
        ISchedulingRule a = ConnectionMutexFactory.getRule(m_sourceConnName );
        ISchedulingRule b = ConnectionMutexFactory.getRule(MigrationAddin.getRepositoryConnectionName());
        ObjectMutexRule c= new ObjectMutexRule("MigrationSession");
        return   new MigrationSchedulingRule(a,b,c);
    }

    /**
     * Only signals the worker and returns true at once; it does not wait for doWork to end.
     */
    public boolean cancel() {
        m_worker.signalCancel();
        return true;
    }

}
