// Stand-in for the Oracle JDBC driver (oracle.jdbc), backed by embedded H2: jdbc:oracle URLs open one H2 database
// (Oracle mode) per SID/service under <settings dir>/oracle/; each Oracle user is an H2 user with a schema of its name.
package oracle.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A user unknown to the database is created on first connect with the password given (the admin account of a new
 * database, or a test's user); afterwards the password is checked. {@code CREATE USER u IDENTIFIED BY p} creates one too.
 */
public class OracleDriver implements Driver {
    private static final String ADMIN = "ORA$STANDIN";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String name = url.substring(url.indexOf('@') + 1).replaceAll(".*[:/]", "").toUpperCase(Locale.ROOT);
        if (url.indexOf('@') < 0 || !name.matches("[\\w.$#-]+"))
            throw new SQLException("ORA-12154: TNS:could not resolve the connect identifier specified: " + url, "08001", 12154);
        String user = info.getProperty("user", "").toUpperCase(Locale.ROOT);
        String password = info.getProperty("password", "");
        String dir = System.getProperty("migration.settings.dir", System.getProperty("user.home") + "/.migration-workbench");
        // VALUE and PRIMARY are plain names to Oracle (a MySQL primary key converts to a constraint named PRIMARY)
        String h2Url = "jdbc:h2:" + new File(dir, "oracle/" + name).getAbsolutePath()
            + ";MODE=Oracle;NON_KEYWORDS=VALUE,PRIMARY;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1;AUTO_SERVER=TRUE;LOCK_TIMEOUT=10000";
        org.h2.Driver h2 = new org.h2.Driver();
        try (Connection admin = h2.connect(h2Url, credentials(ADMIN, "")); Statement st = admin.createStatement()) {
            st.execute(OracleSql.createUser(user, password, true));
        }
        Connection conn = h2.connect(h2Url, credentials(user, password));
        conn.setSchema(user);
        return OracleProxy.wrap(conn, url);
    }

    private static Properties credentials(String user, String password) {
        Properties p = new Properties();
        p.setProperty("user", user);
        p.setProperty("password", password);
        return p;
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:oracle:");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 12;
    }

    public int getMinorVersion() {
        return 2;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
