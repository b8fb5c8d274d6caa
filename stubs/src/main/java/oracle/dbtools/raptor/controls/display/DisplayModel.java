// Stand-in for SQL Developer's report/viewer tab model (oracle.dbtools.raptor.controls.display).
package oracle.dbtools.raptor.controls.display;

/*
 * Read from a report or viewer XML element:
 *   <display [editor=".." updater=".." cellEditor="COLUMN:class"]>
 *     <name>Columns</name>
 *     <query><sql>select ... where ID = :IDTABLE</sql></query>
 *     <display>...</display>   (child reports)
 *   </display>
 */
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import oracle.dbtools.raptor.query.Query;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DisplayModel {
    private final Element m_element;
    private final List<Query> m_queries = new ArrayList<Query>();
    private final List<DisplayModel> m_children = new ArrayList<DisplayModel>();
    private Connection m_connection;

    private DisplayModel(Element element) {
        m_element = element;
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if ("query".equals(n.getNodeName())) {
                m_queries.add(new Query(((Element) n).getElementsByTagName("sql").item(0).getTextContent().trim()));
            } else if ("display".equals(n.getNodeName())) {
                m_children.add(new DisplayModel((Element) n));
            }
        }
    }

    /** The model of a display element, or null for other nodes (text, comments). */
    public static DisplayModel getDisplayModel(Node node) {
        return node instanceof Element && "display".equals(node.getNodeName()) ? new DisplayModel((Element) node) : null;
    }

    public String getName() {
        NodeList names = m_element.getElementsByTagName("name");
        return names.getLength() == 0 ? "" : names.item(0).getTextContent().trim();
    }

    /** An attribute of the display element, "" when absent. */
    public String getAttribute(String name) {
        return m_element.getAttribute(name);
    }

    public List<Query> getQueries() {
        return m_queries;
    }

    public List<DisplayModel> getChildren() {
        return m_children;
    }

    public void setConnection(Connection connection) {
        m_connection = connection;
    }

    public Connection getConnection() {
        return m_connection;
    }
}
