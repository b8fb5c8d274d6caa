// Stand-in for SQL Developer's object folder node (oracle.dbtools.raptor.navigator.impl): lists the folder's objects when opened.
package oracle.dbtools.raptor.navigator.impl;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import oracle.dbtools.raptor.navigator.WrappedException;
import oracle.dbtools.raptor.navigator.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.model.Node;

public class ObjectFolder extends DatabaseElement {
    private final DBFolderInstance m_folder;

    ObjectFolder(URL url, DBFolderInstance folder) {
        super(url, folder);
        m_folder = folder;
    }

    public DBFolderInstance getFolderInstance() {
        return m_folder;
    }

    public String getObjectType() {
        return m_folder.getType();
    }

    public String getShortLabel() {
        return m_folder.getDescriptor().getLabel();
    }

    protected void openImpl() throws IOException {
        try {
            for (DBObjectInstance o : m_folder.listChildren()) {
                if (o.getProperty("TYPE") == null) {
                    o.setProperty("TYPE", getObjectType());
                }
                URL url = DBURLFormatHelper.getURL(getURL().getProtocol(), DBURLFormatHelper.getConnectionName(getURL()),
                                                   (String) o.getProperty("CATALOG"), (String) o.getProperty("SCHEMA"),
                                                   o.getProperty("TYPE") + "/" + o.getProperty("NAME"));
                _children.add(createNode(url, o));
            }
        } catch (SQLException e) {
            throw new WrappedException(e);
        }
    }

    private Node createNode(URL url, DBObjectInstance o) throws IOException {
        String nodeClass = m_folder.getDescriptor().getNodeClass();
        if (nodeClass.isEmpty()) {
            return new ObjectNode(url, o);
        }
        try {
            Node node = (Node) Class.forName(nodeClass).getDeclaredConstructor().newInstance();
            node.setURL(url);
            if (node instanceof PlSqlNode) {
                ((PlSqlNode) node).setNodeInstance(o);
            }
            return node;
        } catch (ReflectiveOperationException e) {
            throw new WrappedException(e);
        }
    }

    protected void closeImpl() throws IOException {
        _children.clear();
    }
}
