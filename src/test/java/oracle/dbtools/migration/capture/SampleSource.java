package oracle.dbtools.migration.capture;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import oracle.dbtools.migration.command_line.CMDUtil;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 * The MySQL source of the tests: a private MariaDB server holding the sample databases
 * (src/test/resources/mariadb), started once per test JVM and stopped when it ends.
 */
public final class SampleSource {
    private static int s_port;

    private SampleSource() {
    }

    public static synchronized int port() throws Exception {
        if (s_port == 0) {
            File dir = Files.createTempDirectory("mariadb").toFile();
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Process start = new ProcessBuilder("src/test/resources/mariadb/sample-server.sh", dir.toString(),
                    String.valueOf(port)).inheritIO().start();
            assertEquals("MariaDB sample server", 0, start.waitFor());
            long pid = Long.parseLong(new String(Files.readAllBytes(new File(dir, "mariadb.pid").toPath())).trim());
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
        Properties info = new Properties();
        info.setProperty("customUrl", "jdbc:mariadb://127.0.0.1:" + port() + "/");
        info.setProperty("user", "migr");
        info.setProperty("password", password);
        info.setProperty("RaptorConnectionType", "MySQL");
        DatabaseConnections.getInstance().addConnection(name, info);
        return CMDUtil.getQualifiedName(name);
    }
}
