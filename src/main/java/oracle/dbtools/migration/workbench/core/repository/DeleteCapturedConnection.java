/*
 * A menu action that lists the labels of the selected nodes in a confirmation dialog and, if the
 * user agrees, queues a background task. The task deletes each node's repository connection,
 * commits once and returns the list of elements it deleted.
 */
package oracle.dbtools.migration.workbench.core.repository;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Deletes the selected models (captured or converted) from the repository, after confirmation.
 */
public class DeleteCapturedConnection extends AbstractMenuAction {

    @Override
    public void launch() {
        StringBuilder names = new StringBuilder();
        for (Element e : getContext().getSelection()) {
            // The dialog text is the message followed by one selected label per line, for example
            // message, then "CONN1", then "CONN2".
            names.append('\n').append(e.getShortLabel());
        }
        if (!MessageDialog.confirm(Ide.getMainWindow(), MigrationAddinArb.getString("MIGRATION_CAPTURE_DELETE_TEXT") + names,
                                   MigrationAddinArb.getString("MIGRATION_CAPTURE_DELETE_TITLE"), null)) {
            // Declining leaves the repository untouched and queues no task.
            return;
        }
        RaptorTaskManager.getInstance().addTask(new MultiSelectDeleteNodesTask(getContext()) {
            @Override
            protected List<Element> doWork() throws TaskException {
                List<Element> deleted = new ArrayList<Element>();
                PersistenceManager pm = MigrationAddin.getPersistenceManager();
                try {
                    // Precondition: every selected element is a MigrationConnectionNode, because
                    // each one is cast without a check.
                    for (Element e : getContext().getSelection()) {
                        ((MigrationConnectionNode) e).getMdConnection().delete(pm);
                        deleted.add(e);
                    }
                    // A single commit after the loop makes all deletes permanent together; if any
                    // delete throws, the commit is skipped and the earlier deletes stay
                    // uncommitted.
                    pm.commit();
                } catch (PersistenceException | SQLException e) {
                    // Persistence and SQL failures are wrapped in TaskException, the only checked
                    // exception doWork declares.
                    throw new TaskException(e);
                }
                return deleted;
            }
        });
    }
}
