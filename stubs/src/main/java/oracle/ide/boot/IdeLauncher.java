// Stand-in for the IDE's start (oracle.ide.boot): reads every META-INF/extension.xml, initializes the add-ins, then runs a named runner headless or opens the main window.
package oracle.ide.boot;

import java.io.InputStream;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import oracle.dbtools.raptor.navigator.ConnectionsNavigatorManager;
import oracle.ide.Addin;
import oracle.ide.AddinManager;
import oracle.ide.Ide;
import oracle.ide.IdeRunner;
import oracle.ide.IdeStarter;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Manifest format: {@code <extension>} holding {@code <addin class=".."/>}, {@code <runner name=".." class=".."/>},
 * {@code <url-handler-factory class=".."/>} (makes the extension's URL protocols parse)
 * and {@code <menu-item menu="Tools/Migration" action="CommandName" label=".." controller=".."/>}.
 */
public final class IdeLauncher {
    private final List<String> m_addins = new ArrayList<>();
    private final Map<String, String> m_runners = new HashMap<>();
    private final List<Element> m_menuItems = new ArrayList<>();
    private final List<URLStreamHandlerFactory> m_urlFactories = new ArrayList<>();

    private IdeLauncher() {
    }

    public static void main(String[] args) throws Exception {
        IdeLauncher launcher = new IdeLauncher();
        launcher.readManifests();
        String runner = args.length > 0 ? launcher.m_runners.get(args[0]) : null;
        if (runner != null && System.getProperty("java.awt.headless") == null)
            System.setProperty("java.awt.headless", "true");
        Ide.setIdeArgs(args);
        if (!launcher.m_urlFactories.isEmpty())
            URL.setURLStreamHandlerFactory(protocol -> {
                for (URLStreamHandlerFactory f : launcher.m_urlFactories) {
                    URLStreamHandler h = f.createURLStreamHandler(protocol);
                    if (h != null)
                        return h;
                }
                return null;
            });
        for (String c : launcher.m_addins) {
            Addin addin = (Addin) newInstance(c);
            AddinManager.getAddinManager().addAddin(addin);
            addin.initialize();
        }
        if (runner != null) {
            ((IdeRunner) newInstance(runner)).runCommand(new IdeStarter());
        } else {
            SwingUtilities.invokeAndWait(() -> {
                Ide.openMainWindow();
                new ConnectionsNavigatorManager().initialize();
                launcher.addMenuItems();
            });
        }
    }

    private static Object newInstance(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private void readManifests() throws Exception {
        Enumeration<URL> urls = IdeLauncher.class.getClassLoader().getResources("META-INF/extension.xml");
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            Element root;
            try (InputStream in = url.openStream()) {
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            }
            NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (!(nodes.item(i) instanceof Element))
                    continue;
                Element e = (Element) nodes.item(i);
                switch (e.getTagName()) {
                    case "addin":
                        m_addins.add(e.getAttribute("class"));
                        break;
                    case "runner":
                        m_runners.put(e.getAttribute("name"), e.getAttribute("class"));
                        break;
                    case "url-handler-factory":
                        m_urlFactories.add((URLStreamHandlerFactory) newInstance(e.getAttribute("class")));
                        break;
                    case "menu-item":
                        m_menuItems.add(e);
                        break;
                    default:
                        throw new IllegalArgumentException(url + ": unknown element " + e.getTagName());
                }
            }
        }
    }

    // menu paths are labels (or menu ids) from the menu bar down; missing sub-menus are created
    private void addMenuItems() {
        Map<String, Controller> controllers = new HashMap<>();
        for (Element e : m_menuItems) {
            String[] path = e.getAttribute("menu").split("/");
            JMenu menu = MenuManager.getJMenu(path[0]);
            for (int i = 1; i < path.length; i++)
                menu = subMenu(menu, path[i]);
            IdeAction action = IdeAction.get(Ide.findOrCreateCmdID(e.getAttribute("action")), null,
                    e.getAttribute("label"), null, null, null, null, true);
            action.addController(controllers.computeIfAbsent(e.getAttribute("controller"), c -> {
                try {
                    return (Controller) newInstance(c);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            }));
            menu.add(new JMenuItem(action));
        }
    }

    private static JMenu subMenu(JMenu parent, String label) {
        for (int i = 0; i < parent.getItemCount(); i++) {
            JMenuItem item = parent.getItem(i);
            if (item instanceof JMenu && (label.equals(item.getText()) || label.equals(item.getName())))
                return (JMenu) item;
        }
        JMenu menu = new JMenu(label);
        parent.add(menu);
        return menu;
    }
}
