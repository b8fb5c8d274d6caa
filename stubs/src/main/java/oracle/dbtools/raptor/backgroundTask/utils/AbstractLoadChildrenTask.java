// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask.utils): loads a navigator node's children;
// loads on one connection run one at a time; when done the placeholder child goes, the children doWork returned join the node and the tree is told the node changed.
package oracle.dbtools.raptor.backgroundTask.utils;

import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.internal.ConnectionMutexFactory;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;

public abstract class AbstractLoadChildrenTask extends DatabaseQueryTask<List<Element>> {
    protected AbstractLoadChildrenTask(final Element node) {
        super("Loading children", IRaptorTaskRunMode.NO_GUI, true, false);
        getDescriptor().addListener(new RaptorTaskAdapter() {
            private void loaded(List<Element> children) {
                if (node instanceof DefaultContainer) {
                    SwingUtilities.invokeLater(() -> {
                        DefaultContainer container = (DefaultContainer) node;
                        container.remove(DummyElement.INSTANCE);
                        List<Object> present = new ArrayList<Object>();
                        container.getChildren().forEachRemaining(present::add);
                        for (Element child : children) {
                            if (!present.contains(child)) {
                                container.add(child);
                            }
                        }
                        UpdateMessage.fireStructureChanged(container);
                    });
                }
            }

            public void taskFinished(RaptorTaskEvent event) {
                try {
                    List<Element> children = getResult();
                    loaded(children == null ? List.of() : children);
                } catch (Exception e) {
                    loaded(List.of());
                }
            }

            public void taskFailed(RaptorTaskEvent event) {
                loaded(List.of());
            }

            public void taskCancelled(RaptorTaskEvent event) {
                loaded(List.of());
            }
        });
    }

    public ISchedulingRule getSchedulingRule() {
        return getConnectionName() == null ? null : ConnectionMutexFactory.getRule(getConnectionName());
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
