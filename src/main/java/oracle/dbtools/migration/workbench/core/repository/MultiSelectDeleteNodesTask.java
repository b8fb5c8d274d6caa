package oracle.dbtools.migration.workbench.core.repository;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.ide.Context;
import oracle.ide.explorer.ExplorerContext;
import oracle.ide.explorer.TNode;
import oracle.ide.model.Element;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.db.DBException;

/**
 * Superclass used for deleting TNNodes related to IsmSchema and MdConnection
 */
public abstract class MultiSelectDeleteNodesTask extends DatabaseQueryTask<List<Element>> {
	protected static final Logger LOGGER= Logger.getLogger(MultiSelectDeleteNodesTask.class.getName());
	private Context m_context;

	/**
	 * Static because it is evaluated inside the super() call, before any instance field exists;
	 * the title comes from the add-in resource bundle.
	 */
	private static String getTaskName()
	{
		return MigrationAddinArb.getString("DELETE_TASK");
	}
	
	/**
	 * Accessor for delete context
	 * @return
	 */
	public Context getContext() {
		return m_context;
	}
		
	/**
	 * C'tor initialises super class
	 * @param context The context of the delete operations
	 */
	public MultiSelectDeleteNodesTask(Context context)
	{
		// The listener is attached only after super() returns, because getDescriptor() needs the
		// initialised task.
		super(getTaskName(),IRaptorTaskRunMode.IDE_STATUSBAR,false,true,true);
		//set delete context
		m_context = context;
		
		//add a listener that listens to whether or not the delete failed, was cancelled, or finished.
		getDescriptor().addListener(new RaptorTaskAdapter() {
			@Override
			public void taskCancelled(RaptorTaskEvent taskevent)
			{
				cleanupOnError();
			}
			private boolean isCancel(Throwable t)
			{
				return t instanceof ConnectionCanceledException || t instanceof CancellationException? true: false;
			}

			@Override
            public void taskFailed(RaptorTaskEvent taskevent) {
				Throwable e = taskevent.getThrowable();
                // need to fish out message, seem to get ok from getCause
                while (e instanceof DBException) {
                    e = e.getCause();
                }
				cleanupOnError();
				}
			@Override
			public void taskFinished(RaptorTaskEvent taskevent) {
				Context context = MultiSelectDeleteNodesTask.this.m_context;
				// Only the first selected node is used, and its parent's data is the subject
				// notified. An empty selection throws ArrayIndexOutOfBoundsException here.
				TNode node = ExplorerContext.getTNodes(context)[0];
				Subject data = (Subject)((TNode)node.getParent()).getData();
				//get the result from the delete operation
				try {
					// A null result fires no event; otherwise the returned elements are reported
					// as removed children of the parent subject.
					List<Element> result = (List<Element>)getResult();
					//If it was a successful delete and there were possibly stranded child nodes, remove them
					if (result != null)
						UpdateMessage.fireChildrenRemoved(data, result);
				      
				} catch (Exception e) {
					// Failures from getResult or the notification are logged, not rethrown out of
					// the listener.
					log(e);
				}
			}
		});
	}
		
	/**
	 * Returns the elements that were removed, or null when there is nothing to report to the
	 * parent.
	 */
	abstract protected List<Element> doWork() throws oracle.dbtools.raptor.backgroundTask.TaskException;
	
	/**
	 * Turns the ExecutionException from checkCanProceed into an AbortException that carries only
	 * the given message key; the cause is dropped.
	 */
	protected void checkStatus(String unexpectedStateMsgKey) throws AbortException {
		// abort if the task can no longer proceed
		try {
			checkCanProceed();
		} catch (ExecutionException e) {
			throw new AbortException(unexpectedStateMsgKey);
		}
	}

	@Override
	public String getConnectionName() {
		return MigrationAddin.getRepositoryConnectionName();
	}

	@Override
	public String getQuery() {
		// This task runs no query of its own; subclasses do the deletion in doWork.
		return null;
	}


	/**
	 * Function invoked if the delete task fails. Will clean up descendant nodes of a closed node
	 */
	protected void cleanupOnError() {
		//the context
		final Context context = m_context;
		
		// Explorer updates are posted to the Swing event thread. Closing the parent subject
		// discards its loaded children, so they are read again later.
		SwingUtilities.invokeLater(new Runnable() {
										          public void run() {

													  TNode node = ExplorerContext.getTNodes(context)[0];
														
														  Subject data = (Subject)((TNode)node.getParent()).getData();

														  UpdateMessage.fireObjectClosed(data);
										          }
										      });
		}
	
	protected void log(Throwable t) {
		// The message is the exception text plus the first stack frame. A throwable with an empty
		// stack trace would throw here.
		String msg = t.getMessage()+ " - " + t.getStackTrace()[0].toString();
		LOGGER.log(Level.WARNING, msg, t);
		
	}
}
