// Stand-in for SQL Developer's database utilities (oracle.dbtools.db): finds connections by name and serialises their use.
package oracle.dbtools.db;

import java.sql.Connection;
import oracle.javatools.db.DBException;

public interface ConnectionResolver {
    Connection getConnection(String name) throws DBException;

    boolean lock(String name);

    boolean lock(Connection conn);

    void unlock(String name);

    void unlock(Connection conn);
}
