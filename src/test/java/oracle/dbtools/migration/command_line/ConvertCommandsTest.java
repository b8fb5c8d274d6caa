/*
 * Tests the command line's convert, idmap and translate actions, run as a user runs them, against
 * a repository that init builds. init runs -actions=init to create the repository and registers
 * the same database in this JVM as convjobsrepo. With migration.settings.dir pointing at the temp
 * directory, it then captures two sample databases and keeps the shop model's id in s_shop. Each
 * test starts actions through run, which passes the shared settings directory, and checks exit
 * codes, printed output and repository rows read by query over s_repository. All tests share one
 * repository, so what one test converts is visible to the others.
 */
package oracle.dbtools.migration.command_line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.migration.capture.SampleSource;
import oracle.dbtools.raptor.utils.Connections;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * convert and translate as a user starts them (see CommandLineJobsTest), on a model of the MariaDB sample that this
 * JVM captures into the command line's repository.
 */
public class ConvertCommandsTest {
    /**
     * Temp settings directory handed to each command-line run, and to this JVM as
     * migration.settings.dir while init captures.
     */
    private static File s_settings;
    private static Connection s_repository;
    /**
     * Repository id of the captured shop model; shopNumber finds the model's list number by it.
     */
    private static long s_shop;

    @BeforeClass
    public static void init() throws Exception {
        s_settings = Files.createTempDirectory("convjobs").toFile();
        // Creates the repository through the command line itself, with -connDetails defining the
        // migrepo connection and -conn selecting it.
        CommandLineJobsTest.Run r = CommandLineJobsTest.run(s_settings, "-actions=init",
            "-connDetails=migrepo:oracle:migrepo/migrepo@localhost:1521:CONVJOBS", "-conn=migrepo");
        // The printed output is the assertion message, so a failed init shows what the command
        // said.
        assertEquals(r.m_out, 0, r.m_exit);
        Properties info = new Properties();
        info.setProperty("customUrl", "jdbc:oracle:thin:@localhost:1521:CONVJOBS");
        info.setProperty("user", "migrepo");
        info.setProperty("password", "migrepo");
        // Registers the repository database under a name of its own, so this JVM can open it and
        // capture into it.
        DatabaseConnections.getInstance().addConnection("convjobsrepo", info);
        // setProperty returns the previous value, which the finally block puts back so the setting
        // only holds during the captures.
        String settings = System.setProperty("migration.settings.dir", s_settings.toString()); // the repository's files
        try {
            s_repository = Connections.getInstance().getConnection(CMDUtil.getQualifiedName("convjobsrepo"));
            // Two models are captured, so lscaptured lists more than one and shopNumber has to
            // pick shop by its id.
            SampleSource.capture(CMDUtil.getQualifiedName("convjobsrepo"), "ConvInventory", "inventory");
            s_shop = SampleSource.capture(CMDUtil.getQualifiedName("convjobsrepo"), "ConvShop", "shop");
        } finally {
            System.setProperty("migration.settings.dir", settings);
        }
    }

    /**
     * Every action runs with the shared settings directory, so it sees the connections that init
     * defined.
     */
    private static CommandLineJobsTest.Run run(String... args) throws Exception {
        return CommandLineJobsTest.run(s_settings, args);
    }

    private static String query(String sql) throws Exception {
        // The expected strings in the tests show the result as one line per row, values joined by
        // |, each line ending in a newline.
        return ModelListerTest.query(s_repository, sql);
    }

    /** The number of the shop model in lscaptured. */
    private static String shopNumber() throws Exception {
        String list = run("-actions=lscaptured").m_out;
        // Finds the line that carries the shop model's repository id.
        int at = list.indexOf("(id " + s_shop + ",");
        // Takes the text from the start of that line up to its first ')', so a line that begins
        // "2) " yields "2".
        return list.substring(list.lastIndexOf('\n', at) + 1, list.indexOf(')', list.lastIndexOf('\n', at)));
    }

