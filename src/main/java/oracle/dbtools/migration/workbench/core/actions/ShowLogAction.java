/*
 * Loads the stored migration log entries for each selected migration project in a background task
 * and publishes them to the migration log handler. launch runs one task over the selection; for
 * each project it opens a log session, calls loadProjectLogs, and ends the session in a finally
 * block. loadProjectLogs rebuilds the parent/child tree: each top-level entry becomes a LogRecord
 * whose LogInfo parameter collects its child records. A tree is published when the next top-level
 * entry starts or when iteration ends.
 */
package oracle.dbtools.migration.workbench.core.actions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.persistence.Migrlog;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.logging.ClickableLogInfo;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogHandler;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.javatools.dialogs.ExceptionDialog;

public class ShowLogAction extends AbstractMenuAction {

	@Override
	public void launch() {

		// The selection is captured here, so the background work uses the elements selected at
		// launch time.
		final Element[] selection = getContext().getSelection();

		final RaptorTask task = new DatabaseQueryTask<Object>("Load log", //$NON-NLS-1$
				IRaptorTaskRunMode.IDE_STATUSBAR, false, true) {

			@Override
			protected Object doWork() throws TaskException {

				// Elements that are not migration connection nodes are skipped, though the loading
				// message is still set for them.
				for (Element element : selection) {
					setMessage(Messages.getString("MigrationLog.Loading1"));
					if (element instanceof MigrationConnectionNode) {
						String projectId = ((MigrationConnectionNode) element).getObjectId();
						
						try {
							
							// A non-numeric object id throws NumberFormatException out of doWork,
							// after the finally block has ended the log session.
							DBObjectId mappingSessionId  = new DBObjectId(Long.valueOf(projectId));
							MigrationLogUtil.startMigrationLogSession(mappingSessionId);
							setMessage(Messages.getString("MigrationLog.Loading2") +
									((MigrationConnectionNode) element).getLongLabel());
							loadProjectLogs(mappingSessionId);
						}
						finally {
							MigrationLogUtil.endMigrationLogSession();
						}
					}

				}

				return null;

			}

			@Override
			public String getConnectionName() {
				return MigrationAddin.getRepositoryConnectionName();
			}

			@Override
			public String getQuery() {
				// No query is run; the work happens in doWork.
				return ""; //$NON-NLS-1$
			}

		};

		task.getDescriptor().addListener(
				new RaptorTaskAdapter() {
					// getResult rethrows the task's failure; for an ExecutionException its cause
					// is shown, so the dialog displays the underlying error.
					public void taskFailed(RaptorTaskEvent event) {
						try {
							task.getResult();
						} catch (InterruptedException e) {
							ExceptionDialog.showExceptionDialog(Ide.getMainWindow(), e);
						} catch (ExecutionException e) {
							ExceptionDialog.showExceptionDialog(Ide.getMainWindow(), e.getCause());
						}
					}
				});

		// Queues the task; launch returns without waiting for it.
		RaptorTaskManager.getInstance().addTask(task);

	}

	/**
	 * A child is attached only while its parent's record is still in decodingMap, which holds just
	 * the current top-level tree. For entries A(top), B(child of A), C(top), D(child of A), D is
	 * dropped because A's tree was published and cleared when C arrived.
	 */
	private void loadProjectLogs(DBObjectId id) {

		Migrlog log;
		Map<Object, LogRecord> decodingMap = new HashMap<Object, LogRecord>();

		PersistenceManager persistenceManager = MigrationAddin
				.getPersistenceManager();

		Migrlog topLevel_log = null;

		try {

			CloseableIterator<?> topLevel_logs = PersistenceUtility.getInstance(
					persistenceManager).getLogsForProjectId(id);
			try {
			while (topLevel_logs.hasNext()) {
				log = (Migrlog) topLevel_logs.next();
				//generate the LogRecord and UI for
				// a log entry
				if (log.getParentLogId() == null) {

					// A new top-level entry ends the previous tree, so that tree is published and
					// the map is emptied.
					if (topLevel_log != null) {
						MigrationLogHandler.getInstance().publish(
								decodingMap.get(topLevel_log.getKey()));

						topLevel_log = null;
						// cleanup
						// the
						// map
						// to
						// save
						// memory
						decodingMap.clear();

					}

					topLevel_log = log;
					LogRecord logRecord = getLogRecord(log);
					decodingMap.put(log.getKey(), logRecord);

				} else {
					LogRecord logRecord = getLogRecord(log);
					LogRecord top_log = decodingMap.get(log.getParentLogId());
					if (top_log == null) {
						continue;
					}

					// Every record built by getLogRecord carries a LogInfo parameter, so the first
					// match is used. The child is also mapped by its own key so that its children
					// can attach to it.
					LogInfo li = (LogInfo) MigrationLogUtil
							.searchParameterByType(
									top_log.getParameters(),
									LogInfo.class).get(0);
					li.addChild(logRecord);
					decodingMap.put(log.getKey(), logRecord);
				}

			}
			} finally {
				// Closes the iterator even when a cast or lookup inside the loop throws.
				topLevel_logs.close();
			}

		} catch (NumberFormatException nfe) {

		} catch (PersistenceException pe) {

		} catch (Exception e) {

		}

		// Publishes the last tree, including a partial one if loading stopped on an exception.
		if (topLevel_log != null) {
			MigrationLogHandler.getInstance().publish(
					decodingMap.get(topLevel_log.getKey()));
			topLevel_log = null;
			// cleanup the map to save memory
			decodingMap.clear();

		}

	}

	private LogRecord getLogRecord(Migrlog log) {

		// Severity is turned into a string and parsed as a Level, so it must be a level name or
		// number; for example, 900 gives WARNING.
		LogRecord logRecord = new LogRecord(
				Level.parse(String
						.valueOf(log.getSeverity())),
				log.getLogtext());

		logRecord
				.setLoggerName("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle"); //$NON-NLS-1$
		logRecord.setMillis(log.getLogDate().getTime());
		LogInfo logInfo = null;
		// Entries that reference an object get a ClickableLogInfo, holding a null object if
		// loading fails; all other entries get a plain LogInfo with the phase.
		if (log.getRefObjectId() != null) {
			String objectType = log.getRefObjectType();
			PersistenceUtility pu = PersistenceUtility.getInstance(MigrationAddin
					.getPersistenceManager());
			PersistableObject persObj = null;
			try {
				persObj = pu.loadPersistableObject(log.getRefObjectId(),
						objectType);

			} catch (PersistenceException e) {

			} catch (NoSuchObjectException noe){
				
			}
			logInfo = new ClickableLogInfo(persObj, log.getPhase());
		}
		if (logInfo == null) {
			logInfo =  new LogInfo(log.getPhase());

		}
	
		// The single parameter is what loadProjectLogs finds by type to attach children.
		logRecord.setParameters(new Object[]
				{ logInfo }); 
		return logRecord;

	}

	/**
	 * Menu arguments are accepted but ignored.
	 */
	public void setArgs(String args) {

	}

}
