// Stand-in for SQL Developer's navigator model (oracle.dbtools.raptor.navigator.model): one catalog.
package oracle.dbtools.raptor.navigator.model;

import java.util.Collections;
import java.util.Map;

public class DBCatalogInstance extends DBChildInstance {
    DBCatalogInstance(DBItemInstance parent, Map<String, Object> row) {
        super(parent, row);
    }

    public DBSchemasInstance getSchemasInstance() {
        return new DBSchemasInstance(this, Collections.<String, Object>emptyMap());
    }
}
