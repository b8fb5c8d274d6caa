/*
 * Drives the Migration Projects navigator's convert-related menu actions inside the add-in, with
 * their real dialogs. init installs the URL handler, starts the add-in and the navigator, creates
 * a repository, captures the shop sample once for each of four projects and keeps each project's
 * captured-model node, then converts the Objects project. A test starts an action on a node
 * through start, finds its dialog and components with dialog and find, and works them on the event
 * thread through onEdt, press and click. It then checks repository rows through query. Loading,
 * saving and converting happen on other threads, so the helpers and tests poll every 100 ms up to
 * fixed limits.
 */
package oracle.dbtools.migration.workbench.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.migration.capture.SampleSource;
import oracle.dbtools.migration.command_line.CMDUtil;
import oracle.dbtools.migration.command_line.ModelListerTest;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.workbench.core.actions.DataTypeMapAction;
import oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.net.MigrationURLStreamHandlerFactory;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.migration.workbench.core.repository.ReconvertMDNodeAction;
import oracle.dbtools.migration.workbench.core.repository.UpdateColumnTypeAction;
import oracle.dbtools.migration.workbench.core.ui.IdentifierMappingPanel;
import oracle.dbtools.migration.workbench.plugin.MySQLPlugin;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.explorer.ChildFilter;
import oracle.ide.explorer.ChildFilterFactory;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;
import oracle.ide.navigator.NavigatorManager;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The convert jobs of the Migration Projects navigator on models of the MariaDB sample, each action started as the
 * host starts a menu item on the selected node; their dialogs are worked as a user works them. Run by
 * ConvertNavigatorJobsTest in a JVM with a display.
 */
public class ConvertNavigatorJobs {
    /**
     * Captured-model nodes of the four projects: s_dialogs and s_cancel each serve one convert
     * test, s_map the identifier and data type map tests, and s_objects the tests on an already
     * converted model.
     */
    private static Element s_dialogs;
    private static Element s_map;
    private static Element s_objects;
    private static Element s_cancel;

    @BeforeClass
    public static void init() throws Exception {
        // as the host starts the extension (its manifest), and then its navigator
        URL.setURLStreamHandlerFactory(new MigrationURLStreamHandlerFactory());
        new MigrationAddin().initialize();
        MigrationProjectNavigatorManager.getInstance().initialize();
        // Repository under the NAVCONVERT service, which the navrepo connection below opens.
        ModelListerTest.createRepository("NAVCONVERT");
        Properties info = new Properties();
        info.setProperty("customUrl", "jdbc:oracle:thin:@//localhost:1521/NAVCONVERT");
        info.setProperty("user", "migrepo");
        info.setProperty("password", "migrepo");
        DatabaseConnections.getInstance().addConnection("navrepo", info);
        // The qualified name is the form that SampleSource.capture takes.
        String repository = CMDUtil.getQualifiedName("navrepo");
        // One capture per project, so tests that change or convert a model do not disturb one
        // another.
        for (String project : new String[] { "Dialogs", "Map", "Objects", "Cancel" }) {
            SampleSource.capture(repository, project, "shop");
            onEdt(() -> { }); // the navigator's refresh after the capture loads the projects again: wait for it,
            children(MigrationProjectsFolderNode.getInstance()); // so that it does not share the repository with the next
        }
        // child with a null label takes the first child of the project once its children have
        // loaded, which is the captured model.
        s_dialogs = child(child(MigrationProjectsFolderNode.getInstance(), "Dialogs"), null);
        s_map = child(child(MigrationProjectsFolderNode.getInstance(), "Map"), null);
        s_objects = child(child(MigrationProjectsFolderNode.getInstance(), "Objects"), null);
        s_cancel = child(child(MigrationProjectsFolderNode.getInstance(), "Cancel"), null);
        // the Objects project is converted with the plug-in's default data type map, as the command line does
        MdConnection captured = ((CapturedConnectionNode) s_objects).getMdConnection();
        // The map is stored under the captured model's project before the convert starts.
        ConvertUtils.persistMap(MigrationAddin.getPersistenceManager(), captured.getProjectId(), "SQLServerDataMap",
            ConvertUtils.getDefaultMapFromSupportedMap(new MySQLPlugin().getSupportedDataTypesMap()));
        // Joined without working any dialog, so this convert must run through on its own with the
        // map already stored.
        start(new ConvertInitiator(), s_objects, null).join();
    }

