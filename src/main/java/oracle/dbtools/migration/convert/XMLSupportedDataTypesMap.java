/*
 * Builds, from an XML stream, a lookup from each source data type to its candidate target types,
 * plus a list of validity limits for every source type read. The constructor parses the whole
 * document once and fills both collections; the three getters only read them afterwards. Each
 * DataTypeMapping element's source type is parsed twice: as a lookup key by parseDataTypeNode and
 * as precision and scale ranges by parseValidityDataNode. Source types with no mapping fall back
 * to themselves in getRulesForDataType.
 */
package oracle.dbtools.migration.convert;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLSupportedDataTypesMap implements SupportedDataTypesMap {

	/**
	 * Keyed by source spec; each value lists target specs in document order. Lookups rely on
	 * DataTypeSpecification's equals and hashCode.
	 */
	private HashMap<DataTypeSpecification, ArrayList<DataTypeSpecification>> m_theMap;

	/**
	 * One entry per DataTypeMapping element read, in document order, including repeats of a source
	 * type whose map entry was overwritten.
	 */
	private List<ValidDataTypeSpecification> m_validDataTypes;

	public XMLSupportedDataTypesMap(InputStream stream) throws SAXException, IOException {

		DOMParser theParser = new DOMParser();

		// With whitespace kept, text nodes between elements appear among the children, so the loop
		// below skips them by checking the node name.
		theParser.setPreserveWhitespace(true);
		theParser.parse(stream);

		m_theMap = new HashMap<DataTypeSpecification, ArrayList<DataTypeSpecification>>();

		m_validDataTypes = new ArrayList<ValidDataTypeSpecification>();

		// Walks only the children of the document's first child node, expected to be the root
		// element; deeper nesting is not searched.
		NodeList theTree = theParser.getDocument().getChildNodes().item(0).getChildNodes();

		for (int i = 0; i < theTree.getLength(); i++) {
			Node aNode = theTree.item(i);

			if (aNode.getNodeName().equals("DataTypeMapping")) {

				Node sourceTypeNode = XMLHelper.getChildNode(aNode, "sourceDataType");

				ArrayList targetTypeList = new ArrayList();

				DataTypeSpecification dataTypeSpec = parseDataTypeNode(sourceTypeNode);

				ValidDataTypeSpecification validDataTypeSpec = parseValidityDataNode(sourceTypeNode);

				m_validDataTypes.add(validDataTypeSpec);

				Node targetTypeCollectionNode = XMLHelper.getChildNode(aNode, "targetTypeCollection");

				XMLNode[] targetTypeNodes = XMLHelper.getChildNodes(targetTypeCollectionNode, "targetType");

				for (XMLNode targetTypeNode : targetTypeNodes) {

					targetTypeList.add(parseDataTypeNode(targetTypeNode));
				}

				// A later mapping for an equal source type replaces the earlier target list in the
				// map.
				m_theMap.put(dataTypeSpec, targetTypeList);
			}
		}
	}

	/**
	 * A missing precisionRange or scaleRange element, or a missing or blank attribute, leaves that
	 * bound null and its flag false; a flag becomes true only for a case-insensitive "true". A
	 * non-numeric bound throws NumberFormatException out of the constructor.
	 */
	private ValidDataTypeSpecification parseValidityDataNode(Node sourceTypeNode) {

		Integer theMaxPrecision = null, theMinPrecision = null;

		Integer theMaxScale = null, theMinScale = null;

		boolean bIsPrecisionMandatory = false, bIsScaleMandatory = false;

		String theName = XMLHelper.getAttributeNode(sourceTypeNode, "name");

		Node thePrecisionNode = XMLHelper.getChildNode(sourceTypeNode, "precisionRange");

		if (thePrecisionNode != null) {
			String theMaxPrecisionString = XMLHelper.getAttributeNode(thePrecisionNode, "max");
			String theMinPrecisionString = XMLHelper.getAttributeNode(thePrecisionNode, "min");
			String bIsPrecisionMandatoryString = XMLHelper.getAttributeNode(thePrecisionNode, "nullable");

			if (theMaxPrecisionString != null && theMaxPrecisionString.trim().length() > 0) {
				theMaxPrecision = new Integer(theMaxPrecisionString);
			}
			if (theMinPrecisionString != null && theMinPrecisionString.trim().length() > 0) {
				theMinPrecision = new Integer(theMinPrecisionString);
			}
			if (bIsPrecisionMandatoryString != null && bIsPrecisionMandatoryString.trim().length() > 0) {
				bIsPrecisionMandatory = Boolean.parseBoolean(bIsPrecisionMandatoryString);
			}
		}

		Node theScaleNode = XMLHelper.getChildNode(sourceTypeNode, "scaleRange");

		if (theScaleNode != null) {
			String theMaxScaleString = XMLHelper.getAttributeNode(theScaleNode, "max");
			String theMinScaleString = XMLHelper.getAttributeNode(theScaleNode, "min");
			String bIsScaleMandatoryString = XMLHelper.getAttributeNode(theScaleNode, "nullable");

			if (theMaxScaleString != null && theMaxScaleString.trim().length() > 0) {
				theMaxScale = new Integer(theMaxScaleString);
			}
			if (theMinScaleString != null && theMinScaleString.trim().length() > 0) {
				theMinScale = new Integer(theMinScaleString);
			}
			if (bIsScaleMandatoryString != null && bIsScaleMandatoryString.trim().length() > 0) {
				bIsScaleMandatory = Boolean.parseBoolean(bIsScaleMandatoryString);
			}
		}

		ValidDataTypeSpecification dataTypeSpec = new ValidDataTypeSpecification(theName);

		dataTypeSpec.setMaxPrecision(theMaxPrecision);
		dataTypeSpec.setMaxScale(theMaxScale);
		dataTypeSpec.setMinPrecision(theMinPrecision);
		dataTypeSpec.setMinScale(theMinScale);
		dataTypeSpec.setPrecisionMandatory(bIsPrecisionMandatory);
		dataTypeSpec.setScaleMandatory(bIsScaleMandatory);

		return dataTypeSpec;
	}

	@Override
	public DataTypeMappingRule[] getRulesForDataType(DataTypeSpecification sourceDataType) {

		DataTypeMappingRule[] theRuleList;

		if (m_theMap.containsKey(sourceDataType)) {

			ArrayList<DataTypeSpecification> targetList = m_theMap.get(sourceDataType);

			theRuleList = new DataTypeMappingRule[targetList.size()];

			int i = 0;

			for (DataTypeSpecification targetType : targetList) {
				theRuleList[i++] = new DataTypeMappingRule(sourceDataType, targetType);
			}
		} else {
			// Unmapped types get one identity rule: an unknown type X yields the single rule X to
			// X, while a type mapped to two targets yields two rules in file order.
			theRuleList = new DataTypeMappingRule[1];
			theRuleList[0] = new DataTypeMappingRule(sourceDataType, sourceDataType);
		}

		return theRuleList;
	}

	@Override
	public DataTypeSpecification[] getSourceDataTypes() {

		// Array order follows the HashMap's iteration, not the XML file.
		Set<DataTypeSpecification> theList = m_theMap.keySet();

		return theList.toArray(new DataTypeSpecification[theList.size()]);
	}

	/**
	 * Precision and scale are optional; for example precision="10" with no scale attribute gives a
	 * spec with precision 10 and scale null.
	 */
	private static DataTypeSpecification parseDataTypeNode(Node typeNode) {

		Integer thePrecision = null;
		Integer theScale = null;

		String theName = XMLHelper.getAttributeNode(typeNode, "name");

		String thePrecisionString = XMLHelper.getAttributeNode(typeNode, "precision");
		if (thePrecisionString != null && thePrecisionString.trim().length() > 0) {
			thePrecision = new Integer(thePrecisionString);
		}

		String theScaleString = XMLHelper.getAttributeNode(typeNode, "scale");
		if (theScaleString != null && theScaleString.trim().length() > 0) {
			theScale = new Integer(theScaleString);
		}

		return new DataTypeSpecification(theName, thePrecision, theScale);
	}

	@Override
	public ValidDataTypeSpecification[] getValidDataTypes() {
		// Returns a new array on each call, so callers cannot change the stored list through it.
		return m_validDataTypes.toArray(new ValidDataTypeSpecification[0]);
	}
}
