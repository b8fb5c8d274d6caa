// Stand-in for SQL Developer's XML helpers (oracle.dbtools.raptor.utils): child elements and attribute values of DOM nodes.
package oracle.dbtools.raptor.utils;

import java.util.ArrayList;
import java.util.List;
import oracle.xml.parser.v2.XMLNode;
import org.w3c.dom.Node;

public final class XMLHelper {
    private XMLHelper() {
    }

    /** The first child element with the given name, or null. */
    public static Node getChildNode(Node node, String name) {
        XMLNode[] children = getChildNodes(node, name);
        return children.length == 0 ? null : children[0];
    }

    public static XMLNode[] getChildNodes(Node node, String name) {
        List<XMLNode> result = new ArrayList<>();
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
            if (c.getNodeType() == Node.ELEMENT_NODE && name.equals(c.getNodeName()))
                result.add((XMLNode) c);
        return result.toArray(new XMLNode[0]);
    }

    /** The attribute's value, or null when absent. */
    public static String getAttributeNode(Node node, String name) {
        Node a = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
        return a == null ? null : a.getNodeValue();
    }
}
