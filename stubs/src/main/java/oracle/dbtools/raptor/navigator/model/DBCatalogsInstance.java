// Stand-in for SQL Developer's navigator model (oracle.dbtools.raptor.navigator.model): the catalogs of a connection.
package oracle.dbtools.raptor.navigator.model;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import org.w3c.dom.Element;

public class DBCatalogsInstance extends DBItemInstance {
    public DBCatalogsInstance(ObjectFactory factory, Connection connection, Element definition) {
        super(factory, connection, definition);
    }

    public List<DBChildInstance> listChildren() throws SQLException {
        List<DBChildInstance> children = new ArrayList<DBChildInstance>();
        for (Map<String, Object> row : query("catalogs")) {
            children.add(new DBCatalogInstance(this, row));
        }
        return children;
    }
}
