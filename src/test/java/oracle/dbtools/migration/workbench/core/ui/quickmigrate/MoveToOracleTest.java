/*
 * Runs the quick-migrate task on the MariaDB sample in two stages that share static state. Class
 * setup registers the repository and target connections and opens the repository. It turns the 12c
 * migrate setting on and runs project creation, capture, estimation and convert once. It then adds
 * the captured and converted models to s_model. One test clones those parameters, adds generation
 * and data-move settings and checks the script, the target's constraints, the row counts and the
 * migration log. The other test reads the estimation workbook. Teardown puts the 12c setting back.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.migration.capture.SampleSource;
import oracle.dbtools.migration.command_line.CMDUtil;
import oracle.dbtools.migration.command_line.ModelListerTest;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.migration.workbench.core.ui.FullMigrateTask;
import oracle.dbtools.migration.workbench.plugin.MySQLPlugin;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.utils.Connections;
import oracle.jdeveloper.db.DatabaseConnections;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The wizard on the MariaDB sample, as its finisher runs it: capture with the estimation spreadsheet and convert
 * (12c identities), then generate and run the script on the Oracle target and move the data online.
 */
public class MoveToOracleTest {
    /**
     * A direct JDBC connection to the repository, used to look up the ids of the captured and
     * converted models.
     */
    private static Connection s_repository;
    private static String s_source;
    private static String s_target;
    /**
     * Kept apart from the qualified name so the test can open its own JDBC session on the target
     * as the shop user.
     */
    private static String s_targetUrl;
    /**
     * The parameters left by setup. A test clones them before adding its own, so this set stays as
     * setup built it.
     */
    private static Properties s_model = new Properties();
    private static File s_estimation;
    /**
     * The 12c setting as it was before setup forced it on; close restores it.
     */
    private static boolean s_migrate12c;

