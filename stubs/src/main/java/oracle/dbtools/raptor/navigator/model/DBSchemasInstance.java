// Stand-in for SQL Developer's navigator model (oracle.dbtools.raptor.navigator.model): the schemas of a catalog.
package oracle.dbtools.raptor.navigator.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBSchemasInstance extends DBItemInstance {
    DBSchemasInstance(DBItemInstance parent, Map<String, Object> row) {
        super(parent, row);
    }

    public List<DBChildInstance> listChildren() throws SQLException, AbortException {
        List<DBChildInstance> children = new ArrayList<DBChildInstance>();
        for (Map<String, Object> row : query("schemas")) {
            children.add(new DBSchemaInstance(this, row));
        }
        return children;
    }
}
