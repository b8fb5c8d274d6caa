// Stand-in for SQL Developer's navigator model (oracle.dbtools.raptor.navigator.model): an item listed by its parent.
package oracle.dbtools.raptor.navigator.model;

import java.util.Map;

public abstract class DBChildInstance extends DBItemInstance {
    DBChildInstance(DBItemInstance parent, Map<String, Object> row) {
        super(parent, row);
    }
}