    @BeforeClass
    public static void init() throws Exception {
        MySQLPlugin plugin = new MySQLPlugin();
        plugin.initialize(); // as the host starts every extension
        // The process id goes into the database names, so runs in separate JVMs use separate
        // repository and target databases.
        long pid = ProcessHandle.current().pid();
        s_repository = ModelListerTest.createRepository("MOVEREPO" + pid);
        String repository = store("moverepo", "jdbc:oracle:thin:@//localhost:1521/MOVEREPO" + pid, "migrepo", "migrepo");
        // The target URL uses the host:port:SID form, while the repository uses the
        // //host:port/service form.
        s_targetUrl = "jdbc:oracle:thin:@localhost:1521:MOVETGT" + pid;
        s_target = store("movetarget", s_targetUrl, "system", "oracle");
        s_source = SampleSource.connection("movesource", "migr");
        Connections.getInstance().getConnection(repository);
        assertTrue(MigrationAddin.openRepository(repository)); // the tasks use the open one
        // The old value is saved first so close can restore it. The script checks later expect
        // identity columns, which this setting is turned on for.
        s_migrate12c = MigrationAddin.getMigrationConfig().getMigrate12c();
        MigrationAddin.getMigrationConfig().setMigrate12c(true);
        // The estimation step writes its workbook here, and estimationSheetsHoldTheCapturedModel
        // reads it back.
        s_estimation = File.createTempFile("estimation", ".xls");
        s_model.put(FullMigrateTask.PARAM_REPO_CONN, repository);
        s_model.setProperty(FullMigrateTask.PARAM_PROJ_NAME, "Move");
        s_model.setProperty(FullMigrateTask.PARAM_CAPT_MODE, "Online");
        s_model.setProperty(FullMigrateTask.PARAM_CAPT_SRCCONN, s_source);
        // These values are not strings, so they go in with put, because Properties.setProperty
        // takes only strings.
        s_model.put(FullMigrateTask.PARAM_CAPT_DBLIST, Arrays.asList("shop"));
        s_model.put(FullMigrateTask.PARAM_ESTIMATION_XLSNAME, s_estimation);
        s_model.put(FullMigrateTask.PARAM_CONV_DTMAP, ConvertUtils.getDefaultMapFromSupportedMap(plugin.getSupportedDataTypesMap()));
        // The first stage runs once for the whole class. Generation and data move are left for the
        // test, which adds their parameters.
        run(FullMigrateTask.ACTN_PROJ_CREATE | FullMigrateTask.ACTN_CAPTURE | FullMigrateTask.ACTN_ESTIMATION
            | FullMigrateTask.ACTN_CONVERT, s_model);
        // Each lookup must return exactly one row. trim strips the trailing newline of the query's
        // output, and parseLong fails if there is no row or more than one.
        for (String type : new String[] { "CAPTURED", "CONVERTED" }) {
            long id = Long.parseLong(query(s_repository, "SELECT CONNECTION_ID FROM MGV_ALL_CATALOGS WHERE PROJECT_NAME = 'Move'"
                + " AND CAPTUREDORCONVERTED = '" + type + "'").trim());
            // The CAPTURED model goes under PARAM_CONV_CATPCONN and the CONVERTED one under
            // PARAM_CONV_CONVCONN, where a later generate or data move can find them.
            s_model.put(type.equals("CAPTURED") ? FullMigrateTask.PARAM_CONV_CATPCONN : FullMigrateTask.PARAM_CONV_CONVCONN,
                MdConnection.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), new DBObjectId(id)));
        }
    }

    @AfterClass
    public static void close() {
        MigrationAddin.getMigrationConfig().setMigrate12c(s_migrate12c);
    }

    /**
     * Registers the connection in the IDE's store under the given name and returns the qualified
     * name that the tasks and the repository opener take.
     */
    private static String store(String name, String url, String user, String password) {
        Properties info = new Properties();
        info.setProperty("customUrl", url);
        info.setProperty("user", user);
        info.setProperty("password", password);
        DatabaseConnections.getInstance().addConnection(name, info);
        return CMDUtil.getQualifiedName(name);
    }

    static String query(Connection conn, String sql) throws Exception {
        return ModelListerTest.query(conn, sql);
    }

    /**
     * Queues the task. Any result but TRUE fails the test. Before returning, it waits for the
     * navigator's reload, so the caller's next repository reads don't overlap it.
     */
    private static void run(int actions, Properties params) throws Exception {
        FullMigrateTask task = new FullMigrateTask(actions, params);
        RaptorTaskManager.getInstance().addTask(task);
        assertEquals(Boolean.TRUE, task.getResult());
        navigatorReloaded();
    }

    /** A finished task has the navigator reload its projects, which reads the repository too: waits for that. */
    private static void navigatorReloaded() throws Exception {
        // An empty invokeAndWait returns only after every event already queued on the Swing event
        // thread has run, so any reload the task posted has started before the polling begins.
        SwingUtilities.invokeAndWait(() -> { });
        // Up to 200 looks, 50 ms apart, which is about ten seconds. It returns once the folder has
        // children and none of them is the DummyElement placeholder. When time runs out, it
        // returns without failing.
        for (int i = 0; i < 200; i++) {
            List<Object> children = new ArrayList<>();
            MigrationProjectsFolderNode.getInstance().getChildren().forEachRemaining(children::add);
            if (!children.isEmpty() && !children.contains(DummyElement.INSTANCE))
                return;
            Thread.sleep(50);
        }
    }

    @Test
    public void generatesRunsTheScriptAndMovesTheRows() throws Exception {
        File dir = Files.createTempDirectory("wizard").toFile();
        // The clone is made so the generate and data-move keys don't leak into the shared set.
        Properties params = (Properties) s_model.clone();
        params.put(FullMigrateTask.PARAM_GEN_MODE, "Online");
        params.put(FullMigrateTask.PARAM_GEN_TGTCONN, s_target);
        params.put(FullMigrateTask.PARAM_GEN_SCRIPTDIR, dir.getPath());
        // Drops and truncation are both off, so the script only creates objects and the data move
        // only adds rows.
        params.put(FullMigrateTask.PARAM_GEN_DROP_ENABLED, Boolean.FALSE);
        params.put(FullMigrateTask.PARAM_DM_MODE, "Online");
        params.put(FullMigrateTask.PARAM_DM_SRCCONN, s_source);
        params.put(FullMigrateTask.PARAM_DM_TGTCONN, s_target);
        params.put(FullMigrateTask.PARAM_DM_TRUNC_ENABLED, Boolean.FALSE);
        // A copy-on-write list is used because the handler may be called on the task's threads
        // while this thread reads the log afterwards.
        List<String> log = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // The handler is attached only for this run. The finally block detaches it even when the
        // task fails, so later runs don't write into this list.
        Logger.getLogger(MigrationLogUtil.MIGRATIONLOG).addHandler(handler);
        try {
            run(FullMigrateTask.ACTN_GENERATE | FullMigrateTask.ACTN_DATAMOVE, params);
        } finally {
            Logger.getLogger(MigrationLogUtil.MIGRATIONLOG).removeHandler(handler);
        }

        // Only the first .sql file is read. If there are several, which one comes first depends on
        // the order listFiles returns.
        File[] scripts = dir.listFiles((d, name) -> name.endsWith(".sql"));
        String script = new String(Files.readAllBytes(scripts[0].toPath()), StandardCharsets.UTF_8);
        // START WITH 4 follows from the three customer rows the source holds, as the data-move log
        // line below confirms.
        assertTrue(script, script.contains("CREATE TABLE customers (\n  id NUMBER(10, 0) GENERATED BY DEFAULT ON NULL AS IDENTITY"
            + " (START WITH 4 INCREMENT BY 1) NOT NULL,\n  name VARCHAR2(50) NOT NULL,"));
        assertTrue(script, script.contains("CREATE TABLE orders (") && script.contains("amount NUMBER(10, 2) DEFAULT 0.00 NOT NULL"));
        Connection target = DriverManager.getConnection(s_targetUrl, "shop", "shop");
        // query joins columns with "|" and ends each row with a newline, and ORDER BY 1, 2 fixes
        // the order of the expected text.
        assertEquals("CUSTOMERS|PRIMARY KEY\nORDERS|CHECK\nORDERS|FOREIGN KEY\nORDERS|PRIMARY KEY\n", query(target,
            "SELECT TABLE_NAME, CONSTRAINT_TYPE FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA = 'SHOP' ORDER BY 1, 2"));

        Connection source = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + SampleSource.port() + "/shop", "migr", "migr");
        String counts = "SELECT (SELECT COUNT(*) FROM customers), (SELECT COUNT(*) FROM orders), (SELECT COUNT(*) FROM big_orders)";
        // The same count query needs FROM DUAL on the Oracle target.
        assertEquals(query(source, counts), query(target, counts + " FROM DUAL"));
        String row = "SELECT id, customer_id, amount, status, %s, ordered FROM orders WHERE id = 3";
        // The long column name comes across cut to 30 characters: "note_for_the_delivery_driver_a"
        // is exactly 30, so the rest of the name is dropped.
        assertEquals(query(source, String.format(row, "note_for_the_delivery_driver_at_the_door")),
            query(target, String.format(row, "note_for_the_delivery_driver_a")));
        // The messages must match exactly, with 3 customers and 4 orders moved and no errors.
        assertTrue(log.toString(), log.contains("shop.customers: Data Move information: rows moved: 3, errors: 0"));
        assertTrue(log.toString(), log.contains("shop.orders: Data Move information: rows moved: 4, errors: 0"));
        try (Statement st = target.createStatement()) { // the identity goes on from the source's next value
            st.execute("INSERT INTO customers (name) VALUES ('Dana')");
        }
        // The first id the target generates is 4, which matches START WITH 4 in the generated
        // script.
        assertEquals("4\n", query(target, "SELECT id FROM customers WHERE name = 'Dana'"));
    }

    @Test
    public void estimationSheetsHoldTheCapturedModel() throws Exception {
        // This is the workbook that the estimation step of setup wrote.
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(s_estimation))) {
            StringBuilder rows = new StringBuilder();
            // Each cell prints through its toString and is followed by "|", so numeric cells show
            // as 5.0 and each row ends with "|\n".
            for (Row row : book.getSheet("SQLDevTables")) {
                for (Cell cell : row)
                    rows.append(cell).append('|');
                rows.append('\n');
            }
            assertTrue(rows.toString(), rows.toString().contains("shop|customers|5.0|1.0|1.0|\n"));
            for (Row row : book.getSheet("Summary")) // the formulas are worked out
                if (row.getCell(0).toString().equals("Tables"))
                    assertEquals(2.0, row.getCell(1).getNumericCellValue(), 0);
        }
    }
}
