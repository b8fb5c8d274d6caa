// Stand-in for SQL Developer's navigator model (oracle.dbtools.raptor.navigator.model): a group of object folders (none in the stand-in's definitions).
package oracle.dbtools.raptor.navigator.model;

import java.util.Map;

public abstract class CategoryInstance extends DBTypeOwnerInstance {
    CategoryInstance(DBItemInstance parent, Map<String, Object> row) {
        super(parent, row);
    }

    public abstract DatabaseFolder getDescriptor();
}
