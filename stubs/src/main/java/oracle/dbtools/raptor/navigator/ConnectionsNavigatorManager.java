// Stand-in for SQL Developer's Connections navigator (oracle.dbtools.raptor.navigator): the stored connections as DatabaseConnection nodes;
// a connection whose type (RaptorConnectionType) has a navigator definition (META-INF/navigator/<type>.xml) shows its schemas and objects.
package oracle.dbtools.raptor.navigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.IdeAction;
import oracle.ide.layout.ViewId;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;
import oracle.ide.navigator.NavigatorWindow;
import oracle.ideri.navigator.DefaultNavigatorWindow;

/** Expanding a connection node opens its connection (see DatabaseConnection.openImpl). */
public final class ConnectionsNavigatorManager extends BaseNavigatorManager {
    private static final String TITLE = "Connections";

    public void initialize() {
        super.initialize();
        ObjectFactoryRegistry.getRegistry(ConnectionFilter.CONNECTIONS_REGISTRY).registerRecognizer((name, connection) -> {
            String type = Connections.getInstance().getConnectionInfo(name).getProperty("RaptorConnectionType");
            return type != null && getClass().getClassLoader().getResource("META-INF/navigator/" + type + ".xml") != null
                ? new ConnectionInfo(name, connection, null, type, null, null) : null;
        });
        registerFilter(DatabaseConnection.class, ConnectionFilter.class, null);
        registerFilter(SchemaFolder.class, SchemaFilter.class, null);
    }

    protected String getDefaultName() {
        return TITLE;
    }

    protected String getViewCategory() {
        return "ConnectionsNavigatorWindow";
    }

    protected DefaultNavigatorWindow createNavigatorWindow(Context context, ViewId id) {
        return new NavWindow(context, id.getId(), TITLE);
    }

    protected NavigatorWindow createNavigatorWindow() {
        return createNavigatorWindow(new DefaultContainer() {
            public String getShortLabel() {
                return TITLE;
            }

            public Iterator getChildren() {
                List<Element> nodes = new ArrayList<Element>();
                try {
                    for (String name : Connections.getInstance().getConnNames()) {
                        nodes.add(Databases.getConnectionNode(name, false));
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return nodes.iterator();
            }
        }, true, 0);
    }

    protected IdeAction createShowNavigatorAction() {
        return IdeAction.get(Ide.findOrCreateCmdID("ConnectionsNavigator.SHOW_NAVIGATOR"), null, TITLE,
                             IdeMainWindow.ACTION_CATEGORY_VIEW, null, null, null, true);
    }
}
