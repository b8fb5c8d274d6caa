// Stand-in for a platform plug-in of the migration workbench (see MySQLPlugin): the offline capture of a MySQL or
// MariaDB server. Its scripts (MySQL_Capture.sh, MySQL_Capture.bat beside this class) run the mysql client at the
// source site and write the output: mysql.ocp, the files MySQLDatabaseListProvider reads, and one `mysql --xml` file
// of information_schema rows per kind of object. Loading it stores what the online capture (MySQLCapturer) stores,
// one selected database per pass, each a schema of one dummy catalog. It also names the enterprise capture
// definition (MySQLCapture.xml) that the command-line capture stages through.
package oracle.dbtools.migration.workbench.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.xml.parsers.DocumentBuilderFactory;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdIndexDetail;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.AbstractOfflineCapturer;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MySQLOfflineCapturer extends AbstractOfflineCapturer {
    static final String ENTERPRISE_CAPTURE = "/oracle/dbtools/migration/workbench/plugin/MySQLCapture.xml";

    private File m_dir;
    private Properties m_properties;
    private MigrationStorer m_storer;
    private boolean m_catalogStored;
    private final Map<String, List<Map<String, String>>> m_files = new HashMap<>();

    /**
     * Without a selection (Load Offline Capture Output chooses none) every database of the output is captured.
     *
     * @return the name of the server the output came from (the project name), or null if it is no MySQL output
     */
    public String captureInitialize(String path, Properties properties, MigrationStorer storer) throws OfflineCaptureException {
        m_dir = new File(path);
        m_properties = properties;
        m_storer = storer;
        m_catalogStored = false;
        m_files.clear();
        if (!hasMoreDatabase()) {
            ArrayList<String> all = new ArrayList<>();
            try {
                NodeList databases = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(m_dir, properties.getProperty("alldbsfile"))).getElementsByTagName("database");
                for (int i = 0; i < databases.getLength(); i++)
                    all.add(((Element) databases.item(i)).getAttribute("name"));
            } catch (Exception e) {
                throw new OfflineCaptureException(e);
            }
            setSelectedDatabaseList(all);
        }
        return properties.getProperty("hostname");
    }

    public String[] getScriptFiles(int scriptType) {
        return new String[] { scriptType == 1 ? "MySQL_Capture.bat" : "MySQL_Capture.sh" };
    }

    public String[] generateScripts(String outputDir, int scriptType) {
        return null;
    }

    public String getEnterpriseCaptureFileName() {
        return ENTERPRISE_CAPTURE;
    }

    public void cleanUp() {
    }

    public MigrationStorer getStorer() {
        return m_storer;
    }

    public String getModelName() {
        return null;
    }

    public String getSourceURL() {
        return m_properties.getProperty("url");
    }

    /** The catalog once, the current database's schema, then only objects of that schema. */
    public void captureObjects(String type, CaptureContext context, MigrationObjectFilter filter)
        throws PersistenceException, CaptureException {
        String database = getCurrentDatabase();
        if (type.equals("MD_CATALOGS")) {
            if (!m_catalogStored) {
                MdCatalog catalog = new MdCatalog(id(context, "CONNECTIONID"));
                catalog.setCatalogName(MySQLCapturer.LANGUAGE);
                catalog.setDummyFlag("Y");
                m_storer.storeObject(catalog);
                m_catalogStored = true;
            }
            return;
        }
        if (type.equals("MD_SCHEMAS")) {
            MdSchema schema = new MdSchema(id(context, "CATALOGID"));
            schema.setName(database);
            m_storer.storeObject(schema);
            return;
        }
        if (!database.equals(context.getContextVariable("SCHEMA")))
            return;
        DBObjectId schemaId = id(context, "SCHEMAID"), tableId = id(context, "TABLEID");
        switch (type) {
        case "MD_USERS":
            for (Map<String, String> row : rows("users", context, false))
                m_storer.storeObject(new MdUser(schemaId, row.get("GRANTEE")));
            break;
        case "MD_TABLES":
            for (Map<String, String> row : rows("tables", context, false))
                m_storer.storeObject(new MdTable(schemaId, row.get("TAB"), database + "." + row.get("TAB")));
            break;
        case "MD_COLUMNS":
            int order = 1;
            for (Map<String, String> row : rows("columns", context, true)) {
                MdColumn column = new MdColumn(tableId, row.get("COLUMN_NAME"), order++);
                column.setColumnType(row.get("DATA_TYPE"));
                column.setPrecision(Integer.parseInt(row.get("PRECISION_")));
                column.setScale(Integer.parseInt(row.get("SCALE_")));
                column.setNullable(row.get("NULLABLE"));
                column.setDefaultValue(row.get("DEFAULT_VALUE"));
                if (row.get("SEEDVALUE") != null) {
                    column.addProperty("SEEDVALUE", row.get("SEEDVALUE"), id(context, "CONNECTIONID"));
                    column.addProperty("INCREMENT", "1", id(context, "CONNECTIONID"));
                }
                m_storer.storeObject(column);
            }
            break;
        case "MD_INDEXES":
            MdIndexe index = null;
            for (Map<String, String> row : rows("indexes", context, true)) {
                if (index == null || !row.get("INDEX_NAME").equals(index.getIndexName()))
                    index = (MdIndexe) m_storer.storeObject(new MdIndexe(tableId, row.get("INDEX_NAME"), row.get("INDEX_TYPE")));
                m_storer.storeObject(new MdIndexDetail(index.getKey(), utility().getIdForColumn(tableId, row.get("COLUMN_NAME"))));
            }
            break;
        case "MD_CONSTRAINTS":
            captureConstraints(context, tableId);
            break;
        case "MD_VIEWS":
            for (Map<String, String> row : rows("views", context, false)) {
                MdView view = new MdView(schemaId, row.get("TAB"));
                view.setNativeSql(row.get("NATIVE_SQL"));
                view.setLanguage(MySQLCapturer.LANGUAGE);
                m_storer.storeObject(view);
            }
            break;
        case "MD_STORED_PROGRAMS":
            for (Map<String, String> row : rows("routines", context, false)) {
                MdStoredProgram program = new MdStoredProgram(schemaId, row.get("TAB"), row.get("ROUTINE_TYPE"));
                program.setNativeSql(row.get("NATIVE_SQL"));
                program.setLanguage(MySQLCapturer.LANGUAGE);
                m_storer.storeObject(program);
            }
            break;
        case "MD_TRIGGERS":
            if ("MD_TABLES".equals(context.getContextVariable("PER_CONTEXT")))
                for (Map<String, String> row : rows("triggers", context, true)) {
                    MdTrigger trigger = new MdTrigger(tableId, "T", MySQLCapturer.LANGUAGE);
                    trigger.setTriggerName(row.get("TRIGGER_NAME"));
                    trigger.setNativeSql(row.get("NATIVE_SQL"));
                    m_storer.storeObject(trigger);
                }
            break;
        default: // details are stored with their index or constraint; MySQL has no groups or synonyms
        }
    }

    /** Primary and foreign keys (with the referenced columns, when that table is captured) and checks. */
    private void captureConstraints(CaptureContext context, DBObjectId tableId) throws PersistenceException, CaptureException {
        MdConstraint constraint = null;
        for (Map<String, String> row : rows("constraints", context, true)) {
            String type = row.get("CONSTRAINT_TYPE");
            DBObjectId refTable = null;
            if (type.equals("FOREIGN KEY")) {
                DBObjectId refSchema = utility().getIdForSchema(id(context, "CATALOGID"), row.get("REF_DB"));
                refTable = refSchema == null ? null : utility().getIdForTable(refSchema, row.get("REF_TABLE"));
                if (refTable == null)
                    continue; // the referenced database is not captured
            }
            if (constraint == null || !row.get("CONSTRAINT_NAME").equals(constraint.getName())) {
                constraint = new MdConstraint(tableId, row.get("CONSTRAINT_NAME"), type);
                constraint.setLanguage(MySQLCapturer.LANGUAGE);
                constraint.setConstraintText(row.get("CONSTRAINT_TEXT"));
                constraint.setReftableId(refTable);
                constraint = (MdConstraint) m_storer.storeObject(constraint);
            }
            if (row.get("COLUMN_NAME") != null)
                m_storer.storeObject(new MdConstraintDetail(constraint.getKey(), utility().getIdForColumn(tableId, row.get("COLUMN_NAME")), "N"));
            if (refTable != null)
                m_storer.storeObject(new MdConstraintDetail(constraint.getKey(), utility().getIdForColumn(refTable, row.get("REF_COLUMN")), "Y"));
        }
    }

    /** The rows of a data file (its fields by name, SQL NULL as null) of the context's database, or table. */
    private List<Map<String, String>> rows(String kind, CaptureContext context, boolean perTable) throws CaptureException {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> row : file(kind))
            if (row.get("DB").equals(context.getContextVariable("SCHEMA"))
                && (!perTable || row.get("TAB").equals(context.getContextVariable("TABLE"))))
                result.add(row);
        return result;
    }

    private List<Map<String, String>> file(String kind) throws CaptureException {
        List<Map<String, String>> rows = m_files.get(kind);
        if (rows != null)
            return rows;
        rows = new ArrayList<>();
        try {
            NodeList found = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(m_dir, m_properties.getProperty(kind))).getElementsByTagName("row");
            for (int i = 0; i < found.getLength(); i++) {
                Map<String, String> row = new LinkedHashMap<>();
                NodeList fields = ((Element) found.item(i)).getElementsByTagName("field");
                for (int f = 0; f < fields.getLength(); f++) {
                    Element field = (Element) fields.item(f);
                    row.put(field.getAttribute("name"), field.hasAttribute("xsi:nil") ? null : field.getTextContent());
                }
                rows.add(row);
            }
        } catch (Exception e) {
            throw new CaptureException(e);
        }
        m_files.put(kind, rows);
        return rows;
    }

    private PersistenceUtility utility() {
        return m_storer.getPersistenceUtility();
    }

    private static DBObjectId id(CaptureContext context, String name) {
        return (DBObjectId) context.getContextVariable(name);
    }
}
