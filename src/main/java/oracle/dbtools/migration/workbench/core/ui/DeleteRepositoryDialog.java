/*
 * On OK, hides the dialog and removes the repository from the selected connection. If that
 * connection is the one currently used as the repository, it is disconnected first.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;

/**
 * Drops the migration repository of the chosen connection, disconnecting it first when it is open.
 */
public class DeleteRepositoryDialog extends RepositoryDialog {

    public DeleteRepositoryDialog() {
        super(StringUtils.stripMnemonic(MigrationAddinArb.getString("MIGRATION_DELETE_REPOSITORY_MENU")),
              MigrationAddinArb.getString("MIGRATION_DELETE_REPOSITORY_BUTTON"), Messages.getString("DeleteRepositoryDialog.0"));
        setComboLabel(Messages.getString("RepositoryDialog.0"));
        setHelpId("f1_deleterepository_html");
        addokActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getGui().setVisible(false);
                String name = (String) getRepositoryCombo().getSelectedItem();
                // The names are compared, so the disconnect runs before removeRepository and only
                // for the repository connection in use; any other connection is removed without
                // it.
                if (name.equals(MigrationAddin.getRepositoryConnectionName())) {
                    MigrationAddin.disconnectRepository();
                }
                RepositoryManager.removeRepository(name);
            }
        });
        getGui().setVisible(true);
    }
}
