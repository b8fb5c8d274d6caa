// Stand-in for SQL Developer's navigator manager base (oracle.dbtools.raptor.navigator): a navigator with the XML menu actions, object viewers and child filters.
package oracle.dbtools.raptor.navigator;

import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.ide.Context;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Node;
import oracle.ide.navigator.NavigatorManager;
import oracle.ide.navigator.NavigatorWindow;
import oracle.ideri.navigator.DefaultNavigatorWindow;

public abstract class BaseNavigatorManager extends NavigatorManager {
    private static boolean s_listenersAdded;

    protected abstract String getDefaultName();

    protected abstract String getViewCategory();

    protected abstract DefaultNavigatorWindow createNavigatorWindow(Context context, ViewId id);

    public void initialize() {
        synchronized (BaseNavigatorManager.class) {
            if (!s_listenersAdded) {
                s_listenersAdded = true;
                addContextMenuListener(XMLBasedObjectAction.MENU_LISTENER, null);
                addContextMenuListener(ViewerAddin.MENU_LISTENER, null);
            }
        }
        super.initialize();
    }

    /** A window showing root; the other two arguments are not used by the stand-in. */
    protected NavigatorWindow createNavigatorWindow(Node root, boolean showRoot, int unused) {
        return createNavigatorWindow(new Context(root), new ViewId(getViewCategory(), getDefaultName()));
    }

    /** Nodes of nodeClass (and subclasses) get their children from a new filterClass instance. */
    public void registerFilter(Class<?> nodeClass, final Class<? extends ConnectionFilter> filterClass, Object unused) {
        registerChildFilterFactory(nodeClass, () -> {
            try {
                return filterClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
