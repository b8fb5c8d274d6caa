// Stand-in for SQL Developer's navigator model (oracle.dbtools.raptor.navigator.model): one schema.
package oracle.dbtools.raptor.navigator.model;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DBSchemaInstance extends DBTypeOwnerInstance {
    DBSchemaInstance(DBItemInstance parent, Map<String, Object> row) {
        super(parent, row);
    }

    /** The stand-in's navigator definitions group no folders in categories. */
    public List<CategoryInstance> listCategories() {
        return Collections.emptyList();
    }
}
