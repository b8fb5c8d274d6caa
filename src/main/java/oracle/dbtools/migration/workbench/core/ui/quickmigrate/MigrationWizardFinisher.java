package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.ui.FullMigrateTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * This collects parameters from each wizard commit page and starts the migration once every bit in
 * the action mask has been reported.
 */
class MigrationWizardFinisher {

  private java.util.Properties _migrationParams = new java.util.Properties();
  private int _actionMask = 0 ;
  private int _dataMask = 0 ;

	private void doMigration() {

		try {
			
			// The task gets its own Properties object, so later puts into _migrationParams do not
			// reach it.
			java.util.Properties prop = new java.util.Properties();
			Enumeration keys = _migrationParams.keys();
			Object theMapping = null;
			while(keys != null && keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = _migrationParams.get(key);
				prop.put(key, value);
			}
			FullMigrateTask theMigrateTask = new FullMigrateTask(_actionMask, prop);
			try {
				// The listener is registered before the task is queued.
				theMigrateTask.getDescriptor().addListener(new RaptorTaskAdapter() {

					public void taskCancelled(RaptorTaskEvent theEvent) {
						String theMessage = MigrationAddinArb
								.getString("MigrationCancelled");
						showCompletionMessage(theMessage);
					}

					public void taskFailed(RaptorTaskEvent theEvent) {
						String theMessage = MigrationAddinArb
								.getString("MigrationFailed");
						showCompletionMessage(theMessage);
					}

					public void taskFinished(RaptorTaskEvent theEvent) {
						String theMessage = MigrationAddinArb
								.getString("MigrationSuccessful");
						showCompletionMessage(theMessage);
					}
				});
				RaptorTaskManager.getInstance().addTask(theMigrateTask);

			} catch (Exception e) {
				// Failures here are only logged; the error dialog appears only for exceptions
				// outside this block.
				MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
						Messages.getString("QMSummary.13"), e);
			}

		} catch (Exception anyExcep) {

			MessageDialog.error(
					Ide.getMainWindow(),
					MigrationAddinArb.getString("QM_ERROR_PLUGINEXCEPTION_MSG"),
					MigrationAddinArb
					.getString("QM_ERROR_PLUGINEXCEPTION_TITLE"),
					"help_migration_plugin_exception");
			MigrationLogUtil.logThrowable(anyExcep.getLocalizedMessage(),
					Messages.getString("QMSummary.15"), anyExcep);
		}

	}
	
	/**
	 * This function initialises the commit action mask to be used when
	 * invoking the migration; the mask is built from the active commit
	 * pages of the wizard.
	 */
	void initCommitActionMask() {

		// Zero also means "not yet built", so with no active commit pages the mask is recomputed
		// on every call and stays zero.
		if (_actionMask != 0) {
			// The action mask is already initialised so nothing to do here
			return;
		}
		
		java.util.Iterator it = QMWizard.ContextHelper.getActiveCommitPages();
		String pageId = null;
		while(it != null && it.hasNext()) {
			pageId = (String)it.next();
			if (pageId.equals(QMWizard.REPO_PAGE_ID)) {
				// For example, with the repository and capture pages active, the mask becomes 0x02
				// | 0x08 = 0x0A.
				_actionMask |= 0x02;
			}
			if (pageId.equals(QMWizard.PROJ_PAGE_ID)) {
				_actionMask |= 0x04;
			}
			if (pageId.equals(QMWizard.CAPT_PAGE_ID)) {
				_actionMask |= 0x08;
			}
			if (pageId.equals(QMWizard.CONV_PAGE_ID)) {
				_actionMask |= 0x10;
			}
			if (pageId.equals(QMWizard.TGTDB_PAGE_ID)) {
				_actionMask |= 0x20;
			}
			if (pageId.equals(QMWizard.MVDAT_PAGE_ID)) {
				_actionMask |= 0x40;
			}

		}
		
	}
	
	/**
	 * This function builds the parameters to call the
	 * migration. The method adds the parameters into
	 * a collection and adds the given mask to the data mask.
	 * Once the data mask matches the action mask, the migration
	 * will be triggered.
	 * 
	 * @param in_props the properties to be added to the collection of params
	 * @param in_actionMask the mask bits provided by these properties
	 */
	void setParamAndFinish(java.util.Properties in_props, int in_actionMask) {
		Enumeration enumeratedProps = in_props.keys();
		String key = null;
		Object value = null;
		while (enumeratedProps != null && enumeratedProps.hasMoreElements()) {
			key = (String)enumeratedProps.nextElement();
			value = in_props.get(key);
				// A later page that supplies the same key overwrites the earlier value.
				_migrationParams.put(key, value);
		}
		
		_dataMask |= in_actionMask;
		
		// Once the bit mask is built now check its matching with the
		// action mask for commit.
		checkAndTriggerMigrate();
	}

	/**
	 * This function compares the data mask built so far with the
	 * action mask and triggers the migration once they match.
	 */
	private void checkAndTriggerMigrate() {
		boolean fireMigration = false;

		// This is equality, not containment, so a bit that no active page expects keeps the masks
		// from matching. Neither mask is reset, so a later call that adds no new bit runs the
		// migration again.
		if ( _actionMask == _dataMask) {
			fireMigration = true;
		}

		if (fireMigration) {
			doMigration();
		}
	}
	
	/**
	 * This function shows a simple message box to notify the user
	 * of the result of the migration.
	 * 
	 * @param in_message the message to display to the user
	 */
	private void showCompletionMessage(final String in_message) {

		// Show the dialog on the event dispatch thread
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
  				JOptionPane
				.showMessageDialog(Ide.getMainWindow(), in_message);
			}
		});
		
		// This runs at once on the listener's thread, without waiting for the dialog to close, for
		// cancel, failure and success alike.
		MigrationLogUtil.endMigrationLogSession();

	}

	@SuppressWarnings("unused")
	private void printAllParams() {
		if (_migrationParams != null) {
			Enumeration en = _migrationParams.keys();
			String key = null;
			while (en != null && en.hasMoreElements()) {
				key = (String) en.nextElement();
				System.out.println(key + " : -- : " + _migrationParams.get(key));
			}
		}
	}
}
