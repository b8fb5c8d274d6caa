// Stand-in for SQL Developer's navigator model (oracle.dbtools.raptor.navigator.model): an item owning object folders.
package oracle.dbtools.raptor.navigator.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class DBTypeOwnerInstance extends DBChildInstance {
    DBTypeOwnerInstance(DBItemInstance parent, Map<String, Object> row) {
        super(parent, row);
    }

    public List<DBFolderInstance> listTypeFolders() {
        List<DBFolderInstance> folders = new ArrayList<DBFolderInstance>();
        NodeList defs = m_definition.getElementsByTagName("folder");
        for (int i = 0; i < defs.getLength(); i++) {
            folders.add(new DBFolderInstance(this, new DatabaseFolder((Element) defs.item(i))));
        }
        folders.sort(Comparator.comparingDouble(f -> f.getDescriptor().getWeight()));
        return folders;
    }
}