    @Test
    public void convertMakesAnOracleModel() throws Exception {
        // -model takes the list number that lscaptured prints, not the repository id.
        CommandLineJobsTest.Run r = run("-actions=convert", "-model=" + shopNumber());
        assertEquals(r.m_out, 0, r.m_exit);
        // Convert still exits 0 when one procedure cannot be translated, and it names that object
        // in its output.
        assertTrue(r.m_out, r.m_out.contains("latest_orders not translated: a SELECT that returns a result set"));
        assertTrue(run("-actions=lsconverted").m_out.contains("1) Converted:"));
        // This subquery has to return a single id, so these checks rely on this being the only
        // converted model in the repository.
        String model = "(SELECT ID FROM MD_CONNECTIONS WHERE TYPE = 'CONVERTED')";
        // The marker comment that a finished convert leaves on its model.
        assertEquals("/*CONVERTED COMPLETE*/\n", query("SELECT COMMENTS FROM MD_CONNECTIONS WHERE ID = " + model));
        String columns = query("SELECT T.TABLE_NAME, C.COLUMN_NAME, C.COLUMN_TYPE, C.PRECISION, C.SCALE, C.DEFAULT_VALUE,"
            + " C.COMMENTS FROM MD_COLUMNS C JOIN MD_TABLES T ON T.ID = C.TABLE_ID_FK WHERE T.ID IN (SELECT TABLE_ID"
            + " FROM MGV_ALL_TABLES WHERE CONNECTION_ID = " + model + ") ORDER BY T.TABLE_NAME, C.COLUMN_ORDER");
        // Each row reads table|column|type|precision|scale|default|comments; here source columns
        // become NUMBER(10,0) and VARCHAR2 of the same length.
        assertTrue(columns, columns.contains("customers|id|NUMBER|10|0|null|null\ncustomers|name|VARCHAR2|50|0|null|null\n"));
        // level is renamed with a trailing underscore and keeps its source name in COMMENTS; the
        // created default becomes SYSDATE.
        assertTrue(columns, columns.contains("customers|level_|NUMBER|10|0|1|ORIGINAL NAME:level\n"
            + "customers|created|DATE|0|0|SYSDATE|null\n"));
        // The long column name is cut to 30 characters: note_for_the_delivery_driver_a.
        assertTrue(columns, columns.contains("orders|note_for_the_delivery_driver_a|VARCHAR2|200|0|null"
            + "|ORIGINAL NAME:note_for_the_delivery_driver_at_the_door\n"));
        // Views come first, then stored programs sorted by name, which is why big_orders leads the
        // expected string.
        String code = query("SELECT V.VIEW_NAME, V.LANGUAGE FROM MGV_ALL_VIEWS A JOIN MD_VIEWS V ON V.ID = A.VIEW_ID"
            + " WHERE A.CONNECTION_ID = " + model) + query("SELECT P.NAME, P.LANGUAGE FROM MGV_ALL_STORED_PROGRAMS A"
            + " JOIN MD_STORED_PROGRAMS P ON P.ID = A.STORED_PROGRAM_ID WHERE A.CONNECTION_ID = " + model + " ORDER BY 1");
        // The procedure that could not be translated stays in the model with language FailedSQL.
        assertEquals("big_orders|OracleSQL\nadd_customer|OracleSQL\ncustomer_total|OracleSQL\nlatest_orders|FailedSQL\n", code);
        // The LANGUAGE filter keeps any other row of the same name out of the result, so only the
        // translated procedure is compared.
        assertEquals("CREATE OR REPLACE PROCEDURE add_customer (p_name IN VARCHAR2, p_email IN VARCHAR2)\nAS\nBEGIN\n"
            + "  INSERT INTO customers (name, email) VALUES (p_name, p_email);\nEND;\n", query("SELECT NATIVE_SQL"
            + " FROM MD_STORED_PROGRAMS WHERE NAME = 'add_customer' AND LANGUAGE = 'OracleSQL'"));
    }

    @Test
    public void convertOfAModelThatIsNotThere() throws Exception {
        // Taken before the run, so the test can show that a failed convert adds no connection row.
        String models = query("SELECT COUNT(*) FROM MD_CONNECTIONS");
        // With only two captured models in the list, number 9 matches none of them.
        CommandLineJobsTest.Run r = run("-actions=convert", "-model=9");
        assertEquals(1, r.m_exit);
        assertTrue(r.m_out, r.m_out.contains("Unable to locate captured model corresponding to id: 9"));
        assertEquals(models, query("SELECT COUNT(*) FROM MD_CONNECTIONS"));
    }

