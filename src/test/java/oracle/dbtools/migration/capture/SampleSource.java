package oracle.dbtools.migration.capture;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Properties;

import oracle.dbtools.migration.command_line.CMDUtil;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.ui.FullMigrateTask;
import oracle.dbtools.migration.workbench.plugin.MySQLPlugin;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.utils.Connections;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 * The MySQL source of the tests: a private MariaDB server holding the sample databases
 * (src/test/resources/mariadb), started once per test JVM and stopped when it ends.
 */
public final class SampleSource {
    /**
     * 0 means not started. It is set only after the server is up, so a failed start is tried again
     * by the next call.
     */
    private static int s_port;

    private SampleSource() {
    }

    /**
     * Synchronized so concurrent callers start a single server.
     */
    public static synchronized int port() throws Exception {
        if (s_port == 0) {
            File dir = Files.createTempDirectory("mariadb").toFile();
            int port;
            // Port 0 lets the system pick a free port, which is released for the server to bind.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Process start = new ProcessBuilder("src/test/resources/mariadb/sample-server.sh", dir.toString(),
                    String.valueOf(port)).inheritIO().start();
            // The script must exit 0 after starting the server and writing mariadb.pid into dir.
            assertEquals("MariaDB sample server", 0, start.waitFor());
            long pid = Long.parseLong(new String(Files.readAllBytes(new File(dir, "mariadb.pid").toPath())).trim());
            // The server is stopped when this JVM shuts down normally.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy)));
            s_port = port;
        }
        return s_port;
    }

    /**
     * Stores a host connection to the sample server (as the IDE's connection dialog stores a MySQL connection);
     * returns its qualified name.
     */
    public static String connection(String name, String password) throws Exception {
        // The same keys CaptureCmdTest writes into connections.properties.
        Properties info = new Properties();
        info.setProperty("customUrl", "jdbc:mariadb://127.0.0.1:" + port() + "/");
        info.setProperty("user", "migr");
        info.setProperty("password", password);
        info.setProperty("RaptorConnectionType", "MySQL");
        info.setProperty("driver", "org.mariadb.jdbc.Driver");
        DatabaseConnections.getInstance().addConnection(name, info);
        return CMDUtil.getQualifiedName(name);
    }

    /**
     * Opens the repository of the given host connection and captures the sample's databases into a new project, as
     * the Quick Migrate wizard's finisher does; returns the captured model's id.
     */
    public static long capture(String repository, String project, String... databases) throws Exception {
        new MySQLPlugin().initialize(); // as the host starts every extension
        Connections.getInstance().getConnection(repository);
        MigrationAddin.openRepository(repository);
        Properties params = new Properties();
        params.put(FullMigrateTask.PARAM_REPO_CONN, repository);
        params.setProperty(FullMigrateTask.PARAM_PROJ_NAME, project);
        params.setProperty(FullMigrateTask.PARAM_CAPT_MODE, "Online");
        // The source connection is named after the project, so each call stores one of its own.
        params.setProperty(FullMigrateTask.PARAM_CAPT_SRCCONN, connection(project + "source", "migr"));
        params.put(FullMigrateTask.PARAM_CAPT_DBLIST, Arrays.asList(databases));
        // One task both creates the project and captures into it.
        FullMigrateTask task = new FullMigrateTask(FullMigrateTask.ACTN_PROJ_CREATE | FullMigrateTask.ACTN_CAPTURE, params);
        RaptorTaskManager.getInstance().addTask(task);
        assertEquals(Boolean.TRUE, task.getResult());
        try (PreparedStatement ps = MigrationAddin.getPersistenceManager().getConn().prepareStatement("SELECT C.ID FROM"
                + " MD_CONNECTIONS C JOIN MD_PROJECTS P ON P.ID = C.PROJECT_ID_FK WHERE P.PROJECT_NAME = ?")) {
            ps.setString(1, project);
            ResultSet rs = ps.executeQuery();
            // Returns the first model of the project, so project names should differ between
            // calls.
            rs.next();
            return rs.getLong(1);
        }
    }
}
