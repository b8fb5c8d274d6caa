/*
 * Runs the migration command line as separate JVM processes that share one temporary settings
 * directory, and checks each run's exit code and combined output. init registers the repository
 * connection migrepo once for the class. The tests then rely on it: lsconn marks it with *, runsql
 * and info read it, and listAndDeleteModels writes rows into it directly over JDBC. run is public
 * and is reused by the other command-line test classes, each with its own settings directory.
 */
package oracle.dbtools.migration.command_line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command-line jobs, each started as a user starts it: the launcher, MigrationAddin and
 * MigrationCmdRunner in a new JVM, on a settings directory of its own.
 */
public class CommandLineJobsTest {
    /**
     * Connection details in the name:type:user/password@host:port:SID form; init registers them
     * under the name migrepo.
     */
    private static final String REPO = "migrepo:oracle:migrepo/migrepo@localhost:1521:CMDJOBS";
    private static File s_settings;

    /**
     * The result of one process: its exit code and its standard output and error merged as UTF-8
     * text.
     */
    public static class Run {
        public int m_exit;
        public String m_out;
    }

    /**
     * Builds java -Dmigration.settings.dir=<settings> -cp <this JVM's class path>
     * oracle.ide.boot.IdeLauncher migration, followed by args. The six fixed slots are why the
     * array is args.length + 6; with args {"-help"} it has seven entries.
     */
    public static Run run(File settings, String... args) throws Exception {
        String[] cmd = new String[args.length + 6];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-Dmigration.settings.dir=" + settings;
        cmd[2] = "-cp";
        cmd[3] = System.getProperty("java.class.path");
        cmd[4] = "oracle.ide.boot.IdeLauncher";
        cmd[5] = "migration";
        System.arraycopy(args, 0, cmd, 6, args.length);
        // Merging stderr into stdout lets one read drain both, so the child cannot block on a full
        // error pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Run r = new Run();
        // The output is read to its end before waitFor, because waiting first could hang a child
        // that has filled its pipe.
        r.m_out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        r.m_exit = p.waitFor();
        return r;
    }

    private static Run ok(String... args) throws Exception {
        Run r = run(s_settings, args);
        // The output serves as the failure message, so a failing run shows what the command
        // printed.
        assertEquals(r.m_out, 0, r.m_exit);
        return r;
    }

    @BeforeClass
    public static void init() throws Exception {
        s_settings = Files.createTempDirectory("cmdjobs").toFile();
        // Runs once for the class; every ok call below relies on migrepo being set up in
        // s_settings.
        Run r = ok("-actions=init", "-connDetails=" + REPO, "-conn=migrepo");
        assertTrue(r.m_out, r.m_out.contains("init completed successfully"));
    }

    @Test
    public void help() throws Exception {
        // -help with no list prints the usage line; its exit code is not checked.
        assertTrue(run(s_settings, "-help").m_out.contains("Usage: migration -actions="));
        // With a list, help covers only the named actions: convert appears and generate does not.
        String out = ok("-help=capture,convert").m_out;
        assertTrue(out, out.contains("convert: convert a captured model"));
        assertFalse(out, out.contains("generate:"));
        // An action name that is not accepted ends with exit code 1.
        Run unknown = run(s_settings, "-actions=scan");
        assertEquals(1, unknown.m_exit);
        assertTrue(unknown.m_out, unknown.m_out.contains("Invalid Command"));
        Run bogus = run(s_settings, "-actions=bogus");
        assertEquals(bogus.m_out, 1, bogus.m_exit);
    }

    @Test
    public void driver() throws Exception {
        File jar = File.createTempFile("driver", ".jar");
        // The first run saves the driver; the second run with the same file reports that it
        // already exists but still exits 0, since ok checks the exit code.
        assertTrue(ok("-actions=driver", "-files=" + jar).m_out.contains("Driver Preferences Saved"));
        assertTrue(ok("-actions=driver", "-files=" + jar).m_out.contains("already exists"));
        // A path to a file that does not exist gives exit code 1.
        Run missing = run(s_settings, "-actions=driver", "-files=" + jar + ".missing");
        assertEquals(1, missing.m_exit);
        assertTrue(missing.m_out, missing.m_out.contains("File does not exist"));
    }

