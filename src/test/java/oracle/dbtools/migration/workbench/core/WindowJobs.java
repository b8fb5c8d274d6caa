/*
 * Drives the IDE's migration window as a user does, then checks the repository, the target
 * database and the files written. The static helpers search the Swing tree and the open windows
 * from the test thread. Each look or change runs on the event thread through edt. Buttons and menu
 * items are pressed later with invokeLater, so a modal dialog they open doesn't block the test;
 * MoveWindowJobs reuses these helpers. init launches the IDE and registers the repository, target
 * and source connections. It adds a shipping database whose foreign key points into shop, then
 * captures projects Shop, Shipping and Scratch for the tests. child, node, dialog and page try up
 * to 150 times, 100 ms apart, before they fail with an AssertionError.
 */
package oracle.dbtools.migration.workbench.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.dbtools.migration.capture.SampleSource;
import oracle.dbtools.migration.command_line.CMDUtil;
import oracle.dbtools.migration.command_line.ModelListerTest;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.nodes.SchemaFolderNode;
import oracle.dbtools.migration.workbench.core.ui.FullMigrateTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.boot.IdeLauncher;
import oracle.ide.controller.ContextMenu;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.log.LogManager;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.navigator.NavigatorManager;
import oracle.ideri.navigator.DefaultNavigatorWindow;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The window's own jobs, run as a user runs them: the IDE window opened by the launcher (so MigrationAddin and the
 * MySQL plug-in start from their manifests), navigator nodes, their context menus and the dialogs they open.
 * Needs a display: WindowJobsTest runs it in a new JVM on an Xvfb server.
 */
public class WindowJobs {
    /**
     * Qualified connection names set by init; the tests reach the repository, source and target
     * through them.
     */
    private static String s_repository;
    private static String s_source;
    private static String s_target;

    /**
     * Registers a connection to service sid on localhost port 1521, logging in with the user name
     * as password, e.g. connection("wintarget", "WINTGT42", "tgt") reaches WINTGT42 as tgt; the
     * qualified name is returned because the task and connection calls here take that form.
     */
    static String connection(String name, String sid, String user) {
        Properties info = new Properties();
        info.setProperty("customUrl", "jdbc:oracle:thin:@//localhost:1521/" + sid);
        info.setProperty("user", user);
        info.setProperty("password", user);
        DatabaseConnections.getInstance().addConnection(name, info);
        return CMDUtil.getQualifiedName(name);
    }

    /**
     * Creates the project and captures one database online without converting it, so the project
     * has a captured model but no converted one.
     */
    private static void capture(String project, String database) throws Exception {
        Properties params = new Properties();
        params.put(FullMigrateTask.PARAM_REPO_CONN, s_repository);
        params.setProperty(FullMigrateTask.PARAM_PROJ_NAME, project);
        params.setProperty(FullMigrateTask.PARAM_CAPT_MODE, "Online");
        params.setProperty(FullMigrateTask.PARAM_CAPT_SRCCONN, s_source);
        params.put(FullMigrateTask.PARAM_CAPT_DBLIST, Arrays.asList(database));
        // The action flags are OR-ed together: create and capture only, where captureAndConvert
        // also adds ACTN_CONVERT.
        FullMigrateTask task = new FullMigrateTask(FullMigrateTask.ACTN_PROJ_CREATE | FullMigrateTask.ACTN_CAPTURE, params);
        RaptorTaskManager.getInstance().addTask(task);
        assertEquals(Boolean.TRUE, task.getResult());
        // the navigator shows the new project (its load shares the repository's statement cache: let it end first)
        node(label(project));
    }

