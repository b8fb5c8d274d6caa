/*
 * Runs command-line captures in a separate JVM through CommandLineJobsTest and checks what ends up
 * in the repository. init builds the repository with the init action and adds a source connection
 * to the settings store. Every test then starts its own child run by connection name, with its own
 * project, and reads the result over SQL. The online runs read the source through the staging
 * tables, and the offline run loads what the plug-in's shell script wrote. Error cases check the
 * exit code and the message.
 */
package oracle.dbtools.migration.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;

import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.command_line.CommandLineJobsTest;
import oracle.dbtools.migration.command_line.ModelListerTest;
import oracle.dbtools.migration.workbench.plugin.MySQLPlugin;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command-line capture of the MariaDB sample, as a user runs it (the launcher and MigrationCmdRunner in a new JVM
 * on a settings directory of its own): online through the staging tables, and offline from what the plug-in's Linux
 * script wrote.
 */
public class CaptureCmdTest {
    /**
     * The settings directory given to every child run. It holds connections.properties, which init
     * adds to.
     */
    private static File s_settings;
    /**
     * One repository connection shared by all queries and by status, and closed after the class.
     */
    private static Connection s_repository;

    /**
     * Starts a child run, fails with its output as the message unless the exit code is 0, and
     * returns that output.
     */
    private static String ok(String... args) throws Exception {
        CommandLineJobsTest.Run r = CommandLineJobsTest.run(s_settings, args);
        assertEquals(r.m_out, 0, r.m_exit);
        return r.m_out;
    }

    /** A repository made by init, and the MySQL source in the connection store as the README shows it. */
    @BeforeClass
    public static void init() throws Exception {
        s_settings = Files.createTempDirectory("capture").toFile();
        // The init action creates the repository and stores the connection named migrepo, so it
        // must run before the source entry is added.
        ok("-actions=init", "-connDetails=migrepo:oracle:migrepo/migrepo@localhost:1521:CAPCMD", "-conn=migrepo");
        // Appends the source entries to the file that init wrote. The leading newline keeps the
        // first new entry off any last line without a line break, and the port comes from the
        // running sample.
        Files.write(new File(s_settings, "connections.properties").toPath(), ("\nIdeConnections%23mysource/customUrl=jdbc:mariadb://127.0.0.1:"
            + SampleSource.port() + "/\nIdeConnections%23mysource/user=migr\nIdeConnections%23mysource/password=migr\n"
            + "IdeConnections%23mysource/RaptorConnectionType=MySQL\nIdeConnections%23mysource/driver=org.mariadb.jdbc.Driver\n").getBytes(), StandardOpenOption.APPEND);
        // opened here first, so the repository's functions run in this JVM and GetStatus sees the children's captures
        String settings = System.setProperty("migration.settings.dir", s_settings.toString());
        // setProperty returned the old value, which is put back on the next line after the
        // connection is open.
        s_repository = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:CAPCMD", "migrepo", "migrepo");
        System.setProperty("migration.settings.dir", settings);
    }

    @AfterClass
    public static void close() throws Exception {
        s_repository.close();
    }

    private static String query(String sql) throws Exception {
        return query(s_repository, sql);
    }

    private static String query(Connection conn, String sql) throws Exception {
        return ModelListerTest.query(conn, sql);
    }

    /**
     * A subquery for the key of the connection under the named project, pasted into each query. It
     * expects one capture per project.
     */
    private static String model(String project) {
        return "(SELECT C.ID FROM MD_CONNECTIONS C JOIN MD_PROJECTS P ON P.ID = C.PROJECT_ID_FK WHERE P.PROJECT_NAME = '" + project + "')";
    }

