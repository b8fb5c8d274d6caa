/*
 * Runs the target-side jobs of the migration window on project Shop, which init captures from
 * database shop of the sample source and converts once. It reuses the WindowJobs helpers to find
 * menus, navigator nodes and dialogs and to act on the event thread. Each test starts a job from
 * the Tools menu or a navigator context menu and fills in the dialog that opens. It then polls the
 * output directory or the target database until the expected result shows up, or until its tries
 * run out. The first test runs its generated script on mwtarget, then counts the rows that its own
 * Migrate Data step moved there.
 */
package oracle.dbtools.migration.workbench.core;

import static oracle.dbtools.migration.workbench.core.WindowJobs.child;
import static oracle.dbtools.migration.workbench.core.WindowJobs.click;
import static oracle.dbtools.migration.workbench.core.WindowJobs.components;
import static oracle.dbtools.migration.workbench.core.WindowJobs.dialog;
import static oracle.dbtools.migration.workbench.core.WindowJobs.edt;
import static oracle.dbtools.migration.workbench.core.WindowJobs.find;
import static oracle.dbtools.migration.workbench.core.WindowJobs.label;
import static oracle.dbtools.migration.workbench.core.WindowJobs.menu;
import static oracle.dbtools.migration.workbench.core.WindowJobs.node;
import static oracle.dbtools.migration.workbench.core.WindowJobs.page;
import static oracle.dbtools.migration.workbench.core.WindowJobs.projectsRoot;
import static oracle.dbtools.migration.workbench.core.WindowJobs.query;
import static oracle.dbtools.migration.workbench.core.WindowJobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.dbtools.migration.capture.SampleSource;
import oracle.dbtools.migration.command_line.ModelListerTest;
import oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.raptor.scriptrunner.utils.ScriptUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.boot.IdeLauncher;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.Element;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The window's target jobs on the converted MariaDB sample: Generate Target Scripts and Migrate Data from the Tools
 * menu, a converted model's offline data move files, a captured model's estimation report. Needs a display:
 * MoveWindowJobsTest runs it on one.
 */
public class MoveWindowJobs {
    /**
     * Qualified names of the repository, target and source connections, set once by init and read
     * by the tests.
     */
    private static String s_repository;
    private static String s_source;
    private static String s_target;

    @BeforeClass
    public static void init() throws Exception {
        // Starts the IDE in this JVM, so its main window, menus and navigators exist before any
        // connection is registered.
        IdeLauncher.main(new String[0]);
        // The process id goes into the database service names, so this JVM's repository and target
        // are kept apart from those of another run, such as WindowJobs' WINREPO and WINTGT ones.
        long pid = ProcessHandle.current().pid();
        // Builds a new repository in that database; the returned handle is closed at once, and
        // later work reaches the repository only through the mwrepo connection.
        ModelListerTest.createRepository("MWREPO" + pid).close();
        s_repository = WindowJobs.connection("mwrepo", "MWREPO" + pid, "migrepo");
        s_target = WindowJobs.connection("mwtarget", "MWTGT" + pid, "system");
        s_source = SampleSource.connection("mwsource", "migr");
        // Opens the repository connection before it becomes the default and is opened as the
        // migration repository.
        Connections.getInstance().getConnection(s_repository);
        MigrationAddin.getMigrationConfig().setDefaultRepository(s_repository); // the wizard's Repository page skips itself
        // Every test needs an open repository, so a false result fails the whole class here.
        assertTrue(MigrationAddin.openRepository(s_repository));
        // Gives the captured and converted models that the generate, move, offline-file and report
        // jobs below work on.
        WindowJobs.captureAndConvert(s_repository, s_source, "Shop", "shop");
        child(projectsRoot(), label("Shop")); // the navigator's load shares the repository's statements: let it end
    }

    /** Chooses Tools > Migration > item in the main window's menu bar. */
    private static void toolsMenu(String item) throws Exception {
        // Walks the main window's menu bar on the event thread: every menu titled Tools, its
        // Migration submenu, then the item whose text equals item exactly, e.g. "Migrate Data...".
        JMenuItem found = edt(() -> {
            JMenuBar bar = ((JFrame) Ide.getMainWindow()).getJMenuBar();
            for (int m = 0; m < bar.getMenuCount(); m++)
                for (Component c : "Tools".equals(bar.getMenu(m).getText()) ? bar.getMenu(m).getMenuComponents() : new Component[0])
                    if (c instanceof JMenu && "Migration".equals(((JMenu) c).getText()))
                        for (Component i : ((JMenu) c).getMenuComponents())
                            if (i instanceof JMenuItem && item.equals(((JMenuItem) i).getText()))
                                return (JMenuItem) i;
            // Reached only when no such item exists, so the test fails naming the path it looked
            // for.
            throw new AssertionError("No Tools > Migration > " + item);
        });
        // Clicked later rather than inside edt: the item opens a modal dialog, and clicking it
        // inside the event-thread call would hold the test thread until that dialog closed.
        SwingUtilities.invokeLater(found::doClick);
    }

