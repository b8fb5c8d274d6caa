/*
 * Reads TextMappingRule elements directly under the root of an XML stream and registers each, in
 * document order, as a rule with name, pattern, replacement and warn flag through the inherited
 * addRule. Whitespace text nodes and other elements are skipped by the name check.
 */
package oracle.dbtools.migration.convert;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLTextMappingRuleSet extends TextMappingRuleSetImpl {

	public XMLTextMappingRuleSet(InputStream stream) throws IOException, SAXException {

		DOMParser theParser = new DOMParser();

		theParser.setPreserveWhitespace(true);
		theParser.parse(stream);

		NodeList theTree = theParser.getDocument().getChildNodes().item(0).getChildNodes();

		for (int i = 0; i < theTree.getLength(); i++) {

			Node aNode = theTree.item(i);

			if (aNode.getNodeName().equals("TextMappingRule")) {

				String ruleName = XMLHelper.getAttributeNode(aNode, "name");

				String pattern = XMLHelper.getAttributeNode(aNode, "pattern");

				String replace = XMLHelper.getAttributeNode(aNode, "replace");

				// A missing warn attribute, or any value other than a case-insensitive "true",
				// gives false because Boolean.valueOf accepts null.
				boolean warn = Boolean.valueOf(XMLHelper.getAttributeNode(aNode, "warn"));

				addRule(new TextMappingRuleImpl(ruleName, pattern, replace, warn));
			}
		}
	}
}
