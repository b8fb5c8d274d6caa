// Stand-in for SQL Developer's navigator model (oracle.dbtools.raptor.navigator.model): the definition of an object folder.
package oracle.dbtools.raptor.navigator.model;

import org.w3c.dom.Element;

public class DatabaseFolder {
    final Element m_element;

    DatabaseFolder(Element element) {
        m_element = element;
    }

    public String getType() {
        return m_element.getAttribute("type");
    }

    public String getLabel() {
        return m_element.getAttribute("label");
    }

    public double getWeight() {
        String w = m_element.getAttribute("weight");
        return w.isEmpty() ? 0 : Double.parseDouble(w);
    }

    /** Class name of the nodes of the folder's objects, or "" for the default. */
    public String getNodeClass() {
        return m_element.getAttribute("nodeClass");
    }
}