    /**
     * Picks the combo box by its index among all of the dialog's combo boxes, hidden ones counted
     * too, and selects each item whose text contains shown, so the last match stays selected; if
     * none matched, the assertion fails with the selected text.
     */
    private static void choose(Dialog dialog, int combo, String shown) throws Exception {
        edt(() -> {
            JComboBox<?> box = (JComboBox<?>) components(dialog, c -> c instanceof JComboBox).get(combo);
            for (int i = 0; i < box.getItemCount(); i++)
                if (String.valueOf(box.getItemAt(i)).contains(shown))
                    box.setSelectedIndex(i);
            assertTrue(String.valueOf(box.getSelectedItem()), String.valueOf(box.getSelectedItem()).contains(shown));
            return null;
        });
    }

    /**
     * Polls up to 150 times, 100 ms apart, for the file to appear, then asserts that it exists,
     * with its path as the message.
     */
    private static File waitFor(File f) throws Exception {
        for (int wait = 0; wait < 150 && !f.exists(); wait++)
            Thread.sleep(100);
        assertTrue(f.toString(), f.exists());
        return f;
    }

    @Test
    public void generateTargetScriptsThenMigrateData() throws Exception {
        // A new empty directory, so the only .sql files found there are the ones this job writes.
        File dir = Files.createTempDirectory("targetscripts").toFile();
        toolsMenu("Generate Target Scripts...");
        // The dialog is found by its "Output Directory" text; its first showing text field takes
        // the directory.
        Dialog generate = dialog("Output Directory");
        edt(() -> {
            find(generate, JTextField.class, null).setText(dir.getPath());
            return null;
        });
        click(generate, "OK");
        File[] scripts = {};
        String ddl = "";
        // Rereads the first .sql file until it holds "DISCONNECT;", so a script still being
        // written isn't checked; after 150 tries the assertion below reports whatever was read.
        for (int wait = 0; wait < 150 && !ddl.contains("DISCONNECT;"); wait++) {
            Thread.sleep(100);
            scripts = dir.listFiles((d, name) -> name.endsWith(".sql"));
            ddl = scripts.length == 0 ? "" : new String(Files.readAllBytes(scripts[0].toPath()));
        }
        assertTrue(ddl, ddl.contains("CREATE TABLE customers (") && ddl.contains("CREATE TABLE orders ("));
        // The tables must exist in the target before Migrate Data can fill them.
        ScriptUtils.runAsScript(new FileReader(scripts[0]), s_target, null, true); // as a worksheet runs it
        // the generate task ends its log session (waiting for the log page) after the file: let it end first
        for (int wait = 0; wait < 150 && Thread.getAllStackTraces().keySet().stream()
                 .anyMatch(t -> t.getName().equals("Generating Oracle SQL")); wait++)
            Thread.sleep(100);

        toolsMenu("Migrate Data...");
        // The Migrate Data dialog: its first combo box takes the source connection and its second
        // the target.
        Dialog move = dialog("Source Connection:");
        choose(move, 0, "mwsource");
        choose(move, 1, "mwtarget");
        edt(() -> {
            find(move, JCheckBox.class, "Use the qualified names of the converted model for inserts").setSelected(true);
            return null;
        });
        click(move, "OK");
        // Waits for 3 customers and 4 orders in schema SHOP of the target; while the tables are
        // missing, counts returns an error message instead, which only keeps the loop going.
        for (int wait = 0; wait < 150 && !"3|4\n".equals(counts(s_target)); wait++)
            Thread.sleep(100);
        assertEquals("3|4\n", counts(s_target));
    }

