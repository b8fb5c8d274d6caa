/*
 * Builds repositories from SQL scripts on the classpath and checks that the purge and remove
 * scripts work. newRepository and runScript are also used by other tests to build a repository for
 * a given database user. A script is run by removing comment lines, cutting it at semicolons that
 * end a line and executing each piece that is not blank. The single test builds a repository, adds
 * data, purges it, removes it and then creates it again.
 */
package oracle.dbtools.metadata.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

/**
 * The repository scripts, run statement by statement on the Oracle stand-in.
 */
public class RepositoryScriptTest
{
    /** Connects a new user of the stand-in database and creates the repository in its schema. */
    static Connection newRepository(String user) throws Exception
    {
        // The settings directory is set only when no value exists yet, so a directory chosen
        // earlier in the JVM is kept.
        if (System.getProperty("migration.settings.dir") == null)
            System.setProperty("migration.settings.dir", Files.createTempDirectory("persistence").toString());
        // Each user has its own schema, so each caller gets its own repository tables.
        Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:XE", user, "pw");
        runScript(conn, "CREATE_REPOSITORY.sql");
        return conn;
    }

    static void runScript(Connection conn, String name) throws Exception
    {
        // Scripts are read from the classpath under the createRepository package.
        try (InputStream in = RepositoryScriptTest.class.getResourceAsStream("/oracle/dbtools/metadata/createRepository/" + name);
             Statement st = conn.createStatement())
        {
            // Whole-line comments starting with -- are removed first, so a semicolon inside a
            // comment cannot cut a statement.
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            // Cuts only where a semicolon is followed by spaces and then a line break or the end
            // of the text, so "a;\nb;" gives "a" and "b". A semicolon in the middle of a line
            // stays inside its statement.
            for (String sql : script.split(";\\s*(\\n|$)"))
                if (!sql.isBlank())
                    st.execute(sql);
        }
    }

    /**
     * Returns the first column of the first row as an int.
     */
    private static int count(Connection conn, String sql) throws SQLException
    {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql))
        {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void purgeKeepsTheRepositoryAndRemoveDropsIt() throws Exception
    {
        Connection conn = newRepository("SCRIPTTEST");
        PersistenceManager pm = new PersistenceManager(conn);
        MdProject project = new MdProject("p");
        project.save(pm);
        MdConnection model = new MdConnection(project.getKey());
        model.save(pm);
        // The property is added after the first save, because it is tied to the connection's key.
        model.addProperty("PLUGIN_ID", "x", model.getKey());
        model.save(pm);

        runScript(conn, "purgeRepository.sql");
        // Purging empties the data but leaves the version row in place.
        assertEquals(42, count(conn, "SELECT REVISION FROM MD_REPOVERSIONS"));
        // The two counts are added, so a zero proves that both tables were emptied.
        assertEquals(0, count(conn, "SELECT COUNT(*) FROM MD_CONNECTIONS") + count(conn, "SELECT COUNT(*) FROM MD_ADDITIONAL_PROPERTIES"));

        runScript(conn, "removeRepository.sql");
        try (Statement st = conn.createStatement())
        {
            // Fails only because the table is gone; the WHERE 1=0 means no rows are fetched even
            // if the table exists.
            st.executeQuery("select * from md_connections where 1=0");
            fail("repository still there");
        }
        catch (SQLException e)
        {
            // dropped
        }
        // Running the create script again after the remove shows that it left nothing behind.
        runScript(conn, "CREATE_REPOSITORY.sql"); // nothing left behind
        assertEquals(42, count(conn, "SELECT REVISION FROM MD_REPOVERSIONS"));
    }
}
