/*
 * Tests the command line's target actions (generate, runsql, datamove and qm) and runsql's BRIDGE
 * statement, each started as a user starts them. init defines a repository and two target
 * connections through -actions=init, appends a source connection named sourcedb to
 * connections.properties, captures shop and converts it as model 1. Each test runs actions through
 * ok, or through CommandLineJobsTest.run where failure is expected, and reads the targets through
 * query. The tests share the settings directory and the target databases, and the BRIDGE checks
 * build on tables that earlier statements in the same test created.
 */
package oracle.dbtools.migration.command_line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.migration.capture.SampleSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * generate, runsql, datamove and qm as a user starts them (see CommandLineJobsTest), on the MariaDB sample that the
 * command line captures and converts first; the target is the Oracle stand-in under other users.
 */
public class TargetCommandsTest {
    /**
     * Settings directory for every run in this class; its connections.properties holds the
     * connections that the actions name.
     */
    private static File s_settings;

    /**
     * Runs an action that must succeed, using its printed output as the failure message.
     */
    private static CommandLineJobsTest.Run ok(String... args) throws Exception {
        CommandLineJobsTest.Run r = CommandLineJobsTest.run(s_settings, args);
        assertEquals(r.m_out, 0, r.m_exit);
        return r;
    }

    /** A repository and two targets made by init, the source in the store as the README shows it, shop converted. */
    @BeforeClass
    public static void init() throws Exception {
        s_settings = Files.createTempDirectory("targetjobs").toFile();
        // A single -connDetails value defines three connections separated by commas: migrepo for
        // the repository, target on TGTSHOP and target2 on TGTQM.
        ok("-actions=init", "-connDetails=migrepo:oracle:migrepo/migrepo@localhost:1521:TGTREPO,"
            + "target:oracle:system/oracle@localhost:1521:TGTSHOP,target2:oracle:system/oracle@localhost:1521:TGTQM", "-conn=migrepo");
        // %23 is the percent-encoded #; the keys give sourcedb the sample's URL and port, a user,
        // a password, a connection type and a driver.
        String source = "\nIdeConnections%23sourcedb/customUrl=jdbc:mariadb://127.0.0.1:" + SampleSource.port()
            + "/\nIdeConnections%23sourcedb/user=migr\nIdeConnections%23sourcedb/password=migr\n"
            + "IdeConnections%23sourcedb/RaptorConnectionType=MySQL\n" + "IdeConnections%23sourcedb/driver=org.mariadb.jdbc.Driver\n";
        // APPEND keeps the entries that init wrote, and the leading newline in source keeps the
        // first appended key off the file's last line.
        Files.write(new File(s_settings, "connections.properties").toPath(), source.getBytes(), StandardOpenOption.APPEND);
        ok("-actions=capture", "-conn=sourcedb", "-dblist=shop", "-project=Shop");
        // Shop is the only capture so far, so it is model 1, the number every test passes.
        ok("-actions=convert", "-model=1");
    }

