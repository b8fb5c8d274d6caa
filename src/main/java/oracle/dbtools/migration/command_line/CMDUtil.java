package oracle.dbtools.migration.command_line;

import java.sql.Connection;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * Connection helpers of the command line.
 */
public class CMDUtil {

    private CMDUtil() {
    }

    /**
     * The key of the named connection in the IDE's connection store.
     */
    public static String getQualifiedName(String simpleName) {
        return Connections.ConnectionKey.createConnectionKey("IdeConnections", simpleName).getQualifiedName();
    }

    /**
     * The qualified name of the connection of the default migration repository.
     */
    public static String getRepositoryConnectionName() throws CMDLineError {
        String name = MigrationAddin.getDefaultMigrationRepository();
        if (name == null || name.trim().length() == 0) {
            throw new CMDLineError(null, Messages.getString("CMDUtil.NoRepository"), null);
        }
        return name;
    }

    public static Connection getConnectionFromSimpleName(String simpleName) throws CMDLineError {
        try {
            return Connections.getInstance().getConnection(getQualifiedName(simpleName));
        } catch (DBException e) {
            throw new CMDLineError(null, Messages.getString("CMDUtil.NoConnection") + simpleName, e);
        }
    }
}
