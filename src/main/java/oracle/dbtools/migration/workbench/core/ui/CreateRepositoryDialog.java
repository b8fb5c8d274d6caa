/*
 * Opens the repository dialog for creating a repository. When OK is pressed it hides the dialog
 * and finds or creates the repository tables on the selected connection, showing an error dialog
 * if that fails.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Creates the migration repository on the chosen connection, which then becomes the default repository.
 */
public class CreateRepositoryDialog extends RepositoryDialog {

    public CreateRepositoryDialog() {
        super(StringUtils.stripMnemonic(MigrationAddinArb.getString("MIGRATION_CREATE_REPOSITORY_MENU")),
              MigrationAddinArb.getString("MIGRATION_CREATE_REPOSITORY_BUTTON"), Messages.getString("CreateRepositoryDialog.0"));
        setComboLabel(Messages.getString("RepositoryDialog.0"));
        setHelpId("f1_createrepository_html");
        // The OK listener is registered before the dialog is shown at the end of the constructor.
        addokActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getGui().setVisible(false);
                String name = (String) getRepositoryCombo().getSelectedItem();
                // A false result from findOrCreateRepositoryTables is the only failure reported
                // here.
                if (!RepositoryManager.findOrCreateRepositoryTables(name)) {
                    MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb.getString("REPOSITORY_FAILED_TO_BUILD"),
                                        MigrationAddinArb.getString("NEW_REPO_TITLE"), null);
                }
            }
        });
        getGui().setVisible(true);
    }
}
