// Stand-in for SQL Developer's object viewer node (oracle.dbtools.raptor.oviewer.base): the node an object viewer shows, with its database object.
package oracle.dbtools.raptor.oviewer.base;

import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.model.Node;

public class ViewerNode extends Node {
    private final Node m_baseNode;
    private final DBObject m_dbObject;

    ViewerNode(Node baseNode, DBObject dbObject) {
        super(baseNode.getURL());
        m_baseNode = baseNode;
        m_dbObject = dbObject;
    }

    public Node getBaseNode() {
        return m_baseNode;
    }

    public DBObject getDBObject() {
        return m_dbObject;
    }

    public String getShortLabel() {
        return m_baseNode.getShortLabel();
    }
}
