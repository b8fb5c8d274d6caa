// Stand-in for SQL Developer's object node (oracle.dbtools.raptor.navigator.impl): one database object in a folder; its children are its columns etc.
package oracle.dbtools.raptor.navigator.impl;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import oracle.dbtools.raptor.navigator.WrappedException;
import oracle.dbtools.raptor.navigator.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

public class ObjectNode extends DatabaseElement {
    private final DBObjectInstance m_instance;

    ObjectNode(URL url, DBObjectInstance instance) {
        super(url, instance);
        m_instance = instance;
    }

    public String getShortLabel() {
        return DBURLFormatHelper.getName(getURL());
    }

    public boolean mayHaveChildren() {
        return m_instance.hasChildren();
    }

    protected void openImpl() throws IOException {
        try {
            for (DBObjectInstance child : m_instance.listChildren()) {
                _children.add(new ChildObjectElement(new URL(getURL(), "#" + child.getProperty("CHILD_TYPE") + "/" + child.getProperty("NAME")), child));
            }
        } catch (SQLException e) {
            throw new WrappedException(e);
        }
    }

    protected void closeImpl() throws IOException {
        _children.clear();
    }
}