    @BeforeClass
    public static void init() throws Exception {
        // Launches the IDE in this JVM; every helper below works on its window, navigators and
        // menus.
        IdeLauncher.main(new String[0]);
        // The process id keeps the repository and target service names apart from those of another
        // run, including MoveWindowJobs' MWREPO and MWTGT.
        String sid = "WINREPO" + ProcessHandle.current().pid();
        // Builds a new repository; the returned handle is closed at once, and the repository is
        // reached later through the winrepo connection.
        ModelListerTest.createRepository(sid).close();
        s_repository = connection("winrepo", sid, "migrepo");
        s_target = connection("wintarget", "WINTGT" + ProcessHandle.current().pid(), "tgt");
        s_source = SampleSource.connection("winsource", "migr");
        // a database whose foreign key refers to a database captured apart from it
        try (Statement st = Connections.getInstance().getConnection(s_source).createStatement()) {
            // Database shipping is added to the source; shipments.order_id refers to shop.orders,
            // which the Shipping capture doesn't include.
            st.execute("CREATE DATABASE shipping");
            st.execute("CREATE TABLE shipping.shipments (id INT PRIMARY KEY, order_id INT,"
                + " CONSTRAINT shipments_order_fk FOREIGN KEY (order_id) REFERENCES shop.orders (id))");
        }
        // the user's default repository, opened with its connection
        Connections.getInstance().getConnection(s_repository);
        MigrationAddin.getMigrationConfig().setDefaultRepository(s_repository);
        // Polls up to 100 times, 100 ms apart, until the projects root's label contains winrepo,
        // showing that the navigator has taken up the new default repository, before the assertion
        // below.
        for (int wait = 0; wait < 100 && !edt(() -> projectsRoot().getData().getShortLabel()).contains("winrepo"); wait++)
            Thread.sleep(100);
        assertTrue(MigrationAddin.isRepositoryOpen());
        // Shop is read by the DB Doc and Quick Migrate tests, Shipping by the Show Log test, and
        // Scratch, captured from database inventory, is renamed and deleted by its own test.
        capture("Shop", "shop");
        capture("Shipping", "shipping");
        capture("Scratch", "inventory");
    }

