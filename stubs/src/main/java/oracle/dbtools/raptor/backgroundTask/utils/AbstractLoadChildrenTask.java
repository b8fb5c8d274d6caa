// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask.utils): loads a navigator node's children;
// when done the placeholder child goes and the tree is told the node changed.
package oracle.dbtools.raptor.backgroundTask.utils;

import java.util.List;
import javax.swing.SwingUtilities;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;

public abstract class AbstractLoadChildrenTask extends DatabaseQueryTask<List<Element>> {
    protected AbstractLoadChildrenTask(final Element node) {
        super("Loading children", IRaptorTaskRunMode.NO_GUI, true, false);
        getDescriptor().addListener(new RaptorTaskAdapter() {
            private void loaded() {
                if (node instanceof DefaultContainer) {
                    SwingUtilities.invokeLater(() -> {
                        ((DefaultContainer) node).remove(DummyElement.INSTANCE);
                        UpdateMessage.fireStructureChanged((DefaultContainer) node);
                    });
                }
            }

            public void taskFinished(RaptorTaskEvent event) {
                loaded();
            }

            public void taskFailed(RaptorTaskEvent event) {
                loaded();
            }

            public void taskCancelled(RaptorTaskEvent event) {
                loaded();
            }
        });
    }

    /** Stops the load once the task is cancelled. */
    protected void checkStatus(String what) throws AbortException {
        try {
            checkCanProceed();
        } catch (TaskException e) {
            throw new AbortException(what);
        }
    }
}
