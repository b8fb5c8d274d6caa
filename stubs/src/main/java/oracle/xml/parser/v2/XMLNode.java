// Stand-in for the Oracle XML parser (oracle.xml.parser.v2) over JAXP: every node of a document read by DOMParser
// is an XMLNode (a plain DOM node).
package oracle.xml.parser.v2;

import org.w3c.dom.Node;

public interface XMLNode extends Node {
}