    /** The node's children once loaded, through the navigator's child filter where it has one. */
    static List<Element> children(Element node) throws Exception {
        // A child filter registered for the node's class decides how children are read; without
        // one the node must be a DefaultContainer, or the cast fails.
        ChildFilterFactory factory = NavigatorManager.findChildFilterFactory(node.getClass());
        ChildFilter filter = null;
        if (factory != null) {
            ChildFilter f = filter = factory.newChildFilter();
            // The owner is set on the event thread, where Swing tree work belongs.
            onEdt(() -> f.setOwner(new TreeExplorer(node).getRoot()));
        } else {
            ((DefaultContainer) node).open();
        }
        List<Element> children = new ArrayList<Element>();
        // Polls every 100 ms for up to about 10 seconds until a read finds children and no
        // placeholder; on timeout it returns the last read, which may be empty or still hold a
        // DummyElement.
        for (int wait = 0; wait < 100; wait++) {
            Thread.sleep(100);
            children.clear();
            boolean loading = false;
            for (Iterator<?> i = filter != null ? filter.getChildren() : ((DefaultContainer) node).getChildren(); i.hasNext();) {
                Element child = (Element) i.next();
                // A DummyElement stands in for children that are still loading.
                loading |= child instanceof DummyElement;
                children.add(child);
            }
            if (!loading && !children.isEmpty())
                break;
        }
        return children;
    }

    /** The child of that label (any label: null), down the given path of labels. */
    static Element child(Element node, String label, String... path) throws Exception {
        // Takes the first child whose label matches, then follows the rest of the path from it;
        // for example child(n, "A", "B", "C") reads A under n, B under A and C under B, and a
        // mismatch lower down does not try other siblings named A.
        for (Element child : children(node))
            if (label == null || label.equals(child.getShortLabel()))
                return path.length == 0 ? child : child(child, path[0], java.util.Arrays.copyOfRange(path, 1, path.length));
        throw new AssertionError(label + " not under " + node.getShortLabel());
    }

    /** Starts the menu item's action on the node as the host does (on a thread of its own, so dialogs can be worked). */
    private static Thread start(AbstractMenuAction action, Element node, String args) {
        // The action reads its node both from the context and from the DB object; args is null for
        // the plain actions and CAPTURED or RECONVERT where a variant is named.
        action.setContext(new Context(node));
        action.setDBObject(new DBObject(node));
        action.setArgs(args);
        // launch runs off the event thread, so a modal dialog it opens leaves the event thread
        // free for the test's onEdt work; callers join the returned thread.
        Thread job = new Thread(action::launch);
        job.start();
        return job;
    }

