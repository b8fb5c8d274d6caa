// Stand-in for SQL Developer's navigator model (oracle.dbtools.raptor.navigator.model): an object folder of a schema.
package oracle.dbtools.raptor.navigator.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DBFolderInstance extends DBChildInstance {
    private final DatabaseFolder m_descriptor;

    DBFolderInstance(DBItemInstance parent, DatabaseFolder descriptor) {
        super(parent, Collections.<String, Object>emptyMap());
        m_descriptor = descriptor;
    }

    public DatabaseFolder getDescriptor() {
        return m_descriptor;
    }

    public String getType() {
        return m_descriptor.getType();
    }

    public List<DBObjectInstance> listChildren() throws SQLException {
        List<DBObjectInstance> children = new ArrayList<DBObjectInstance>();
        for (Map<String, Object> row : query(m_descriptor.m_element)) {
            children.add(new DBObjectInstance(this, m_descriptor.m_element, row));
        }
        return children;
    }
}
