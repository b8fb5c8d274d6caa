// Stand-in for SQL Developer's connection node (oracle.dbtools.raptor.navigator): a container node that opens its connection on demand.
package oracle.dbtools.raptor.navigator;

import java.io.IOException;
import java.sql.Connection;
import oracle.ide.model.DefaultContainer;

/** Its children come from the ConnectionFilter registered for its class. */
public abstract class AbstractConnectionNode extends DefaultContainer {
    private Connection m_connection;

    public synchronized Connection getConnection() throws IOException {
        if (m_connection == null) {
            m_connection = openConnectionImpl();
        }
        return m_connection;
    }

    protected abstract Connection openConnectionImpl() throws IOException;

    /** True when the connection is released. */
    protected abstract boolean closeConnectionImpl();

    protected void closeImpl() throws IOException {
        ConnectionFilter.forget(this);
        synchronized (this) {
            if (m_connection != null && closeConnectionImpl()) {
                m_connection = null;
            }
        }
    }
}
