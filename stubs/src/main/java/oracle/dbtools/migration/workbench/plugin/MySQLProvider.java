// Stand-in for a platform plug-in of the migration workbench (see MySQLPlugin): the MySQL source behind a connection.
package oracle.dbtools.migration.workbench.plugin;

import java.sql.Connection;
import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;

public class MySQLProvider extends ThirdPartyDbProvider {
    public MySQLProvider(Connection conn) {
        super(conn);
    }

    public OnlineCapturer getCapturer(MigrationStorer storer) {
        return new MySQLCapturer(getConnection(), storer);
    }

    public String getConnectionLabel() {
        return null;
    }
}
