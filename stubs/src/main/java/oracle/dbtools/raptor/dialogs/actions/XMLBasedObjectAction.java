// Stand-in for SQL Developer's XML-declared navigator actions (oracle.dbtools.raptor.dialogs.actions).
package oracle.dbtools.raptor.dialogs.actions;

/*
 * registerPackage(name) reads every resource "<name with '.' as '/'>/actions.xml" on the class path:
 *
 *   <items>
 *     <item type="CapturedConnectionNode" class="x.y.ConvertInitiator" label="&amp;Convert..."
 *           args="RECONVERT" connType="MIGREPO" controller="x.y.SomeController"/>
 *   </items>
 *
 * type       (required) simple or qualified name of the node class or of any of its supertypes, or the
 *            object type (CustomNode.getObjectType(), a DatabaseElement's TYPE property) of the selected node
 * class      (required) AbstractMenuAction subclass with a public no-arg constructor
 * label      (required) menu label, '&' marks the mnemonic
 * args       (optional) passed to setArgs before launch
 * connType   (optional) only for CustomNodes whose getConnType() is this value, or other nodes whose
 *            "ConnectionType" property is
 * controller (optional) oracle.ide.controller.Controller class also attached to the menu action; the
 *            IdeAction carries the item's ObjectAction as value "ObjectAction.KEY"
 *
 * Every navigator of BaseNavigatorManager shows the matching items in its context menu when one
 * node is selected (disabled when the action's isEnabled(context) is false). Choosing one creates the
 * action, sets context, DBObject (of the selected node) and args, and calls launch().
 */
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JMenuItem;
import javax.xml.parsers.DocumentBuilderFactory;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.navigator.CustomNode;
import oracle.dbtools.raptor.navigator.impl.DatabaseElement;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import org.w3c.dom.NodeList;

public final class XMLBasedObjectAction {
    private static final List<Item> s_items = new ArrayList<Item>();

    /** Adds the registered items to a navigator's context menu. */
    public static final ContextMenuListener MENU_LISTENER = new ContextMenuListener() {
        public boolean handleDefaultAction(Context context) {
            return false;
        }

        public void menuWillShow(ContextMenu menu) {
            Element[] selection = menu.getContext().getSelection();
            if (selection != null && selection.length == 1) {
                for (Item item : s_items) {
                    if (matches(item.m_xml, selection[0])) {
                        item.addTo(menu, selection[0]);
                    }
                }
            }
        }

        public void menuWillHide(ContextMenu menu) {
        }
    };

    private XMLBasedObjectAction() {
    }

    public static void registerPackage(String name) {
        try {
            Enumeration<URL> urls = XMLBasedObjectAction.class.getClassLoader().getResources(name.replace('.', '/') + "/actions.xml");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("item");
                    for (int i = 0; i < items.getLength(); i++) {
                        s_items.add(new Item((org.w3c.dom.Element) items.item(i)));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the actions of " + name, e);
        }
    }

    /** Whether node fits the type and connType attributes of the XML element (see above). */
    public static boolean matches(org.w3c.dom.Element item, Element node) {
        String type = item.getAttribute("type");
        String connType = item.getAttribute("connType");
        Object nodeConnType = node instanceof CustomNode ? ((CustomNode) node).getConnType()
                : node instanceof DatabaseElement ? ((DatabaseElement) node).getProperty("ConnectionType") : null;
        if (!connType.isEmpty() && !connType.equals(nodeConnType)) {
            return false;
        }
        return node instanceof CustomNode && type.equals(((CustomNode) node).getObjectType())
            || node instanceof DatabaseElement && type.equals(((DatabaseElement) node).getProperty("TYPE")) || isA(node.getClass(), type);
    }

    private static boolean isA(Class<?> c, String type) {
        if (c == null) {
            return false;
        }
        if (c.getName().equals(type) || c.getSimpleName().equals(type) || isA(c.getSuperclass(), type)) {
            return true;
        }
        for (Class<?> i : c.getInterfaces()) {
            if (isA(i, type)) {
                return true;
            }
        }
        return false;
    }

    /** The menu action of one item and the node its menu was last shown for. */
    private static final class Item implements Controller {
        private final org.w3c.dom.Element m_xml;
        private final IdeAction m_ideAction;
        private Element m_node;
        private ObjectAction m_objectAction;

        Item(org.w3c.dom.Element xml) {
            m_xml = xml;
            String label = xml.getAttribute("label");
            int id = Ide.findOrCreateCmdID("XMLBasedObjectAction." + xml.getAttribute("type") + "." + xml.getAttribute("connType") + "."
                                           + xml.getAttribute("class") + "." + label);
            m_ideAction = IdeAction.get(id, null, StringUtils.stripMnemonic(label), null,
                                        StringUtils.getMnemonicKeyCode(label), null, null, true);
            m_ideAction.addController(this);
            if (xml.hasAttribute("controller")) {
                m_ideAction.addController((Controller) newInstance(xml.getAttribute("controller")));
            }
        }

        void addTo(ContextMenu menu, Element node) {
            m_node = node;
            JMenuItem menuItem = menu.createMenuItem(m_ideAction);
            m_objectAction = new ObjectAction(m_ideAction, menuItem);
            m_ideAction.putValue("ObjectAction.KEY", m_objectAction);
            menu.add(menuItem);
        }

        AbstractMenuAction newAction() {
            return newInstance(m_xml.getAttribute("class"));
        }

        public boolean handleEvent(IdeAction a, Context context) {
            AbstractMenuAction action = newAction();
            action.setContext(context);
            action.setDBObject(new DBObject(m_node));
            action.setArgs(m_xml.hasAttribute("args") ? m_xml.getAttribute("args") : null);
            action.setObjectAction(m_objectAction);
            action.launch();
            return true;
        }

        /** An action whose isEnabled fails on the node is shown disabled. */
        public boolean update(IdeAction a, Context context) {
            try {
                a.setEnabled(newAction().isEnabled(context));
            } catch (RuntimeException e) {
                Logger.getLogger(XMLBasedObjectAction.class.getName()).log(Level.WARNING, m_xml.getAttribute("class") + ".isEnabled", e);
                a.setEnabled(false);
            }
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