    /** Runs on the event thread and returns its result. */
    static <T> T edt(Callable<T> work) throws Exception {
        // A lambda can capture only effectively final locals, so one-element arrays carry the
        // result and any exception out of the event-thread call.
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        // invokeAndWait blocks until work has run, and it throws an Error when called on the event
        // thread itself, so edt must be called from the test thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = work.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        // An exception thrown by work is rethrown on the calling thread unchanged; an Error such
        // as a failed assertion isn't caught above, and invokeAndWait reports it as an
        // InvocationTargetException.
        if (failure[0] != null)
            throw failure[0];
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** The child node that fits, once the parent's (possibly background) load has shown it. */
    static TNode child(TNode parent, Predicate<Element> fits) throws Exception {
        // Each pass reads the parent's current children on the event thread and returns the first
        // whose element fits.
        for (int wait = 0; wait < 150; wait++) {
            TNode found = edt(() -> {
                for (Enumeration<?> e = parent.getChildTNodes(); e.hasMoreElements();) {
                    TNode n = (TNode) e.nextElement();
                    if (fits.test(n.getData()))
                        return n;
                }
                return null;
            });
            if (found != null)
                return found;
            Thread.sleep(100);
        }
        // The failure message lists the labels the parent shows at that moment.
        throw new AssertionError("Nothing fits under " + parent.getData().getShortLabel() + " among " + edt(() -> {
            List<String> labels = new ArrayList<String>();
            for (Enumeration<?> e = parent.getChildTNodes(); e.hasMoreElements();)
                labels.add(((TNode) e.nextElement()).getData().getShortLabel());
            return labels;
        }));
    }

    /**
     * The Migration Projects node down the path from the root, walked again while it loads: the navigator builds its
     * tree again when the repository tells it of a change, and a node found before then no longer shows.
     */
    @SafeVarargs
    static TNode node(Predicate<Element>... path) throws Exception {
        // Every pass starts again from the current projects root, so a tree rebuilt between passes
        // is walked afresh; a pass returns null as soon as a step matches no child.
        for (int wait = 0; wait < 150; wait++) {
            TNode found = edt(() -> {
                TNode at = projectsRoot();
                // Each step takes the first child that fits; with no steps, the projects root
                // itself is returned.
                for (Predicate<Element> step : path) {
                    TNode next = null;
                    for (Enumeration<?> e = at.getChildTNodes(); next == null && e.hasMoreElements();) {
                        TNode n = (TNode) e.nextElement();
                        if (step.test(n.getData()))
                            next = n;
                    }
                    if (next == null)
                        return null;
                    at = next;
                }
                return at;
            });
            if (found != null)
                return found;
            Thread.sleep(100);
        }
        throw new AssertionError("The navigator shows no such node");
    }

    static Predicate<Element> label(String label) {
        // Compares the whole short label, case included: label("Shop") matches neither "Shop2" nor
        // "shop".
        return e -> label.equals(e.getShortLabel());
    }

    static TNode projectsRoot() {
        // The root of the Migration Projects navigator's tree, read afresh on each call because
        // the navigator can rebuild it.
        return MigrationProjectNavigatorManager.getInstance().getNavigatorWindow().getTreeExplorer().getRoot();
    }

    /** Chooses an item of the node's context menu, as a right click in its navigator does. */
    static void menu(TNode node, String item) throws Exception {
        edt(() -> {
            // A context built by hand from the node's element; it stays in use when the node isn't
            // found in the projects tree.
            Context context = new Context(node.getData());
            context.setSelection(new Element[] { node.getData() });
            if (node.getData() instanceof Node)
                context.setNode((Node) node.getData());
            DefaultNavigatorWindow projects = (DefaultNavigatorWindow) MigrationProjectNavigatorManager.getInstance().getNavigatorWindow();
            projectsRoot().getChildTNodes(); // the tree node of a project, if the tree was built again since it was found
            // A node already in the current projects tree is used as it is; any other, such as one
            // from a separate TreeExplorer or an older tree, is looked up there by its element.
            TNode shown = ((DefaultMutableTreeNode) node).getRoot() == projectsRoot() ? node
                : projects.getTreeExplorer().searchTNode(node.getData(), projectsRoot());
            if (shown != null) {
                // Selecting the shown node and asking the navigator for its context gives the menu
                // the same context a right click in the navigator would.
                projects.getTreeExplorer().getTree().setSelectionPath(new TreePath(((DefaultMutableTreeNode) shown).getPath()));
                context = projects.getContext(new EventObject(projectsTree()));
            }
            ContextMenu menu = new ContextMenu();
            // The listeners registered for the element fill the menu when it is shown; with none,
            // the item search below fails.
            for (oracle.ide.controller.ContextMenuListener l : NavigatorManager.getContextMenuListeners(node.getData()))
                menu.addContextMenuListener(l);
            menu.show(context, projectsTree(), 0, 0);
            for (Component c : menu.getComponents())
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith(item)) {
                    // The menu is hidden and the item clicked later, so a modal dialog it opens
                    // doesn't run inside this edt call and hold the test thread.
                    menu.setVisible(false);
                    SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
                    return null;
                }
            // The failure names the selection and the menu's components, to show what was offered
            // instead.
            throw new AssertionError("No menu item " + item + " for " + Arrays.toString(context.getSelection()) + " in " + Arrays.toString(menu.getComponents()));
        });
    }

    /**
     * The Swing tree of the Migration Projects navigator: the menu is shown on it, and the
     * navigator's context event comes from it.
     */
    static Component projectsTree() {
        return MigrationProjectNavigatorManager.getInstance().getNavigatorWindow().getTreeExplorer().getTree();
    }