    @Test
    public void onlineCaptureStagesTheSourceAndCapturesItInTheRepository() throws Exception {
        // Captures the shop database into project P; -analysis also sends the staged routines
        // through the translator.
        String out = ok("-actions=capture", "-conn=mysource", "-dblist=shop", "-project=P", "-analysis");
        assertTrue(out, out.contains("Inserted 2 rows from shop..information_schema.TABLES into STAGE_TABLES"));
        // -analysis: the staged routines through the plug-in's translator (latest_orders's SELECT ... LIMIT it does not know)
        assertTrue(out, out.contains("1 SQL Objects failed to translate"));
        // The add_customer procedure is found by the start of its native text and must translate
        // to this exact PL/SQL, with its trailing slash and blank lines.
        assertEquals("CREATE OR REPLACE PROCEDURE add_customer (p_name IN VARCHAR2, p_email IN VARCHAR2)\nAS\nBEGIN\n"
            + "  INSERT INTO customers (name, email) VALUES (p_name, p_email);\nEND;\n/\n\n\n",
            query("SELECT TRANSLATED_SQL FROM STAGE_TRANSLATEDSQL WHERE NATIVE_SQL LIKE 'CREATE PROCEDURE add_customer(%'"));
        String name = query("SELECT NAME FROM MD_CONNECTIONS WHERE ID = " + model("P")).trim();
        // The connection name is made during the capture, so it is read back before the listing is
        // checked.
        assertTrue(ok("-actions=lscaptured").contains("1) " + name));
        // GetStatus is given the project id, not the connection id.
        assertEquals("Captured " + name, status(query("SELECT ID FROM MD_PROJECTS WHERE PROJECT_NAME = 'P'").trim()));

        // The plug-in stored as PLUGIN_ID is the plug-in class's full name.
        assertEquals("oracle.dbtools.migration.workbench.plugin.MySQLPlugin\n", query("SELECT VALUE FROM MD_ADDITIONAL_PROPERTIES"
            + " WHERE PROP_KEY = 'PLUGIN_ID' AND REF_ID_FK = " + model("P")));
        // The catalog row for the source is flagged Y, and shop is captured as the schema under
        // it.
        assertEquals("MySQL|Y|shop\n", query("SELECT CATALOG_NAME, DUMMY_FLAG, SCHEMA_NAME FROM MGV_ALL_SCHEMA WHERE CONNECTION_ID = " + model("P")));
        String columns = query("SELECT T.TABLE_NAME, C.COLUMN_NAME, C.COLUMN_TYPE, C.PRECISION, C.SCALE, C.NULLABLE, C.DEFAULT_VALUE,"
            + " (SELECT VALUE FROM MD_ADDITIONAL_PROPERTIES WHERE REF_ID_FK = C.ID AND PROP_KEY = 'SEEDVALUE') FROM MGV_ALL_TABLES T"
            + " JOIN MD_COLUMNS C ON C.TABLE_ID_FK = T.TABLE_ID WHERE T.CONNECTION_ID = " + model("P") + " ORDER BY 1, C.COLUMN_ORDER");
        // Each row is table|column|type|precision|scale|nullable|default|seed value; the seed
        // value comes from the SEEDVALUE property, and a missing value shows as null.
        assertTrue(columns, columns.startsWith("customers|id|int|10|0|N|null|4\ncustomers|name|varchar|50|0|N|null|null\n"));
        assertTrue(columns, columns.contains("orders|amount|decimal|10|2|N|0.00|null\norders|status|varchar|10|0|Y|'NEW'|null\n"));
        String tables = "SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = " + model("P");
        // Sorted by table, type and REF_FLAG. The LEFT JOINs keep the CHECK constraint, which has
        // no detail rows and so shows null|null.
        assertEquals("customers|PK|N|id\norders|CHECK|null|null\norders|FOREIGN KEY|N|customer_id\norders|FOREIGN KEY|Y|id\norders|PK|N|id\n",
            query("SELECT T.TABLE_NAME, K.CONSTRAINT_TYPE, D.REF_FLAG, C.COLUMN_NAME FROM MD_CONSTRAINTS K JOIN MD_TABLES T ON T.ID = K.TABLE_ID_FK"
                + " LEFT JOIN MD_CONSTRAINT_DETAILS D ON D.CONSTRAINT_ID_FK = K.ID LEFT JOIN MD_COLUMNS C ON C.ID = D.COLUMN_ID_FK"
                + " WHERE T.ID IN (" + tables + ") ORDER BY 1, 2, 3"));
        assertEquals("customers_email_uk|UNIQUE|email\norders_customer_fk|NON UNIQUE|customer_id\n", query("SELECT I.INDEX_NAME, I.INDEX_TYPE,"
            + " C.COLUMN_NAME FROM MD_INDEXES I JOIN MD_INDEX_DETAILS D ON D.INDEX_ID_FK = I.ID JOIN MD_COLUMNS C ON C.ID = D.COLUMN_ID_FK"
            + " WHERE I.TABLE_ID_FK IN (" + tables + ") ORDER BY 1"));
        // Views, stored programs and triggers are queried apart and joined into one string, so
        // each contains check looks across all three.
        String code = query("SELECT V.VIEW_NAME, V.NATIVE_SQL FROM MGV_ALL_VIEWS A JOIN MD_VIEWS V ON V.ID = A.VIEW_ID WHERE A.CONNECTION_ID = "
            + model("P")) + query("SELECT P.NAME, P.NATIVE_SQL FROM MGV_ALL_STORED_PROGRAMS A JOIN MD_STORED_PROGRAMS P"
            + " ON P.ID = A.STORED_PROGRAM_ID WHERE A.CONNECTION_ID = " + model("P") + " ORDER BY 1")
            + query("SELECT TRIGGER_NAME, NATIVE_SQL FROM MD_TRIGGERS WHERE TABLE_OR_VIEW_ID_FK IN (" + tables + ")");
        assertTrue(code, code.contains("big_orders|CREATE VIEW big_orders AS\nselect "));
        assertTrue(code, code.contains("add_customer|CREATE PROCEDURE add_customer(IN p_name varchar(50), IN p_email varchar(100))"));
        assertTrue(code, code.contains("customer_total|CREATE FUNCTION customer_total(p_id int(11)) RETURNS decimal(12,2)\nBEGIN"));
        assertTrue(code, code.contains("orders_status_bi|CREATE TRIGGER orders_status_bi BEFORE INSERT ON orders FOR EACH ROW\n"));
        // Counts only derivatives for tables, columns and schemas that point at this connection.
        assertEquals("14\n", query("SELECT COUNT(*) FROM MD_DERIVATIVES WHERE DERIVED_CONNECTION_ID_FK = " + model("P")
            + " AND SRC_TYPE IN ('MD_TABLES', 'MD_COLUMNS', 'MD_SCHEMAS')"));
    }

