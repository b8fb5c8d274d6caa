/*
 * Builds a one-page dialog around a DataMoveSelectionPanel and, when its custom OK button is
 * pressed, starts an online data move as a background task. The OK handler checks the panel's
 * selections and builds a DataMoveWorker from them plus the thread count and commit interval read
 * from MigrationConfig. It wraps the worker in a DataMoveRunnerTask and registers a
 * DataMoveDialogTaskUI as the worker's listener. It then closes the dialog, opens a migration log
 * session and hands the task to RaptorTaskManager with a viewer that supplies that UI. launch()
 * resolves the connection from the selected database object and opens a fresh dialog.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.datamove.online.DataMoveRunnerTask;
import oracle.dbtools.migration.datamove.online.DataMoveWorker;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.ide.Ide;
import oracle.ide.dialogs.MessageDialog;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;

public class DataMoveDialog extends AbstractMenuAction {

	/**
	 * Stays null unless the one-argument constructor or launch() sets it; setupDialog passes it to
	 * the selection panel, so it has to be assigned before setupDialog runs.
	 */
	private MdConnection m_mdConnection = null;
	private JEWTDialog m_dlg;
	private static final long serialVersionUID = 5025669709731183466L;
	private DataMoveSelectionPanel m_dmsp;
	private JButton m_okButton;

	public DataMoveDialog(MdConnection connection) {
		m_mdConnection = connection;
		setupDialog();
	}

	public DataMoveDialog() {
		setupDialog();
	}

	private void setupDialog() {
		MigrationConfig cfg = MigrationAddin.getMigrationConfig();
		
		// Both settings are read once here and captured by the OK listener, so config changes made
		// after the dialog is built do not affect this run.
		final int nThreads = cfg.getNumDataMoveThreads();
		final int nCommitInterval = cfg.getDataMoveCommitInterval();

		m_dmsp = new DataMoveSelectionPanel(m_mdConnection);

		m_dlg = OnePageWizardDialogFactory.createJEWTDialog(m_dmsp,
				null, MigrationAddinArb
						.getString("DATAMOVE_DIALOG_TITLE"),
				6);

		// help topic
		HelpSystem.getHelpSystem().registerTopic(m_dmsp, "f1_onlinedatamove_html"); //$NON-NLS-1$

		m_okButton = new JButton(Messages.getString("DataMoveDialog.1")); //$NON-NLS-1$
		
		m_dlg.addCustomButton(m_okButton);
		m_okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
				try {
					// is everything chosen?
					if (m_dmsp.getSourceConnectionName() == null
							|| m_dmsp.getTargetConnectionName() == null 
							|| m_dmsp.getTargetConnectionName() == null
							|| m_dmsp.getConvertedConnection() == null) {

						// Returning here leaves the dialog open so the user can finish choosing
						// connections.
						MessageDialog.information(Ide.getMainWindow(),
								MigrationAddinArb
										.getString("INFO_DATA_MOVE_DETAIL"),
								MigrationAddinArb
										.getString("INFO_DATA_MOVE_TITLE"),
								"f1_chooseDataMove");

						return;
					}

					// get up a worker

					DataMoveWorker dmw = new DataMoveWorker(
							MigrationAddin.getPersistenceManager(),
							m_dmsp.getSourceConnectionName(),
							m_dmsp.getTargetConnectionName(),
							m_dmsp.getConvertedConnection().getKey(),
							nThreads, nCommitInterval,
							m_dmsp.getUseQualifiedNames(),
							false);

					DataMoveRunnerTask task = new DataMoveRunnerTask(
							dmw, m_dmsp.getSourceConnectionName(),
							m_dmsp.getTargetConnectionName(),
							m_dmsp.getConvertedConnection());

					final DataMoveDialogTaskUI migrationTaskUI = new DataMoveDialogTaskUI(
							task.getDescriptor()) ;

					// The progress UI is attached as a listener before the task is handed to the
					// task manager.
					dmw.addListener(migrationTaskUI);
					
					m_dlg.closeDialog(true);
					
					// The log session uses the same converted-connection key that was given to the
					// worker.
					MigrationLogUtil.startMigrationLogSession(m_dmsp.getConvertedConnection().getKey());
					
					// The viewer's getTaskUI and createTaskUI both return the one prebuilt
					// progress UI, so the task manager shows this dialog's tables; addTaskUI,
					// cancel and pause callbacks do nothing here.
					RaptorTaskManager.getInstance().addTask(task,
							Collections.singletonList((ITaskViewer) new ITaskViewer() {

								public void addTaskUI(ITaskUI ui) {
								}

								public ITaskUI getTaskUI(
										RaptorTaskDescriptor descriptor) {
									return migrationTaskUI;
								}

								public void taskCancelRequested(
										RaptorTaskDescriptor descriptor) {
								}

								public void taskPauseRequested(
										RaptorTaskDescriptor descriptor) {
								}

								public ITaskUI createTaskUI(
										RaptorTaskDescriptor descriptor) {
									return getTaskUI(descriptor);
								}

							}));

				} catch (Exception e2) {
					// Any failure is only logged at WARNING, with the first stack frame as the
					// message; if it happens before closeDialog, the dialog stays open.
					Logger
							.getLogger(getClass().getName())
							.log(Level.WARNING, e2.getStackTrace()[0].toString(), e2); 
				}

			}

		});
		m_dlg.pack();
		m_dlg.setResizable(false);
		IdeUtil.centerWindow(Ide.getMainWindow(), m_dlg);
	}

	public void setArgs(String arg0) {
	}

	public void setVisible(boolean vis) {
		m_dlg.setVisible(vis);
	}

	@Override
	public void launch() {
		// Opens a new dialog built for the resolved connection; this instance's own m_dlg is not
		// shown.
		m_mdConnection  = MigrationUtils.getConnforDBObject(getDBObject());
		new DataMoveDialog(m_mdConnection).setVisible(true);
	}

}
