/*
 * Holds one SQL-like element from the capture definition: its text, optional name and description
 * attributes, and key/value properties taken from nested property elements. EMManager builds these
 * from parsed nodes, and callers read the text raw or with keys substituted.
 */
package oracle.dbtools.migration.capture;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * generic representation of the supported SQL like elements
 * 
 *
 */
public class EMSQL {
    String m_sql = null;
    String m_name = null;
    String m_desc = null;
    HashMap<String, String> m_properties = new HashMap<String, String>();

    public EMSQL() {
        m_sql = null;
        m_name = null;
        m_desc = null;
    }

    public EMSQL(Node n) {
        NamedNodeMap nmap = n.getAttributes();
        // getTextContent joins the text of all descendants, so whitespace around nested property
        // elements becomes part of the SQL text.
        m_sql = n.getTextContent();
        Node nm = nmap.getNamedItem("name");
        if (nm != null)
            m_name = nm.getNodeValue();
        Node nd = nmap.getNamedItem("description");
        if (nd != null)
            m_desc = nd.getNodeValue();

        processProperties(n);
    }

    private void processProperties(Node n) {
        XMLNode[] properties = XMLHelper.getChildNodes(n, "property");
        for (int pi = 0; pi < properties.length; pi++) {
            NamedNodeMap pn = properties[pi].getAttributes();
            String key = pn.getNamedItem("key").getNodeValue();
            String value = pn.getNamedItem("value").getNodeValue();
            // A repeated key is joined with commas. For example, two property elements with key
            // "out" and values "A" then "B" store "A,B", which EMDataMover.getOUT splits apart
            // again.
            if (!m_properties.containsKey(key)) {
                m_properties.put(key, value);
            } else {
                // handle multiple out values
                String cValue = m_properties.get(key);
                m_properties.put(key, cValue + "," + value);
            }
        }
    }

    public String getProperty(String key) {
        return m_properties.get(key);
    }

    public String getSQL() {
        return m_sql;
    }

    /**
     * allows defining a KeyValue pairs that could be used for substitution into
     * the SQL prior to use
     * 
     * @param kvs
     * @return
     */
    public String getSQL(ArrayList<CaptureCmd.KeyValue> kvs) {
        // Each key is replaced as literal text at every occurrence, in list order, so an earlier
        // replacement can create text that a later key then matches. A null SQL stays null.
        String ret = getSQL();
        if (ret != null) {
            for (CaptureCmd.KeyValue kv : kvs) {
                ret = ret.replace(kv.getKey(), kv.getValue());
            }
        }
        return ret;
    }

}
