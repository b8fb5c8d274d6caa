/*
 * Reads a capture-definition XML stream once, in the constructor, and turns it into the SQL pieces
 * a capture run needs: staging DDL statements, one database-list query, per-table data movers
 * pairing a source query with a staging insert, and shred queries. Only three kinds of top-level
 * element are routed to the private process methods, and anything else is ignored. The getters
 * only return what the constructor built. Each list keeps the order its elements had in the
 * document.
 */
package oracle.dbtools.migration.capture;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EMManager {
	ArrayList<EMSQL> m_stageDDLs = new ArrayList<EMSQL>();
	EMSQL m_databaseListQuery = null;
	ArrayList<EMDataMover> m_emStageTables = new ArrayList<EMDataMover>();
	ArrayList<EMSQL> m_emShredQuery = new ArrayList<EMSQL>();

	public EMManager(InputStream emxml) throws IOException, SAXException {
		DOMParser p = new DOMParser();
		// Whitespace is kept, so the child lists also hold text nodes; none of them is named
		// stageddl, stagecapture or shredcapture, so the name checks below pass over them.
		p.setPreserveWhitespace(true);
		p.parse(emxml);
		Document emxmldoc = p.getDocument();
		// Only the children of the document's first child node are scanned, which is expected to
		// be the root element of the definition.
		NodeList options = emxmldoc.getChildNodes().item(0).getChildNodes();
		int ndocs = options.getLength();
		for (int i = 0; i < ndocs; i++) {
			Node nd = options.item(i);
			if (nd.getNodeName().equals("stageddl")) {
				processStageDDL(nd);
			} else if (nd.getNodeName().equals("stagecapture")) {
				processStageCapture(nd);
			} else if (nd.getNodeName().equals("shredcapture")) {
				processShredCapture(nd);
			}

		}

	}

	/**
	 * Returns the manager's own list rather than a copy, so changes a caller makes are seen by
	 * every later caller.
	 */
	public ArrayList<EMSQL> getStageDDL() {
		return m_stageDDLs;
	}

	public EMSQL getDatabaseListQuery() {
		return m_databaseListQuery;
	}

	public ArrayList<EMDataMover> getStageTableCapture() {
		return m_emStageTables;
	}

	public ArrayList<EMSQL> getShredQueries() {
		return m_emShredQuery;
	}

	private void processShredCapture(Node nd) {
		XMLNode[] nl = XMLHelper.getChildNodes(nd, "sql");
		for (int i = 0; i < nl.length; i++) {
			EMSQL emsql = new EMSQL(nl[i]);
			m_emShredQuery.add(emsql);
		}
	}

	private void processStageCapture(Node nd) {
		NodeList nl = nd.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			// A stagecapture element may mix listdatabases and stagetablecapture children; each
			// kind is handled separately.
			if (n.getNodeName().equals("listdatabases")) {
				processListDatabases(n);
			} else if (n.getNodeName().equals("stagetablecapture")) {
				processStageTableCapture(n);
			}

		}
	}

	private void processStageTableCapture(Node n) {
		boolean perdb = getPerDatabase(n);
		boolean translation = getTranslation(n);
		EMSQL sourceQuery = getSourceQuery(n);
		EMSQL stageInsert = getStageInsert(n);
		m_emStageTables.add(new EMDataMover(perdb, translation, sourceQuery, stageInsert));
	}

	/**
	 * Any failure here, such as a missing stageinsert or sql child, is printed to standard output
	 * and yields null, so the data mover is built without a staging insert.
	 */
	private EMSQL getStageInsert(Node n) {
		try {
			Node stage = XMLHelper.getChildNode(n, "stageinsert");
			Node sql = XMLHelper.getChildNode(stage, "sql");
			return new EMSQL(sql);
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Without a sourcequery child, an empty EMSQL is returned in place of null, and its getSQL()
	 * gives null.
	 */
	private EMSQL getSourceQuery(Node n) {
		Node sq = XMLHelper.getChildNode(n, "sourcequery");

		if (sq != null) {
			Node sql = XMLHelper.getChildNode(sq, "sql");
			return new EMSQL(sql);
		} else
			return new EMSQL();
	}

	/**
	 * With no attribute the answer is true; otherwise only a case-insensitive "true" counts, so
	 * "TRUE" gives true and "yes" gives false.
	 */
	private boolean getPerDatabase(Node n) {
		NamedNodeMap nmap = n.getAttributes();
		Node nmv = nmap.getNamedItem("perdatabase");
		if (nmv != null) {
			return nmv.getNodeValue().equalsIgnoreCase("true");
		} else {
			return true; // default to perdatabase
		}
	}

	private boolean getTranslation(Node n) {
		NamedNodeMap nmap = n.getAttributes();
		Node nmv = nmap.getNamedItem("translation");
		// The same case-insensitive check applies, but a missing attribute means false.
		if (nmv != null) {
			return nmv.getNodeValue().equalsIgnoreCase("true");
		} else {
			return false;
		}
	}

	private void processListDatabases(Node nd) {
		Node sql = XMLHelper.getChildNode(nd, "sql");
		// Each listdatabases element replaces the previous query, so the last one in document
		// order wins.
		m_databaseListQuery = new EMSQL(sql);
	}

	private void processStageDDL(Node nd) {
		XMLNode[] nl = XMLHelper.getChildNodes(nd, "sql");
		for (int i = 0; i < nl.length; i++) {
			EMSQL emsql = new EMSQL(nl[i]);
			m_stageDDLs.add(emsql);
		}
	}

}