    private static JEWTDialog dialog() throws Exception {
        // Polls for up to about 30 seconds and returns the first showing JEWTDialog it finds.
        for (int wait = 0; wait < 300; wait++) {
            for (Window w : Window.getWindows())
                if (w instanceof JEWTDialog && w.isShowing())
                    return (JEWTDialog) w;
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    private static <T> T find(Container in, Class<T> type) {
        // Depth-first search in component order: the first component of the type wins, so with
        // several tables or fields only the first is found.
        for (Component c : in.getComponents()) {
            if (type.isInstance(c))
                return type.cast(c);
            T found = c instanceof Container ? find((Container) c, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    private static void press(JEWTDialog dialog, String button) throws Exception {
        // Clicks each button whose text equals the label; a label that matches nothing clicks
        // nothing and raises no error.
        onEdt(() -> {
            for (AbstractButton b : buttons(dialog, new ArrayList<AbstractButton>()))
                if (button.equals(b.getText()))
                    b.doClick();
        });
    }

    private static List<AbstractButton> buttons(Container in, List<AbstractButton> found) {
        // Collects buttons depth-first; the children of a button are not searched.
        for (Component c : in.getComponents()) {
            if (c instanceof AbstractButton)
                found.add((AbstractButton) c);
            else if (c instanceof Container)
                buttons((Container) c, found);
        }
        return found;
    }

    private static void onEdt(Runnable r) throws Exception {
        // invokeAndWait blocks until the event thread has run r, which also means that events
        // queued before it have run; it must not be called from the event thread itself.
        SwingUtilities.invokeAndWait(r);
    }

    private static String query(String sql) throws Exception {
        // Uses the add-in's own repository connection; the tests also pass UPDATE statements
        // through it to set up repository state.
        return ModelListerTest.query(MigrationAddin.getPersistenceManager().getConn(), sql);
    }

    private static String converted(Element captured) {
        // Subquery for the model derived from the captured connection: the MD_DERIVATIVES row with
        // that source and no reason. It yields no row before a convert.
        return "(SELECT DERIVED_ID FROM MD_DERIVATIVES WHERE SRC_TYPE = 'MD_CONNECTIONS' AND DERIVATIVE_REASON IS NULL AND SRC_ID = "
            + ((CapturedConnectionNode) captured).getMdConnection().getKey() + ")";
    }

    private static String code(String model) throws Exception {
        // Lists views, then stored programs, then triggers, each as name|language|source; only
        // programs and triggers are sorted by name.
        return query("SELECT V.VIEW_NAME, V.LANGUAGE, V.NATIVE_SQL FROM MGV_ALL_VIEWS A JOIN MD_VIEWS V ON V.ID = A.VIEW_ID"
            + " WHERE A.CONNECTION_ID = " + model) + query("SELECT P.NAME, P.LANGUAGE, P.NATIVE_SQL FROM MGV_ALL_STORED_PROGRAMS A"
            + " JOIN MD_STORED_PROGRAMS P ON P.ID = A.STORED_PROGRAM_ID WHERE A.CONNECTION_ID = " + model + " ORDER BY 1")
            + query("SELECT T.TRIGGER_NAME, T.LANGUAGE, T.NATIVE_SQL FROM MGV_ALL_TABLE_TRIGGERS A JOIN MD_TRIGGERS T ON T.ID = A.TRIGGER_ID"
            + " WHERE A.CONNECTION_ID = " + model + " ORDER BY 1");
    }

    @Test
    public void convertAsksForTheDataTypeMapAndTheIdentifiers() throws Exception {
        // The convert dialog shows the data type map on tab 0 and the proposed identifiers on tab
        // 1.
        Thread job = start(new ConvertInitiator(), s_dialogs, null);
        JEWTDialog dialog = dialog();
        JTabbedPane tabs = find(dialog, JTabbedPane.class);
        onEdt(() -> tabs.setSelectedIndex(1)); // saves the data type map, shows the proposed Oracle names
        JTable names = find((Container) tabs.getComponentAt(1), JTable.class);
        // The names table fills in the background; waits up to about 10 seconds for rows.
        for (int wait = 0; wait < 100 && names.getRowCount() == 0; wait++)
            Thread.sleep(100);
        onEdt(() -> {
            // Column 0 holds the original name and column 1 the new one.
            for (int row = 0; row < names.getRowCount(); row++)
                if ("customers".equals(String.valueOf(names.getValueAt(row, 0))))
                    names.setValueAt("clients", row, 1);
        });
        onEdt(() -> tabs.setSelectedIndex(0)); // saves the identifier mapping (in the background)
        String captured = ((CapturedConnectionNode) s_dialogs).getMdConnection().getKey().toString();
        // The working mapping is kept as SCRATCH rows tied to the captured connection; polls until
        // customers maps to clients.
        String mapped = "SELECT NEW_IDENTIFIER FROM MD_DERIVATIVES WHERE ORIGINAL_IDENTIFIER = 'customers'"
            + " AND DERIVATIVE_REASON = 'SCRATCH' AND DERIVED_CONNECTION_ID_FK = " + captured;
        for (int wait = 0; wait < 100 && !query(mapped).equals("clients\n"); wait++)
            Thread.sleep(100);
        onEdt(() -> tabs.setSelectedIndex(1));
        onEdt(() -> { // a new name typed, then OK at once
            names.editCellAt(row(names, "orders"), 1);
            ((JTextField) names.getEditorComponent()).setText("purchases");
        });
        // OK is pressed with the orders cell still in editing, so purchases only reaches the model
        // if OK takes the open edit.
        press(dialog, "OK");
        // Waits up to a minute for the convert job to end.
        job.join(60000);

        // The map saved on the tab switch is stored under the captured model's project.
        assertEquals("datetime|DATE\nint|NUMBER\nvarchar|VARCHAR2\n", query("SELECT R.SOURCE_DATA_TYPE_NAME, R.TARGET_DATA_TYPE_NAME"
            + " FROM MIGR_DATATYPE_TRANSFORM_RULE R JOIN MIGR_DATATYPE_TRANSFORM_MAP M ON M.ID = R.MAP_ID_FK WHERE M.PROJECT_ID_FK = "
            + "(SELECT PROJECT_ID_FK FROM MD_CONNECTIONS WHERE ID = " + captured + ")"
            + " AND R.SOURCE_DATA_TYPE_NAME IN ('int', 'varchar', 'datetime') ORDER BY 1"));
        String model = converted(s_dialogs);
        assertEquals("/*CONVERTED COMPLETE*/\n", query("SELECT COMMENTS FROM MD_CONNECTIONS WHERE ID = " + model));
        String tables = query("SELECT T.TABLE_NAME, T.COMMENTS, C.COLUMN_NAME, C.COLUMN_TYPE, C.PRECISION FROM MD_TABLES T JOIN MD_COLUMNS C"
            + " ON C.TABLE_ID_FK = T.ID WHERE T.ID IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = " + model + ")"
            + " ORDER BY T.TABLE_NAME, C.COLUMN_ORDER");
        // Both renames reach the converted tables and keep their source names in COMMENTS; sorted
        // by name, clients comes first.
        assertTrue(tables, tables.startsWith("clients|ORIGINAL NAME:customers|id|NUMBER|10\nclients|ORIGINAL NAME:customers|name|VARCHAR2|50\n"));
        assertTrue(tables, tables.contains("clients|ORIGINAL NAME:customers|created|DATE|"));
        assertTrue(tables, tables.contains("purchases|ORIGINAL NAME:orders|id|NUMBER|10\n"));
        // The view is still translated under the renamed tables.
        assertTrue(code(model), code(model).startsWith("big_orders|OracleSQL|CREATE OR REPLACE VIEW big_orders AS\n"));
    }

    @Test
    public void convertCancelledInItsDialogConvertsNothing() throws Exception {
        Thread job = start(new ConvertInitiator(), s_cancel, null);
        JEWTDialog dialog = dialog();
        JTabbedPane tabs = find(dialog, JTabbedPane.class);
        onEdt(() -> tabs.setSelectedIndex(1)); // saves the data type map
        press(dialog, "Cancel");
        job.join(60000);
        // converted yields no row for s_cancel, so the count is 0 only if the cancel left no
        // converted model.
        assertEquals("0\n", query("SELECT COUNT(*) FROM MD_CONNECTIONS WHERE ID = " + converted(s_cancel)));
    }

    @Test
    public void identifierMappingResetsNamesToTheirDefaults() throws Exception {
        String captured = ((CapturedConnectionNode) s_map).getMdConnection().getKey().toString();
        // Reads the two SCRATCH rows for level and orders, in name order.
        String names = "SELECT ORIGINAL_IDENTIFIER, NEW_IDENTIFIER, TRANSFORMED FROM MD_DERIVATIVES WHERE DERIVATIVE_REASON = 'SCRATCH'"
            + " AND ORIGINAL_IDENTIFIER IN ('level', 'orders') AND DERIVED_CONNECTION_ID_FK = " + captured + " ORDER BY 1";
        // names the user gave earlier in the grid
        query("UPDATE MD_DERIVATIVES SET NEW_IDENTIFIER = CASE ORIGINAL_IDENTIFIER WHEN 'level' THEN 'lvl' ELSE 'purchases' END,"
            + " TRANSFORMED = 'Y' WHERE DERIVATIVE_REASON = 'SCRATCH' AND ORIGINAL_IDENTIFIER IN ('level', 'orders')"
            + " AND DERIVED_CONNECTION_ID_FK = " + captured);
        // The panel is built directly on the add-in's repository connection, without a dialog.
        IdentifierMappingPanel panel = new IdentifierMappingPanel(MigrationAddin.getRepositoryConnectionName(), captured);
        onEdt(panel::init);
        JTable grid = find(panel, JTable.class);
        onEdt(() -> { // the user clicks the new name of level
            // Selects level's row by pressing, releasing and clicking 2 pixels inside its new-name
            // cell.
            java.awt.Rectangle cell = grid.getCellRect(row(grid, "level"), 1, true);
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
                grid.dispatchEvent(new MouseEvent(grid, id, 0, MouseEvent.BUTTON1_DOWN_MASK, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
        });
        // The default applies to the selected row only, so level goes back to level_ while orders
        // keeps purchases.
        click(panel, "IDENT_SEL_DEFAULT");
        // save writes in the background, so the next loop polls the repository.
        panel.save();
        for (int wait = 0; wait < 100 && !query(names).startsWith("level|level_|Y\n"); wait++)
            Thread.sleep(100);
        // level_ still counts as a changed name, so TRANSFORMED stays Y.
        assertEquals("level|level_|Y\norders|purchases|Y\n", query(names));
        for (int wait = 0; wait < 100 && panel.isChanged(); wait++) // until the grid shows the saved rows again
            Thread.sleep(100);
        click(panel, "IDENT_ALL_DEFAULT"); // enabled again: no unsaved changes
        // Waits until the grid shows orders under its own name before saving again.
        for (int wait = 0; wait < 100 && !"orders".equals(String.valueOf(grid.getValueAt(row(grid, "orders"), 1))); wait++)
            Thread.sleep(100);
        panel.save();
        for (int wait = 0; wait < 100 && !query(names).endsWith("orders|orders|null\n"); wait++)
            Thread.sleep(100);
        // orders is back to its unchanged name, so TRANSFORMED is null, while level keeps what the
        // first save wrote.
        assertEquals("level|level_|Y\norders|orders|null\n", query(names));
    }

    /** The grid's row of that original name. */
    private static int row(JTable grid, String original) {
        // Throws with the name when no row matches, so a missing name fails the test at once.
        for (int row = 0; row < grid.getRowCount(); row++)
            if (original.equals(String.valueOf(grid.getValueAt(row, 0))))
                return row;
        throw new AssertionError(original);
    }

    /** Clicks the panel's tool bar button of that action. */
    private static void click(Container panel, String action) throws Exception {
        // Matches the button's action name against the add-in's resource text for the key rather
        // than a fixed label; doClick on a disabled button fires nothing, so the action has to be
        // enabled.
        onEdt(() -> {
            for (AbstractButton b : buttons(panel, new ArrayList<AbstractButton>()))
                if (b.getAction() != null && MigrationAddinArb.getString(action).equals(b.getAction().getValue(javax.swing.Action.NAME)))
                    b.doClick();
        });
    }

    @Test
    public void dataTypeMappingOfAModel() throws Exception {
        // Opens the data type map dialog on the Map project's captured model.
        Thread job = start(new DataTypeMapAction(), s_map, null);
        JEWTDialog dialog = dialog();
        JTable map = find(dialog, JTable.class);
        onEdt(() -> {
            for (int row = 0; row < map.getRowCount(); row++)
                if (map.getValueAt(row, 0).toString().equals("datetime"))
                    map.setValueAt(new DataTypeSpecification("TIMESTAMP"), row, 1); // the second choice the plug-in offers
        });
        press(dialog, "OK");
        job.join(60000);
        String project = "(SELECT PROJECT_ID_FK FROM MD_CONNECTIONS WHERE ID = " + ((CapturedConnectionNode) s_map).getMdConnection().getKey() + ")";
        // Only datetime changes; int and varchar keep the targets they had.
        assertEquals("datetime|TIMESTAMP\nint|NUMBER\nvarchar|VARCHAR2\n", query("SELECT R.SOURCE_DATA_TYPE_NAME,"
            + " R.TARGET_DATA_TYPE_NAME FROM MIGR_DATATYPE_TRANSFORM_RULE R JOIN MIGR_DATATYPE_TRANSFORM_MAP M ON M.ID = R.MAP_ID_FK"
            + " WHERE M.PROJECT_ID_FK = " + project + " AND R.SOURCE_DATA_TYPE_NAME IN ('int', 'varchar', 'datetime') ORDER BY 1"));
    }

    @Test
    public void changeDataTypeOfACapturedColumn() throws Exception {
        // Walks down from the captured model to the status column of orders.
        Element status = child(s_objects, "Captured Database Objects", "MySQL", "shop", "Tables", "orders", "status");
        // The check below reads the column in the captured model.
        Thread job = start(new UpdateColumnTypeAction(), status, "CAPTURED");
        JEWTDialog dialog = dialog();
        JComboBox<?> types = find(dialog, JComboBox.class);
        onEdt(() -> {
            for (int i = 0; i < types.getItemCount(); i++)
                if (((DataTypeSpecification) types.getItemAt(i)).getName().equals("char"))
                    types.setSelectedIndex(i);
            // The first text field in the dialog takes the precision, which the check expects as
            // 12.
            find(dialog, JTextField.class).setText("12");
        });
        press(dialog, "OK");
        job.join(60000);
        assertEquals("char|12\n", query("SELECT COLUMN_TYPE, PRECISION FROM MD_COLUMNS WHERE COLUMN_NAME = 'status' AND TABLE_ID_FK IN"
            + " (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = " + ((CapturedConnectionNode) s_objects).getMdConnection().getKey() + ")"));
    }

    @Test
    public void retranslateOneObject() throws Exception {
        String model = converted(s_objects);
        String captured = ((CapturedConnectionNode) s_objects).getMdConnection().getKey().toString();
        String before = code(model);
        // Before: the procedure failed to translate, and its captured text is kept as its source.
        assertTrue(before, before.contains("latest_orders|FailedSQL|CREATE PROCEDURE latest_orders("));
        // the user rewrites the captured procedure into code the translator knows, then re-converts it alone
        query("UPDATE MD_STORED_PROGRAMS SET NATIVE_SQL = 'CREATE PROCEDURE latest_orders(IN p_count INT)\nBEGIN\n"
            + "  DELETE FROM orders WHERE id > p_count;\nEND' WHERE NAME = 'latest_orders' AND ID IN (SELECT STORED_PROGRAM_ID"
            + " FROM MGV_ALL_STORED_PROGRAMS WHERE CONNECTION_ID = " + captured + ")");
        // Reconverts only the latest_orders node under the captured procedures.
        start(new ReconvertMDNodeAction(), child(s_objects, "Captured Database Objects", "MySQL", "shop", "Procedures", "latest_orders"),
            "RECONVERT").join();
        String after = code(model);
        // The new code may land after the action's thread ends, so this polls for up to about 10
        // seconds for a change.
        for (int wait = 0; wait < 100 && after.equals(before); wait++) {
            Thread.sleep(100);
            after = code(model);
        }
        String translated = "latest_orders|OracleSQL|CREATE OR REPLACE PROCEDURE latest_orders (p_count IN NUMBER)\nAS\nBEGIN\n"
            + "  DELETE FROM orders WHERE id > p_count;\nEND;\n";
        assertTrue(after, after.contains(translated));
        // Strips the failed row from before (the regex takes text without | up to END and a
        // newline, and the lookahead needs a further row) and the new row from after; equal text
        // means nothing else changed.
        assertEquals(before.replaceAll("latest_orders\\|FailedSQL\\|[^|]*END\n(?=\\w+\\|)", ""), after.replace(translated, ""));
    }

    @Test
    public void reconvertAHalfConvertedModel() throws Exception {
        String model = converted(s_objects);
        // a convert that stopped within the code: the view still as captured, the model marked half converted
        query("UPDATE MD_VIEWS V SET LANGUAGE = 'MySQL', NATIVE_SQL = (SELECT S.NATIVE_SQL FROM MD_VIEWS S JOIN MD_DERIVATIVES D"
            + " ON D.SRC_ID = S.ID WHERE D.DERIVED_ID = V.ID AND D.DERIVATIVE_REASON IS NULL) WHERE ID IN (SELECT VIEW_ID FROM"
            + " MGV_ALL_VIEWS WHERE CONNECTION_ID = " + model + ")");
        query("UPDATE MD_CONNECTIONS SET COMMENTS = '/*HALF CONVERTED*/' WHERE ID = " + model);
        // Counted before the reconvert so the test can show that it adds no connection row.
        String models = query("SELECT COUNT(*) FROM MD_CONNECTIONS");
        Element node = child(s_objects, "Converted Models", (String) null); // the converted model's catalog
        // The action has to be enabled on the half-converted model's catalog before it is started.
        assertTrue(new ReConvertInitiator().isEnabled(new Context(node)));
        start(new ReConvertInitiator(), node, null).join(60000);
        // Reconvert finishes the same model: the marker reads complete and the view is translated
        // again.
        assertEquals("/*CONVERTED COMPLETE*/\n", query("SELECT COMMENTS FROM MD_CONNECTIONS WHERE ID = " + model));
        assertTrue(code(model), code(model).startsWith("big_orders|OracleSQL|CREATE OR REPLACE VIEW big_orders AS\n"));
        assertEquals(models, query("SELECT COUNT(*) FROM MD_CONNECTIONS"));
    }
}
