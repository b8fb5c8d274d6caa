package oracle.dbtools.migration.identifierMapping;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generates a mapping xml from a migration project for a specified captured
 * model, listing the transformed identifiers of the captured objects. The xml
 * mapping that is generated represents the hierarchical structure of the
 * captured model and records for each object its internal id, its qualified
 * source name, its source name, the transformed identifier name and the
 * transformed flag.
 */

public class GenerateMappingXML {
    private Connection m_reposConn = null;
    private IdentifierMappingCmd.IdentifierMappingDetails m_details = null;

    /**
     * Constructor to initailize the data elements
     * 
     * @param reposConn
     *            repository connection
     * @param details
     *            all details passed in for generating the mapping xml
     */
    public GenerateMappingXML(Connection reposConn, IdentifierMappingCmd.IdentifierMappingDetails details) {
        m_details = details;
        m_reposConn = reposConn;
    }

    /**
     * Main method thats executes the generation of the mapping xml. It validates
     * the input details and then based on the contents of the detail object
     * generates the xml mapping for the specified model.
     * 
     * @throws Exception
     */
    public void generateXML() throws Exception {
        DocumentBuilder docBuilder = null;
        Document doc = null;
        Element rootElement = null;
        String internalConnId = null;
        HashMap<String, String> sqlBinds = new HashMap<>();
        ResultSet rs = null;
        ResultSetWrapper rsw = null;
        String repositoryQuery = "select distinct CONNNAME, CONNID from MGV_ALL_DETAILS " + //$NON-NLS-1$
                "WHERE CAPTUREDORCONVERTED = 'CAPTURED'"; //$NON-NLS-1$
        String model = null;
        String filePath = null;
        boolean connNameExists = false;

        model = m_details.getCapturedModel();
        if (model == null || model.trim().equals("")) { //$NON-NLS-1$
            throw new Exception(Messages.getString("GenerateMappingXML.2")); //$NON-NLS-1$
        }

        filePath = m_details.getFilePath();
        if (filePath == null || filePath.equals("")) { //$NON-NLS-1$
            throw new Exception(Messages.getString("GenerateMappingXML.4")); //$NON-NLS-1$
        }

        if (m_reposConn != null) {
            DBUtil dbUtil = null;
            try {
                dbUtil = DBUtil.getInstance(m_reposConn);
                DBUtil.getConnectionResolver().lock(m_reposConn);

                rsw = dbUtil.executeOracleQuery(repositoryQuery, sqlBinds);
                rs = rsw.getResultSet();
                while (rs.next()) {
                    String capModel = rs.getString(1);
                    internalConnId = rs.getString(2);
                    if (capModel.equals(model) || internalConnId.equals(model)) {
                        connNameExists = true;
                        break;
                    }
                }

                if (connNameExists == false) {
                    throw new Exception(Messages.getString("GenerateMappingXML.5") + model + Messages.getString("GenerateMappingXML.6")); //$NON-NLS-1$ //$NON-NLS-2$
                }

                docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                doc = docBuilder.newDocument();
                rootElement = generateCaptureId(internalConnId, doc);
                generateMap(dbUtil, internalConnId, rootElement, doc);

                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
                DOMSource source = new DOMSource(doc);
                File file = new File(filePath);
                StreamResult result = new StreamResult(file);
                transformer.transform(source, result);

                if (file.exists()) {
                    System.out.println(Messages.getString("GenerateMappingXML.8") + "\"" + filePath + "\"" + Messages.getString("GenerateMappingXML.11")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }

            } finally {
                if (rsw != null) {
                    rsw.close();
                }

                DBUtil.getConnectionResolver().unlock(m_reposConn);
            }
        }
    }

    /**
     * Generates the capture ID
     * 
     * @param internalConnId
     *            : The model's internal ID
     * @param document
     *            : XML document to insert the capture id
     * @return Returns the capture id element
     */
    private Element generateCaptureId(String internalConnId, Document document) {
        Element rootElement = document.createElement("IdentifierMapping"); //$NON-NLS-1$
        // adding root elements
        document.appendChild(rootElement);
        // adding attribute to root element
        document.createAttribute("captureId"); //$NON-NLS-1$
        rootElement.setAttribute("captureId", internalConnId); //$NON-NLS-1$
        return rootElement;
    }

    /**
     * Generates whole xml mapping
     * 
     * @param dbUtil
     *            data base utility
     * @param connId
     *            : internal model id
     * @param rootElement
     *            capture id
     * @param doc
     *            mapping xml in form of document
     * 
     * @throws Exception
     */
    private void generateMap(DBUtil dbUtil, String connId, Element rootElement, Document doc) throws Exception {
        Element dBElement = null;
        HashMap<String, String> sqlBinds = null;
        ResultSetWrapper rsw = null;
        ResultSet rs = null;
        String databaseName = null;
        String userName = null;

        if (dbUtil != null) {

            String query = "select distinct s.project_name, s.username from mgv_all_catalogs s, mgv_all_details t where " + //$NON-NLS-1$
                    "s.connection_id = :CONNID and t.connid = :CONNID " + //$NON-NLS-1$
                    " and t.capturedorconverted = 'CAPTURED'"; //$NON-NLS-1$
            sqlBinds = new HashMap<>();
            sqlBinds.put("CONNID", connId); //$NON-NLS-1$
            dBElement = doc.createElement("database"); //$NON-NLS-1$
            rsw = dbUtil.executeOracleQuery(query, sqlBinds);
            rs = rsw.getResultSet();
            while (rs.next()) {
                databaseName = rs.getString(1);
                userName = rs.getString(2);
                doc.createAttribute("databaseName"); //$NON-NLS-1$
                dBElement.setAttribute("databaseName", databaseName); //$NON-NLS-1$
                doc.createAttribute("userName"); //$NON-NLS-1$
                dBElement.setAttribute("userName", userName); //$NON-NLS-1$
                rootElement.appendChild(dBElement);
            }
            rsw.close();

            generateSchemas(dBElement, doc, connId, dbUtil);
        }
    }

    /**
     * Generate schemas
     * 
     * @param dbElement
     *            database element used to add schemas element to this element
     * @param document
     *            objects
     * @param connId
     *            : internal connection id
     * @param dbUtil
     *            data base utility
     * 
     * 
     * @throws Exception
     */
    private void generateSchemas(Element dbElement, Document document, String connId, DBUtil dbUtil) throws Exception {
        Element schemasElement = null;
        String query = "select s.schemaname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, " + //$NON-NLS-1$
                "MD_DERIVATIVES t where connid = :CONNID " + //$NON-NLS-1$
                " and s.objtype = 'MD_SCHEMAS' and s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE " + //$NON-NLS-1$
                "and s.objid = t.SRC_ID and t.DERIVATIVE_REASON = 'SCRATCH'"; //$NON-NLS-1$
        HashMap<String, String> sqlBinds = new HashMap<>();
        sqlBinds.put("CONNID", connId); //$NON-NLS-1$
        ResultSetWrapper rsw = dbUtil.executeOracleQuery(query, sqlBinds);
        ResultSet rs = rsw.getResultSet();
        while (rs.next()) {
            schemasElement = findString("schemas", document); //$NON-NLS-1$
            if (schemasElement == null) {
                schemasElement = document.createElement("schemas"); //$NON-NLS-1$
                dbElement.appendChild(schemasElement);
            }

            String sourceName = rs.getString(1);
            String internalObjId = rs.getString(2);
            String qualifiedSourceName = rs.getString(3);
            String targetName = rs.getString(4);
            String transformed = rs.getString(5);

            Element schemaElement = setData(document, "schema", internalObjId, qualifiedSourceName, sourceName, targetName, transformed); //$NON-NLS-1$
            schemasElement.appendChild(schemaElement);

            generateTables(schemaElement, internalObjId, dbUtil, document);
            generateConstraints(schemaElement, internalObjId, dbUtil, document);
            generateStoredPrograms(schemaElement, internalObjId, dbUtil, document);
            generateSequences(schemaElement, internalObjId, dbUtil, document);
            generateTriggers(schemaElement, internalObjId, dbUtil, document);
            generateViews(schemaElement, internalObjId, dbUtil, document);
            generateIndexes(schemaElement, internalObjId, dbUtil, document);
        }
        rsw.close();
    }

    /**
     * Creates data element and sets element attributes.
     * 
     * @param document
     *            XML document to add elements to
     * @param nameOfElement
     *            name of element
     * @param internalObjId
     * @param qualifiedSourceName
     * @param sourceName
     * @param targetName
     * @param transformed
     * @return Returnes final prepared element
     */
    private Element setData(Document document, String nameOfElement, String internalObjId, String qualifiedSourceName, String sourceName,
            String targetName, String transformed) {
        Element rootElement = document.createElement(nameOfElement);
        setAttributes(document, rootElement, internalObjId, qualifiedSourceName, sourceName, targetName, transformed);
        return rootElement;
    }

    /**
     * Set the attributes of element
     * 
     * @param document
     *            XML document to add elements to
     * @param rootElement
     *            element that is being prepared
     * @param internalObjId
     * @param qualifiedSourceName
     * @param sourceName
     * @param targetName
     * @param transformed
     */
    private void setAttributes(Document document, Element rootElement, String internalObjId, String qualifiedSourceName, String sourceName,
            String targetName, String transformed) {
        document.createAttribute("internalObjID"); //$NON-NLS-1$
        rootElement.setAttribute("internalObjID", internalObjId); //$NON-NLS-1$
        document.createAttribute("qualifiedSourceName"); //$NON-NLS-1$
        rootElement.setAttribute("qualifiedSourceName", qualifiedSourceName); //$NON-NLS-1$
        document.createAttribute("sourceName"); //$NON-NLS-1$
        rootElement.setAttribute("sourceName", sourceName); //$NON-NLS-1$
        document.createAttribute("targetName"); //$NON-NLS-1$
        rootElement.setAttribute("targetName", targetName); //$NON-NLS-1$
        document.createAttribute("transformed"); //$NON-NLS-1$
        rootElement.setAttribute("transformed", transformed); //$NON-NLS-1$
    }

    /**
     * Generate schema's tables and columns
     * 
     * @param schemaElement
     *            schema element used to add tables element to this element
     * @param internalObjId
     *            : internal schema id
     * @param dbUtil
     *            data base utility
     * 
     * @throws Exception
     */
    private void generateTables(Element schemaElement, String internalObjId, DBUtil dbUtil, Document document) throws Exception {
        Element tablesElement = null;
        Element rootElement = null;

        String query = "select s.objname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, " + //$NON-NLS-1$
                "MD_DERIVATIVES t where s.objtype = 'MD_TABLES' and s.schemaid = :SCHID " + //$NON-NLS-1$
                "and s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE and s.objid = t.SRC_ID and " + //$NON-NLS-1$
                "t.DERIVATIVE_REASON = 'SCRATCH'"; //$NON-NLS-1$
        HashMap<String, String> sqlBinds = new HashMap<>();
        sqlBinds.put("SCHID", internalObjId); //$NON-NLS-1$
        ResultSetWrapper rsw = dbUtil.executeOracleQuery(query, sqlBinds);
        ResultSet rs = rsw.getResultSet();
        while (rs.next()) {
            tablesElement = findString("tables", schemaElement); //$NON-NLS-1$
            if (tablesElement == null) {
                tablesElement = document.createElement("tables"); //$NON-NLS-1$
                schemaElement.appendChild(tablesElement);
            }

            String sourceName = rs.getString(1);
            String tableInternalObjId = rs.getString(2);
            String qualifiedSourceName = rs.getString(3);
            String targetName = rs.getString(4);
            String transformed = rs.getString(5);

            rootElement = setData(document, "table", tableInternalObjId, qualifiedSourceName, sourceName, targetName, transformed); //$NON-NLS-1$
            tablesElement.appendChild(rootElement);
            generateColumns(rootElement, internalObjId, tableInternalObjId, dbUtil, document);
        }
        rsw.close();
    }

    /**
     * Generate table's columns
     * 
     * @param tablesElement
     *            this element is needed to add generated columns to
     * @param schemaId
     *            internal schema id
     * @param tblId
     *            internal table id the columns of this table will be generated
     * @param dbUtil
     *            data base utility
     * @param document
     *            XML document to add elements to
     * @throws Exception
     */
    private void generateColumns(Element tablesElement, String schemaId, String tblId, DBUtil dbUtil, Document document) throws Exception {
        Element columnsElement = null;

        String query = "select s.objname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, " + //$NON-NLS-1$
                "MD_DERIVATIVES t where s.objtype = 'MD_COLUMNS' AND s.schemaid = :SCHID and " + //$NON-NLS-1$
                "s.mainobjid = :TBLID and s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE and " + //$NON-NLS-1$
                "s.objid = t.SRC_ID and t.DERIVATIVE_REASON = 'SCRATCH'"; //$NON-NLS-1$
        HashMap<String, String> sqlBinds = new HashMap<>();
        sqlBinds.put("SCHID", schemaId); //$NON-NLS-1$
        sqlBinds.put("TBLID", tblId); //$NON-NLS-1$
        ResultSetWrapper rsw = dbUtil.executeOracleQuery(query, sqlBinds);
        ResultSet rs = rsw.getResultSet();
        while (rs.next()) {
            columnsElement = findString("columns", tablesElement); //$NON-NLS-1$
            if (columnsElement == null) {
                columnsElement = document.createElement("columns"); //$NON-NLS-1$
                tablesElement.appendChild(columnsElement);
            }

            String objName = rs.getString(1);
            String objId = rs.getString(2);
            String qualifiedName = rs.getString(3);
            String newIdentifier = rs.getString(4);
            String transformed = rs.getString(5);

            Element columnElement = setData(document, "column", objId, qualifiedName, objName, newIdentifier, transformed); //$NON-NLS-1$
            columnsElement.appendChild(columnElement);
        }
        rsw.close();
    }

    /**
     * Returns the first element with the given tag name below the given node
     * 
     * @param findStr
     *            tag name to look for
     * @param element
     *            element or document to search in
     * @return
     *         returns the first element with the tag name findStr or null if not found
     */
    private Element findString(String findStr, Node element) {
        NodeList nodeList = null;
        if (element instanceof Element) {
            nodeList = ((Element) element).getElementsByTagName(findStr);
        } else if (element instanceof Document) {
            nodeList = ((Document) element).getElementsByTagName(findStr);
        }

        for (int index = 0; index < nodeList.getLength(); index++) {
            Node node = nodeList.item(index);
            if (node != null && node.getNodeName().equals(findStr)) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * Generate schema's stored programs
     * 
     * @param schemaElement
     *            schema element used to add stored programs element to this
     *            element
     * @param internalObjId
     *            : internal schema id
     * @param dbUtil
     *            data base utility
     * 
     * 
     * @throws Exception
     */
    private void generateStoredPrograms(Element schemaElement, String internalObjId, DBUtil dbUtil, Document document) throws Exception {
        Element fncElement = null;
        Element storedProElement = null;
        ResultSet rs = null;
        ResultSetWrapper rsw = null;

        String query = "select distinct t.objname, t.objid, t.qualifiedname, s.programtype, q.NEW_IDENTIFIER, q.TRANSFORMED from mgv_all_details t, " + //$NON-NLS-1$
                "mgv_all_stored_programs s, MD_DERIVATIVES q where objtype = 'MD_STORED_PROGRAMS'" + //$NON-NLS-1$
                " and t.schemaid = :SCHID and s.schema_id = :SCHID and s.stored_program_id = t.objid and t.capturedorconverted = 'CAPTURED' and " + //$NON-NLS-1$
                "t.objtype = q.SRC_TYPE and t.objid = q.SRC_ID and q.DERIVATIVE_REASON = 'SCRATCH'"; //$NON-NLS-1$
        HashMap<String, String> sqlBinds = new HashMap<>();
        sqlBinds.put("SCHID", internalObjId); //$NON-NLS-1$
        rsw = dbUtil.executeOracleQuery(query, sqlBinds);
        rs = rsw.getResultSet();
        while (rs.next()) {
            String objName = rs.getString(1);
            String objId = rs.getString(2);
            String qualifiedName = rs.getString(3);
            String spType = rs.getString(4);

            String newIdentifier = rs.getString(5);
            String transformed = rs.getString(6);

            if (spType.equals("FUNCTION")) { //$NON-NLS-1$
                fncElement = findString("functions", schemaElement); //$NON-NLS-1$
                if (fncElement == null) {
                    fncElement = document.createElement("functions"); //$NON-NLS-1$
                    schemaElement.appendChild(fncElement);
                }

                storedProElement = document.createElement("function"); //$NON-NLS-1$

            } else if (spType.equals("PROCEDURE")) { //$NON-NLS-1$
                fncElement = findString("procedures", schemaElement); //$NON-NLS-1$
                if (fncElement == null) {
                    fncElement = document.createElement("procedures"); //$NON-NLS-1$
                    schemaElement.appendChild(fncElement);
                }
                storedProElement = document.createElement("procedure"); //$NON-NLS-1$
            }

            setAttributes(document, storedProElement, objId, qualifiedName, objName, newIdentifier, transformed);
            fncElement.appendChild(storedProElement);
        }
        rsw.close();
    }

    /**
     * Generate schema's sequences
     * 
     * @param schemaElement
     *            schema element used to add sequences element to this element
     * @param internalObjId
     *            : internal schema id
     * @param dbUtil
     *            data base utility
     * 
     * 
     * @throws Exception
     */
    private void generateSequences(Element schemaElement, String internalObjId, DBUtil dbUtil, Document document) throws Exception {
        Element sequencesElement = null;

        String query = "select s.objname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, " + //$NON-NLS-1$
                "MD_DERIVATIVES t where s.objtype = 'MD_SEQUENCES' and s.schemaid = :SCHID " + //$NON-NLS-1$
                "and s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE and s.objid = t.SRC_ID and " + //$NON-NLS-1$
                "t.DERIVATIVE_REASON = 'SCRATCH'"; //$NON-NLS-1$
        HashMap<String, String> sqlBinds = new HashMap<>();
        sqlBinds.put("SCHID", internalObjId); //$NON-NLS-1$
        ResultSetWrapper rsw = dbUtil.executeOracleQuery(query, sqlBinds);
        ResultSet rs = rsw.getResultSet();
        while (rs.next()) {
            sequencesElement = findString("sequences", schemaElement); //$NON-NLS-1$
            if (sequencesElement == null) {
                sequencesElement = document.createElement("sequences"); //$NON-NLS-1$
                schemaElement.appendChild(sequencesElement);
            }

            String objName = rs.getString(1);
            String objId = rs.getString(2);
            String qualifiedName = rs.getString(3);
            String newIdentifier = rs.getString(4);
            String transformed = rs.getString(5);

            Element sequenceElement = setData(document, "sequence", objId, qualifiedName, objName, newIdentifier, transformed); //$NON-NLS-1$

            sequencesElement.appendChild(sequenceElement);
        }
        rsw.close();
    }

    /**
     * Generate schema's trggers
     * 
     * @param schemaElement
     *            schema element used to add triggers element to this element
     * @param internalObjId
     *            internal schema id
     * @param dbUtil
     *            data base utility
     * 
     * 
     * @throws Exception
     */
    private void generateTriggers(Element schemaElement, String internalObjId, DBUtil dbUtil, Document document) throws Exception {
        Element triggersElement = null;

        String query = "select s.objname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, " + //$NON-NLS-1$
                "MD_DERIVATIVES t where s.objtype = 'MD_TRIGGERS' and s.schemaid = :SCHID " + //$NON-NLS-1$
                "and s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE and s.objid = t.SRC_ID and " + //$NON-NLS-1$
                "t.DERIVATIVE_REASON = 'SCRATCH'"; //$NON-NLS-1$
        HashMap<String, String> sqlBinds = new HashMap<>();
        sqlBinds.put("SCHID", internalObjId); //$NON-NLS-1$
        ResultSetWrapper rsw = dbUtil.executeOracleQuery(query, sqlBinds);
        ResultSet rs = rsw.getResultSet();
        while (rs.next()) {
            triggersElement = findString("triggers", schemaElement); //$NON-NLS-1$
            if (triggersElement == null) {
                triggersElement = document.createElement("triggers"); //$NON-NLS-1$
                schemaElement.appendChild(triggersElement);
            }

            String objName = rs.getString(1);
            String objId = rs.getString(2);
            String qualifiedName = rs.getString(3);
            String newIdentifier = rs.getString(4);
            String transformed = rs.getString(5);

            Element triggerElement = setData(document, "trigger", objId, qualifiedName, objName, newIdentifier, transformed); //$NON-NLS-1$

            triggersElement.appendChild(triggerElement);
        }
        rsw.close();
    }

    /**
     * Generate schema's views
     * 
     * @param schemaElement
     *            schema element used to add views element to this element
     * @param internalObjId
     *            internal schema id
     * @param dbUtil
     *            data base utility
     * 
     * 
     * @throws Exception
     */
    private void generateViews(Element schemaElement, String internalObjId, DBUtil dbUtil, Document document) throws Exception {
        Element viewsElement = null;

        String query = "select s.objname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, " + //$NON-NLS-1$
                "MD_DERIVATIVES t where s.objtype = 'MD_VIEWS' and s.schemaid = :SCHID and " + //$NON-NLS-1$
                "s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE and s.objid = t.SRC_ID and " + //$NON-NLS-1$
                "t.DERIVATIVE_REASON = 'SCRATCH'"; //$NON-NLS-1$

        HashMap<String, String> sqlBinds = new HashMap<>();
        sqlBinds.put("SCHID", internalObjId); //$NON-NLS-1$
        ResultSetWrapper rsw = dbUtil.executeOracleQuery(query, sqlBinds);
        ResultSet rs = rsw.getResultSet();
        while (rs.next()) {
            viewsElement = findString("views", schemaElement); //$NON-NLS-1$
            if (viewsElement == null) {
                viewsElement = document.createElement("views"); //$NON-NLS-1$
                schemaElement.appendChild(viewsElement);
            }

            String objName = rs.getString(1);
            String objId = rs.getString(2);
            String qualifiedName = rs.getString(3);
            String newIdentifier = rs.getString(4);
            String transformed = rs.getString(5);

            Element viewElement = setData(document, "view", objId, qualifiedName, objName, newIdentifier, transformed); //$NON-NLS-1$

            viewsElement.appendChild(viewElement);
        }
        rsw.close();
    }

    /**
     * Generate schema's indexes
     * 
     * @param schemaElement
     *            schema element used to add indexes element to this element
     * @param internalObjId
     *            internal schema id
     * @param dbUtil
     *            data base utility
     * 
     * 
     * @throws Exception
     */
    private void generateIndexes(Element schemaElement, String internalObjId, DBUtil dbUtil, Document document) throws Exception {
        Element indexesElement = null;

        String query = "select s.objname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, " + //$NON-NLS-1$
                "MD_DERIVATIVES t where s.objtype = 'MD_INDEXES' and s.schemaid = :SCHID " + //$NON-NLS-1$
                "and s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE and s.objid = t.SRC_ID and " + //$NON-NLS-1$
                "t.DERIVATIVE_REASON = 'SCRATCH'"; //$NON-NLS-1$

        HashMap<String, String> sqlBinds = new HashMap<>();
        sqlBinds.put("SCHID", internalObjId); //$NON-NLS-1$
        ResultSetWrapper rsw = dbUtil.executeOracleQuery(query, sqlBinds);
        ResultSet rs = rsw.getResultSet();
        while (rs.next()) {
            indexesElement = findString("indexes", schemaElement); //$NON-NLS-1$
            if (indexesElement == null) {
                indexesElement = document.createElement("indexes"); //$NON-NLS-1$
                schemaElement.appendChild(indexesElement);
            }

            String objName = rs.getString(1);
            String objId = rs.getString(2);
            String qualifiedName = rs.getString(3);
            String newIdentifier = rs.getString(4);
            String transformed = rs.getString(5);

            Element indexElement = setData(document, "index", objId, qualifiedName, objName, newIdentifier, transformed); //$NON-NLS-1$

            indexesElement.appendChild(indexElement);
        }
        rsw.close();
    }

    /**
     * Generate schema's constraints
     * 
     * @param schemaElement
     *            schema element used to add constraints element to this element
     * @param internalObjId
     *            internal schema id
     * @param dbUtil
     *            data base utility
     * 
     * 
     * @throws Exception
     */
    private void generateConstraints(Element schemaElement, String internalObjId, DBUtil dbUtil, Document document) throws Exception {
        Element constraintsElement = null;
        String query = "select s.objname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, " + //$NON-NLS-1$
                "MD_DERIVATIVES t where s.objtype = 'MD_CONSTRAINTS' and s.schemaid = :SCHID " + //$NON-NLS-1$
                "and s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE and s.objid = t.SRC_ID and " + //$NON-NLS-1$
                "t.DERIVATIVE_REASON = 'SCRATCH'"; //$NON-NLS-1$

        HashMap<String, String> sqlBinds = new HashMap<>();
        sqlBinds.put("SCHID", internalObjId); //$NON-NLS-1$
        ResultSetWrapper rsw = dbUtil.executeOracleQuery(query, sqlBinds);
        ResultSet rs = rsw.getResultSet();
        while (rs.next()) {
            constraintsElement = findString("constraints", schemaElement); //$NON-NLS-1$
            if (constraintsElement == null) {
                constraintsElement = document.createElement("constraints"); //$NON-NLS-1$
                schemaElement.appendChild(constraintsElement);
            }

            String objName = rs.getString(1);
            String objId = rs.getString(2);
            String qualifiedName = rs.getString(3);
            String newIdentifier = rs.getString(4);
            String transformed = rs.getString(5);

            Element constraintElement = setData(document, "constraint", objId, qualifiedName, objName, newIdentifier, transformed); //$NON-NLS-1$

            constraintsElement.appendChild(constraintElement);
        }
        rsw.close();
    }
}
