package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.migration.capture.SampleSource;
import oracle.dbtools.migration.command_line.CMDUtil;
import oracle.dbtools.migration.command_line.ModelListerTest;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.ui.FullMigrateTask;
import oracle.dbtools.migration.workbench.plugin.MySQLPlugin;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.utils.Connections;
import oracle.jdeveloper.db.DatabaseConnections;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The wizard's later pages on the MariaDB sample, as its finisher runs them: the estimation spreadsheet with the
 * capture, generating and running the script on the Oracle target, moving the data online, the offline scripts.
 */
public class MoveToOracleTest {
    private static Connection s_repository;
    private static String s_repositoryName;
    private static String s_source;
    private static String s_target;
    private static String s_targetUrl;
    private static MdConnection s_captured;
    private static MdConnection s_converted;
    private static File s_estimation;

    @BeforeClass
    public static void init() throws Exception {
        new MySQLPlugin().initialize();
        long pid = ProcessHandle.current().pid();
        s_repository = ModelListerTest.createRepository("MOVEREPO" + pid);
        s_repositoryName = store("moverepo", "jdbc:oracle:thin:@//localhost:1521/MOVEREPO" + pid, "migrepo", "migrepo");
        s_targetUrl = "jdbc:oracle:thin:@localhost:1521:MOVETGT" + pid;
        s_target = store("movetarget", s_targetUrl, "system", "oracle");
        s_source = SampleSource.connection("movesource", "migr");
        Connections.getInstance().getConnection(s_repositoryName);
        assertTrue(MigrationAddin.openRepository(s_repositoryName)); // the tasks use the open one
        Properties params = new Properties();
        params.put(FullMigrateTask.PARAM_REPO_CONN, s_repositoryName);
        params.setProperty(FullMigrateTask.PARAM_PROJ_NAME, "Move");
        params.setProperty(FullMigrateTask.PARAM_CAPT_MODE, "Online");
        params.setProperty(FullMigrateTask.PARAM_CAPT_SRCCONN, s_source);
        params.put(FullMigrateTask.PARAM_CAPT_DBLIST, Arrays.asList("shop"));
        s_estimation = File.createTempFile("estimation", ".xls");
        params.put(FullMigrateTask.PARAM_ESTIMATION_XLSNAME, s_estimation);
        FullMigrateTask capture = new FullMigrateTask(FullMigrateTask.ACTN_PROJ_CREATE | FullMigrateTask.ACTN_CAPTURE
            | FullMigrateTask.ACTN_ESTIMATION, params);
        RaptorTaskManager.getInstance().addTask(capture);
        assertEquals(Boolean.TRUE, capture.getResult());
        navigatorReloaded();
        long captured = Long.parseLong(query(s_repository, "SELECT C.ID FROM MD_CONNECTIONS C JOIN MD_PROJECTS P"
            + " ON P.ID = C.PROJECT_ID_FK WHERE P.PROJECT_NAME = 'Move'").trim());
        s_captured = MdConnection.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), new DBObjectId(captured));
        s_converted = MdConnection.retrieveExistingInstance(MigrationAddin.getPersistenceManager(),
            new DBObjectId(convertByHand(s_repository, captured)));
    }

    private static String store(String name, String url, String user, String password) {
        Properties info = new Properties();
        info.setProperty("customUrl", url);
        info.setProperty("user", user);
        info.setProperty("password", password);
        DatabaseConnections.getInstance().addConnection(name, info);
        return CMDUtil.getQualifiedName(name);
    }

    /** Until convert runs: the captured model copied into a converted one (ids + 1000000) with Oracle types. */
    static long convertByHand(Connection repo, long captured) throws Exception {
        String k = "1000000";
        String[] sql = {
            "INSERT INTO MD_CONNECTIONS (ID, PROJECT_ID_FK, TYPE, NAME) SELECT ID + $K, PROJECT_ID_FK, 'CONVERTED', 'Converted:' || NAME FROM MD_CONNECTIONS WHERE ID = $C",
            "INSERT INTO MD_ADDITIONAL_PROPERTIES (CONNECTION_ID_FK, REF_ID_FK, REF_TYPE, PROP_KEY, VALUE) SELECT $C + $K, $C + $K, REF_TYPE, PROP_KEY, VALUE FROM MD_ADDITIONAL_PROPERTIES WHERE REF_ID_FK = $C AND PROP_KEY = 'PLUGIN_ID'",
            "INSERT INTO MD_CATALOGS (ID, CONNECTION_ID_FK, CATALOG_NAME, DUMMY_FLAG) SELECT ID + $K, $C + $K, CATALOG_NAME, DUMMY_FLAG FROM MD_CATALOGS WHERE CONNECTION_ID_FK = $C",
            "INSERT INTO MD_SCHEMAS (ID, CATALOG_ID_FK, NAME) SELECT SCHEMA_ID + $K, CATALOG_ID + $K, UPPER(SCHEMA_NAME) FROM MGV_ALL_SCHEMA WHERE CONNECTION_ID = $C",
            "INSERT INTO MD_TABLES (ID, SCHEMA_ID_FK, TABLE_NAME) SELECT TABLE_ID + $K, SCHEMA_ID + $K, UPPER(TABLE_NAME) FROM MGV_ALL_TABLES WHERE CONNECTION_ID = $C",
            "INSERT INTO MD_COLUMNS (ID, TABLE_ID_FK, COLUMN_NAME, COLUMN_ORDER, COLUMN_TYPE, PRECISION, SCALE, NULLABLE, DEFAULT_VALUE)"
                + " SELECT ID + $K, TABLE_ID_FK + $K, DECODE(COLUMN_NAME, 'level', 'LEVEL_', UPPER(COLUMN_NAME)), COLUMN_ORDER,"
                + " DECODE(COLUMN_TYPE, 'int', 'NUMBER', 'decimal', 'NUMBER', 'datetime', 'DATE', 'VARCHAR2'),"
                + " DECODE(COLUMN_TYPE, 'datetime', NULL, PRECISION), DECODE(COLUMN_TYPE, 'varchar', NULL, 'datetime', NULL, SCALE), NULLABLE,"
                + " DECODE(DEFAULT_VALUE, 'current_timestamp()', 'SYSDATE', DEFAULT_VALUE) FROM MD_COLUMNS WHERE TABLE_ID_FK IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = $C)",
            "UPDATE MD_COLUMNS C SET IDENTITY_CLAUSE = (SELECT 'GENERATED BY DEFAULT ON NULL AS IDENTITY (START WITH ' || VALUE || ' INCREMENT BY 1)' FROM MD_ADDITIONAL_PROPERTIES WHERE REF_ID_FK = C.ID - $K AND PROP_KEY = 'SEEDVALUE') WHERE ID > $K",
            "INSERT INTO MD_CONSTRAINTS (ID, TABLE_ID_FK, NAME, CONSTRAINT_TYPE, CONSTRAINT_TEXT, LANGUAGE, REFTABLE_ID_FK) SELECT ID + $K, TABLE_ID_FK + $K, DECODE(NAME, 'PRIMARY', 'PK_' || (SELECT UPPER(TABLE_NAME) FROM MD_TABLES WHERE ID = TABLE_ID_FK), UPPER(NAME)), CONSTRAINT_TYPE, REPLACE(CONSTRAINT_TEXT, '`'), 'OracleSQL', REFTABLE_ID_FK + $K FROM MD_CONSTRAINTS WHERE TABLE_ID_FK IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = $C)",
            "INSERT INTO MD_CONSTRAINT_DETAILS (CONSTRAINT_ID_FK, COLUMN_ID_FK, REF_FLAG) SELECT CONSTRAINT_ID_FK + $K, COLUMN_ID_FK + $K, REF_FLAG FROM MD_CONSTRAINT_DETAILS WHERE CONSTRAINT_ID_FK IN (SELECT ID - $K FROM MD_CONSTRAINTS)",
            "INSERT INTO MD_INDEXES (ID, TABLE_ID_FK, INDEX_NAME, INDEX_TYPE) SELECT ID + $K, TABLE_ID_FK + $K, UPPER(INDEX_NAME), INDEX_TYPE FROM MD_INDEXES WHERE UPPER(INDEX_NAME) <> 'PRIMARY' AND TABLE_ID_FK IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = $C)",
            "INSERT INTO MD_INDEX_DETAILS (INDEX_ID_FK, COLUMN_ID_FK) SELECT INDEX_ID_FK + $K, COLUMN_ID_FK + $K FROM MD_INDEX_DETAILS WHERE INDEX_ID_FK IN (SELECT ID - $K FROM MD_INDEXES)",
            "INSERT INTO MD_DERIVATIVES (SRC_ID, SRC_TYPE, DERIVED_ID, DERIVED_TYPE, DERIVED_CONNECTION_ID_FK) VALUES ($C, 'MD_CONNECTIONS', $C + $K, 'MD_CONNECTIONS', $C + $K)",
            "INSERT INTO MD_DERIVATIVES (SRC_ID, SRC_TYPE, DERIVED_ID, DERIVED_TYPE, DERIVED_CONNECTION_ID_FK) SELECT TABLE_ID, 'MD_TABLES', TABLE_ID + $K, 'MD_TABLES', $C + $K FROM MGV_ALL_TABLES WHERE CONNECTION_ID = $C",
            "INSERT INTO MD_DERIVATIVES (SRC_ID, SRC_TYPE, DERIVED_ID, DERIVED_TYPE, DERIVED_CONNECTION_ID_FK) SELECT ID - $K, 'MD_COLUMNS', ID, 'MD_COLUMNS', $C + $K FROM MD_COLUMNS WHERE TABLE_ID_FK IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = $C + $K)",
            "INSERT INTO MD_VIEWS (ID, SCHEMA_ID_FK, VIEW_NAME, NATIVE_SQL, LANGUAGE) SELECT $K + $C, SCHEMA_ID + $K, 'BIG_ORDERS', 'CREATE OR REPLACE VIEW BIG_ORDERS AS SELECT o.id, c.name, o.amount FROM orders o JOIN customers c ON c.id = o.customer_id WHERE o.amount > 100;', 'OracleSQL' FROM MGV_ALL_SCHEMA WHERE CONNECTION_ID = $C",
            "INSERT INTO MIGR_GENERATION_ORDER (CONNECTION_ID_FK, OBJECT_ID, OBJECT_TYPE, GENERATION_ORDER) VALUES ($C + $K, $K + $C, 'MD_VIEWS', 1)",
        };
        try (Statement st = repo.createStatement()) {
            for (String s : sql)
                st.execute(s.replace("$K", k).replace("$C", String.valueOf(captured)));
        }
        return captured + 1000000;
    }

    static String query(Connection conn, String sql) throws Exception {
        StringBuilder rows = new StringBuilder();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    rows.append(i == 1 ? "" : "|").append(rs.getString(i));
                rows.append('\n');
            }
        }
        return rows.toString();
    }

    private static Properties params(String... keysAndValues) throws Exception {
        Properties params = new Properties();
        params.put(FullMigrateTask.PARAM_PROJ, MdProject.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), s_captured.getProjectId()));
        params.put(FullMigrateTask.PARAM_REPO_CONN, s_repositoryName);
        params.put(FullMigrateTask.PARAM_CONV_CATPCONN, s_captured);
        params.put(FullMigrateTask.PARAM_CONV_CONVCONN, s_converted);
        for (int i = 0; i < keysAndValues.length; i += 2)
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        return params;
    }

    private static void run(int actions, Properties params) throws Exception {
        FullMigrateTask task = new FullMigrateTask(actions, params);
        RaptorTaskManager.getInstance().addTask(task);
        assertEquals(Boolean.TRUE, task.getResult());
        navigatorReloaded();
    }

    /** A finished task has the navigator reload its projects, which reads the repository too: waits for that. */
    private static void navigatorReloaded() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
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
        Properties params = params(FullMigrateTask.PARAM_GEN_MODE, "Online", FullMigrateTask.PARAM_GEN_TGTCONN, s_target,
            FullMigrateTask.PARAM_GEN_SCRIPTDIR, dir.getPath(), FullMigrateTask.PARAM_DM_MODE, "Online",
            FullMigrateTask.PARAM_DM_SRCCONN, s_source, FullMigrateTask.PARAM_DM_TGTCONN, s_target);
        params.put(FullMigrateTask.PARAM_GEN_DROP_ENABLED, Boolean.FALSE);
        params.put(FullMigrateTask.PARAM_DM_TRUNC_ENABLED, Boolean.FALSE);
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
        Logger.getLogger(MigrationLogUtil.MIGRATIONLOG).addHandler(handler);
        try {
            run(FullMigrateTask.ACTN_GENERATE | FullMigrateTask.ACTN_DATAMOVE, params);
        } finally {
            Logger.getLogger(MigrationLogUtil.MIGRATIONLOG).removeHandler(handler);
        }

        File[] scripts = dir.listFiles((d, name) -> name.endsWith(".sql"));
        String script = new String(Files.readAllBytes(scripts[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(script, script.contains("CREATE TABLE CUSTOMERS (\n  ID NUMBER(10, 0) GENERATED BY DEFAULT ON NULL AS IDENTITY"
            + " (START WITH 4 INCREMENT BY 1) NOT NULL,\n  NAME VARCHAR2(50) NOT NULL,"));
        assertTrue(script, script.contains("CREATE TABLE ORDERS (") && script.contains("AMOUNT NUMBER(10, 2) DEFAULT 0.00 NOT NULL"));
        Connection target = DriverManager.getConnection(s_targetUrl, "SHOP", "SHOP");
        assertEquals("CUSTOMERS|PRIMARY KEY\nORDERS|CHECK\nORDERS|FOREIGN KEY\nORDERS|PRIMARY KEY\n", query(target,
            "SELECT TABLE_NAME, CONSTRAINT_TYPE FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA = 'SHOP' ORDER BY 1, 2"));
        assertEquals("CUSTOMERS_EMAIL_UK\n", query(target, "SELECT INDEX_NAME FROM INFORMATION_SCHEMA.INDEXES"
            + " WHERE TABLE_SCHEMA = 'SHOP' AND INDEX_NAME NOT LIKE '%\\_INDEX\\_%' ESCAPE '\\' AND INDEX_TYPE_NAME = 'UNIQUE INDEX'"));

        Connection source = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + SampleSource.port() + "/shop", "migr", "migr");
        String counts = "SELECT (SELECT COUNT(*) FROM customers), (SELECT COUNT(*) FROM orders), (SELECT COUNT(*) FROM big_orders)";
        assertEquals(query(source, counts), query(target, counts + " FROM DUAL"));
        String row = "SELECT id, customer_id, amount, status, note_for_the_delivery_driver_at_the_door, ordered FROM orders WHERE id = 3";
        assertEquals(query(source, row), query(target, row));
        assertTrue(log.toString(), log.contains("shop.CUSTOMERS: Data Move information: rows moved: 3, errors: 0"));
        assertTrue(log.toString(), log.contains("shop.ORDERS: Data Move information: rows moved: 4, errors: 0"));
        try (Statement st = target.createStatement()) { // the identity goes on from the source's next value
            st.execute("INSERT INTO CUSTOMERS (NAME) VALUES ('Dana')");
        }
        assertEquals("4\n", query(target, "SELECT ID FROM CUSTOMERS WHERE NAME = 'Dana'"));
    }

    @Test
    public void offlineScriptsUnloadWhatTheControlFilesLoad() throws Exception {
        File dir = Files.createTempDirectory("offline").toFile();
        Properties params = params(FullMigrateTask.PARAM_DM_MODE, "Offline", FullMigrateTask.PARAM_DM_SCRIPTDIR, dir.getPath());
        params.put(FullMigrateTask.PARAM_DM_TRUNC_ENABLED, Boolean.FALSE);
        run(FullMigrateTask.ACTN_DATAMOVE, params);

        File schema = Files.walk(dir.toPath()).filter(f -> f.endsWith("shop")).findFirst().get().toFile();
        ProcessBuilder unload = new ProcessBuilder("bash", "unload_script.sh", "127.0.0.1", "migr", "migr").directory(schema)
            .redirectErrorStream(true);
        unload.environment().put("MYSQL_TCP_PORT", String.valueOf(SampleSource.port()));
        Process p = unload.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        Map<String, String> first = new LinkedHashMap<>();
        for (String table : new String[] { "CUSTOMERS", "ORDERS" }) {
            String ctl = new String(Files.readAllBytes(new File(schema, "control/SHOP." + table + ".ctl").toPath()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("INFILE '(.*)' \"STR '(.*)'\"\n.*FIELDS TERMINATED BY '(.*)'\n.*\\(\n(.*)\n\\)", Pattern.DOTALL).matcher(ctl);
            assertTrue(ctl, m.find());
            String[] fields = m.group(4).split(",\n");
            String data = new String(Files.readAllBytes(new File(schema, m.group(1)).toPath()), StandardCharsets.UTF_8);
            String[] records = data.split(Pattern.quote(m.group(2).replace("\\n", "\n")), -1);
            assertEquals(data, "", records[records.length - 1]);
            for (int r = 0; r < records.length - 1; r++) {
                String[] values = records[r].split(Pattern.quote(m.group(3)), -1);
                assertEquals(records[r], fields.length, values.length);
                for (int i = 0; r == 0 && i < fields.length; i++)
                    first.put(table + "." + fields[i].trim().replaceAll(" .*", ""), values[i]);
            }
        }
        assertEquals("{CUSTOMERS.ID=1, CUSTOMERS.NAME=Ada, CUSTOMERS.EMAIL=ada@example.com, CUSTOMERS.LEVEL_=3, "
            + "CUSTOMERS.CREATED=2024-01-02 10:00:00, ORDERS.ID=1, ORDERS.CUSTOMER_ID=1, ORDERS.AMOUNT=250.00, ORDERS.STATUS=PAID, "
            + "ORDERS.NOTE_FOR_THE_DELIVERY_DRIVER_AT_THE_DOOR=Leave at the door, ORDERS.ORDERED=2024-04-01 09:00:00}", first.toString());
    }

    @Test
    public void estimationSheetsHoldTheCapturedModel() throws Exception {
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(s_estimation))) {
            StringBuilder rows = new StringBuilder();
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