    @Test
    public void idmapWritesTheSourceAndTargetNames() throws Exception {
        File out = new File(s_settings, "idmap");
        CommandLineJobsTest.Run r = run("-actions=idmap", "-model=" + shopNumber(), "-output=" + out);
        assertEquals(r.m_out, 0, r.m_exit);
        // idmap writes one file into the output directory, named after the model's repository id
        // rather than its list number.
        String xml = read(new File(out, "IdentifierMapping_" + s_shop + ".xml"));
        // transformed="Y" marks a name the converter changed, and "N" a name it kept.
        assertTrue(xml, xml.contains(" qualifiedSourceName=\"shop.customers.level\" sourceName=\"level\" targetName=\"level_\" transformed=\"Y\"/>"));
        assertTrue(xml, xml.contains(" qualifiedSourceName=\"shop.orders\" sourceName=\"orders\" targetName=\"orders\" transformed=\"N\">"));
        List<String> programs = new ArrayList<>(); // each under its own type, once
        // Collects each function or procedure element's sourceName together with its tag, so a
        // program listed twice or under the wrong tag breaks the expected list.
        for (Matcher m = Pattern.compile("<(function|procedure) [^>]*sourceName=\"(\\w+)\"").matcher(xml); m.find(); )
            programs.add(m.group(2) + " " + m.group(1));
        // Sorting makes the check independent of the order in the file.
        Collections.sort(programs);
        assertEquals("[add_customer procedure, customer_total function, latest_orders procedure]", programs.toString());
    }

    @Test
    public void translateWritesEachFilesTranslation() throws Exception {
        // Input tree: two .sql files in a subdirectory, one .sql file at the top, and a .txt file
        // that -ext must skip.
        File in = Files.createTempDirectory("translate").toFile();
        new File(in, "sub").mkdir();
        Files.write(new File(in, "q.sql").toPath(), "SELECT IFNULL(email, '-') FROM `customers` WHERE `level` > 1;\n"
            .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(in, "sub/p.sql").toPath(), ("DELIMITER //\nCREATE PROCEDURE touch(IN p_id INT)\nBEGIN\n"
            + "  UPDATE orders SET status = UCASE(status) WHERE id = p_id;\nEND//\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(in, "sub/top.sql").toPath(), "SELECT * FROM orders LIMIT 10;\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(in, "notes.txt").toPath(), "not SQL".getBytes(StandardCharsets.UTF_8));
        File out = new File(s_settings, "translated");
        // -r makes the action take sub/ too, and -ext limits it to .sql files; outputs keep their
        // relative paths under -output.
        String[] translate = { "-actions=translate", "-translator=mysql", "-dir=" + in, "-ext=.sql", "-r", "-output=" + out };
        assertEquals(0, run(translate).m_exit);
        CommandLineJobsTest.Run r = run(translate); // a second run replaces the files
        assertEquals(r.m_out, 0, r.m_exit);
        // IFNULL becomes NVL, back-quotes are dropped and level is renamed as in convert; the
        // output ends with an extra blank line.
        assertEquals("SELECT NVL(email, '-') FROM customers WHERE level_ > 1;\n\n", read(new File(out, "q.sql")));
        // The DELIMITER line and the // terminator become END; followed by a / line.
        assertEquals("CREATE OR REPLACE PROCEDURE touch (p_id IN NUMBER)\nAS\nBEGIN\n"
            + "  UPDATE orders SET status = UPPER(status) WHERE id = p_id;\nEND;\n/\n\n", read(new File(out, "sub/p.sql")));
        assertFalse(new File(out, "sub/top.sql").exists()); // LIMIT is not known: no translation
        // The file that fails is reported by its input path, and the run still exits 0.
        assertTrue(r.m_out, r.m_out.contains("Cannot translate file:" + new File(in, "sub/top.sql").getPath()));
        // A file filtered out by -ext is neither translated nor copied.
        assertFalse(new File(out, "notes.txt").exists());
    }

    private static String read(File f) throws Exception {
        // Reads the whole file as UTF-8 text.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
