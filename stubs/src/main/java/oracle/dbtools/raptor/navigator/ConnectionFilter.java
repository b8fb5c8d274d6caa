// Stand-in for SQL Developer's connection child filter (oracle.dbtools.raptor.navigator): supplies a navigator node's children, possibly loaded in the background.
package oracle.dbtools.raptor.navigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.sql.SQLException;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.model.DBSchemasInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.explorer.ChildFilter;
import oracle.ide.model.Element;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;

/**
 * The children are loaded once per owner element and kept until forget(element) (the element
 * closes); addChild/removeChild change them later and refresh the owner's tree node.
 */
public class ConnectionFilter extends ChildFilter {
    private static final Map<Element, List<Element>> s_children = new WeakHashMap<Element, List<Element>>();

    /** Registry of the Connections navigator's factories (see ConnectionsNavigatorManager). */
    static final String CONNECTIONS_REGISTRY = "sqldev.nav";

    /** By default the factory of a connection node's type, or null (no children). */
    protected ObjectFactory getFactory() throws IOException {
        if (!(owner() instanceof AbstractConnectionNode)) {
            return null;
        }
        AbstractConnectionNode node = (AbstractConnectionNode) owner();
        return ObjectFactoryRegistry.getRegistry(CONNECTIONS_REGISTRY).getFactory(DBURLFormatHelper.getConnectionName(node.getURL()),
                                                                                  node.getConnection());
    }

    protected void fillInInitialProperties(DBItemInstance dbii) {
    }

    /** By default the owner's schemas (within its catalogs where the factory has them), from its object factory. */
    protected List<Element> loadChildrenImpl() throws IOException {
        ObjectFactory factory = getFactory();
        List<Element> schemas = new ArrayList<Element>();
        if (factory == null) {
            return schemas;
        }
        try {
            List<DBSchemasInstance> lists = new ArrayList<DBSchemasInstance>();
            for (DBChildInstance catalog : factory.getCatalogsInstance().listChildren()) {
                lists.add(((DBCatalogInstance) catalog).getSchemasInstance());
            }
            java.net.URL url = ((oracle.ide.model.Node) owner()).getURL();
            for (DBSchemasInstance list : lists) {
                for (DBChildInstance child : list.listChildren()) {
                    DBSchemaInstance schema = (DBSchemaInstance) child;
                    fillInInitialProperties(schema);
                    String name = (String) schema.getProperty("SCHEMA");
                    schemas.add(new SchemaFolder(DBURLFormatHelper.getURL(url.getProtocol(), DBURLFormatHelper.getConnectionName(url),
                        (String) schema.getProperty("CATALOG"), name, null), schema, name));
                }
            }
        } catch (SQLException | AbortException e) {
            throw new IOException(e);
        }
        return schemas;
    }

    public static void forget(Element owner) {
        synchronized (s_children) {
            s_children.remove(owner);
        }
    }

    private Element owner() {
        return getOwner().getData();
    }

    public Iterator getChildren() {
        List<Element> children;
        synchronized (s_children) {
            children = s_children.get(owner());
        }
        if (children == null) {
            try {
                children = new ArrayList<Element>(loadChildrenImpl());
            } catch (IOException e) {
                throw new IllegalStateException("Cannot list the children of " + owner().getShortLabel(), e);
            }
            synchronized (s_children) {
                s_children.putIfAbsent(owner(), children);
                children = s_children.get(owner());
            }
        }
        synchronized (children) {
            return new ArrayList<Element>(children).iterator();
        }
    }

    public void addChild(Element child) {
        change(child, true);
    }

    public void removeChild(Element child) {
        change(child, false);
    }

    private void change(Element child, boolean add) {
        List<Element> children;
        synchronized (s_children) {
            children = s_children.computeIfAbsent(owner(), k -> new ArrayList<Element>());
        }
        synchronized (children) {
            if (add) {
                children.add(child);
            } else {
                children.remove(child);
            }
        }
        if (owner() instanceof Subject) {
            UpdateMessage.fireStructureChanged((Subject) owner());
        }
    }

    /** Protocol of the owner node's URL. */
    protected String getURLProtocol() {
        return ((oracle.ide.model.Node) owner()).getURL().getProtocol();
    }
}