    /**
     * Opens a new connection as system to the given SID for each call and closes it afterwards;
     * migration.settings.dir is set only for the duration of the call.
     */
    private static String query(String sid, String sql) throws Exception {
        String settings = System.setProperty("migration.settings.dir", s_settings.toString());
        try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + sid, "system", "oracle")) {
            return ModelListerTest.query(c, sql);
        } finally {
            System.setProperty("migration.settings.dir", settings);
        }
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void generateWritesTheModelsDdlAndRunsqlRunsItOnTheTarget() throws Exception {
        File out = new File(s_settings, "gen");
        String generated = ok("-actions=generate", "-model=1", "-output=" + out).m_out;
        // generate prints the script path after "Generated script: "; trim drops any trailing
        // whitespace from the captured rest of the line.
        Matcher m = Pattern.compile("Generated script: (.*)").matcher(generated);
        assertTrue(generated, m.find());
        File script = new File(m.group(1).trim());
        String ddl = read(script);
        // The DDL uses the converted names and types: level_ renamed, defaults carried over, NOT
        // NULL kept from the source.
        assertTrue(ddl, ddl.contains("CREATE TABLE customers (\n  id NUMBER(10, 0) NOT NULL,\n  name VARCHAR2(50) NOT NULL,\n"
            + "  email VARCHAR2(100),\n  level_ NUMBER(10, 0) DEFAULT 1,\n  created DATE DEFAULT SYSDATE\n);"));
        assertTrue(ddl, ddl.contains("CREATE TABLE orders (\n  id NUMBER(10, 0) NOT NULL,\n  customer_id NUMBER(10, 0) NOT NULL,\n"
            + "  amount NUMBER(10, 2) DEFAULT 0.00 NOT NULL,"));
        // The identity column of customers gets a sequence, and the view is emitted with CREATE OR
        // REPLACE.
        assertTrue(ddl, ddl.contains("CREATE SEQUENCE customers_id_SEQ") && ddl.contains("CREATE OR REPLACE VIEW big_orders AS"));

        // Here -sql names a script file; the BRIDGE test passes statements directly.
        String run = ok("-actions=runsql", "-conn=target", "-sql=" + script).m_out;
        // The output echoes the statements and shows an error report, yet ok requires exit 0, so a
        // failing statement does not stop the script.
        assertTrue(run, run.contains("CREATE OR REPLACE PROCEDURE add_customer") && run.contains("Error report -"));
        // Constraints are read back from the target under the upper-case schema SHOP, sorted by
        // table and type.
        assertEquals("CUSTOMERS|PRIMARY KEY\nORDERS|CHECK\nORDERS|FOREIGN KEY\nORDERS|PRIMARY KEY\n", query("TGTSHOP",
            "SELECT TABLE_NAME, CONSTRAINT_TYPE FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA = 'SHOP' ORDER BY 1, 2"));
        assertEquals("CUSTOMERS_ID_SEQ|4\nORDERS_ID_SEQ|5\n", query("TGTSHOP", // from the next AUTO_INCREMENT value
            "SELECT SEQUENCE_NAME, START_VALUE FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_SCHEMA = 'SHOP' ORDER BY 1"));
        // The view compiles and runs on the target; no data has been moved, so it returns 0 rows.
        assertEquals("0\n", query("TGTSHOP", "SELECT COUNT(*) FROM SHOP.BIG_ORDERS"));
    }

    @Test
    public void datamoveScriptsUnloadWhatTheControlFilesLoad() throws Exception {
        // Without -output the action exits 1 and says so.
        CommandLineJobsTest.Run missing = CommandLineJobsTest.run(s_settings, "-actions=datamove", "-model=1");
        assertEquals(1, missing.m_exit);
        assertTrue(missing.m_out, missing.m_out.contains("output directory is invalid or not found"));

        File out = new File(s_settings, "move");
        ok("-actions=datamove", "-model=1", "-output=" + out);
        // The scripts sit in a directory named after the schema somewhere under the output;
        // Path.endsWith matches the last name element, shop.
        File schema = Files.walk(out.toPath()).filter(f -> f.endsWith("shop")).findFirst().get().toFile();
        // Runs the generated unload script with host, user and password; stderr is merged into
        // stdout so a failure's output becomes the assertion message.
        ProcessBuilder unload = new ProcessBuilder("bash", "unload_script.sh", "127.0.0.1", "migr", "migr").directory(schema)
            .redirectErrorStream(true);
        // MYSQL_TCP_PORT is the port variable the mysql client reads, which points the script at
        // the sample's port.
        unload.environment().put("MYSQL_TCP_PORT", String.valueOf(SampleSource.port()));
        Process p = unload.start();
        // Reads all output before waitFor so the child process cannot block on a full pipe.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, p.waitFor());
        // Insertion order keeps the customers columns before the orders columns in the expected
        // string.
        Map<String, String> first = new LinkedHashMap<>();
        for (String table : new String[] { "customers", "orders" }) {
            String ctl = read(new File(schema, "control/shop." + table + ".ctl"));
            // Groups: 1 is the data file, 2 the record terminator, 3 the field terminator, and 4
            // the column list inside the parentheses; DOTALL lets .* span lines.
            Matcher m = Pattern.compile("INFILE '(.*)' \"STR '(.*)'\"\n.*FIELDS TERMINATED BY '(.*)'\n.*\\(\n(.*)\n\\)", Pattern.DOTALL).matcher(ctl);
            assertTrue(ctl, m.find());
            String[] fields = m.group(4).split(",\n");
            String data = read(new File(schema, m.group(1)));
            // The control file spells a newline in the terminator as \n, so it is turned into a
            // real newline before splitting; limit -1 keeps the empty text after the last
            // terminator.
            String[] records = data.split(Pattern.quote(m.group(2).replace("\\n", "\n")), -1);
            // Each record, the last included, must end with the terminator, which leaves an empty
            // final piece.
            assertEquals(data, "", records[records.length - 1]);
            for (int r = 0; r < records.length - 1; r++) {
                // Limit -1 keeps empty trailing fields, so a record whose last value is empty
                // still has one value per column.
                String[] values = records[r].split(Pattern.quote(m.group(3)), -1);
                assertEquals(records[r], fields.length, values.length);
                // Only the first record is kept; replaceAll cuts each field line at its first
                // space, so a line like "ID" followed by a type keeps just the quoted name.
                for (int i = 0; r == 0 && i < fields.length; i++)
                    first.put(table + "." + fields[i].trim().replaceAll(" .*", ""), values[i]);
            }
        }
        // The first unloaded row of each table matches the captured data, with each value paired
        // to its quoted upper-case column.
        assertEquals("{customers.\"ID\"=1, customers.\"NAME\"=Ada, customers.\"EMAIL\"=ada@example.com, customers.\"LEVEL_\"=3, "
            + "customers.\"CREATED\"=2024-01-02 10:00:00, orders.\"ID\"=1, orders.\"CUSTOMER_ID\"=1, orders.\"AMOUNT\"=250.00, "
            + "orders.\"STATUS\"=PAID, orders.\"NOTE_FOR_THE_DELIVERY_DRIVER_A\"=Leave at the door, "
            + "orders.\"ORDERED\"=2024-04-01 09:00:00}", first.toString());
    }

    @Test
    public void qmMigratesADatabaseIntoTheTarget() throws Exception {
        // qm takes source and target in one -conn value and runs the whole migration of inventory
        // into target2.
        ok("-actions=qm", "-conn=sourcedb,target2", "-dblist=inventory", "-project=Inventory", "-output=" + new File(s_settings, "qm"));
        // The schema lands on TGTQM, the database that target2 names in init.
        assertEquals("ITEMS|PRIMARY KEY\n", query("TGTQM",
            "SELECT TABLE_NAME, CONSTRAINT_TYPE FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA = 'INVENTORY'"));
    }

    @Test
    public void runsqlBridgeCopiesASourceTableIntoTheTarget() throws Exception {
        // BRIDGE name AS connection(query) creates the table under the target user, SYSTEM here,
        // and fills it with the source query's rows: 4 orders, lowest id 1, highest amount 250.
        ok("-actions=runsql", "-conn=target2", "-sql=BRIDGE bridged AS sourcedb(SELECT * FROM shop.orders);");
        assertEquals("4|1|250\n", query("TGTQM", "SELECT COUNT(*), MIN(ID), MAX(AMOUNT) FROM SYSTEM.BRIDGED"));
        ok("-actions=runsql", "-conn=target2", "-sql=BRIDGE assets AS sourcedb(SELECT * FROM shop.customers);");
        assertEquals("3\n", query("TGTQM", "SELECT COUNT(*) FROM SYSTEM.ASSETS"));
        // The {…} part is a query on the target whose result goes into the source query; MAX(ID)
        // of BRIDGED is 4, so the one order with id 4 is copied.
        ok("-actions=runsql", "-conn=target2", "-sql=BRIDGE looped AS sourcedb(SELECT * FROM shop.orders WHERE id = {SELECT MAX(ID) FROM SYSTEM.BRIDGED});");
        assertEquals("1|4\n", query("TGTQM", "SELECT COUNT(*), MIN(ID) FROM SYSTEM.LOOPED"));
        ok("-actions=runsql", "-conn=target2", // each pass of a loop adds to the one table
            "-sql=BRIDGE looped2 AS sourcedb(SELECT * FROM shop.orders WHERE id = {SELECT ID FROM SYSTEM.BRIDGED WHERE ID < 3})REPLACE;");
        // The ids below 3 in BRIDGED give two passes of one row each, 2 in all.
        assertEquals("2\n", query("TGTQM", "SELECT COUNT(*) FROM SYSTEM.LOOPED2"));
        ok("-actions=runsql", "-conn=target2", // the trailing query's end drops no table that was there before
            "-sql=BRIDGE bridged AS sourcedb(SELECT * FROM shop.orders)APPEND SELECT COUNT(*) FROM bridged;");
        // APPEND adds the 4 orders again to the 4 already in BRIDGED, giving 8.
        assertEquals("8\n", query("TGTQM", "SELECT COUNT(*) FROM SYSTEM.BRIDGED"));
        // A failing source query is reported with the table name; the exit code is not checked
        // here.
        String failed = CommandLineJobsTest.run(s_settings, "-actions=runsql", "-conn=target2",
            "-sql=BRIDGE missing AS sourcedb(SELECT * FROM shop.nosuch);").m_out;
        assertTrue(failed, failed.contains("Error copying missing: "));
    }
}
