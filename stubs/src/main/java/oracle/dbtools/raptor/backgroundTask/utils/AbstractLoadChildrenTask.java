// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask.utils): loads a navigator node's children;
// loads on one connection run one at a time; when done the placeholder child goes, the children doWork returned join the node and the tree is told the node changed.
package oracle.dbtools.raptor.backgroundTask.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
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
import oracle.ide.navigator.NavigatorManager;

public abstract class AbstractLoadChildrenTask extends DatabaseQueryTask<List<Element>> {
    private static final Map<Element, AbstractLoadChildrenTask> s_latest = Collections.synchronizedMap(new WeakHashMap<Element, AbstractLoadChildrenTask>());

    protected AbstractLoadChildrenTask(final Element node) {
        super("Loading children", IRaptorTaskRunMode.NO_GUI, true, false);
        s_latest.put(node, this);
        getDescriptor().addListener(new RaptorTaskAdapter() {
            // a load superseded by a newer one of the same node (it was closed and opened again) leaves it alone
            private void loaded(List<Element> children) {
                if (node instanceof DefaultContainer && s_latest.remove(node, AbstractLoadChildrenTask.this)) {
                    SwingUtilities.invokeLater(() -> {
                        DefaultContainer container = (DefaultContainer) node;
                        container.remove(DummyElement.INSTANCE);
                        List<Object> present = new ArrayList<Object>();
                        container.getChildren().forEachRemaining(present::add);
                        for (Element child : children) {
                            // a node shown through a child filter gets its children from the filter
                            if (!present.contains(child) && NavigatorManager.findChildFilterFactory(node.getClass()) == null) {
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