    private static String status(String projectId) throws Exception {
        // The function's result comes back through out parameter 1, and parameter 2 is the project
        // id as a long.
        try (CallableStatement cs = s_repository.prepareCall("{call ? := SYB12ALLPLATFORM.GetStatus(?)}")) {
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.setLong(2, Long.parseLong(projectId));
            cs.execute();
            return cs.getString(1);
        }
    }

    @Test
    public void reportWritesTheEstimationSpreadsheet() throws Exception {
        File dir = Files.createTempDirectory("report").toFile();
        // -report names the folder where the estimation spreadsheet is written.
        ok("-actions=capture", "-conn=mysource", "-dblist=inventory", "-project=R", "-report=" + dir);
        String name = query("SELECT NAME FROM MD_CONNECTIONS WHERE ID = " + model("R")).trim();
        // The file name is built from the connection name that the capture made.
        try (InputStream in = new FileInputStream(new File(dir, "MigrationEstimation_" + name + ".xls"))) {
            // POI counts rows and cells from zero, so this is the second cell of the second row of
            // the SQLDevTables sheet.
            assertEquals("items", new HSSFWorkbook(in).getSheet("SQLDevTables").getRow(1).getCell(1).getStringCellValue());
        }
    }

    @Test
    public void offlineCaptureLoadsWhatTheLinuxScriptWrote() throws Exception {
        File dir = Files.createTempDirectory("offline").toFile();
        OfflineCapturer capturer = new MySQLPlugin().getOfflineCapturer();
        // The plug-in's first script file for the value 2. It is used both as a resource name and
        // as the file name in the folder.
        String script = capturer.getScriptFiles(2)[0];
        // The script is read from a resource next to the capturer's class and copied into the
        // temporary folder.
        try (InputStream in = capturer.getClass().getResourceAsStream(script)) {
            Files.copy(in, new File(dir, script).toPath());
        }
        // The script gets the user, password, host and port. Its error output is merged into
        // standard output, so one read collects everything.
        Process p = new ProcessBuilder("sh", new File(dir, script).toString(), "migr", "migr", "127.0.0.1",
                String.valueOf(SampleSource.port())).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is read before waiting, so the process cannot block on a full pipe. A
        // non-zero exit fails with that output as the message.
        assertEquals(out, 0, p.waitFor());

        // Loads the mysql.ocp file that the script wrote into the folder, keeping only shop.
        ok("-actions=capture", "-ocp=" + new File(dir, "mysql.ocp"), "-dblist=shop", "-project=Off");
        try (Connection source = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + SampleSource.port() + "/", "migr", "migr")) {
            // The source's own base-table columns, in position order, must match the captured
            // columns exactly, row for row.
            assertEquals(query(source, "SELECT C.TABLE_NAME, C.COLUMN_NAME, C.DATA_TYPE FROM information_schema.COLUMNS C"
                + " JOIN information_schema.TABLES T ON T.TABLE_SCHEMA = C.TABLE_SCHEMA AND T.TABLE_NAME = C.TABLE_NAME"
                + " WHERE C.TABLE_SCHEMA = 'shop' AND T.TABLE_TYPE = 'BASE TABLE' ORDER BY 1, C.ORDINAL_POSITION"),
                query("SELECT T.TABLE_NAME, C.COLUMN_NAME, C.COLUMN_TYPE FROM MGV_ALL_TABLES T JOIN MD_COLUMNS C ON C.TABLE_ID_FK = T.TABLE_ID"
                    + " WHERE T.CONNECTION_ID = " + model("Off") + " ORDER BY 1, C.COLUMN_ORDER"));
        }
    }

    @Test
    public void offlineOutputThatIsMissingOrNotACaptureIsRefused() throws Exception {
        File notCapture = File.createTempFile("other", ".ocp");
        // A file that exists but holds only a version_info line.
        Files.write(notCapture.toPath(), "version_info=version_info.txt\n".getBytes());
        // Two refusals: a path that does not exist, and a file that exists but is not a capture.
        for (File ocp : new File[] { new File(notCapture + ".missing"), notCapture }) {
            CommandLineJobsTest.Run r = CommandLineJobsTest.run(s_settings, "-actions=capture", "-ocp=" + ocp);
            // Both cases must end with exit code 1 and a message that names the file.
            assertEquals(r.m_out, 1, r.m_exit);
            assertTrue(r.m_out, r.m_out.contains("The chosen file (" + ocp.getName() + ") does not seem to have been produced by the offline capture"));
        }
    }
}
