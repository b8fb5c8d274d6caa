// Stand-in for SQL Developer's connection node (oracle.dbtools.raptor.navigator): the node of a stored connection.
package oracle.dbtools.raptor.navigator;

import java.io.IOException;
import java.sql.Connection;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public class DatabaseConnection extends AbstractConnectionNode {
    private final String m_name;

    DatabaseConnection(String name) {
        m_name = name;
        setURL(DBURLFormatHelper.getURL("sqldev.nav", name));
    }

    public String getQualifiedConnectionName() {
        return m_name;
    }

    public String getShortLabel() {
        return Connections.getDisplayName(m_name);
    }

    /** Opening the node (expanding it in a navigator) opens its connection. */
    protected void openImpl() throws IOException {
        getConnection();
    }

    protected Connection openConnectionImpl() throws IOException {
        try {
            return Connections.getInstance().getConnection(m_name);
        } catch (DBException e) {
            throw new WrappedException(e);
        }
    }

    /** The connection stays open in the connection store. */
    protected boolean closeConnectionImpl() {
        return true;
    }
}
