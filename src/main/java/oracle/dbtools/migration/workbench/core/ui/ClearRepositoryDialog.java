/*
 * Lets the user pick a repository and purge its contents. The constructor passes the labels to
 * RepositoryDialog, wires the OK handler in init() and only then shows the dialog. The OK handler
 * makes the chosen repository the default and opens it, gets its JDBC connection and calls
 * RepositoryManager.purgeRepository. It then puts the earlier default repository back, and reports
 * a missing connection or a failed purge in a message dialog.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.dialogs.MessageDialog;
import oracle.javatools.db.DBException;

public class ClearRepositoryDialog extends RepositoryDialog {
	/**
	 * Name of the repository chosen in the combo; it stays the empty string until OK is pressed
	 * with an item selected.
	 */
	private String m_repo = "";

	public ClearRepositoryDialog() {
		super(StringUtils.stripMnemonic(MigrationAddinArb
				.getString("MIGRATION_TRUNCATE_REPOSITORY_TEXT")), MigrationAddinArb
				.getString("MIGRATION_TRUNCATE_BUTTON"),Messages.getString("ClearRepositoryDialog.1"));
		init();
		getGui().setVisible(true);
	}

	private void init() {
		setComboLabel(StringUtils.stripMnemonic(MigrationAddinArb.getString("MIGRATION_TRUNCATE_REPOSITORY_TEXT")));
		setHelpId("f1_deleterepository_html");
		addokActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Holds the configured default repository so it can be put back after the purge,
				// whatever the outcome.
				String defaultRepo = null;
				// hide dialog
				getGui().setVisible(false);
				// truncate the selected repository
				if (getRepositoryCombo().getSelectedItem() != null) {
					m_repo = (String)getRepositoryCombo().getSelectedItem();
					defaultRepo = MigrationAddin.getMigrationConfig().getDefaultRepository();
					// The chosen repository is made the default and opened before its connection
					// is fetched, so the purge runs against it.
					MigrationAddin.getMigrationConfig().setDefaultRepository(m_repo);
					MigrationAddin.openRepository(m_repo);
					// connection to repo
					Connection con = null;
					try {
						con = Connections.getInstance().getConnection(m_repo);
					}
					catch (DBException ex) {
						// If the connection cannot be obtained, the error is logged and the
						// earlier default is restored before returning, so no purge is attempted.
						MigrationLogUtil.logThrowable(ex.getMessage(), defaultRepo, ex);
						MigrationAddin.getMigrationConfig().setDefaultRepository(defaultRepo);
						MigrationAddin.openRepository(defaultRepo);
						return;
					}
					// A null connection is reported with the repository-not-open message and skips
					// the purge.
					if (con == null) {
						MessageDialog.information(Ide.getMainWindow(), 
								MigrationAddinArb.getString("MIGRATION_REPO_NOT_OPEN"),
								StringUtils.stripMnemonic(MigrationAddinArb.getString("MIGRATION_TRUNCATE_REPOSITORY_TEXT")),
								"f1_reponotopen_html");
					}
					else if (!RepositoryManager.purgeRepository(con)) {
						// A false return from purgeRepository is shown as a truncate error; a
						// successful purge shows no message.
						MessageDialog.error(Ide.getMainWindow(),
								MigrationAddinArb.getString("MIGRATION_TRUNCATE_ERROR"),
								StringUtils.stripMnemonic(MigrationAddinArb.getString("MIGRATION_TRUNCATE_REPOSITORY_TEXT")), 
								"f1_errortruncaterepo_html");
					}
					// Runs after both the null-connection path and the purge path, restoring the
					// default saved before the switch.
					MigrationAddin.getMigrationConfig().setDefaultRepository(defaultRepo);
					MigrationAddin.openRepository(defaultRepo);
				}
				// hide dialog
				getGui().setVisible(false);
				// Reopens the repository last stored in m_repo, which is still empty if no item
				// was ever selected.
				MigrationAddin.openRepository(m_repo);
		}
		
			
		});
	}

	
}
