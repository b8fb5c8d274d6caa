/*
 * Tests the numbering of ListConvertedModelsCmd on a fresh repository built by the project's
 * creation script. It also supplies two helpers that other command-line tests use: query, which
 * flattens result rows to text, and createRepository. The lister gets this test's own
 * PersistenceManager through an overridden getPersistenceManager, so it reads the rows inserted
 * here.
 */
package oracle.dbtools.migration.command_line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.dbtools.metadata.createRepository.RunRepositoryScripts;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.ListConvertedModelsCmd;

import org.junit.Test;

public class ModelListerTest {

    @Test
    public void numbersModelsFromOneOldestFirst() throws Exception {
        Connection conn = createRepository("LISTERTEST");
        try (Statement st = conn.createStatement()) {
            st.execute("INSERT INTO MD_PROJECTS (ID, PROJECT_NAME) VALUES (1, 'P')");
            // One captured model (null type) and two converted ones, inserted so that id order and
            // created_on order differ; the expected listing puts 30 before 20, so the sort is by
            // created_on.
            st.execute("INSERT INTO MD_CONNECTIONS (ID, PROJECT_ID_FK, NAME, TYPE, CREATED_ON) VALUES (10, 1, 'captured', NULL, DATE '2020-01-01')");
            st.execute("INSERT INTO MD_CONNECTIONS (ID, PROJECT_ID_FK, NAME, TYPE, CREATED_ON) VALUES (20, 1, 'newer', 'CONVERTED', DATE '2021-01-01')");
            st.execute("INSERT INTO MD_CONNECTIONS (ID, PROJECT_ID_FK, NAME, TYPE, CREATED_ON) VALUES (30, 1, 'older', 'CONVERTED', DATE '2020-06-01')");
        }
        final PersistenceManager pm = new PersistenceManager(conn);
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // The arguments start with the program name, as the launcher passes them; CMDOut is not
        // silent and writes the listing to the in-memory console.
        ListConvertedModelsCmd lister = new ListConvertedModelsCmd(new MigrationDetails(new String[] { "migration", "-actions=lsconverted" }),
                new CMDOut(false, new PrintStream(console), System.err), false) {
            @Override
            protected PersistenceManager getPersistenceManager() {
                return pm;
            }
        };
        lister.execute();

        // Only the two CONVERTED rows count: index 1 is the oldest (30), the latest is 20, and
        // indexes 0 and 3 lie outside 1..2 and give null.
        assertEquals(2, lister.getModelCount());
        assertEquals(Long.valueOf(30), lister.getModelIdForIndex(1));
        assertEquals(Long.valueOf(20), lister.getLatestConvertedModel());
        assertNull(lister.getModelIdForIndex(0));
        assertNull(lister.getModelIdForIndex(3));
        assertTrue(console.toString(), console.toString().startsWith("1) older (id 30,"));
    }

    /** The rows of a query, a line each, columns separated by "|". */
    public static String query(Connection conn, String sql) throws Exception {
        StringBuilder rows = new StringBuilder();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                // Each row becomes its columns joined by '|', then a newline; StringBuilder
                // appends a null column as the text null, which column checks elsewhere expect as
                // '|null'.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    rows.append(i == 1 ? "" : "|").append(rs.getString(i));
                rows.append('\n');
            }
        }
        return rows.toString();
    }

    /**
     * A connection to a new repository on the Oracle stand-in, made by the project's creation script.
     */
    public static Connection createRepository(String sid) throws Exception {
        // Loads the Oracle JDBC driver class before DriverManager is asked for the thin URL.
        Class.forName("oracle.jdbc.OracleDriver");
        // The //host:port/name form connects by service name.
        Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/" + sid, "migrepo", "migrepo");
        RunRepositoryScripts rrs = new RunRepositoryScripts(conn);
        // The mode and the script are set before run, and success is read back from getSuccess
        // afterwards.
        rrs.setMode(RunRepositoryScripts.CREATE_REPOSITORY);
        rrs.setScript("CREATE_REPOSITORY.sql");
        rrs.run();
        assertEquals(Boolean.TRUE, rrs.getSuccess());
        return conn;
    }
}