    @Test
    public void generateTargetOnAProjectWithoutOutputDirectoryAsksForOne() throws Exception {
        File dir = Files.createTempDirectory("projectdir").toFile();
        // A target of its own, so the rows this wizard moves aren't added to those the first test
        // moved into mwtarget.
        String target = WindowJobs.connection("mwgenerated", "MWGEN" + ProcessHandle.current().pid(), "system");
        // From the projects root: project Shop, its captured model, then its Converted Models
        // folder, whose context menu starts the wizard.
        menu(node(label("Shop"), e -> e instanceof CapturedConnectionNode, label("Converted Models")), "Generate Target");
        Dialog wizard = dialog("Overview");
        click(wizard, "Next >");
        page(wizard, "Project"); // the project was made without an output directory: its page stops for one
        // The second showing text field of the Project page takes the output directory.
        type(wizard, 1, dir.getPath());
        click(wizard, "Next >");
        page(wizard, "Target Database");
        // WindowJobs.choose, unlike the choose here, counts only showing combo boxes and compares
        // whole connection names.
        WindowJobs.choose(wizard, 0, "mwgenerated");
        click(wizard, "Next >");
        page(wizard, "Move Data");
        WindowJobs.choose(wizard, 0, "mwsource");
        WindowJobs.choose(wizard, 1, "mwgenerated");
        click(wizard, "Next >");
        page(wizard, "Summary");
        click(wizard, "Finish");
        click(dialog("The migration completed successfully"), "OK");
        // The generated script is written under the generated subdirectory of the chosen
        // directory, as exactly one file named Shop.*.sql.
        assertTrue(new File(dir, "generated").list((d, name) -> name.startsWith("Shop.") && name.endsWith(".sql")).length == 1);
        // The wizard's Move Data step filled the new target with the same 3 and 4 rows.
        assertEquals("3|4\n", counts(target));
    }

    /**
     * Both row counts come back in one row, e.g. "3|4\n" for 3 customers and 4 orders; any
     * failure, such as a table not made yet, is returned as its message instead of thrown, so
     * callers can keep polling.
     */
    private static String counts(String target) throws Exception {
        try {
            return query(target, "SELECT (SELECT COUNT(*) FROM SHOP.CUSTOMERS) || '|' || (SELECT COUNT(*) FROM SHOP.ORDERS) FROM DUAL");
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /** The captured model of project Shop, or its converted model (its catalog), as the navigator holds them. */
    private static TNode model(boolean converted) throws Exception {
        // The first child of project Shop is taken as its captured model; the converted model sits
        // under its Converted Models folder, labelled MySQL.
        Element captured = ConvertNavigatorJobs.children(ConvertNavigatorJobs.child(MigrationProjectsFolderNode.getInstance(), "Shop")).get(0);
        Element model = converted ? ConvertNavigatorJobs.child(captured, "Converted Models", "MySQL") : captured;
        // The root of a new explorer over the element, outside the projects tree; WindowJobs.menu
        // looks the element up in the projects tree before it shows the element's menu.
        return edt(() -> new TreeExplorer(model).getRoot()); // a Swing tree, made on the event thread
    }

    @Test
    public void offlineDataMoveFilesOfAConvertedModel() throws Exception {
        File dir = Files.createTempDirectory("offlinefiles").toFile();
        menu(model(true), "Generate Offline Data Move Files");
        Dialog files = dialog("Choose Directory");
        edt(() -> {
            find(files, JTextField.class, null).setText(dir.getPath());
            return null;
        });
        click(files, "OK");
        File[] stamps = null;
        // The job writes into a new subdirectory of dir; this loop waits up to 15 s for it to
        // appear, and stamps[0] is that subdirectory.
        for (int wait = 0; wait < 150 && (stamps == null || stamps.length == 0); wait++) {
            Thread.sleep(100);
            stamps = dir.listFiles();
        }
        waitFor(new File(stamps[0], "unload_script.sh")); // the caller scripts come last
        // The batch script for schema shop runs each table's unload query, with backslash paths,
        // into a file under data.
        String unload = new String(Files.readAllBytes(new File(stamps[0], "MySQL/shop/unload_script.bat").toPath()));
        assertTrue(unload, unload.contains("< unload\\customers.sql > data/customers.txt"));
        // The control file for table orders is written under the schema's control directory.
        assertTrue(new File(stamps[0], "MySQL/shop/control/shop.orders.ctl").exists());
    }

    @Test
    public void estimationReportOfACapturedModel() throws Exception {
        File xls = new File(Files.createTempDirectory("estimation").toFile(), "Shop.xls");
        menu(model(false), "Estimation Report");
        Dialog save = dialog("Save");
        edt(() -> {
            // The Save dialog's file chooser is given the file and approved on the event thread,
            // as pressing Save would.
            JFileChooser chooser = find(save, JFileChooser.class, null);
            chooser.setSelectedFile(xls);
            chooser.approveSelection();
            return null;
        });
        waitFor(xls);
        click(dialog(xls.getPath()), "OK"); // the desktop has no program for it: the window says where it is
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            // Sheet SQLDevTables names customers in its second row's second cell, since POI's row
            // and cell indexes start at 0.
            assertEquals("customers", book.getSheet("SQLDevTables").getRow(1).getCell(1).toString());
        }
    }
}