    /**
     * Depth-first over the whole hierarchy, in each container's own order, hidden components
     * included; root itself is never tested, and the index arguments of choose and type count
     * positions in this order.
     */
    static List<Component> components(Container root, Predicate<Component> fits) {
        List<Component> found = new ArrayList<Component>();
        for (Component c : root.getComponents()) {
            if (fits.test(c))
                found.add(c);
            if (c instanceof Container)
                found.addAll(components((Container) c, fits));
        }
        return found;
    }

    static String text(Component c) {
        // Only labels, buttons and option panes give text; every other component, text fields
        // included, gives null, so a dialog search can never match what a field holds.
        return c instanceof JLabel ? ((JLabel) c).getText() : c instanceof AbstractButton ? ((AbstractButton) c).getText()
            : c instanceof JOptionPane ? String.valueOf(((JOptionPane) c).getMessage()) : null;
    }

    /** The open dialog showing the text. */
    static Dialog dialog(String shows) throws Exception {
        // Each pass scans all windows for a showing dialog with a component whose text contains
        // shows, e.g. "Overview" finds the wizard by its first page; the first such window in
        // Window.getWindows order is returned.
        for (int wait = 0; wait < 150; wait++) {
            Dialog found = edt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing() && !components(w, c -> text(c) != null && text(c).contains(shows)).isEmpty())
                        return (Dialog) w;
                return null;
            });
            if (found != null)
                return found;
            Thread.sleep(100);
        }
        throw new AssertionError("No dialog shows " + shows);
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container in, Class<T> type, String text) {
        // Only showing components count; a null text accepts any of them, while any other text
        // must equal the component's text exactly.
        List<Component> found = components(in, c -> type.isInstance(c) && c.isShowing() && (text == null || text.equals(text(c))));
        // Fails, naming the type and text, when nothing matches; otherwise the first match in
        // component order is returned.
        assertTrue(type.getSimpleName() + " " + text, !found.isEmpty());
        return (T) found.get(0);
    }

    /** Presses the button later on the event thread: what it opens may be modal. */
    static void click(Dialog dialog, String button) throws Exception {
        // The button's text must match exactly, so ">" and "Next >" are different buttons; it is
        // found on the event thread but pressed only after edt has returned.
        AbstractButton b = edt(() -> find(dialog, AbstractButton.class, button));
        SwingUtilities.invokeLater(b::doClick);
    }

    /** A project with a model of the database, captured and converted by FullMigrateTask as the wizard runs it. */
    static void captureAndConvert(String repository, String source, String project, String database) throws Exception {
        Properties params = new Properties();
        params.put(FullMigrateTask.PARAM_REPO_CONN, repository);
        params.setProperty(FullMigrateTask.PARAM_PROJ_NAME, project);
        params.setProperty(FullMigrateTask.PARAM_CAPT_MODE, "Online");
        params.setProperty(FullMigrateTask.PARAM_CAPT_SRCCONN, source);
        params.put(FullMigrateTask.PARAM_CAPT_DBLIST, Arrays.asList(database));
        // The convert uses the default data type map built from the supported types of the MySQL
        // plug-in, which is looked up by its class name.
        params.put(FullMigrateTask.PARAM_CONV_DTMAP, ConvertUtils.getDefaultMapFromSupportedMap(
            MigrationAddin.findPlugin("oracle.dbtools.migration.workbench.plugin.MySQLPlugin").getSupportedDataTypesMap()));
        // Adding ACTN_CONVERT to capture's flags gives the project a converted model as well as a
        // captured one.
        FullMigrateTask task = new FullMigrateTask(FullMigrateTask.ACTN_PROJ_CREATE | FullMigrateTask.ACTN_CAPTURE
            | FullMigrateTask.ACTN_CONVERT, params);
        RaptorTaskManager.getInstance().addTask(task);
        assertEquals(Boolean.TRUE, task.getResult());
    }

    static String query(String connection, String sql) throws Exception {
        StringBuilder rows = new StringBuilder();
        try (Statement st = Connections.getInstance().getConnection(connection).createStatement(); ResultSet rs = st.executeQuery(sql)) {
            // Keeps only the first column, one line per row: a single COUNT row of 4 gives "4\n",
            // no rows give "", and a SQL NULL gives "null".
            while (rs.next())
                rows.append(rs.getString(1)).append('\n');
        }
        return rows.toString();
    }

    private static TNode capturedSchema(String project, String schema) throws Exception {
        // Project, its captured model, Captured Database Objects, MySQL, then the schema folder
        // with exactly that name.
        return node(label(project), e -> e instanceof CapturedConnectionNode, label("Captured Database Objects"), label("MySQL"),
            e -> e instanceof SchemaFolderNode && schema.equals(e.getShortLabel()));
    }

    @Test
    public void dbDocListsTheSampleTablesWithTheirPages() throws Exception {
        File dir = Files.createTempDirectory("dbdoc").toFile();
        menu(capturedSchema("Shop", "shop"), "Generate DB Doc");
        // The options dialog, found by its Include Child Nodes check box; its first showing text
        // field takes the output directory.
        Dialog options = dialog("Include Child Nodes");
        edt(() -> {
            find(options, JTextField.class, null).setText(dir.getPath());
            find(options, AbstractButton.class, "Include Child Nodes").setSelected(true);
            return null;
        });
        click(options, "OK");
        File tree = new File(dir, "nodeTypes.html");
        String html = "";
        // Rereads nodeTypes.html until it contains its closing html tag, so a page still being
        // written isn't checked.
        for (int wait = 0; wait < 150 && !html.contains("</html>"); wait++) {
            Thread.sleep(100);
            html = tree.exists() ? new String(Files.readAllBytes(tree.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(html, html.contains(">customers</a>") && html.contains(">orders</a>"));
        // The view and routine names of the sample, big_orders and add_customer, appear as list
        // items too.
        assertTrue(html, html.contains("<li>big_orders</li>") && html.contains("<li>add_customer</li>"));
        // Each table gets its own page under schema/Tables/table.
        String page = new String(Files.readAllBytes(new File(dir, "shop/Tables/orders/orders.html").toPath()), StandardCharsets.UTF_8);
        // The row for column amount on the orders page must match these cells exactly.
        assertTrue(page, page.contains("<tr><td>amount</td><td>decimal</td><td>10</td><td>2</td><td>N</td><td>0.00</td>"));
        assertTrue(new File(dir, "index.html").exists());
    }

    @Test
    public void showLogListsTheCaptureRecords() throws Exception {
        // Shipping's captured model, whose log must hold the skipped-constraint record checked
        // below.
        TNode model = node(label("Shipping"), e -> e instanceof CapturedConnectionNode);
        menu(model, "Show Log");
        String rows = "";
        for (int wait = 0; wait < 150; wait++) {
            rows = edt(() -> {
                // Until the log window exists, a pass returns "" and the loop tries again; after
                // that, every combo box in the main window that offers a model with the same
                // MdConnection key as Shipping's is set to it, and only when it isn't selected
                // already, so the selection isn't fired again on every pass.
                if (LogManager.getLogManager() == null || LogManager.getLogManager().getLogWindow() == null)
                    return "";
                // the page shows the records of the model chosen in its connection box
                for (Component c : components(Ide.getMainWindow(), c -> c instanceof JComboBox))
                    for (int i = 0; i < ((JComboBox<?>) c).getItemCount(); i++)
                        if (((JComboBox<?>) c).getItemAt(i) instanceof MigrationConnectionNode && ((MigrationConnectionNode) ((JComboBox<?>) c)
                                .getItemAt(i)).getMdConnection().getKey().equals(((MigrationConnectionNode) model.getData()).getMdConnection().getKey())
                            && ((JComboBox<?>) c).getSelectedIndex() != i)
                            ((JComboBox<?>) c).setSelectedIndex(i);
                // Every table of the log window is flattened into one string, with cells joined by
                // | and rows ended by a newline, so the record can be searched for.
                StringBuilder all = new StringBuilder();
                for (Component c : components((Container) LogManager.getLogManager().getLogWindow().getGUI(), c -> c instanceof JTable)) {
                    JTable table = (JTable) c;
                    for (int r = 0; r < table.getRowCount(); r++)
                        for (int col = 0; col < table.getColumnCount(); col++)
                            all.append(table.getValueAt(r, col)).append(col + 1 < table.getColumnCount() ? "|" : "\n");
                }
                return all.toString();
            });
            // The record for the constraint that init created on shipping.shipments ends the test.
            if (rows.contains("Constraint shipments_order_fk skipped"))
                return;
            Thread.sleep(100);
        }
        // The failure adds the log manager, its window, the main window's combo boxes and tables,
        // and every LOGTEXT of MIGRLOG in the repository.
        throw new AssertionError("The log page shows no capture record: " + rows + edt(() -> LogManager.getLogManager() + " " + (LogManager.getLogManager() == null ? "" : LogManager.getLogManager().getLogWindow() + " " + components(Ide.getMainWindow(), c -> c instanceof JComboBox || c instanceof JTable))) + " " + query(s_repository, "SELECT LOGTEXT FROM MIGRLOG"));
    }

    @Test
    public void copyToOracleCopiesATableWithItsRows() throws Exception {
        // The orders table is reached through the source connection's own tree, not the projects
        // navigator; menu falls back to its hand-built context if the projects tree doesn't hold
        // it.
        TNode connection = new TreeExplorer(Databases.getConnectionNode(s_source, false)).getRoot();
        TNode table = child(child(child(connection, label("shop")), label("Tables")), label("orders"));
        menu(table, "Copy to Oracle");
        Dialog choice = dialog("Include Data");
        edt(() -> {
            // The first showing combo box lists the target connections; wintarget is chosen by its
            // exact text.
            JComboBox<?> targets = find(choice, JComboBox.class, null);
            for (int i = 0; i < targets.getItemCount(); i++)
                if (targets.getItemAt(i).toString().equals("wintarget"))
                    targets.setSelectedIndex(i);
            return null;
        });
        click(choice, "OK");
        click(dialog("Copy to Oracle succeeded"), "OK");
        // The target gets all 4 orders rows, and row 1 keeps its amount of 250.
        assertEquals("4\n", query(s_target, "SELECT COUNT(*) FROM ORDERS"));
        assertEquals("250\n", query(s_target, "SELECT AMOUNT FROM ORDERS WHERE ID = 1"));
    }

    @Test
    public void aProjectIsRenamedAndDeleted() throws Exception {
        // Scratch is renamed to Stock through its context menu, then Stock is deleted and the
        // deletion confirmed.
        menu(node(label("Scratch")), "Rename");
        Dialog rename = dialog("new project name");
        edt(() -> {
            find(rename, JTextField.class, null).setText("Stock");
            return null;
        });
        click(rename, "OK");
        menu(node(label("Stock")), "Delete");
        click(dialog("Delete Stock?"), "Yes");
        // The Yes click is only queued, so this loop polls up to 100 times, 100 ms apart, until
        // neither name is left in MD_PROJECTS.
        for (int wait = 0; wait < 100 && !query(s_repository, "SELECT PROJECT_NAME FROM MD_PROJECTS WHERE PROJECT_NAME IN ('Scratch', 'Stock')").isEmpty(); wait++)
            Thread.sleep(100);
        assertEquals("", query(s_repository, "SELECT PROJECT_NAME FROM MD_PROJECTS WHERE PROJECT_NAME IN ('Scratch', 'Stock')"));
        // The deleted project's captured table items is gone from MD_TABLES as well.
        assertEquals("", query(s_repository, "SELECT TABLE_NAME FROM MD_TABLES WHERE TABLE_NAME = 'items'"));
    }

    /** Waits for the wizard to show the page of the title (its header). */
    static void page(Dialog wizard, String title) throws Exception {
        for (int wait = 0; wait < 150; wait++) {
            // Only a showing label whose text equals title counts, so the header of the current
            // page matches while hidden pages don't.
            if (edt(() -> !components(wizard, c -> c instanceof JLabel && c.isShowing() && title.equals(((JLabel) c).getText())).isEmpty()))
                return;
            Thread.sleep(100);
        }
        throw new AssertionError("The wizard shows no page " + title);
    }

    static void choose(Container in, int combo, String item) throws Exception {
        edt(() -> {
            // The index counts only showing combo boxes, e.g. on the Move Data page 0 is the
            // source and 1 the target.
            JComboBox<?> box = (JComboBox<?>) components(in, c -> c instanceof JComboBox && c.isShowing()).get(combo);
            for (int i = 0; i < box.getItemCount(); i++)
                if (box.getItemAt(i).toString().replaceFirst(".*%23", "").equals(item)) // connection names, qualified or not
                    box.setSelectedIndex(i);
            // Every matching item is selected, so the last one wins; the selected item is compared
            // after the same prefix is removed, so a qualified entry compares equal to its bare
            // name.
            assertEquals(item, box.getSelectedItem().toString().replaceFirst(".*%23", ""));
            return null;
        });
    }

    static void type(Container in, int field, String text) throws Exception {
        // The index counts only showing text fields, e.g. on the Project page 0 is the project
        // name and 1 its output directory.
        edt(() -> {
            ((JTextField) components(in, c -> c instanceof JTextField && c.isShowing()).get(field)).setText(text);
            return null;
        });
    }

    /** The message of a harmless mistake, shown by the wizard and dismissed. */
    private static void mistake(String message) throws Exception {
        click(dialog(message), "OK");
    }

    @Test
    public void quickMigrateWizardMigratesTheSampleDatabase() throws Exception {
        File out = Files.createTempDirectory("wizard").toFile();
        TNode tables = child(capturedSchema("Shop", "shop"), label("Tables")); // a selection the Tools menu's wizard does not start on
        edt(() -> {
            DefaultNavigatorWindow projects = (DefaultNavigatorWindow) MigrationProjectNavigatorManager.getInstance().getNavigatorWindow();
            // Shows the projects navigator and selects the Tables folder, so the wizard starts
            // with that node selected.
            projects.show();
            projects.getTreeExplorer().getTree().setSelectionPath(new TreePath(((DefaultMutableTreeNode) tables).getPath()));
            return null;
        });
        // Quick Migrate... is found by its exact text anywhere under the main menu bar, then
        // clicked later because it opens a modal wizard.
        JMenuItem quickMigrate = edt(() -> menuItem(Ide.getMainWindow().getJMenuBar(), "Quick Migrate..."));
        SwingUtilities.invokeLater(quickMigrate::doClick);
        Dialog wizard = dialog("Overview");
        click(wizard, "Next >");
        page(wizard, "Repository");
        choose(wizard, 0, "winrepo");
        click(wizard, "Next >");
        page(wizard, "Project");
        // Shop exists already, so Next brings up the duplicate-name message, and the project is
        // then named Wizard.
        type(wizard, 0, "Shop");
        type(wizard, 1, out.getPath());
        click(wizard, "Next >");
        mistake("Project with this name already exists!");
        type(wizard, 0, "Wizard");
        click(wizard, "Next >");
        page(wizard, "Source Database");
        choose(wizard, 0, "winsource");
        click(wizard, "Next >");
        page(wizard, "Capture");
        click(wizard, "Next >");
        // Pressing Next before any database is chosen brings up this message first.
        mistake("Choose at least one database to capture.");
        edt(() -> {
            for (Component c : components(wizard, c -> c instanceof JList && c.isShowing()))
                ((JList<?>) c).setSelectedValue("shop", false); // in the list of available databases
            return null;
        });
        // Pressed with shop selected in the list; exact matching keeps it apart from Next >.
        click(wizard, ">");
        click(wizard, "Next >");
        page(wizard, "Convert");
        click(wizard, "Next >");
        page(wizard, "Target Database");
        choose(wizard, 0, "wintarget");
        click(wizard, "Next >");
        page(wizard, "Move Data");
        choose(wizard, 0, "winsource");
        choose(wizard, 1, "wintarget");
        click(wizard, "Next >");
        page(wizard, "Summary");
        click(wizard, "Finish");
        click(dialog("The migration completed successfully"), "OK");
        // The navigator shows both the captured and converted folders of the new project.
        node(label("Wizard"), e -> e instanceof CapturedConnectionNode, label("Captured Database Objects"));
        node(label("Wizard"), e -> e instanceof CapturedConnectionNode, label("Converted Models"));
        // Schema SHOP of the target holds exactly these two tables, with 3 and 4 rows moved into
        // them.
        assertEquals("CUSTOMERS\nORDERS\n", query(s_target, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'SHOP' AND TABLE_TYPE = 'BASE TABLE' ORDER BY 1"));
        assertEquals("3\n", query(s_target, "SELECT COUNT(*) FROM SHOP.CUSTOMERS"));
        assertEquals("4\n", query(s_target, "SELECT COUNT(*) FROM SHOP.ORDERS"));
    }

    @Test
    public void preferencesAreSavedAndReadBackByConvert() throws Exception {
        // Opened later on the event thread because the preferences dialog is modal; it starts on
        // the Identifier Options page under Migration.
        SwingUtilities.invokeLater(() -> Ide.getSettings().showDialog(Ide.getMainWindow(), new String[] { "Migration", "Identifier Options" }));
        Dialog preferences = dialog("Prepend to all identifier names");
        // The first showing text field on that page takes the prefix X_.
        type(preferences, 0, "X_");
        click(preferences, "OK");
        try {
            // Waits up to 10 s for the dialog to close before the saved file is read.
            for (int wait = 0; wait < 100 && preferences.isShowing(); wait++)
                Thread.sleep(100);
            String saved = new String(Files.readAllBytes(new File(Ide.getUserSettingsDirectory(), "preferences.properties").toPath()),
                StandardCharsets.UTF_8);
            assertTrue(saved, saved.contains("/NamePrefix=X_"));
            // Captures and converts inventory into a new project, Prefixed, after the prefix has
            // been saved.
            captureAndConvert(s_repository, s_source, "Prefixed", "inventory");
            // The converted table for items must be named X_items, the prefix followed by the
            // captured name.
            assertEquals("X_items\n", query(s_repository, "SELECT T.TABLE_NAME FROM MD_TABLES T JOIN MGV_ALL_TABLES A ON A.TABLE_ID = T.ID"
                + " JOIN MD_CONNECTIONS C ON C.ID = A.CONNECTION_ID JOIN MD_PROJECTS P ON P.ID = C.PROJECT_ID_FK"
                + " WHERE P.PROJECT_NAME = 'Prefixed' AND C.TYPE = 'CONVERTED'"));
        } finally {
            // Clears the prefix even when an assertion fails, so later converts in this JVM give
            // plain names.
            MigrationAddin.getMigrationConfig().setNamePrefix("");
        }
    }

    private static JMenuItem menuItem(Container in, String text) {
        // A JMenu's items sit in its popup rather than among its own components, so a menu's
        // getMenuComponents are searched and any other container's components; depth-first, the
        // first exact match is returned, or null when none matches.
        for (Component c : in instanceof javax.swing.JMenu ? ((javax.swing.JMenu) in).getMenuComponents() : in.getComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                return (JMenuItem) c;
            if (c instanceof Container) {
                JMenuItem found = menuItem((Container) c, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
