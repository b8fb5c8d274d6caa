// Stand-in for SQL Developer's navigator model (oracle.dbtools.raptor.navigator.model): one object of a folder, or one child (column, ...) of an object.
package oracle.dbtools.raptor.navigator.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DBObjectInstance extends DBChildInstance {
    private final Element m_folder;

    DBObjectInstance(DBItemInstance parent, Element folder, Map<String, Object> row) {
        super(parent, row);
        m_folder = folder;
    }

    public boolean hasChildren() {
        return m_folder.getElementsByTagName("child").getLength() > 0;
    }

    /** The rows of the folder's <child type=".." sql=".."/> queries; each child's property CHILD_TYPE is its type. */
    public List<DBObjectInstance> listChildren() throws SQLException {
        List<DBObjectInstance> children = new ArrayList<DBObjectInstance>();
        NodeList defs = m_folder.getElementsByTagName("child");
        for (int i = 0; i < defs.getLength(); i++) {
            Element def = (Element) defs.item(i);
            for (Map<String, Object> row : query(def)) {
                DBObjectInstance child = new DBObjectInstance(this, def, row);
                child.setProperty("CHILD_TYPE", def.getAttribute("type"));
                children.add(child);
            }
        }
        return children;
    }
}