    @Test
    public void mkconnLsconnDelconn() throws Exception {
        ok("-actions=mkconn", "-connDetails=target1:oracle:scott/tiger@localhost:1521:CMDJOBS");
        ok("-actions=mkconn", "-connDetails=target2:oracle:scott/tiger@//localhost:1521/cmdjobs");
        // A duplicate name is only reported, and the run exits 0; the listing below still shows
        // target1 with scott, so the first details stay.
        assertTrue(ok("-actions=mkconn", "-connDetails=target1:oracle:x/y@localhost:1521:CMDJOBS").m_out.contains("Name already used"));
        String list = ok("-actions=lsconn").m_out;
        // lsconn masks passwords with asterisks and prefixes the repository connection with *;
        // both the SID form and the //host/service form come back as given.
        assertTrue(list, list.contains("* migrepo : migrepo:oracle:migrepo/********@localhost:1521:CMDJOBS"));
        assertTrue(list, list.contains("target1 : target1:oracle:scott/********@localhost:1521:CMDJOBS"));
        assertTrue(list, list.contains("target2 : target2:oracle:scott/********@//localhost:1521/cmdjobs"));
        // delconn takes a comma-separated list of names.
        ok("-actions=delconn", "-conn=target1,target2");
        list = ok("-actions=lsconn").m_out;
        assertFalse(list, list.contains("target1"));
        assertFalse(list, list.contains("target2"));
    }

    @Test
    public void initCreatesRepositoryAndInfoShowsIt() throws Exception {
        // Reads md_repoversions through runsql, which shows that init built the repository tables.
        assertTrue(ok("-actions=runsql", "-conn=migrepo", "-sql=select revision from md_repoversions").m_out.contains("42"));
        String info = ok("-actions=info").m_out;
        assertTrue(info, info.contains("* migrepo :"));
        assertTrue(info, info.contains("Captured Models"));
        assertTrue(info, info.contains("Converted Models"));
    }

    @Test
    public void runsqlFile() throws Exception {
        File script = File.createTempFile("script", ".sql");
        // Two statements, each ended by ; and a newline; runsql given a file path runs them, and
        // the later query finds the inserted row: 7 * 6 = 42.
        Files.write(script.toPath(), "create table runsql_t (n number);\ninsert into runsql_t values (7);\n".getBytes());
        ok("-actions=runsql", "-conn=migrepo", "-sql=" + script);
        assertTrue(ok("-actions=runsql", "-conn=migrepo", "-sql=select n * 6 as answer from runsql_t").m_out.contains("42"));
    }

    @Test
    public void listAndDeleteModels() throws Exception {
        // Points migration.settings.dir at this class's directory only while the JDBC connection
        // opens, then restores the earlier value.
        String settings = System.setProperty("migration.settings.dir", s_settings.toString());
        Connection c = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:CMDJOBS", "migrepo", "migrepo");
        System.setProperty("migration.settings.dir", settings);
        try (Statement st = c.createStatement()) {
            // Rows with ids in the 9000s: a project, two captured models (type left null) with
            // different created_on, a catalog under the older model, and one CONVERTED model.
            st.execute("insert into md_projects (id, project_name) values (9001, 'P')");
            st.execute("insert into md_connections (id, project_id_fk, name, created_on) values (9002, 9001, 'capOld', DATE '2020-01-01')");
            st.execute("insert into md_connections (id, project_id_fk, name, created_on) values (9003, 9001, 'capNew', DATE '2021-01-01')");
            st.execute("insert into md_catalogs (id, connection_id_fk, catalog_name) values (9004, 9002, 'cat')");
            st.execute("insert into md_connections (id, project_id_fk, name, type, created_on) values (9005, 9001, 'conv', 'CONVERTED', DATE '2021-01-01')");
            String captured = ok("-actions=lscaptured").m_out;
            // lscaptured numbers models from 1, oldest first: capOld, the earlier of the two, must
            // be 1) and capNew 2).
            assertTrue(captured, captured.indexOf("1) capOld") >= 0 && captured.indexOf("2) capNew") > captured.indexOf("1) capOld"));
            assertTrue(ok("-actions=lsconverted").m_out.contains("1) conv"));

            // -model takes the list number, not the id: 1 here is capOld (9002), and 1 in
            // lsconverted is conv (9005).
            ok("-actions=delcaptured", "-model=1");
            ok("-actions=delconverted", "-model=1");
            // Both counts must be 0: the catalog 9004 is removed together with its captured model
            // 9002.
            ResultSet rs = st.executeQuery("select (select count(*) from md_connections where id in (9002, 9005)),"
                                           + " (select count(*) from md_catalogs where id = 9004) from dual");
            rs.next();
            assertEquals(0, rs.getInt(1));
            assertEquals(0, rs.getInt(2));
            // After the delete the numbering starts again, so capNew becomes 1).
            assertTrue(ok("-actions=lscaptured").m_out.contains("1) capNew"));
        } finally {
            c.close();
        }
    }

    @Test
    public void delcapturedNeedsARepository() throws Exception {
        // A fresh settings directory has no repository, so the job fails with exit code 1.
        Run r = run(Files.createTempDirectory("norepo").toFile(), "-actions=delcaptured", "-model=1");
        assertEquals(1, r.m_exit);
        assertTrue(r.m_out, r.m_out.contains("Repository not Associated"));
    }
}
