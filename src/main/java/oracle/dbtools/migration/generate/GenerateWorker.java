/*
 * Turns the migrated repository metadata of one connection into Oracle SQL scripts, written
 * through a GenerationOutputStream: users, emulation objects, sequences, tables with their
 * constraints and indexes, synonyms, roles, and then translated and untranslated code objects.
 * runGenerate drives the run in a fixed order. generateCreateUsers writes the user scripts and
 * fills m_schemaCache. generateSchema then makes a pass per schema, writes translated objects in
 * the stored generation order, and makes a second pass over the cached schemas for role grants,
 * foreign keys, untranslated triggers, views and programs, and view recompiles. SQL text comes
 * from a StringTemplate group loaded by name, and progress is reported to listeners as
 * GenerateEvent objects. When the file output option selects dump mode, each piece goes to its own
 * file under the output directory, and MASTER_SCRIPT.sql collects @@ calls and connect statements
 * in run order.
 */
package oracle.dbtools.migration.generate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdIndexDetail;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdPackage;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdSequence;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdSynonym;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.MgvAllCatalogsRec;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.TranslationContext;
import oracle.dbtools.migration.core.Cancelable;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.parser.ParserFactory;
import oracle.dbtools.migration.parser.internalapi.ITranslationAll;
import oracle.dbtools.migration.persistence.MigrGenerationOrder;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.logging.ClickableLogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;

import org.antlr.stringtemplate.CommonGroupLoader;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

/**
 * Implements Cancelable: signalCancel only sets a flag, and the generation loops poll it between
 * items and return early, leaving whatever output was already written in place.
 */
public class GenerateWorker implements Cancelable {
    /**
     * Repository access, used to load objects, to save generated SQL back onto them and to reach
     * the raw connection for the direct queries in this class.
     */
    private PersistenceManager m_persistenceManager;

    /**
     * Id of the connection being generated. It scopes the catalog, schema and generation-order
     * lookups, and generateUDTTable uses it as the derived id to find the source connection.
     */
    private DBObjectId m_connectionId;

    /**
     * Current destination for generated text. In dump mode it is closed and replaced each time a
     * new file is opened, so a reference cached across a file switch would point at a closed
     * stream.
     */
    private GenerationOutputStream m_outputStream;

    private String m_outputDir;

    /**
     * Stream for MASTER_SCRIPT.sql, created lazily on the first file switch; every write to it
     * sits behind a getDumpFlag check.
     */
    private GenerationOutputStream m_masterDumpStream = null;

    private File m_masterFile = null;

    /**
     * When true, the first '-- ' in each rendered drop statement for sequences and tables is
     * removed before printing.
     */
    private boolean _genDropStmts;

    private StringTemplateGroup m_templateGroup;

    private PersistenceUtility m_persistenceUtility;

    private GenerateAudience m_audience;

    /**
     * Set by signalCancel and read by shouldCancel; once set, it stays set for the rest of the
     * worker's life.
     */
    private boolean m_shouldCancel = false;

    private String m_templateName;

    /**
     * Template group name used by the constructors that take no template name.
     */
    private static final String DEFAULT_TEMPLATE_NAME = "10g";

    private MigrationObjectFilterList m_filters;

    /**
     * Fourteen-digit stamp running from year down to second, which sorts correctly as text; it
     * goes into the preamble of each user script.
     */
    private static final SimpleDateFormat S_DATEFORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Collects 'SCHEMA.VIEW' entries for every view written during the run. generateRecompileViews
     * filters it by schema prefix, and it is never cleared.
     */
    private ArrayList<String> m_viewsListForRecompile;

    private static Logger s_log = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");

    /**
     * When true, generateIndividualSchema skips sequences and roles, and generateIndividualTable
     * stops after the table and its comment.
     */
    private boolean m_tablesOnly = false;

    /**
     * Schemas seen by generateCreateUsers, keyed by schema id. The second pass of generateSchema
     * iterates it in Hashtable order, which need not match catalog order, and findParentSchema
     * checks it before going to the repository.
     */
    private Hashtable<DBObjectId, MdSchema> m_schemaCache = new Hashtable<DBObjectId, MdSchema>();

    /**
     * Number of schemas that pass the filters. With exactly one schema and least-privilege mode,
     * user creation, schema markers and connect statements are suppressed.
     */
    private int m_numSchema;

    /**
     * Name of the data move user, taken from the first schema visited and kept for the whole run.
     */
    private String m_dataMoveUser;

    /**
     * Copied from runGenerate's argument before any step reads it.
     */
    private boolean m_attemptLeastPrivilege;

    /**
     * Directory key (a schema name, or 'Emulation') whose folder receives the next per-object file
     * in dump mode.
     */
    private String m_currentSchemaDumpDir;

    /**
     * Maps a directory key to the full path of the folder made for it; entries are added by
     * createDirectory.
     */
    private Hashtable<String, String> m_SchemaDumpHashTable = null;

    /**
     * Maps an object id to the grant SQL printed after that object; an id with no entry gets no
     * grants.
     */
    private HashMap<Long, String> m_dependencies = null;

    /**
     * Counts emulation packages written. With the entire-package option on, any value above zero
     * stops further copies.
     */
    private int m_counterForEmulationPkg = 0;

    /**
     * Builds a worker bound to one connection and one initial output stream; the filters restrict
     * which catalogs, schemas and objects are generated.
     */
    public GenerateWorker(PersistenceManager pm, DBObjectId connectionId, GenerationOutputStream os,
        String templateName, MigrationObjectFilterList filters, boolean genDropStmts) {
        setPersistenceManager(pm);
        setPersistenceUtility(PersistenceUtility.getInstance(pm));
        setConnectionId(connectionId);
        setOutputStream(os);
        // Must run before setTemplateName, because StringTemplateGroup.loadGroup finds the named
        // group through the loader registered here.
        loadTemplates();
        m_audience = new GenerateAudience();
        setTemplateName(templateName);
        setFilters(filters);
        loadDependencies(pm);
        _genDropStmts = genDropStmts;
    }

    /**
     * Sets m_dependencies to a fresh map. The object ids it holds decide whether
     * generateIndividualTable and generateIndividualPersistableObject append grants.
     */
    private void loadDependencies(PersistenceManager pm) {

        // Query text that pairs a derived child table, view or program with the schema name of a
        // derived parent view or program in a different schema. It follows md_migr_dependency
        // through md_derivatives rows that have an original identifier and no derivative reason.
        String sql =
            "select distinct  a1.objid, a1.objname,a2.schemaName grantee  "
                + "from md_migr_dependency d,md_derivatives d1, md_derivatives d2,mgv_All_details a1, mgv_all_details a2  " + "where d1.src_id = d.child_id "
                + "and d2.src_id = d.parent_id " + "and d1.derivative_reason IS NULL " + "and d1.original_identifier IS NOT NULL " + "and d2.derivative_reason IS NULL "
                + "and d2.original_identifier IS NOT NULL " + "and a1.objid = d1.derived_id "
                + "and a2.objid = d2.derived_id "
                + "and d.child_object_type IN ('MD_TABLES','MD_VIEWS','MD_STORED_PROGRAMS') "
                + "and d.parent_object_type IN ('MD_VIEWS','MD_STORED_PROGRAMS') " + "and a1.schemaid <> a2.schemaid";
        // Has to be non-null before the containsKey calls made while tables and translated objects
        // are written, which is why the constructor calls this method.
        m_dependencies = new HashMap<Long, String>();
        ResultSet rs = null;
        PreparedStatement stmt = null;

        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
            }
        }
        if (stmt != null)
            try {
                stmt.close();
            } catch (SQLException e) {
            }
    }

    /**
     * Uses the default template group name.
     */
    public GenerateWorker(PersistenceManager pm, DBObjectId connectionId, GenerationOutputStream os,
        MigrationObjectFilterList filters, boolean genDropStmts) {
        this(pm, connectionId, os, DEFAULT_TEMPLATE_NAME, filters, genDropStmts);
    }

    /**
     * Uses the default template group and leaves drop statements as rendered.
     */
    public GenerateWorker(PersistenceManager pm, DBObjectId connectionId, GenerationOutputStream os,
        MigrationObjectFilterList filters) {
        this(pm, connectionId, os, DEFAULT_TEMPLATE_NAME, filters, false);
    }

    /**
     * Registers a classpath loader for the templates package and the angle-bracket lexer globally
     * on StringTemplateGroup, so every group loaded afterwards in the process uses <attr> syntax.
     */
    private void loadTemplates() {
        StringTemplateGroup.registerGroupLoader(new CommonGroupLoader("oracle/dbtools/migration/generate/templates",
            null));
        StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
    }

    /**
     * Runs the whole generation. Returns true on success, and false on cancel or on a repository
     * lookup failure; a GenerateException from file handling propagates to the caller. Events
     * carry id 4 at the start, 5 at the end and 6 on failure.
     */
    public boolean runGenerate(boolean attemptLeastPrivilege) throws GenerateException {
        try {
            MigrationLogUtil.startMigrationLogSession(getConnectionId());

            GenerateEvent event =
                new GenerateEvent(4, "",
                    MigrationAddinArb.getString("BEGIN_GENERATE"));
            fireEventListeners(event);

            this.m_attemptLeastPrivilege = attemptLeastPrivilege;
            // Must be known before generateCreateUsers, which uses the count to decide on
            // emulation users and the data move user.
            m_numSchema = findSchemaCount(); // Get number of schemas for given migration

            // Switches off SQL*Plus substitution variables, so an '&' inside generated code is not
            // taken as a prompt.
            getOutputStream().println("SET DEFINE OFF;");
            generateCreateUsers();
            generateSchema();
            // In dump mode the current stream is a per-object file, so the final DISCONNECT goes
            // to the master script instead.
            if (getDumpFlag() == true) {
                m_masterDumpStream.println("DISCONNECT;");
            } else {
                getOutputStream().println("DISCONNECT;");
            }
            // A cancel returns false without firing the completion event.
            if (shouldCancel()) {
                return false;
            }
            event.setEventId(5);
            fireEventListeners(event);

        } catch (PersistenceException e) {
            // Failure path: an event with id 6 carries the message, and the log record includes a
            // clickable entry for the event source.
            GenerateEvent event =
                new GenerateEvent(6, "", e.getLocalizedMessage());
            s_log.log(Level.SEVERE, Messages.getString("GenerateWorker.5"), new Object[] {
                e.getLocalizedMessage(), event.getEventSource(),
                new ClickableLogInfo(event.getEventSource(), Messages.getString("GenerateWorker.6")) });
            fireEventListeners(event);
            return false;
        } catch (NoSuchObjectException e) {
            GenerateEvent event =
                new GenerateEvent(6, "", e.getLocalizedMessage());
            s_log.log(Level.SEVERE, Messages.getString("GenerateWorker.8"), new Object[] {
                e.getLocalizedMessage(), event.getEventSource(),
                new ClickableLogInfo(event.getEventSource(), Messages.getString("GenerateWorker.9")) });
            fireEventListeners(event);
            return false;
        } finally {
            // Runs on every exit, including cancel and failure. It releases the persistence cache
            // and, in dump mode, closes the last per-object file and the master script. In normal
            // mode the caller's stream is left open.
            getPersistenceManager().releaseCache();
            if (getDumpFlag() == true) {
                getOutputStream().close();
                m_masterDumpStream.close();
            }
        }
        return true;
    }

    /**
     * Counts the filtered schemas under the connection; runGenerate stores the result in
     * m_numSchema.
     */
    public int findSchemaCount() throws PersistenceException {
        return getPersistenceUtility().getSchemaCountForConnectionId(getConnectionId(), m_filters);
    }

    /**
     * Writes CREATE USER scripts catalog by catalog and schema by schema, and caches each schema
     * for the later passes. With one schema in least-privilege mode no user, role grant or
     * Emulation user is written, but schemas are still cached and events still fired.
     */
    protected void generateCreateUsers() throws PersistenceException, NoSuchObjectException, GenerateException {
        CloseableIterator catalogsForConnectionId =
            m_persistenceUtility.getCatalogsForConnectionId(getConnectionId(), m_filters);
        // Keeps the shared Emulation user to at most one copy per run, even when several catalogs
        // are visited.
        boolean writtenEmulationPackage = false;
        boolean useEmulation = true;
        if (m_numSchema == 1) {
            if (m_attemptLeastPrivilege == true) {
                useEmulation = false;
            }
        }

        while (catalogsForConnectionId.hasNext()) {
            MgvAllCatalogsRec catalog = (MgvAllCatalogsRec)catalogsForConnectionId.next();
            CloseableIterator schemas =
                m_persistenceUtility.getSchemasforCatalogId(catalog.getCatalogId(), m_filters);

            // With the entire-emulation-package option, one Emulation user is written ahead of the
            // first schema's user. An anonymous object supplies getName for the template's
            // mdschema attribute.
            if (useEmulation == true && writtenEmulationPackage == false) {
                if (TranslationContext.getGenerateEntireEmulationPkg() == true) {
                    MigrationConfig config =
                        MigrationConfig.getInstance(Preferences.getPreferences());
                    StringTemplate createUser;
                    if (config.getMigrate12c() == true) {
                        createUser = getTemplateGroup().getInstanceOf("CreateUser12c");
                    } else {
                        createUser = getTemplateGroup().getInstanceOf("CreateUser");
                    }
                    createUser.setAttribute("mdschema", new Object() {
                        public String getName() {
                            return "Emulation";
                        }
                    });
                    String userSqlString = createUser.toString();
                    // Widens the Emulation user's privileges: each 'CREATE SYNONYM' becomes '
                    // CREATE SYNONYM,CREATE PUBLIC SYNONYM '. generateEmulationPackage writes
                    // public synonyms in the same mode.
                    userSqlString =
                        userSqlString.replaceAll("CREATE SYNONYM",
                            " CREATE SYNONYM,CREATE PUBLIC SYNONYM ");
                    getOutputStream().println(userSqlString);
                    writtenEmulationPackage = true;
                }
            }
            while (schemas.hasNext()) {
                // Cancel is checked before each schema; the schema iterator is closed and event 3
                // fired before returning.
                if (shouldCancel()) {
                    schemas.close();
                    fireEventListeners(new GenerateEvent(3, null, null));
                    return;
                }
                MdSchema schema = (MdSchema)schemas.next();

                // Data move user
                if (m_dataMoveUser == null) {
                    // The first schema visited names the data move user, with '_DMU' appended.
                    m_dataMoveUser = schema.getName() + "_DMU";

                    // Make sure name is at most 30 chars
                    while (m_dataMoveUser.length() > 30) {
                        // Worked example: a 31-character schema name gives 35 characters with
                        // '_DMU'; dropping two leading characters per pass gives 33, 31, then 29,
                        // which ends the loop.
                        m_dataMoveUser = m_dataMoveUser.substring(2);
                    }
                }
                // Every visited schema is cached, whether or not user SQL is written for it, so
                // the second pass of generateSchema covers it.
                m_schemaCache.put(schema.getKey(), schema);
                GenerateEvent event =
                    new GenerateEvent(1,
                        MigrationAddinArb.getString("MD_USER"), schema.getName());
                try {
                    fireEventListeners(event);

                    // File name used in dump mode; the schema name goes into it unchanged.
                    String createUserScript = "CREATE_USER_" + schema.getName() + ".sql";

                    if (useEmulation == true) {
                        MigrationConfig config =
                            MigrationConfig.getInstance(Preferences.getPreferences());
                        StringTemplate createUser;
                        // The 12c option selects a separate user template.
                        if (config.getMigrate12c() == true) {
                            createUser = getTemplateGroup().getInstanceOf("CreateUser12c");
                        } else {
                            createUser = getTemplateGroup().getInstanceOf("CreateUser");
                        }
                        createUser.setAttribute("mdschema", schema);
                        createUser.setAttribute("genoptions", MigrationAddin.getMigrationConfig());
                        String userSqlString = createUser.toString();
                        try {
                            // In dump mode each user gets its own file in the output directory
                            // root, and the master script calls it with @@ in schema order.
                            if (getDumpFlag() == true) {
                                setOutputStream(getOutputDir(), createUserScript);

                                m_masterDumpStream.println("@@" + createUserScript);
                            }

                            // The preamble header carries the generation time, formatted with
                            // S_DATEFORMAT.
                            getOutputStream().startPreamble(
                                Messages.getString("GenerateWorker.10")
                                    + S_DATEFORMAT.format(Calendar.getInstance().getTime()));
                        } catch (FileNotFoundException e) {

                            throw new GenerateException(e);
                        } catch (UnsupportedEncodingException e) {

                            throw new GenerateException(e);
                        }

                        // Switches off substitution scanning for the user script.
                        getOutputStream().println("SET SCAN OFF;");
                        getOutputStream().println(userSqlString);
                        // reset clears the attributes so the variable can be reused for the role
                        // grant below.
                        createUser.reset();

                        CloseableIterator roles = null;

                        try {
                            // Any group for the schema, role or not, triggers the create-role
                            // grant; only whether one exists is tested.
                            roles =
                                m_persistenceUtility.getGroupsForSchemaId(schema.getKey(), m_filters);
                            // Let the user create roles if it has any.
                            if (roles.hasNext()) {
                                createUser =
                                    getTemplateGroup().getInstanceOf("GrantCreateRole");
                                createUser.setAttribute("mdschema", schema);
                                createUser.setAttribute("genoptions",
                                    MigrationAddin.getMigrationConfig());
                                userSqlString = createUser.toString();
                                getOutputStream().println(userSqlString);
                                createUser.reset();
                            }
                        } finally {
                            if (roles != null) {
                                roles.close();
                            }
                        }
                    }
                } finally {
                    // Fired in finally, so listeners see the id 2 event even when writing the user
                    // fails.
                    event.setEventId(2);
                    fireEventListeners(event);
                }

            }

            // Create the data move user
            if ((m_numSchema > 1) && (MigrationAddin.getMigrationConfig().getGenerateDataMoveUserFlag() == true)) {

                StringTemplate createUser = getTemplateGroup().getInstanceOf("CreateDataMoveUser");
                createUser.setAttribute("username", m_dataMoveUser);
                String userSqlString = createUser.toString();
                getOutputStream().println(userSqlString);

            }
            // Ends the preamble section for this catalog's user scripts.
            getOutputStream().endPreamble();

            // Close the iterator for the schemas
            schemas.close();
        }
        // Close the iterator for the catalogs
        catalogsForConnectionId.close();
    }


    /**
     * Switches output to the file fileName in dirPath. The master script is opened first if
     * needed, so MASTER_SCRIPT.sql exists before any @@ line is written, and the previous stream
     * is closed before the new one replaces it. The IDE encoding is used when set; otherwise
     * PrintStream's platform default applies.
     */
    private void setOutputStream(String dirPath, String fileName) throws FileNotFoundException,
            UnsupportedEncodingException {
        if (m_masterDumpStream == null) {
            setMasterOutPutStream();
        }
        getOutputStream().close();
        File schemaDir = new File(dirPath, fileName);

        GenerationOutputStream generationOutputStream = null;
        String encoding = Ide.getEnvironOptions().getEncoding();
        if (encoding == null)
            generationOutputStream = new FileDumpGenerationOutputStream(new PrintStream(schemaDir));
        else
            generationOutputStream = new FileDumpGenerationOutputStream(new PrintStream(schemaDir, encoding));

        setOutputStream(generationOutputStream);
    }

    /**
     * Creates MASTER_SCRIPT.sql in the output directory, truncating any existing file, with the
     * same encoding rule as the per-object files.
     */
    private void setMasterOutPutStream() throws FileNotFoundException, UnsupportedEncodingException {
        m_masterFile = new File(getOutputDir(), "MASTER_SCRIPT.sql");

        GenerationOutputStream generationOutputStream = null;
        String encoding = Ide.getEnvironOptions().getEncoding();
        if (encoding == null)
            generationOutputStream = new FileDumpGenerationOutputStream(new PrintStream(m_masterFile));
        else
            generationOutputStream = new FileDumpGenerationOutputStream(new PrintStream(m_masterFile, encoding));


        m_masterDumpStream = generationOutputStream;
    }

    /**
     * Stays null until dump mode opens the master script.
     */
    public File getMasterFile() {
        return m_masterFile;
    }


    /**
     * Works in three stages: each filtered schema's own DDL, then translated objects in their
     * stored generation order, then per-schema follow-up over m_schemaCache. Foreign keys wait for
     * the last stage, so every referenced table has been created whichever schema owns it.
     */
    protected void generateSchema() throws PersistenceException, NoSuchObjectException, GenerateException {
        CloseableIterator catalogsForConnectionId =
            m_persistenceUtility.getCatalogsForConnectionId(getConnectionId(), m_filters);
        // Records the single emulation-schema write used when the entire-package option is on.
        boolean writtenEmulationPackage = false;
        while (catalogsForConnectionId.hasNext()) {
            MgvAllCatalogsRec catalog = (MgvAllCatalogsRec)catalogsForConnectionId.next();
            CloseableIterator schemas =
                m_persistenceUtility.getSchemasforCatalogId(catalog.getCatalogId(), m_filters);

            while (schemas.hasNext()) {
                // check to see whether we've been told to stop
                if (shouldCancel()) {
                    schemas.close();
                    fireEventListeners(new GenerateEvent(3, null, null));
                    return;
                }
                MdSchema schema = (MdSchema)schemas.next();
                // With the entire-package option, the emulation section is written for the first
                // schema that has an emulation package and skipped after that. Without the option,
                // every schema gets its own emulation section.
                MdPackage emulationPackage =
                    getPersistenceUtility().getEmulationPackageForSchema(schema.getKey());
                if (TranslationContext.getGenerateEntireEmulationPkg() == true) {
                    if (writtenEmulationPackage == false && emulationPackage != null) {
                        generateEmulationSchema(schema);
                        writtenEmulationPackage = true;
                    }
                } else {
                    generateEmulationSchema(schema);
                    writtenEmulationPackage = true;
                }
                // Schema markers are skipped in the single-schema least-privilege case, the same
                // case in which connect statements are left out.
                if (m_numSchema != 1 || m_attemptLeastPrivilege == false)
                    getOutputStream().startSchema(schema.getName());
                generateIndividualSchema(schema);
                getOutputStream().endSchema();

            }
            schemas.close();
        }
        // Runs after every schema's sequences, tables and synonyms have been written.
        generateTranslatedObjects();
        // The second pass follows the Hashtable's order, not the catalog order of the first pass.
        Iterator<MdSchema> schemaIterator = m_schemaCache.values().iterator();
        while (schemaIterator.hasNext()) {
            MdSchema schema = schemaIterator.next();
            // Reconnects for each schema, since the translated-objects stage may have left the
            // session connected as a different schema.
            generateConnect(schema);
            if (m_numSchema != 1 || m_attemptLeastPrivilege == false) {
                getOutputStream().startSchema(schema.getName());
                generateRoleMembers(schema);
            }
            generateForeignKeyConstraints(schema);
            try {
                if (getDumpFlag() == true) {
                    // In dump mode each category goes to its own file in the schema's folder, and
                    // setOutputStream adds the matching @@ line to the master script. These calls
                    // rely on generateConnect having just made this schema the current dump
                    // directory.
                    setOutputStream("UntranslatedTriggers.sql");

                }
                generateTriggers(schema);

                if (getDumpFlag() == true) {

                    setOutputStream("UntranslatedViews.sql");
                }
                generateViews(schema);

                if (getDumpFlag() == true) {

                    setOutputStream("UntranslatedProcsAndFuncs.sql");
                }
                generateUntranslatedStoredProcedures(schema);
                if (getDumpFlag() == true) {

                    setOutputStream("RecompileViews.sql");
                }
                generateRecompileViews(schema);
                generateObjectPrivileges();
            } catch (FileNotFoundException e) {

                throw new GenerateException(e);
            } catch (UnsupportedEncodingException e) {

                throw new GenerateException(e);
            }
            getOutputStream().endSchema();


        }
        // Tells the stream that generation is complete, before the catalog iterator is closed.
        getOutputStream().finished();
        // Close the iterator for the catalogs
        catalogsForConnectionId.close();
    }

    private void generateObjectPrivileges() {
    }

    /**
     * Writes the Emulation section: an optional connect, then the emulation package or synonym,
     * then the UDT table. In dump mode it creates an 'Emulation' folder and makes it the current
     * dump directory. It writes Emulation.sql in the output directory root and adds an @@ line for
     * it to the master script.
     */
    private void generateEmulationSchema(MdSchema schema) throws GenerateException, PersistenceException {
        // Create the Emulation folder and Emulation.sql
        if (getDumpFlag() == true) {
            try {
                createDirectory("Emulation");
                setOutputStream(this.getOutputDir(), "Emulation.sql");
                m_masterDumpStream.println("@@" + "Emulation.sql");

            } catch (FileNotFoundException e) {

                throw new GenerateException(e);
            } catch (UnsupportedEncodingException e) {

                throw new GenerateException(e);
            }
        }
        String emulationSchemaName = schema.getName();
        // With the entire-package option the section connects as the shared Emulation user;
        // otherwise it connects as the schema itself.
        if (TranslationContext.getGenerateEntireEmulationPkg() == true) {
            emulationSchemaName = "Emulation";
        }
        // A final copy, so the anonymous object below can capture it.
        final String finalSchemaName = emulationSchemaName;
        GenerateEvent event =
            new GenerateEvent(1,
                MigrationAddinArb.getString("MD_SCHEMAS"), finalSchemaName);
        getOutputStream().startDatabase("Emulation");
        getAudience().fireListeners(event);
        getOutputStream().startObject("Emulation", "MD_SCHEMAS");

        // Skip the connect when attempting least privilege.
        if (m_attemptLeastPrivilege == false) {
            StringTemplate connectUser = getTemplateGroup().getInstanceOf("ConnectUser");
            // Gives the template a getName value without needing an MdSchema instance.
            connectUser.setAttribute("mdschema", new Object() {
                public String getName() {
                    return finalSchemaName;
                }
            });
            String connect = connectUser.toString();
            getOutputStream().println(connect);
        }
        event.setEventId(2);
        getAudience().fireListeners(event);

        getOutputStream().endObject();
        generateEmulationPackage(schema);
        generateUDTTable();
        getOutputStream().endDatabase();
    }

    /**
     * Adds some extra code to generate the UDT table into Emulation.
     */
    private void generateUDTTable() {

        // The worker's connection is the derived one. md_derivatives maps it back to the source
        // connection id, and the lowest schema id under that source supplies the user-defined
        // types.
        DBObjectId derivedId = getConnectionId();
        DBUtil instance = DBUtil.getInstance(this.getPersistenceManager().getConn());
        String query = "select src_id from  md_derivatives  where derived_id = " + derivedId.getId();

        // DBUtil needs a connection resolver before it runs queries; one is installed here only if
        // none is set yet.
        if (DBUtil.getConnectionResolver() == null) {
            DBUtil.setConnectionResolver(Connections.getInstance());
        }

        String fromId = instance.executeOracleReturnOneCol(query, null); // find base connection
        String sql = "select min(schemaid) from mgv_all_schema_details where connid=" + fromId; // find the
                                                                                                // base schemaid
        String schemaId = instance.executeOracleReturnOneCol(sql, null);

        // -- adding the actual create script
        StringBuffer createClusterBuffer = new StringBuffer();
        // Each row is a type name followed by its definition, with bare char and varchar widened
        // to length 1; a type ZIP defined as varchar comes back as 'ZIP varchar(1)'.
        List<Map<String, Object>> executeReturnList =
            instance.executeReturnList("select data_type_name ||' ' ||   CASE definition"
                + "  WHEN 'char' THEN 'char(1)' "
                + " WHEN 'varchar' THEN 'varchar(1)' "
                + " ELSE definition "
                + "END UDT " + " FROM md_user_defined_data_Types" + " where schema_id_fk = " + schemaId, null);
        createClusterBuffer.append("CREATE TABLE UDT (");
        boolean isCluster = false;
        // Keeps only the first row for each type name, so the CREATE TABLE never repeats a column:
        // rows 'ZIP varchar(1)' and 'ZIP int' give a single ZIP column.
        Set<String> keys = new HashSet<String>();
        for (Map<String, Object> udtmap : executeReturnList) {
            Object object = udtmap.get("UDT");

            // The appended space guarantees indexOf finds a blank, so a one-word row still yields
            // that word as its key.
            String string = object.toString() + " ";
            if (keys.add(string.substring(0, string.indexOf(" ")))) {
                isCluster = true;
                createClusterBuffer.append(object.toString() + ",");
            }
        }
        // only add this table if there are unique first words
        if (isCluster == true) {
            // Drops the comma after the last column: 'CREATE TABLE UDT (ZIP varchar(1),' becomes
            // 'CREATE TABLE UDT (ZIP varchar(1))' once the parenthesis is added.
            createClusterBuffer.deleteCharAt(createClusterBuffer.length() - 1);
            createClusterBuffer.append(")");
            String createClusters = createClusterBuffer.toString();
            // The column list is in the source dialect, so the T-SQL parser translates it to
            // Oracle DDL. On a translation failure a warning is logged and no UDT table is
            // written.
            ITranslationAll mainTran =
                (ITranslationAll)ParserFactory
                    .getParser("oracle.dbtools.migration.parser.tsql.TSQLParserMain");
            String translate = null;
            try {
                translate = mainTran.translate(createClusters);
            } catch (TranslationException e) {
                s_log.log(Level.WARNING, e.getLocalizedMessage(), e);
                return;
            }
            // Every ' BLOB' in the translated DDL is rewritten as ' RAW(8)'.
            translate = translate.replaceAll(" BLOB", " RAW(8)");
            getOutputStream().println("--UDT DEFINITION" + "\n" + translate);
            // In entire-package mode the table lives in the Emulation schema, so a public synonym
            // and grants to PUBLIC make it usable from every migrated schema.
            if (TranslationContext.getGenerateEntireEmulationPkg() == true) {
                getOutputStream()
                    .println(
                        "CREATE OR REPLACE PUBLIC SYNONYM UDT FOR emulation.UDT;"
                            + "\n/ \n GRANT SELECT, REFERENCES ON UDT TO PUBLIC;" + "\n/ \n");
            }
        }
    }


    /**
     * Writes every foreign key of the schema. Failures to load a table or save a constraint are
     * logged per constraint and the loop carries on, while a failure to open a dump file aborts
     * with GenerateException. If the constraint list itself cannot be read, the error is logged
     * and nothing is written.
     */
    protected void generateForeignKeyConstraints(MdSchema schema) throws GenerateException {
        CloseableIterator constraints = null;
        try {
            constraints =
                getPersistenceUtility().getForeignKeyConstraintsForSchemaId(schema.getKey());
        } catch (PersistenceException e) {
            s_log.log(Level.SEVERE, "Generate.FOREIGNKEYCONSTRAINT",
                new Object[] { e.getLocalizedMessage(), schema.getName() });
            return;
        }
        while (constraints.hasNext()) {
            MdConstraint constraint = (MdConstraint)constraints.next();
            try {
                MdTable table =
                    MdTable.retrieveExistingInstance(getPersistenceManager(), constraint.getTableId());
                if (getDumpFlag() == true) {
                    // Dump mode: each foreign key gets a file named after the constraint, in the
                    // current dump directory that generateConnect set earlier in the second pass.
                    setOutputStream(constraint.getName() + ".sql");
                }
                generateIndividualForeignKeyConstraint(table, constraint);
            } catch (NoSuchObjectException e) {
                s_log.log(Level.SEVERE, "Generate.FOREIGNKEYCONSTRAINT",
                    new Object[] { e.getLocalizedMessage(), constraint.getName(), new ClickableLogInfo(constraint,Messages.getString("GenerateWorker.23")) });
            } catch (PersistenceException e) {
                s_log.log(Level.SEVERE, "Generate.FOREIGNKEYCONSTRAINT",
                    new Object[] { e.getLocalizedMessage(), constraint.getName(), new ClickableLogInfo(constraint,Messages.getString("GenerateWorker.25")) });
            } catch (FileNotFoundException e) {

                throw new GenerateException(e);
            } catch (UnsupportedEncodingException e) {

                throw new GenerateException(e);
            }
        }
    }

    /**
     * Writes one schema's own DDL in this order: connect, sequences, the CLOB-to-BLOB helper,
     * tables with their constraints and indexes, synonyms, roles.
     */
    protected void generateIndividualSchema(MdSchema schema) throws PersistenceException, NoSuchObjectException,
            GenerateException {
        // Connect statements and roles are suppressed only for a single schema in least-privilege
        // mode.
        boolean useNames = true;

        if (m_numSchema == 1) {
            if (m_attemptLeastPrivilege == true) {
                useNames = false;
            }
        }

        StringTemplate connectUser = getTemplateGroup().getInstanceOf("ConnectUser");

        GenerateEvent event =
            new GenerateEvent(1, MigrationAddinArb
                .getString("MD_SCHEMAS"), schema.getName());

        // Dump mode: creates the schema's folder, which becomes the current dump directory, and
        // starts <schema>.sql in the output directory root with a call from the master script.
        if (getDumpFlag() == true) {
            try {
                createDirectory(schema.getName());

                setOutputStream(this.getOutputDir(), schema.getName() + ".sql");
                m_masterDumpStream.println("@@" + schema.getName() + ".sql");

            } catch (FileNotFoundException e) {

                throw new GenerateException(e);
            } catch (UnsupportedEncodingException e) {

                throw new GenerateException(e);
            }
        }

        getOutputStream().startDatabase(schema.getName());
        getAudience().fireListeners(event);
        getOutputStream().startObject(schema.getName(), "MD_SCHEMAS");
        if (useNames == true) {
            connectUser.setAttribute("mdschema", schema);
            String connect = connectUser.toString();
            getOutputStream().println(connect);
            // The connect text is stored on the schema and saved below, under the same condition.
            schema.setNativeSql(connect);
        }
        event.setEventId(2);
        getAudience().fireListeners(event);

        getOutputStream().endObject();
        if (useNames == true) {
            schema.save(getPersistenceManager());
        }
        // Skipped in tables-only mode.
        if (!m_tablesOnly) {
            generateSequences(schema);
        }

        generateClobToBlob(schema);
        generateAllTables(schema);


        generateSynonyms(schema);


        if (!m_tablesOnly && useNames) {
            generateRoles(schema);
        }
        getOutputStream().endDatabase();
    }

    /**
     * This creates a folder in the output directory and makes it the current dump directory
     * 
     * @param dirName
     */
    private void createDirectory(String dirName) {
        // mkdir's result is ignored, so an existing folder is reused; a folder that could not be
        // made surfaces as FileNotFoundException when a file in it is opened.
        File dir = new File(this.getOutputDir(), dirName);
        dir.mkdir();
        if (m_SchemaDumpHashTable == null) {
            m_SchemaDumpHashTable = new Hashtable<String, String>();
        }
        // A repeated name overwrites the earlier entry with the same path.
        m_SchemaDumpHashTable.put(dirName, dir.toString());

        setCurrentSchemaDumpDirectory(dirName);
    }

    private void setCurrentSchemaDumpDirectory(String dirName) {
        this.m_currentSchemaDumpDir = dirName;
    }

    private String getCurrentSchemaDumpDirectory() {
        return m_currentSchemaDumpDir;
    }

    /**
     * Writes the synonyms converted for this schema. They are stored against the source schema, so
     * the first query reaches them through the derivative whose derived id is this schema. For
     * each synonym, the second query maps the target's source id, and then the native key, to
     * their new identifiers.
     */
    protected void generateSynonyms(MdSchema schema) throws GenerateException {
        // get the converted synonyms
        String sql =
            "select name, synonym_for_id, native_key from md_synonyms where schema_id_fk = (select src_id from md_derivatives where derived_id = ? and src_type = 'MD_SCHEMAS')";
        String sql2 =
            "select new_identifier from md_derivatives where src_id = ?";
        // Uses the repository connection directly. Statements are closed here but the connection
        // is not, since it belongs to the persistence manager.
        Connection con = this.getPersistenceManager().getConn();
        ResultSet set = null;
        PreparedStatement statement = null;
        ResultSet ref = null;
        PreparedStatement refStatement = null;

        try {
            // Dump mode: Synonyms.sql in this schema's folder, with an @@ line in the master
            // script.
            if (getDumpFlag() == true) {

                setCurrentSchemaDumpDirectory(schema.getName());
                setOutputStream("Synonyms.sql");
            }


            statement = con.prepareStatement(sql);
            statement.setLong(1, schema.getKey().getId());
            set = statement.executeQuery();

            while (set.next()) {
                String syn_name = set.getString(1);
                String refObjectName = null;
                String refSchema = null;
                long synonymForId = set.getLong(2);
                // Column 3 holds the native key as text, parsed here into a number; its new
                // identifier becomes the owner that qualifies the synonym target.
                long nativeKey = new Long(set.getString(3));


                // Find the name of the thing we are synonymising
                refStatement = con.prepareStatement(sql2);
                refStatement.setLong(1, synonymForId);
                ref = refStatement.executeQuery();
                if (ref.next()) {
                    refObjectName = ref.getString(1);
                }
                ref.close();
                refStatement.close();
                refStatement = con.prepareStatement(sql2);
                refStatement.setLong(1, nativeKey);
                ref = refStatement.executeQuery();
                if (ref.next()) {
                    refSchema = ref.getString(1);
                }
                ref.close();
                refStatement.close();

                // A synonym whose target has no derived object is skipped without output.
                if (refObjectName == null) {
                    continue;
                }
                refStatement = null;
                ref = null;

                // When the owner resolves, the target is qualified: synonym EMP for object
                // EMPLOYEES owned by HR gives refObj 'HR.EMPLOYEES'. Otherwise the bare name is
                // used.
                if (refSchema != null) {
                    StringTemplate synonymgen = getTemplateGroup().getInstanceOf("createSynonym");
                    synonymgen.setAttribute("name", syn_name);
                    synonymgen.setAttribute("refObj", refSchema + "." + refObjectName);
                    String synSQL = synonymgen.toString();
                    getOutputStream().println(synSQL);
                    getOutputStream().println("\n");
                } else {
                    StringTemplate synonymgen = getTemplateGroup().getInstanceOf("createSynonym");
                    synonymgen.setAttribute("name", syn_name);
                    synonymgen.setAttribute("refObj", refObjectName);
                    String synSQL = synonymgen.toString();
                    getOutputStream().println(synSQL);
                    getOutputStream().println("\n");
                }
            }

        } catch (SQLException e) {
            // A query failure ends synonym output for the schema without an error; synonyms
            // already printed stay in the output.
            return;
        } catch (FileNotFoundException e) {
            throw new GenerateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new GenerateException(e);
        } finally {
            // Each close has its own try, so one failure does not stop the others.
            try {
                if (ref != null) ref.close();
            } catch (SQLException e) {
            }
            try {
                if (refStatement != null) refStatement.close();
            } catch (SQLException e) {
            }
            try {
                if (set != null) set.close();
            } catch (SQLException e) {
            }
            try {
                if (statement != null) statement.close();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Writes converted objects in the order stored for the connection, connecting as each owning
     * schema when it changes. Constraints in that order are skipped here, and objects whose schema
     * cannot be found are dropped without output. Per-object write errors are logged at FINE and
     * the loop continues.
     */
    protected void generateTranslatedObjects() throws PersistenceException {
        CloseableIterator objects = null;
        MdSchema curSchema = null;
        try {
            objects = new MigrGenerationOrderIterator(getPersistenceManager(), m_connectionId);
            while (objects.hasNext()) {

                MigrGenerationOrder info = (MigrGenerationOrder)objects.next();
                try {
                    PersistableObject obj =
                        getPersistenceUtility().loadPersistableObject(info.getObjectId(),
                            info.getObjectType());
                    if (obj.getObjectType().equals("MD_CONSTRAINTS")) {
                        continue;
                    }
                    MdSchema schema = findParentSchema(obj);
                    if (schema != null) {
                        // A connect is written only when the schema differs from the previous
                        // object's: three HR objects followed by one SALES object give two
                        // connects.
                        boolean shouldOutputSchemaStartMarker =
                            curSchema == null || !schema.getKey().equals(curSchema.getKey());
                        if (shouldOutputSchemaStartMarker) {
                            // switching schemas, so connect as the new schema
                            generateConnect(schema);
                            curSchema = schema;
                        }
                        try {
                            if (m_numSchema != 1 || m_attemptLeastPrivilege == false)
                                getOutputStream().startSchema(schema.getName());
                            if (getDumpFlag() == true) {
                                // Per-object files go into the folder of the schema just
                                // connected.
                                setCurrentSchemaDumpDirectory(curSchema.getName());
                            }
                            generateIndividualPersistableObject(obj, curSchema);
                            getOutputStream().endSchema();
                        } catch (IOException e) {
                            s_log.log(Level.FINE, "Generate.EXCEPTION", new Object[] {
                                e.getLocalizedMessage(), obj.getObjectName(),
                                new ClickableLogInfo(obj, Messages.getString("GenerateWorker.29")) });
                        } catch (GenerateException e) {
                            s_log.log(Level.FINE, "Generation.EXCEPTION", new Object[] {
                                e.getLocalizedMessage(), obj.getObjectName(),
                                new ClickableLogInfo(obj, Messages.getString("GenerateWorker.31")) });
                        }
                    }
                } catch (NoSuchObjectException e) {
                    s_log.log(Level.FINE, "Generate.FAILEDTORETRIEVEOBJECT",
                        new Object[] { e.getLocalizedMessage(), info.getObjectName(), new ClickableLogInfo(info,Messages.getString("GenerateWorker.33")) });
                }
            }
        } finally {
            if (objects != null) {
                objects.close();
            }
        }
    }

    /**
     * Writes a connect as the schema unless names are suppressed. In dump mode it goes to the
     * master script rather than to a per-object file, so every @@ file that follows in the master
     * runs as this schema. In that mode the current dump directory also moves to this schema.
     */
    private void generateConnect(MdSchema schema) {

        if (getDumpFlag() == true) {
            setCurrentSchemaDumpDirectory(schema.getName());
        }

        boolean useNames = true;

        if (m_numSchema == 1) {
            if (m_attemptLeastPrivilege == true) {
                useNames = false;
            }
        }

        if (useNames) {
            StringTemplate connectUser = getTemplateGroup().getInstanceOf("ConnectUser");
            connectUser.setAttribute("mdschema", schema);
            String connect = connectUser.toString();

            if (getDumpFlag() == true) {
                m_masterDumpStream.startObject("connect-" + schema.getName(), "sql");
                m_masterDumpStream.println(connect);
                m_masterDumpStream.endObject();
            } else {
                getOutputStream().startObject("connect-" + schema.getName(), "sql");
                getOutputStream().println(connect);
                getOutputStream().endObject();
            }
        }
    }

    /**
     * Dispatches on object type, opening a file with a type prefix in dump mode (PROC_FUNC_,
     * TRIGGER_, VIEW_, or the bare name for constraints). Afterwards it appends the dependency
     * grants recorded for the object, if there are any.
     */
    protected void generateIndividualPersistableObject(PersistableObject obj, MdSchema schema) throws IOException,
            PersistenceException, NoSuchObjectException, GenerateException {
        String objectType = obj.getObjectType();
        if (objectType.equals("MD_STORED_PROGRAMS")) {
            if (getDumpFlag() == true) {
                setOutputStream("PROC_FUNC_" + obj.getObjectName() + ".sql");

            }
            generateIndividualStoredProcedure((MdStoredProgram)obj);
        } else if (objectType.equals("MD_TRIGGERS")) {
            if (getDumpFlag() == true) {
                setOutputStream("TRIGGER_" + obj.getObjectName() + ".sql");


            }
            generateIndividualTrigger((MdTrigger)obj);
        } else if (objectType.equals("MD_CONSTRAINTS")) {
            if (getDumpFlag() == true) {
                setOutputStream(obj.getObjectName() + ".sql");
            }
            generateIndividualConstraint((MdConstraint)obj);
        } else if (objectType.equals("MD_VIEWS")) {
            if (getDumpFlag() == true) {
                setOutputStream("VIEW_" + obj.getObjectName() + ".sql");

            }
            generateIndividualView((MdView)obj, schema);
        } else if (objectType.equals("MD_PACKAGES")) {
        }
        // add grants for table, view, stored proc.
        // generate grants for users that have dependencies on this.
        if (m_dependencies.containsKey(obj.getKey().getId())) {
            generateObjectGrants(obj);
        }
    }

    /**
     * Resolves the owning schema. Programs, views, packages and tables carry a schema id, while
     * triggers and constraints go through their table or view. Cached schemas are used first, and
     * schemas loaded here are not added to the cache. Returns null for other types or when the
     * lookup fails, after logging it.
     */
    private MdSchema findParentSchema(PersistableObject obj) {
        DBObjectId schemaId = null;
        MdSchema retvalue = null;
        String objectType = obj.getObjectType();
        if (objectType.equals("MD_STORED_PROGRAMS")) {
            schemaId = ((MdStoredProgram)obj).getSchemaId();
        } else if (objectType.equals("MD_TRIGGERS")) {
            schemaId = findParentSchemaId((MdTrigger)obj);
        } else if (objectType.equals("MD_CONSTRAINTS")) {
            schemaId = findParentSchemaId((MdConstraint)obj);
        } else if (objectType.equals("MD_VIEWS")) {
            schemaId = ((MdView)obj).getSchemaId();
        } else if (objectType.equals("MD_PACKAGES")) {
            schemaId = ((MdPackage)obj).getSchemaId();
        } else if (objectType.equals("MD_TABLES")) {
            schemaId = ((MdTable)obj).getSchemaId();
        }

        if (schemaId != null) {
            retvalue = (MdSchema)m_schemaCache.get(schemaId);
            if (retvalue == null) {
                try {
                    retvalue = MdSchema.retrieveExistingInstance(getPersistenceManager(), schemaId);
                } catch (NoSuchObjectException e) {
                    MigrationLogUtil.logThrowable(e.getLocalizedMessage(),Messages.getString("GenerateWorker.38"),e);
                } catch (PersistenceException e) {
                    MigrationLogUtil.logThrowable(e.getLocalizedMessage(),Messages.getString("GenerateWorker.39"),e);
                }
            }
        }
        return retvalue;
    }

    private DBObjectId findParentSchemaId(MdTrigger obj) {
        try {
            // Flag 'T' selects a table lookup; any other value selects a view lookup.
            if (obj.getTriggerOnFlag().equals("T")) {
                MdTable tab =
                    MdTable.retrieveExistingInstance(getPersistenceManager(), obj
                        .getTableOrViewId());
                return tab.getSchemaId();
            } else {
                MdView view =
                    MdView.retrieveExistingInstance(getPersistenceManager(), obj.getTableOrViewId());
                return view.getSchemaId();
            }
        } catch (PersistenceException e) {
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(),Messages.getString("GenerateWorker.40"),e);
        } catch (NoSuchObjectException e) {
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(),Messages.getString("GenerateWorker.41"),e);
        }
        return null;
    }

    /**
     * A constraint's schema is its table's schema; lookup failures are logged and give null.
     */
    private DBObjectId findParentSchemaId(MdConstraint obj) {
        try {
            MdTable tab =
                MdTable.retrieveExistingInstance(getPersistenceManager(), obj.getTableId());

            return tab.getSchemaId();

        } catch (PersistenceException e) {
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(),Messages.getString("GenerateWorker.42"),e);
        } catch (NoSuchObjectException e) {
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(),Messages.getString("GenerateWorker.43"),e);
        }
        return null;
    }

    /**
     * Writes ALTER VIEW ... COMPILE for the views recorded for this schema: entry 'HR.EMP_V' with
     * schema HR yields 'ALTER VIEW EMP_V COMPILE;'. The prefix includes the dot, so schema HR does
     * not match entries from HRX.
     */
    protected void generateRecompileViews(MdSchema schema) {
        Iterator<String> views = getListForRecompile().iterator();
        while (views.hasNext()) {
            String viewName = views.next();
            if (viewName.startsWith(schema.getName() + ".")) {
                viewName = viewName.substring(viewName.indexOf('.') + 1);
                String text = "ALTER VIEW " + viewName + " COMPILE;" + "\n";
                StringTemplate textGen = getTemplateGroup().getInstanceOf("blindDump");

                // Reset before setting, so the template carries only this view's text.
                textGen.reset();
                textGen.setAttribute("text", text);

                getOutputStream().startObject("recompile-" + viewName, "sql");
                getOutputStream().println(textGen.toString());
                getOutputStream().endObject();
            }
        }
    }

    /**
     * Writes the CLOBTOBLOB_sqldeveloper helper procedure when the connection's plugin uses
     * CLOB-to-BLOB conversion, the config option is on, and getHaveIaBlob reports a need for the
     * schema. A plugin lookup failure counts as having no plugin, so nothing is written.
     */
    protected void generateClobToBlob(MdSchema schema) throws PersistenceException, GenerateException {
        // Only plugins that use the CLOB to BLOB conversion get the helper procedure.
        MigrationPlugin plugin = null;
        try {
            MdConnection conn =
                MdConnection.retrieveExistingInstance(getPersistenceManager(), m_connectionId);
            plugin = MigrationUtils.getPluginForConnection(conn);
        } catch (MigrationPluginException e) {

            plugin = null;
        } catch (NoSuchObjectException e) {

            plugin = null;
        }

        if (plugin != null && plugin.usesClobToBlob() == true
            && MigrationAddin.getMigrationConfig().getGenerateClobToBlob()) {
            if (m_persistenceUtility.getHaveIaBlob(schema)) {
                // work out the size of the peices we want to use.
                int pieceMaxSize = 500;
                if (MigrationAddin.getMigrationConfig().getMigrate12c() == true) {
                    pieceMaxSize = 4000;
                }
                // The generated procedure treats the CLOB as hexadecimal text. It checks the table
                // and both columns against user_tables and user_tab_columns, raising -20001 on a
                // mismatch, sets the BLOB column to empty_blob(), and then appends HEXTORAW of
                // each piece for every row. Two hex characters make one byte, so a 500-character
                // piece writes LENGTH/2 = 250 bytes, and a 1200-character CLOB is read at
                // positions 1, 501 and 1001. Finally it drops the CLOB column and commits.
                String text =
                    "CREATE OR REPLACE PROCEDURE CLOBTOBLOB_sqldeveloper \n"
                        + "  ( \n"
                        + "    tableNameL      VARCHAR2 , \n"
                        + "    clobColumnNameL VARCHAR2, \n"
                        + "    blobColumnNameL VARCHAR2 ) \n"
                        + "AS \n"
                        + "  tableName      VARCHAR2 ( 500 ) := '';--to_UPPER(tableNameL); \n"
                        + "  clobColumnName VARCHAR2 ( 500 ) := '';--to_UPPER(clobColumNameL); \n"
                        + "  blobColumnName VARCHAR2 ( 500 ) := '';--to_UPPER(blobColumNameL); \n"
                        + "  tmpString      VARCHAR2 ( 500 ) := ''; \n"
                        + "  errorOut       BOOLEAN          := false; \n"
                        + "  inputLength    NUMBER; -- size of input CLOB \n"
                        + "  offSet         NUMBER := 1; \n"
                        + "  pieceMaxSize   NUMBER := "
                        + pieceMaxSize
                        + ";          -- the max size of each peice large for 12c"
                        + "\n  piece          VARCHAR2 ( "
                        + pieceMaxSize
                        + " CHAR ) ; -- these pieces will make up the entire CLOB "
                        + "\n  currentPlace   NUMBER := 1;            -- this is where were up to in the CLOB "
                        + "\n  blobLoc BLOB;                          -- blob locator in the table "
                        + "\n  clobLoc CLOB;                          -- clob locator pointsthis is the value from the dat file "
                        + "\n  myquery VARCHAR2 ( 2000 ) ; "
                        + "\n  -- THIS HAS TO BE CHANGED FOR SPECIFIC CUSTOMER TABLE "
                        + "\n  -- AND COLUMN NAMES "
                        + "\n  --CURSOR cur; "
                        + "\nTYPE cur_typ "
                        + "\nIS "
                        + "\n  REF "
                        + "\n  CURSOR; "
                        + "\n    cur cur_typ; "
                        + "\n    --cur_rec cur%ROWTYPE; "
                        + "\n  BEGIN "
                        + "\n    tableName      := UPPER ( tableNameL ) ; "
                        + "\n    clobColumnName := UPPER ( clobColumnNameL ) ; "
                        + "\n    blobColumnName := UPPER ( blobColumnNameL ) ; "
                        + "\n    BEGIN "
                        + "\n      EXECUTE immediate 'select table_name from user_tables where table_name = :1 ' INTO tmpString USING tableName; "
                        + "\n      IF ( tmpString != tableName ) THEN "
                        + "\n        errorOut     := true; "
                        + "\n      ELSE "
                        + "\n        BEGIN "
                        + "\n          EXECUTE immediate 'select COLUMN_NAME from user_tab_columns where table_name = :1 and COLUMN_NAME = :2 ' INTO tmpString USING tableName, clobColumnName; "
                        + "\n          IF ( tmpString != clobColumnName ) THEN "
                        + "\n            errorOut     := true; "
                        + "\n          ELSE "
                        + "\n            EXECUTE immediate 'select COLUMN_NAME from user_tab_columns where table_name = :1 and COLUMN_NAME = :2 ' INTO tmpString USING tableName, blobColumnName; "
                        + "\n            IF ( tmpString != blobColumnName ) THEN "
                        + "\n              errorOut     := true; "
                        + "\n            END IF; "
                        + "\n          END IF; "
                        + "\n        END; "
                        + "\n      END IF; "
                        + "\n    EXCEPTION "
                        + "\n    WHEN OTHERS THEN "
                        + "\n      errorOut := true; "
                        + "\n    END; "
                        + "\n    IF ( errorOut = true ) THEN "
                        + "\n      raise_application_error ( -20001, 'Invalid parameters' ) ; "
                        + "\n    END IF; "
                        + "\n    EXECUTE immediate 'update ' || tableName || ' set ' || blobColumnName || '= empty_blob() ' ; "
                        + "\n    myquery := 'SELECT '||clobColumnName||' clob_column , '||blobColumnName||' blob_column FROM ' || tableName || ' FOR UPDATE'; "
                        + "\n    OPEN cur FOR myquery;-- using clobColumName, blobColumnName ; "
                        + "\n    FETCH cur "
                        + "\n       INTO clobLoc, "
                        + "\n      blobLoc ; "
                        + "\n   "
                        + "\n  WHILE cur%FOUND "
                        + "\n  LOOP "
                        + "\n    --RETRIVE THE clobLoc and blobLoc "
                        + "\n    --clobLoc := cur_rec.clob_column; "
                        + "\n    --blobLoc := cur_rec.blob_column; "
                        + "\n    currentPlace := 1; -- reset evertime "
                        + "\n    -- find the lenght of the clob "
                        + "\n    inputLength := DBMS_LOB.getLength ( clobLoc ) ; "
                        + "\n    -- loop through each peice "
                        + "\n    LOOP "
                        + "\n      IF (inputLength > 0) "
                        + "\n      THEN "
                        + "\n      -- get the next piece and add it to the clob "
                        + "\n      piece := DBMS_LOB.subStr ( clobLoc,pieceMaxSize,currentPlace ) ; "
                        + "\n      -- append this piece to the BLOB "
                        + "\n      DBMS_LOB.WRITEAPPEND ( blobLoc, LENGTH ( piece ) /2, HEXTORAW ( piece ) ) ; "
                        + "\n      currentPlace := currentPlace                     + pieceMaxSize ; "
                        + "\n      END IF; "
                        + "\n      EXIT "
                        + "\n    WHEN inputLength < currentplace; "
                        + "\n    END LOOP; "
                        + "\n    FETCH cur "
                        + "\n       INTO clobLoc, "
                        + "\n      blobLoc ; "
                        + "\n  END LOOP; "
                        + "\n  EXECUTE immediate 'alter table ' || tableName || ' drop column ' || clobColumnName; "
                        + "\n  --unnecessary after ddl "
                        + "\n  COMMIT; "
                        + "\nEND CLOBtoBLOB_sqldeveloper;";

                // The helper procedure is reported with an empty object name.
                GenerateEvent event =
                    new GenerateEvent(1, MigrationAddinArb
                        .getString("MD_STORED_PROGRAMS"), "");
                getOutputStream().startObject("CLOBTOBLOB_sqldeveloper", "MD_STORED_PROGRAMS");
                getAudience().fireListeners(event);
                StringTemplate textGen = getTemplateGroup().getInstanceOf("blindDump");

                textGen.setAttribute("text", text);

                getOutputStream().println(textGen.toString());
                textGen.reset();
                // The '/' line makes SQL*Plus run the CREATE PROCEDURE block.
                textGen.setAttribute("text", "/\n");
                getOutputStream().println(textGen.toString());
                textGen.reset();
                // Renders the template once more with no attribute set, adding an empty render to
                // the output.
                getOutputStream().println(textGen.toString());
                textGen.reset();


                m_outputStream.endObject();

                event.setEventId(2);
                getAudience().fireListeners(event);
            }
        }
    }


    /**
     * Writes the schema's emulation package as header, '/', body, '/'. With the entire-package
     * option it is written once per run and followed by a public synonym and an EXECUTE grant to
     * PUBLIC, both named from the package's comments field. When no package is written, the
     * schema's emulation synonym text, if any, is printed instead. Repository and I/O failures are
     * logged and rethrown as GenerateException.
     */
    protected void generateEmulationPackage(MdSchema schema) throws PersistenceException, GenerateException {

        StringTemplate textGen;
        try {
            MdPackage emulationPackage =
                getPersistenceUtility().getEmulationPackageForSchema(schema.getKey());
            // m_counterForEmulationPkg is zero until the first package is written, so in
            // entire-package mode later schemas take the synonym branch.
            if (emulationPackage != null
                && (m_counterForEmulationPkg == 0 || !TranslationContext.getGenerateEntireEmulationPkg())) {
                m_counterForEmulationPkg++;
                GenerateEvent event =
                    new GenerateEvent(1, MigrationAddinArb
                        .getString("MD_PACKAGE"), "");
                getOutputStream().startObject("Emulation", "MD_PACKAGES");
                getAudience().fireListeners(event);

                textGen = getTemplateGroup().getInstanceOf("blindDump");
                textGen
                    .setAttribute("text", ConvertUtils.getClobAsString(emulationPackage
                        .getPackageHeader()));

                getOutputStream().println(textGen.toString());
                textGen.reset();
                textGen.setAttribute("text", "/\n");
                getOutputStream().println(textGen.toString());
                textGen.reset();
                textGen.setAttribute("text", ConvertUtils.getClobAsString(emulationPackage
                    .getNativeSql()));

                getOutputStream().println(textGen.toString());
                textGen.reset();
                textGen.setAttribute("text", "/\n");
                getOutputStream().println(textGen.toString());
                m_outputStream.endObject();

                event.setEventId(2);
                getAudience().fireListeners(event);


                if (TranslationContext.getGenerateEntireEmulationPkg() == true) {
                    StringTemplate textGen2 = getTemplateGroup().getInstanceOf("blindDump");
                    // The comments field serves as the package name; it is trimmed after
                    // 'emulation.' but not in the synonym name.
                    textGen2.setAttribute(
                        "text",
                        "create or replace  public  synonym "
                            + emulationPackage.getComments()
                            + " for  emulation."
                            + emulationPackage.getComments().trim()
                            + ";"
                            + "\n"
                            + "/");
                    getOutputStream().println(textGen2.toString());
                    textGen2.reset();

                    getOutputStream().println(
                        "grant execute on " + emulationPackage.getComments()
                            + " to public;"
                            + "\n"
                            + "/ \n");
                }
            } else {
                MdSynonym emulationSynonym =
                    getPersistenceUtility().getEmulationSynonymForSchema(schema.getKey());
                if (emulationSynonym != null) {
                    GenerateEvent event =
                        new GenerateEvent(1, MigrationAddinArb
                            .getString("MD_SYNONYM"), emulationSynonym.getName());


                    // Prints the text stored in the synonym's MIGRATIONEMULATION property as it
                    // is.
                    textGen = getTemplateGroup().getInstanceOf("blindDump");
                    textGen.setAttribute("text", emulationSynonym
                        .getProperty("MIGRATIONEMULATION"));

                    getOutputStream().println(textGen.toString());
                    textGen.reset();

                }
            }

        } catch (PersistenceException e) {
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(),Messages.getString("GenerateWorker.162"),e);
            throw new GenerateException(e);
        } catch (NoSuchObjectException e) {
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(),Messages.getString("GenerateWorker.163"),e);
            throw new GenerateException(e);
        } catch (IOException e) {
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(),Messages.getString("GenerateWorker.164"),e);
            throw new GenerateException(e);
        }
    }

    /**
     * Writes a drop and a create for each filtered sequence of the schema. On cancel it closes the
     * iterator and returns; repository errors become GenerateException.
     */
    protected void generateSequences(MdSchema schema) throws GenerateException {
        CloseableIterator sequences = null;
        try {
            sequences = m_persistenceUtility.getSequencesForSchemaId(schema.getKey(), m_filters);
            while (sequences.hasNext()) {
                if (shouldCancel()) {
                    sequences.close();
                    return;
                }
                MdSequence seq = (MdSequence)sequences.next();
                GenerateEvent event =
                    new GenerateEvent(1, MigrationAddinArb
                        .getString("MD_SEQUENCE"), seq.getName());

                getOutputStream().startObject(seq.getName(), "MD_SEQUENCES");
                getAudience().fireListeners(event);
                StringTemplate dropTable = null;

                dropTable = getTemplateGroup().getInstanceOf("DropSequence");
                dropTable.setAttribute("mdsequence", seq);
                String dropTableSQL = dropTable.toString();
                // If the template renders the drop behind '-- ', removing the first occurrence
                // makes it executable: '-- DROP SEQUENCE S1;' would become 'DROP SEQUENCE S1;'.
                if (_genDropStmts) {
                    dropTableSQL = dropTableSQL.replaceFirst("-- ", "");
                }

                getOutputStream().println(dropTableSQL);
                getOutputStream().println("\n");

                StringTemplate seqCr = getTemplateGroup().getInstanceOf("CreateSequence");
                seqCr.setAttribute("mdsequence", seq);
                seqCr.setAttribute("genoptions", MigrationAddin.getMigrationConfig());
                getOutputStream().println(seqCr.toString());
                getOutputStream().endObject();
                event.setEventId(2);
                getAudience().fireListeners(event);

                seqCr.reset();

            }
        } catch (PersistenceException e) {
            throw new GenerateException(e);
        } finally {
            if (sequences != null) {
                sequences.close();
            }
        }

    }

    /**
     * Writes CREATE ROLE SQL for groups flagged 'R'; other groups are left out. In dump mode the
     * output goes to Roles.sql in the schema's folder.
     */
    protected void generateRoles(MdSchema schema) throws GenerateException {
        CloseableIterator grps = null;
        try {
            if (getDumpFlag() == true) {

                setCurrentSchemaDumpDirectory(schema.getName());
                setOutputStream("Roles.sql");


            }
            grps = m_persistenceUtility.getGroupsForSchemaId(schema.getKey(), m_filters);
            while (grps.hasNext()) {
                if (shouldCancel()) {
                    grps.close();
                    return;
                }
                MdGroup grp = (MdGroup)grps.next();
                // Only generate roles here.
                if (grp.getGroupFlag() != null && grp.getGroupFlag().equals("R")) {
                    GenerateEvent event =
                        new GenerateEvent(1, MigrationAddinArb
                            .getString("MD_GROUP"), grp.getGroupName());
                    getOutputStream().startObject(grp.getGroupName(), "MD_GROUPS");
                    getAudience().fireListeners(event);
                    StringTemplate crGrp = getTemplateGroup().getInstanceOf("CreateGroup");
                    crGrp.setAttribute("mdgroup", grp);
                    crGrp.setAttribute("genoptions", MigrationAddin.getMigrationConfig());
                    getOutputStream().println(crGrp.toString());

                    getOutputStream().endObject();

                    event.setEventId(2);
                    getAudience().fireListeners(event);
                    crGrp.reset();
                }
            }
        } catch (PersistenceException e) {
            throw new GenerateException(e);
        } catch (FileNotFoundException e) {
            throw new GenerateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new GenerateException(e);
        } finally {
            if (grps != null) {
                grps.close();
            }
        }
    }

    /**
     * For each group flagged 'R', grants it to every member schema and then to every member role.
     * Iterators opened per role are closed after use, and again in finally if an error interrupts
     * the loop.
     */
    protected void generateRoleMembers(MdSchema schema) throws GenerateException {
        CloseableIterator grps = null;
        CloseableIterator groupsfrom = null;
        CloseableIterator schemasfrom = null;
        try {
            grps = m_persistenceUtility.getGroupsForSchemaId(schema.getKey(), m_filters);
            while (grps.hasNext()) {
                if (shouldCancel()) {
                    grps.close();
                    return;
                }
                MdGroup grp = (MdGroup)grps.next();
                // Only grant roles to roles/schemas here
                if (grp.getGroupFlag() != null && grp.getGroupFlag().equals("R")) {
                    // grant roles to schemas
                    schemasfrom =
                        new SchemasFromGroupIterator(getPersistenceManager(), grp.getKey(), m_filters);
                    while (schemasfrom.hasNext()) {
                        MdSchema schemaFrom = (MdSchema)schemasfrom.next();
                        GenerateEvent event =
                            new GenerateEvent(1, MigrationAddinArb
                                .getString("MD_GROUP_MEMBERS"), schemaFrom.getName());
                        getOutputStream().startObject(grp.getGroupName(), "MD_GROUP_MEMBERS");
                        getAudience().fireListeners(event);
                        StringTemplate grantRole = getTemplateGroup().getInstanceOf("GrantRole");
                        grantRole.setAttribute("mdgroup", grp);
                        grantRole.setAttribute("mdschema", schemaFrom);
                        getOutputStream().println(grantRole.toString());
                        getOutputStream().endObject();
                        event.setEventId(2);
                        getAudience().fireListeners(event);
                        grantRole.reset();
                    }
                    if (schemasfrom != null) {
                        schemasfrom.close();
                    }
                    // grant roles to roles
                    groupsfrom =
                        new GroupsFromGroupIterator(getPersistenceManager(), grp.getKey(),
                            m_filters);
                    while (groupsfrom.hasNext()) {
                        MdGroup groupFrom = (MdGroup)groupsfrom.next();
                        GenerateEvent event =
                            new GenerateEvent(1, MigrationAddinArb
                                .getString("MD_GROUP_MEMBERS"), groupFrom.getGroupName());
                        getOutputStream().startObject(grp.getGroupName(), "MD_GROUP_MEMBERS");
                        getAudience().fireListeners(event);
                        StringTemplate grantRoleToRole = getTemplateGroup().getInstanceOf("GrantRoleToRole");
                        grantRoleToRole.setAttribute("mdgroup", grp);
                        grantRoleToRole.setAttribute("mdgroupto", groupFrom);
                        getOutputStream().println(grantRoleToRole.toString());
                        getOutputStream().endObject();
                        event.setEventId(2);
                        getAudience().fireListeners(event);
                        grantRoleToRole.reset();
                    }
                    if (groupsfrom != null) {
                        groupsfrom.close();
                    }
                }
            }
        } catch (PersistenceException e) {
            throw new GenerateException(e);
        } finally {
            if (grps != null) {
                grps.close();
            }
            if (schemasfrom != null) {
                schemasfrom.close();
            }
            if (groupsfrom != null) {
                groupsfrom.close();
            }
        }
    }


    /**
     * Writes the schema's untranslated triggers through generateIndividualTrigger; I/O and
     * repository errors abort the pass as GenerateException.
     */
    protected void generateTriggers(MdSchema schema) throws GenerateException {
        CloseableIterator triggers = null;
        try {
            triggers = new UntranslatedTriggersIterator(getPersistenceManager(), schema.getKey(), m_filters);
            while (triggers.hasNext()) {
                if (shouldCancel()) {
                    triggers.close();
                    return;
                }
                MdTrigger trigger = (MdTrigger)triggers.next();
                generateIndividualTrigger(trigger);
            }

        } catch (PersistenceException e) {
            throw new GenerateException(e);
        } catch (IOException e) {
            throw new GenerateException(e);
        } finally {
            if (triggers != null) {
                triggers.close();
            }
        }
    }

    /**
     * Prints the trigger's stored native SQL followed by '/'. If the trigger is not in OracleSQL
     * and failed objects are not requested, it logs a warning and writes nothing.
     */
    protected void generateIndividualTrigger(MdTrigger trigger) throws IOException {

        if (!(trigger.getLanguage().equals("OracleSQL"))
            && !MigrationAddin.getMigrationConfig().getGenerateFailedObjects()) {
            s_log.log(Level.WARNING, "Generate.TRIGGERNOTCONVERTED", new Object[] { trigger.getTriggerName(),
                trigger.getLanguage(),new ClickableLogInfo(trigger,"Generate") });
        } else {
            GenerateEvent event =
                new GenerateEvent(1, MigrationAddinArb
                    .getString("MD_TRIGGERS"), trigger.getTriggerName());
            getAudience().fireListeners(event);

            getOutputStream().startObject(trigger.getTriggerName(), "MD_TRIGGERS");
            StringTemplate textGen = getTemplateGroup().getInstanceOf("blindDump");

            textGen.setAttribute("text", ConvertUtils.getClobAsString(trigger.getNativeSql()));
            getOutputStream().println(textGen.toString());
            textGen.reset();
            textGen.setAttribute("text", "/\n");
            getOutputStream().println(textGen.toString());
            textGen.reset();

            getOutputStream().endObject();

            event.setEventId(2);
            getAudience().fireListeners(event);

        }
    }

    /**
     * Writes the schema's untranslated views; any error in a view aborts the pass as
     * GenerateException.
     */
    protected void generateViews(MdSchema schema) throws PersistenceException, GenerateException {
        CloseableIterator views = null;
        try {
            views = new UntranslatedViewsIterator(getPersistenceManager(), schema.getKey(), null);
            MdView view;
            while (views.hasNext()) {
                // see if we've been told to stop
                if (shouldCancel()) {
                    views.close();
                    return;
                }
                view = (MdView)views.next();
                try {
                    generateIndividualView(view, schema);
                } catch (IOException e) {
                    throw new GenerateException(e);
                } catch (NoSuchObjectException e) {
                    throw new GenerateException(e);
                }
            }

        } finally {
            if (views != null) {
                views.close();
            }
        }
    }

    /**
     * Uses the same language gate as triggers. A written view whose SQL lacks 'MATERIALIZED VIEW'
     * is queued as 'SCHEMA.VIEW' for generateRecompileViews.
     */
    protected void generateIndividualView(MdView view, MdSchema schema) throws IOException, PersistenceException,
            NoSuchObjectException {
        if (!(view.getLanguage().equals("OracleSQL"))
            && !MigrationAddin.getMigrationConfig().getGenerateFailedObjects()) {
            s_log.log(Level.WARNING, "Generate.VIEWNOTCONVERTED", new Object[] {
                view.getViewName(), view.getLanguage(), new ClickableLogInfo(view,Messages.getString("GenerateWorker.184")) });
        } else {
            MigrationAddin.getMigrationConfig().getFileOutputOption();
            getOutputDir();
            String nativeSql = ConvertUtils.getClobAsString(view.getNativeSql());
            // For translated views, the schema passed in is the owner found by findParentSchema.
            if (nativeSql != null && nativeSql.indexOf("MATERIALIZED VIEW") == -1) {
                getListForRecompile().add(schema.getName() + "." + view.getViewName());
            }

            GenerateEvent event =
                new GenerateEvent(1, MigrationAddinArb
                    .getString("MD_VIEWS"), view.getViewName());
            getAudience().fireListeners(event);

            getOutputStream().startObject(view.getViewName(), "MD_VIEWS");
            StringTemplate textGen = getTemplateGroup().getInstanceOf("blindDump");

            textGen.setAttribute("text", nativeSql);
            getOutputStream().println(textGen.toString());
            textGen.reset();

            // Add a newline for better output formatting
            textGen.setAttribute("text", "\n");
            getOutputStream().println(textGen.toString());
            getOutputStream().endObject();
            event.setEventId(2);
            getAudience().fireListeners(event);
        }
    }

    /**
     * Creates the list on first use.
     */
    private List<String> getListForRecompile() {
        if (m_viewsListForRecompile == null) {
            m_viewsListForRecompile = new ArrayList<String>();
        }
        return m_viewsListForRecompile;
    }

    /**
     * Writes the schema's untranslated procedures and functions; an I/O error aborts the pass as
     * GenerateException.
     */
    protected void generateUntranslatedStoredProcedures(MdSchema schema) throws PersistenceException,
            GenerateException {
        CloseableIterator procs = null;
        try {
            procs =
                new UntranslatedStoredProgramsIterator(getPersistenceManager(), schema.getKey(),
                    m_filters);
            MdStoredProgram proc;
            while (procs.hasNext()) {
                // see if we've been told to stop
                if (shouldCancel()) {
                    procs.close();
                    return;
                }
                proc = (MdStoredProgram)procs.next();
                try {
                    generateIndividualStoredProcedure(proc);
                } catch (IOException e) {
                    throw new GenerateException(e);
                }
            }

        } finally {
            if (procs != null) {
                procs.close();
            }
        }
    }

    /**
     * Uses the same language gate as views; otherwise it prints the native SQL followed by a '/'
     * line.
     */
    protected void generateIndividualStoredProcedure(MdStoredProgram proc) throws IOException {
        if (!(proc.getLanguage().equals("OracleSQL"))
            && !MigrationAddin.getMigrationConfig().getGenerateFailedObjects()) {
            Logger
                .getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle")
                .log(Level.WARNING, "Generate.PROCNOTCONVERTED", new Object[] { proc.getName(),
                    proc.getLanguage(), new ClickableLogInfo(proc,Messages.getString("GenerateWorker.190")) });
        } else {

            GenerateEvent event =
                new GenerateEvent(1, MigrationAddinArb
                    .getString("MD_STORED_PROGRAMS"), proc.getName());
            getAudience().fireListeners(event);
            getOutputStream().startObject(proc.getName(), "MD_STORED_PROGRAMS");
            StringTemplate textGen = getTemplateGroup().getInstanceOf("blindDump");

            textGen.setAttribute("text", ConvertUtils.getClobAsString(proc.getNativeSql()));
            getOutputStream().println(textGen.toString());
            textGen.reset();
            textGen.setAttribute("text", "/");
            getOutputStream().println(textGen.toString());
            getOutputStream().endObject();
            event.setEventId(2);
            getAudience().fireListeners(event);
        }
    }

    /**
     * Writes each filtered table of the schema inside its own object block, with events before and
     * after it. On cancel it closes the iterator and returns.
     */
    protected void generateAllTables(MdSchema schema) throws PersistenceException, GenerateException {
        CloseableIterator tables = m_persistenceUtility.getTablesForSchemaId(schema.getKey(), m_filters);
        try {
            MdTable table;
            while (tables.hasNext()) {
              if (shouldCancel()) {
                  tables.close();
                  return;
              }
              table = (MdTable)tables.next();
              GenerateEvent event =
                  new GenerateEvent(1, MigrationAddinArb
                      .getString("MD_TABLES"), table.getTableName());
              fireEventListeners(event);

              getOutputStream().startObject(table.getTableName(), "MD_TABLES");
              // Sets the folder that generateIndividualTable's TABLE_ file goes into.
              if (getDumpFlag() == true) {
                  setCurrentSchemaDumpDirectory(schema.getName());
              }
              generateIndividualTable(table);
              getOutputStream().endObject();
              event.setEventId(2);
              fireEventListeners(event);
             }

        } catch (FileNotFoundException e) {

            throw new GenerateException(e);
          } catch (UnsupportedEncodingException e) {

              throw new GenerateException(e);
          } finally{
          if (tables != null) {
              tables.close();
          }
        }



    }

    /**
     * Dump mode is on when the file output option equals 2. The config is read on every call, so a
     * change during a run changes where later output goes.
     */
    private boolean getDumpFlag() {
        boolean boxMode = MigrationAddin.getMigrationConfig().getFileOutputOption() == 2;
        return boxMode;

    }

    /**
     * Holds the IOT key of the table being generated. At most one of the constraint, primary key
     * and index holders is non-null, because each setter clears the other two when given a
     * non-null value.
     */
    private MdConstraint m_IOTTableConstraint = null;

    private MdConstraint m_IOTPrimaryKey = null;

    private void setIOTTableConstraint(MdConstraint constraint) {
        m_IOTTableConstraint = constraint;
        if (constraint != null) {
            setIOTIndex(null);
            setIOTPrimaryKey(null);
        }
    }

    /**
     * NONE turns index-organized tables off. PRIMARY uses a clustered primary key.
     * CLUSTERED_NO_PRIMARY uses a clustered unique constraint or unique index, on tables that have
     * no primary key.
     */
    private enum IOTMode {
        NONE, CLUSTERED_NO_PRIMARY, PRIMARY
    };

    private IOTMode cacheIOTMode = null;

    /**
     * Computed once per worker from the IOT option, where 0, 1 and 2 map to NONE,
     * CLUSTERED_NO_PRIMARY and PRIMARY, and then cached. It is forced to NONE when the
     * connection's plugin cannot be found or does not use CLOB-to-BLOB conversion.
     */
    private synchronized IOTMode getIOTMode() {
        if (cacheIOTMode == null) {
            int iOTOption = MigrationConfig.getInstance(Preferences.getPreferences()).getIOTOption();
            if (iOTOption == 0) {

                cacheIOTMode = IOTMode.NONE;

            } else if (iOTOption == 1) {

                cacheIOTMode = IOTMode.CLUSTERED_NO_PRIMARY;

            } else if (iOTOption == 2) {

                cacheIOTMode = IOTMode.PRIMARY;
            }

            MigrationPlugin plugin = null;
            try {
                MdConnection conn =
                    MdConnection.retrieveExistingInstance(getPersistenceManager(), m_connectionId);
                plugin = MigrationUtils.getPluginForConnection(conn);
            } catch (MigrationPluginException e) {

                plugin = null;
            } catch (NoSuchObjectException e) {

                plugin = null;
            } catch (PersistenceException e) {
                MigrationLogUtil.logThrowable(e.getLocalizedMessage(),Messages.getString("GenerateWorker.39"),e);

                plugin = null;
            }
            // only do IOT for plugins that use the CLOB to BLOB conversion
            if (plugin == null || plugin.usesClobToBlob() == false) {
                cacheIOTMode = IOTMode.NONE;
            }

        }
        return cacheIOTMode;
    }

    private MdConstraint getIOTTableConstraint() {
        return m_IOTTableConstraint;
    }

    private MdConstraint getIOTPrimaryKey() {
        return m_IOTPrimaryKey;
    }

    private void setIOTPrimaryKey(MdConstraint constraint) {
        m_IOTPrimaryKey = constraint;
        if (constraint != null) {
            setIOTTableConstraint(null);
            setIOTIndex(null);
        }
    }

    private MdIndexe m_IOTIndex = null;

    private void setIOTIndex(MdIndexe indexe) {
        m_IOTIndex = indexe;
        if (indexe != null) {
            setIOTTableConstraint(null);
            setIOTPrimaryKey(null);
        }
    }

    private MdIndexe getIOTIndex() {
        return m_IOTIndex;
    }

    /**
     * Checks to see if the table or view has a primary key defined
     * 
     * @param mdTable
     * @param colList
     * @return true if a primary key constraint exists
     * @throws PersistenceException
     */
    boolean primaryKeyExists(MdTable mdTable, ArrayList<MdColumn> colList) throws PersistenceException {
        // Returns true at the first constraint typed 'PK', and false when there is none.
        CloseableIterator constraints = null;
        MdConstraint constraint = null;
        boolean retValue = false;
        constraints = m_persistenceUtility.getConstraintsForTableId(mdTable.getKey(), m_filters);
        try {
            while (constraints.hasNext()) {

                constraint = (MdConstraint)constraints.next();
                if (constraint.getConstraintType() == null || !constraint.getConstraintType().equals("PK")) {
                    continue;
                }


                retValue = true;
                break;

            }
        } finally {
            constraints.close();
        }
        return retValue;
    }

    /**
     * This checks to see if the passed in table is marked as index organized and has columns suitable for an index organised table.
     * 
     * @param mdTable
     * @param colList
     * @return true if the table is marked and its columns are suitable, else false.
     * @throws PersistenceException 
     */
    private boolean indexOrganizedTableColumnCheck(MdTable mdTable, ArrayList<MdColumn> colList) throws PersistenceException {

        boolean isIndexOrganizedTable = false;
        boolean validateFailed = false;

        boolean isDB12c = MigrationAddin.getMigrationConfig().getMigrate12c();

        setIOTTableConstraint(null);
        setIOTIndex(null);

        // Eligibility needs IS_INDEX_ORGANIZED_TABLE set to 'Y'; an unmarked table fails at once
        // and its columns are not examined.
        String property = mdTable.getProperty("IS_INDEX_ORGANIZED_TABLE");
        // Has it been marked?
        if (property != null && property.equals("Y")) {
            isIndexOrganizedTable = true;
        } else {
            validateFailed = true;
        }

            if (isIndexOrganizedTable) {
                // Estimated row size: each column counts 10, each character column adds
                // precision/100, and a BLOB or CLOB adds 40. For example, VARCHAR2(2000) adds
                // 20+10 = 30, a CLOB 40+10 = 50 and an INTEGER 10. The total must not exceed 400.
                int c2fColSize = 0;

                for (MdColumn column : colList) {
                    if (column.getColumnType().toLowerCase().startsWith("varchar2") || column.getColumnType().toLowerCase().startsWith("char")
                            || column.getColumnType().toLowerCase().startsWith("nvarchar") || column.getColumnType().toLowerCase().startsWith("nchar")) {
                                if (column.getPrecision() != null) {
                                    c2fColSize += (column.getPrecision() / 100);
                                }


                                // Check precision in case we are 12c
                                if (isDB12c == true && column.getPrecision() != null) {
                                    // With 12c, a character column over 4000, an NCHAR over 1000,
                                    // an NVARCHAR over 2000 or a CHAR over 2000 fails eligibility
                                    // and ends the scan.
                                    if (column.getPrecision() > 4000 || (column.getColumnType().toLowerCase().startsWith("nchar") && column.getPrecision() > 1000)
                                            || (column.getColumnType().toLowerCase().startsWith("nvarchar") && column.getPrecision() > 2000)
                                            || (column.getColumnType().toLowerCase().startsWith("char") && column.getPrecision() > 2000)) {
                                        validateFailed = true;
                                        break;
                        }
                    }

                    }

                    // Assume LOB is 40 bytes
                    if (column.getColumnType().toLowerCase().equals("blob") || column.getColumnType().toLowerCase().equals("clob")) {
                        c2fColSize += 40;
                    }
                    // Assume any column is max 10 bytes
                    c2fColSize += 10;
                    // With 12c, a RAW over 2000 fails as well.
                    if (isDB12c == true) {
                        if (column.getColumnType().toLowerCase().startsWith("raw")) {
                            if (column.getPrecision() != null && column.getPrecision() > 2000) {
                                validateFailed = true;
                                break;
                            }
                        }
                    }
                    if (column.getColumnType().toLowerCase().startsWith("long")) {
                        // Tables with a LONG column are not made index organized.
                        validateFailed = true;
                        break;
                    }
                }

                // No more than 400 byte col size
                if (c2fColSize > 400) {
                    validateFailed = true;
                }

            }
        return !validateFailed;
    }

    /**
     * Finds the first UNIQUE constraint marked IS_CLUSTERED_INDEX = 'Y' whose columns pass
     * validateColumnsForIOT (not nullable, no LOB, at most 10 columns) and records it as the IOT
     * table constraint. Returns its column names in detail order, or an empty list.
     */
    private ArrayList<String> indexOrganizedTableGetUniqueConstraintClustered(MdTable mdTable, ArrayList<MdColumn> colList) throws PersistenceException {
        ArrayList<String> primaryKeyColumns = new ArrayList<String>();
        ArrayList<MdColumn> primaryKeyMdColumns = new ArrayList<MdColumn>();

        CloseableIterator constraints = null;
        CloseableIterator detailIterator = null;
        MdConstraint constraint = null;
        constraints = m_persistenceUtility.getConstraintsForTableId(mdTable.getKey(), m_filters);
        try {
            while (constraints.hasNext()) {

                constraint = (MdConstraint)constraints.next();
                if (constraint.getConstraintType() == null || !constraint.getConstraintType().equals("UNIQUE")) {
                    continue;
                }
                MdConstraint unique = null;
                boolean isClustered = false;

                unique = constraint;

                String property = constraint.getProperty("IS_CLUSTERED_INDEX");
                if (property != null && property.equals("Y")) {
                    isClustered = true;
                }

                if (isClustered == false) {
                    continue;
                }

                // Let's fetch the constraint details
                // Store them as well as convert them to the MdColumns for use later

                detailIterator = m_persistenceUtility.getConstraintDetails(unique.getKey());

                try {
                    while (detailIterator.hasNext()) {
                        // see if we've been told to stop
                        if (shouldCancel()) {
                            detailIterator.close();
                            break;
                        }
                        MdConstraintDetail mcd = (MdConstraintDetail)detailIterator.next();

                        for (MdColumn coldetail : colList) {
                            if (coldetail.getKey().equals(mcd.getColumnId())) {
                                primaryKeyMdColumns.add(coldetail);
                                primaryKeyColumns.add(coldetail.getColumnName());
                                break;
                            }
                        }

                        // if we cant convert it then wipe the cols and return empty primary key
                        if (!validateColumnsForIOT(primaryKeyMdColumns, false)) {
                            primaryKeyMdColumns = new ArrayList<MdColumn>();
                            primaryKeyColumns = new ArrayList<String>();
                        }

                        // Validation runs after each column is added; a failure empties both
                        // lists, and collection carries on with the next detail row.
                        if (primaryKeyMdColumns.size() != 0) {
                            setIOTTableConstraint(unique);
                        }
                    }
                } finally {
                    detailIterator.close();
                }

                // found a suitable clustered unique constraint
                if (primaryKeyMdColumns.size() != 0) {
                    // Stops at the first constraint that yields columns.
                    break;
                }
            }
        } finally {
            constraints.close();
        }
        return primaryKeyColumns;
    }

    /**
     * Collects the columns of a primary key marked IS_CLUSTERED_INDEX = 'Y' and, if they pass
     * validateColumnsForIOT with nullability ignored, records it as the IOT primary key. A
     * non-clustered primary key ends the search and leaves the result empty.
     */
    ArrayList<String> indexOrganizedTableGetPrimaryKeyClustered(MdTable mdTable, ArrayList<MdColumn> colList) throws PersistenceException {
        ArrayList<String> primaryKeyColumns = new ArrayList<String>();
        ArrayList<MdColumn> primaryKeyMdColumns = new ArrayList<MdColumn>();

        CloseableIterator constraints = null;
        CloseableIterator detailIterator = null;
        MdConstraint constraint = null;
        constraints = m_persistenceUtility.getConstraintsForTableId(mdTable.getKey(), m_filters);
        try {
            boolean FoundClusteredPK = false;
            while (constraints.hasNext()) {
                // check to se if we've been told to stop
                if (shouldCancel()) {
                    constraints.close();
                    break;
                }
                constraint = (MdConstraint)constraints.next();
                boolean isClustered = false;
                // Constraints of other types only reach the found check below and are otherwise
                // ignored.
                if ("PK".equals(constraint.getConstraintType())) {
                    String property = constraint.getProperty("IS_CLUSTERED_INDEX");
                    if (property != null && property.equals("Y")) {
                        isClustered = true;
                    } else {
                        // a non clustered primary key cannot be used for the IOT
                        break;
                    }
                }

                // stop once a clustered primary key has been chosen
                if (FoundClusteredPK) {
                    break;
                }

                if ("PK".equals(constraint.getConstraintType())) {
                    detailIterator = m_persistenceUtility.getConstraintDetails(constraint.getKey());
                    try {
                        while (detailIterator.hasNext()) {
                            // see if we've been told to stop
                            if (shouldCancel()) {
                                detailIterator.close();
                                break;
                            }
                            MdConstraintDetail mcd = (MdConstraintDetail)detailIterator.next();
                            for (MdColumn coldetail : colList) {
                                if (coldetail.getKey().equals(mcd.getColumnId())) {
                                    primaryKeyColumns.add(coldetail.getColumnName());
                                    primaryKeyMdColumns.add(coldetail);
                                    break;
                                }
                            }

                        }

                        // if we cant convert it then wipe the cols and return empty primary key
                        boolean failedOnHere = false;
                        if (failedOnHere == false) {
                            failedOnHere = !validateColumnsForIOT(primaryKeyMdColumns, true);
                        }

                        if (failedOnHere == true) {
                            primaryKeyMdColumns = new ArrayList<MdColumn>();
                            primaryKeyColumns = new ArrayList<String>();
                        } else {

                            setIOTPrimaryKey(constraint);

                            FoundClusteredPK = true;
                        }
                    } finally {
                        detailIterator.close();
                    }
                }
            }
        } finally {
            constraints.close();
        }
        return primaryKeyColumns;
    }

    /**
     * Works like the primary-key search, but over unique indexes marked as clustered. Non-unique
     * indexes are passed over and non-clustered unique ones skipped, and the first valid index is
     * recorded with setIOTIndex. Nullable columns disqualify an index.
     */
    ArrayList<String> indexOrganizedTableGetUniqeIndexClustered(MdTable mdTable, ArrayList<MdColumn> colList) throws PersistenceException {
        ArrayList<String> primaryKeyColumns = new ArrayList<String>();
        ArrayList<MdColumn> primaryKeyMdColumns = new ArrayList<MdColumn>();

        boolean isClustered;

        CloseableIterator indexes = null;
        CloseableIterator detailIterator = null;
        MdIndexe index = null;
        indexes = m_persistenceUtility.getIndexesForTableId(mdTable.getKey(), m_filters);
        try {
            boolean FoundClusteredUIDX = false;
            while (indexes.hasNext()) {
                // check to se if we've been told to stop
                if (shouldCancel()) {
                    indexes.close();
                    break;

                }
                index = (MdIndexe)indexes.next();
                isClustered = false;
                if (index.getIndexType().equals("UNIQUE")) {
                    String property = index.getProperty("IS_CLUSTERED_INDEX");
                    if (property != null && property.equals("Y")) {
                        isClustered = true;
                    } else {
                        // skip non clustered unique indexes
                    	continue;
                    }
                }

                // stop once a clustered index has been chosen
                if (FoundClusteredUIDX) {
                    break;
                }

                if (index.getIndexType().equals("UNIQUE")) {
                    detailIterator = m_persistenceUtility.getIndexDetails(index.getKey());
                    try {
                        while (detailIterator.hasNext()) {
                            // see if we've been told to stop
                            if (shouldCancel()) {
                                detailIterator.close();
                                break;
                            }
                            MdIndexDetail mcd = (MdIndexDetail)detailIterator.next();
                            for (MdColumn coldetail : colList) {
                                if (coldetail.getKey().equals(mcd.getColumnId())) {
                                    primaryKeyColumns.add(coldetail.getColumnName());
                                    primaryKeyMdColumns.add(coldetail);
                                    break;
                                }
                            }

                        }

                        // if we cant convert it then wipe the cols and return empty primary key
                        boolean failedOnHere = false;
                        if (failedOnHere == false) {
                            failedOnHere = !validateColumnsForIOT(primaryKeyMdColumns, false);
                        }

                        if (failedOnHere == true) {
                            primaryKeyMdColumns = new ArrayList<MdColumn>();
                            primaryKeyColumns = new ArrayList<String>();
                        } else {

                            setIOTIndex(index);

                            FoundClusteredUIDX = true;
                        }
                    } finally {
                        detailIterator.close();
                    }
                }
            }
        } finally {
            indexes.close();
        }
        return primaryKeyColumns;
    }

    /**
     * True when no column is a CLOB, BLOB or NCLOB, there are at most 10 columns and, unless
     * isPrimary is set, no column is nullable ('Y'). For example, 11 NOT NULL NUMBER columns fail
     * on the count alone.
     */
    boolean validateColumnsForIOT(ArrayList<MdColumn> colList, boolean isPrimary) {
        boolean retvalue = true;
        for (MdColumn col : colList) {
            String colType = col.getColumnType().toLowerCase();
            if (!isPrimary) {
                if (col.getNullable() != null && isPrimary == false && col.getNullable().equals("Y")) {

                    // Column must not be nullable
                    retvalue = false;
                }
            }

            if (colType.equals("clob") || colType.equals("blob") || colType.equals("nclob")) {
                // These are far too big to create indexed organised tables on.
                retvalue = false;
            }
        }
        if (colList.size() > 10) {
            retvalue = false;
        }

        return retvalue;
    }

    /**
     * Writes one table: drop, create (ordinary or index-organized), IOT marker comment and table
     * comment. Unless in tables-only mode, it then writes column comments, PK, CHECK and UNIQUE
     * constraints, indexes, dependency grants and the data move user grant. The rendered CREATE is
     * saved on the table as its native SQL.
     */
    protected void generateIndividualTable(MdTable table) throws PersistenceException, FileNotFoundException,
            UnsupportedEncodingException {
        String primaryContraintName = null;
        CloseableIterator columns = m_persistenceUtility.getColumnsForTableId(table.getKey());
        ArrayList<MdColumn> colList = new ArrayList<MdColumn>();
        try {
            // All columns are read first, because the IOT checks and the constraint and index
            // writers look columns up in this list by key.
            while (columns.hasNext()) {
                // see if we've been told to stop
                if (shouldCancel()) {
                    columns.close();
                    return;
                }
                colList.add((MdColumn)columns.next());
            }

        } finally {
            columns.close();
        }


        StringTemplate dropTable = null;
        dropTable = getTemplateGroup().getInstanceOf("DropTable");


        dropTable = getTemplateGroup().getInstanceOf("DropTable");
        dropTable.setAttribute("mdtable", table);
        String dropTableSQL = dropTable.toString();
        // Removes the first '-- ' as for sequences.
        if (_genDropStmts) {
            dropTableSQL = dropTableSQL.replaceFirst("-- ", "");
        }
        // File where the table should be dumped.
        if (getDumpFlag() == true) {
            setOutputStream("TABLE_" + table.getTableName() + ".sql");
        }
        // Print the drop table script for this table
        getOutputStream().println(dropTableSQL);
        getOutputStream().println("\n");

        //
        // Here we start work on the index organized table.
        //

        setIOTTableConstraint(null);
        // Together with the call before it, clears any IOT choice left over from the previous
        // table, so its key cannot carry into this one.
        setIOTIndex(null);
        setIOTPrimaryKey(null);

        boolean indexOrganizedTableEligible = false;

        // indexOrganizedTableColumnCheck also clears the constraint and index holders.
        if (getIOTMode() != IOTMode.NONE) {
            indexOrganizedTableEligible = indexOrganizedTableColumnCheck(table, colList);
        }

        ArrayList<String> primaryKeyColumns = new ArrayList<String>();

        // Pick the IOT key: a clustered primary key, otherwise (when the table has no
        // primary key) a clustered unique constraint, otherwise a clustered unique index.
        if (indexOrganizedTableEligible && getIOTMode() != IOTMode.NONE) {
            // First lets check to see if any primary keys are clustered
            if (getIOTMode() == IOTMode.PRIMARY) {
                // PRIMARY mode looks only for a clustered primary key.
                primaryKeyColumns = indexOrganizedTableGetPrimaryKeyClustered(table, colList);
            }

            // In CLUSTERED_NO_PRIMARY mode a table with any primary key, clustered or not, is
            // never index-organized; otherwise the unique constraint is tried before the unique
            // index.
            if (getIOTMode() != IOTMode.PRIMARY && primaryKeyColumns.size() == 0 && !primaryKeyExists(table, colList)) {

                if (primaryKeyColumns.size() == 0) {
                    // try to find a clustered unique constraint
                    primaryKeyColumns = indexOrganizedTableGetUniqueConstraintClustered(table, colList);
                }

                if (primaryKeyColumns.size() == 0) {
                    // try to find a clustered unique index
                    primaryKeyColumns = indexOrganizedTableGetUniqeIndexClustered(table, colList);
                }
            }


        }
        StringTemplate createTable;

        // An empty column list means no IOT key was chosen.
        if (primaryKeyColumns.size() == 0) {

            // non IOT version. Here we will not add any constraints at all HERE.
            // they will all be done when printing them in later sections
            createTable = getTemplateGroup().getInstanceOf("CreateTable");
            createTable.setAttribute("mdtable", table);
            createTable.setAttribute("colList", colList);
            createTable.setAttribute("genoptions", MigrationAddin.getMigrationConfig());

            // set to null so that the other PK's are created regardless later on
            setIOTTableConstraint(null);
            // With all holders cleared, generateTableConstraints and generateIndexes write every
            // primary key, unique constraint and index in the usual way.
            setIOTIndex(null);
            setIOTPrimaryKey(null);
        } else {

            // work out what "objeect" holds the primary key.
            if (getIOTPrimaryKey() != null) {
                // The search that returned the columns also set exactly one holder; its name
                // becomes the key name in the IOT DDL.
                primaryContraintName = getIOTPrimaryKey().getName();
            } else if (getIOTTableConstraint() != null) {
                primaryContraintName = getIOTTableConstraint().getName();
            } else {
                primaryContraintName = getIOTIndex().getIndexName();
            }

            // is eligible so write a IOT version of the table containing the primary key
            createTable = getTemplateGroup().getInstanceOf("CreateTableIndexOrganizedTable");
            createTable.setAttribute("mdtable", table);
            createTable.setAttribute("colList", colList);
            createTable.setAttribute("genoptions", MigrationAddin.getMigrationConfig());
            createTable.setAttribute("constraint_name", primaryContraintName);
            createTable.setAttribute("collist_pk", primaryKeyColumns);
        }
        String createTableSQL = createTable.toString();
        getOutputStream().println(createTableSQL);

        // Forced marker: for an IOT it prints '<name> was clustered' as a comment; for an ordinary
        // table the name is null and nothing is printed.
        wasClustered(primaryContraintName, null, true);
        getOutputStream().println("");


        if (table.getComments() != null && table.getComments().length() > 0) {

            createTable = getTemplateGroup().getInstanceOf("TableComment");
            createTable.setAttribute("tableName", table.getTableName());
            // Quotes are doubled so the comment stays valid inside a SQL string literal.
            createTable.setAttribute("comment", removeSingleQuotes(table.getComments()));
            String tableCommentSQL = createTable.toString();

            getOutputStream().println(tableCommentSQL);
            getOutputStream().println("");
        }

        // The CREATE text, not the drop or the comments, is saved as the table's native SQL.
        table.setNativeSql(createTableSQL);
        table.save(getPersistenceManager());

        if (!m_tablesOnly) {
            generateColumnComments(table, colList);
            generateTableConstraints(table, colList);
            generateIndexes(table, colList);

            createTable.reset();

            // add grants for table, view, stored proc.
            // generate grants for users that have dependencies on this.
            if (m_dependencies.containsKey(table.getKey().getId())) {
                generateObjectGrants(table);
            }
            getOutputStream().println("");
            // Grant the data move user access to the table
            if ((MigrationAddin.getMigrationConfig().getGenerateDataMoveUserFlag() == true) && (m_numSchema > 1) && (m_dataMoveUser != null)) {
                StringTemplate grantDataMoveUserTemplate = getTemplateGroup().getInstanceOf("GrantDataMoveUser");
                grantDataMoveUserTemplate.setAttribute("objtogrant", table.getTableName());
                grantDataMoveUserTemplate.setAttribute("usertograntto", m_dataMoveUser);
                String grantDataMoveUserSQL = grantDataMoveUserTemplate.toString();
                getOutputStream().println(grantDataMoveUserSQL);
                getOutputStream().println("");
            }
        }
    }

    /**
     * Prints the grant text recorded for the object's id; both callers check containsKey first.
     */
    private void generateObjectGrants(PersistableObject object) {
        DBObjectId key = object.getKey();
        String grants = m_dependencies.get(key.getId());
        getOutputStream().println(grants + "\n");
    }

    private void setOutputStream(String tableFileDump) throws FileNotFoundException, UnsupportedEncodingException {

        String schemaDumpDirectory = this.m_SchemaDumpHashTable.get(this.m_currentSchemaDumpDir);
        setOutputStream(schemaDumpDirectory, tableFileDump);
        m_masterDumpStream.println("@@" + this.m_currentSchemaDumpDir + "/" + tableFileDump);



    }

    /**
     * Writes a COMMENT for each column whose comment is non-empty, with quotes doubled.
     */
    private void generateColumnComments(MdTable table, ArrayList<MdColumn> colList) {

        for (MdColumn column : colList) {
            if (column.getComments() != null && column.getComments().length() > 0) {
                StringTemplate columnComment = getTemplateGroup().getInstanceOf("ColumnComment");
                columnComment.setAttribute("tableName", table.getTableName());
                columnComment.setAttribute("columnName", column.getObjectName());
                columnComment.setAttribute("comment", removeSingleQuotes(column.getComments()));
                String comment = columnComment.toString();

                getOutputStream().println(comment);
                getOutputStream().println("");
            }
        }
    }

    /**
     * Doubles each single quote for use inside a SQL literal, so it's becomes it''s; text without
     * quotes is returned unchanged.
     */
    private String removeSingleQuotes(String comments) {
        if (comments.indexOf("'") == -1)
            return comments;

        return comments.replace("'", "''");
    }

    /**
     * Writes the table's primary keys, CHECK and UNIQUE constraints; foreign keys wait for the
     * second pass. Constraints without a type are logged and skipped.
     */
    protected void generateTableConstraints(MdTable table, ArrayList<MdColumn> colList) throws PersistenceException {
        CloseableIterator con = m_persistenceUtility.getConstraintsForTableId(table.getKey(), m_filters);
        MdConstraint constraint = null;
        try {
            while (con.hasNext()) {
                // check to se if we've been told to stop
                if (shouldCancel()) {
                    con.close();
                    return;
                }
                constraint = (MdConstraint)con.next();
                if (constraint.getConstraintType() == null) {
                    s_log.log(Level.WARNING, "Generate.NOCONSTRAINTTYPE", new Object[] {
                        Messages.getString("GenerateWorker.221"), constraint.getName(),
                        new ClickableLogInfo(constraint, Messages.getString("GenerateWorker.222")) });
                    continue;
                }
                if (constraint.getConstraintType().equals("PK")) {
                    generateIndividualPrimaryKeyConstraint(table, constraint, colList);
                } else if (constraint.getConstraintType().equals("CHECK")
                        || constraint.getConstraintType().equals("UNIQUE")) {

                    generateIndividualConstraint(constraint, table, false);

                }
            }
        } finally {
            con.close();
        }
    }

    /**
     * Writes a primary key from its detail rows, matching each column id against alternateColList
     * in detail order, and stores the text on the constraint. The IOT primary key is already part
     * of CREATE TABLE, so it is only marked.
     */
    protected void generateIndividualPrimaryKeyConstraint(MdTable table, MdConstraint constraint, ArrayList<MdColumn> alternateColList) throws PersistenceException {

        if (getIOTPrimaryKey() != null && getIOTPrimaryKey().getKey().equals(constraint.getKey())) {
            // The IOT primary key is part of the table definition; mark it so it is not enabled or disabled.
            if (constraint.getProperty("DO_NOT_ENABLE_DISABLE") == null) {
                // The property is added only when missing, so a constraint is marked once.
                constraint.addProperty("DO_NOT_ENABLE_DISABLE", "Y", getConnectionId());
                constraint.save(getPersistenceManager());
            }

            return;
        }

        CloseableIterator detailIterator = m_persistenceUtility.getConstraintDetails(constraint.getKey());
        StringTemplate createPK;
        ArrayList<MdColumn> colList = new ArrayList<MdColumn>();
        try {
            createPK = getTemplateGroup().getInstanceOf("CreatePrimaryKey");
            createPK.setAttribute("mdtable", table);
            createPK.setAttribute("mdconstraint", constraint);
            while (detailIterator.hasNext()) {
                // see if we've been told to stop
                if (shouldCancel()) {
                    detailIterator.close();
                    break;
                }
                MdConstraintDetail cons = (MdConstraintDetail)detailIterator.next();
                for (MdColumn col : alternateColList) {
                    if (col.getKey().equals(cons.getColumnId())) {
                        colList.add(col);
                        break;
                    }
                }
            }
        } finally {
            detailIterator.close();
        }

        createPK.setAttribute("collist", colList);
        String createPKSQL = createPK.toString();

        getOutputStream().println(createPKSQL);
        // Any IS_CLUSTERED_INDEX value, not just 'Y', prints the marker comment.
        wasClustered(constraint.getName(), constraint.getProperty("IS_CLUSTERED_INDEX"), false);
        constraint.setConstraintText(createPKSQL);
        constraint.save(getPersistenceManager());

    }


    /**
     * Writes CREATE INDEX or CREATE UNIQUE INDEX for each filtered index except the IOT index,
     * which is only marked. Columns follow the detail order and get ' DESC' when
     * IS_INDEXDETAIL_DESCENDING is 'Y': NAME ascending then HIRED descending gives [NAME, HIRED
     * DESC]. The rendered SQL is saved on the index.
     */
    protected void generateIndexes(MdTable table, ArrayList<MdColumn> colList) throws PersistenceException {
        CloseableIterator indexes = m_persistenceUtility.getIndexesForTableId(table.getKey(), m_filters);
        CloseableIterator detailIterator;
        MdIndexe index = null;
        try {
            while (indexes.hasNext()) {
                // check to se if we've been told to stop
                if (shouldCancel()) {
                    indexes.close();
                    return;
                }

                index = (MdIndexe)indexes.next();

                if (getIOTIndex() != null && getIOTIndex().getKey().equals(index.getKey())) {
                    // The IOT index is part of the table definition; mark it so it is not enabled or disabled.
                    if (index.getProperty("DO_NOT_ENABLE_DISABLE") == null) {
                        index.addProperty("DO_NOT_ENABLE_DISABLE", "Y", getConnectionId());
                        index.save(getPersistenceManager());
                    }

                    continue;
                }

                detailIterator = m_persistenceUtility.getIndexDetails(index.getKey());
                StringTemplate createIndex;
                ArrayList<String> idcolList = new ArrayList<String>();
                try {
                    if (index.getIndexType().equals("UNIQUE")) {
                        createIndex = getTemplateGroup().getInstanceOf("CreateUniqueIndex");
                    } else {
                        createIndex = getTemplateGroup().getInstanceOf("CreateIndex");
                    }
                    createIndex.setAttribute("mdtable", table);
                    createIndex.setAttribute("mdindex", index);
                    createIndex.setAttribute("genoptions", MigrationAddin.getMigrationConfig());
                    // The EXTENDEDINDEXTYPE property is passed to the template as it is.
                    createIndex.setAttribute("extindextype", index.getProperty("EXTENDEDINDEXTYPE"));

                    while (detailIterator.hasNext()) {
                        // see if we've been told to stop
                        if (shouldCancel()) {
                            detailIterator.close();
                            break;
                        }
                        MdIndexDetail idc = (MdIndexDetail)detailIterator.next();
                        for (MdColumn col : colList) {
                            if (col.getKey().equals(idc.getColumnId())) {
                                String temp;
                                String isDescending = idc.getProperty("IS_INDEXDETAIL_DESCENDING");
                                if (isDescending != null && isDescending.equals("Y")) {
                                    temp = col.getColumnName() + " DESC";
                                    idcolList.add(temp);
                                } else {

                                    idcolList.add(col.getColumnName());
                                }
                                break;
                            }
                        }
                    }
                } finally {
                    detailIterator.close();
                }

                createIndex.setAttribute("collist", idcolList);
                String createIndexSQL = createIndex.toString();
                getOutputStream().println(createIndexSQL);
                // As with primary keys, any IS_CLUSTERED_INDEX value prints the marker comment.
                wasClustered(index.getIndexName(), index.getProperty("IS_CLUSTERED_INDEX"), false);
                index.setNativeSql(createIndexSQL);
                index.save(getPersistenceManager());

            }
        } finally {
            indexes.close();
        }
    }

    /**
     * Routes a constraint to the writer for its type; types other than FOREIGN KEY, CHECK and
     * UNIQUE produce nothing. Repository errors are logged at SEVERE rather than thrown, so one
     * bad constraint does not stop the table.
     */
    protected void generateIndividualConstraint(MdConstraint constraint, MdTable containingTable, boolean inObject) {
        String message = null;
        try {
            if (constraint.getConstraintType().equals("FOREIGN KEY")) {
                generateIndividualForeignKeyConstraint(containingTable, constraint);
            } else if (constraint.getConstraintType().equals("CHECK")) {
                generateCheckConstraint(containingTable, constraint, inObject);
            } else if (constraint.getConstraintType().equals("UNIQUE")) {
                generateUniqueConstraint(containingTable, constraint);
            }
        } catch (NoSuchObjectException e) {

            message = e.getLocalizedMessage();
        } catch (PersistenceException e) {

            message = e.getLocalizedMessage();
        }
        if (message != null) {
            s_log.log(Level.SEVERE, "Generate.GENERATECONSTRAINTFAILED", new Object[] { message,
                constraint.getName(), new ClickableLogInfo(constraint,Messages.getString("GenerateWorker.235")) });
        }
    }

    /**
     * Loads the owning table first, for constraints reached outside a table walk.
     */
    protected void generateIndividualConstraint(MdConstraint constraint) throws PersistenceException,
            NoSuchObjectException, GenerateException {
        MdTable containingTable =
            MdTable.retrieveExistingInstance(getPersistenceManager(), constraint.getTableId());
        generateIndividualConstraint(constraint, containingTable, false);
    }

    /**
     * Renders CreateCheckConstraint with the condition found by MigrationUtils, behind the same
     * language gate as views. inObject wraps the output in its own object block.
     */
    protected void generateCheckConstraint(MdTable table, MdConstraint constraint, boolean inObject)
            throws PersistenceException {
        if (!(constraint.getLanguage().equals("OracleSQL"))
            && !MigrationAddin.getMigrationConfig().getGenerateFailedObjects()) {
            s_log.log(Level.WARNING, "Generate.CONSTRAINTNOTCONVERTED",
                new Object[] { constraint.getName(), constraint.getLanguage(), new ClickableLogInfo(constraint,Messages.getString("GenerateWorker.237")) });
        } else {

            String condition =
                MigrationUtils.findCheckConstraintCondition(constraint, getPersistenceManager());

            StringTemplate PK = getTemplateGroup().getInstanceOf("CreateCheckConstraint");
            PK.setAttribute("mdconstraint", constraint);
            PK.setAttribute("mdtable", table);
            PK.setAttribute("condition", condition);

            GenerateEvent event =
                new GenerateEvent(1, MigrationAddinArb
                    .getString("MD_CONSTRAINTS"), constraint.getName());
            getAudience().fireListeners(event);
            if (inObject) {
                getOutputStream().startObject(constraint.getName(), "MD_CONSTRAINTS");
            }
            String PKSQL = PK.toString();

            getOutputStream().println(PKSQL);

            if (inObject) {
                getOutputStream().endObject();
            }
            event.setEventId(2);
            getAudience().fireListeners(event);


        }
    }

    /**
     * Builds a foreign key from its detail rows: rows with ref flag 'N' are the table's own
     * columns and the rest are referenced columns, each kept in detail order. A cross-schema
     * reference is qualified with the referenced schema's name, as in HR.DEPT; if that schema
     * cannot be found, the key is skipped with a FINE log.
     */
    protected void generateIndividualForeignKeyConstraint(MdTable table, MdConstraint constraint)
            throws PersistenceException, NoSuchObjectException {
        ArrayList<MdColumn> colList = new ArrayList<MdColumn>();
        ArrayList<MdColumn> refcolList = new ArrayList<MdColumn>();

        MdTable refTable =
            MdTable.retrieveExistingInstance(getPersistenceManager(), constraint.getReftableId());
        CloseableIterator detailIterator = m_persistenceUtility.getConstraintDetails(constraint.getKey());
        try {
            while (detailIterator.hasNext()) {
                // see if we've been told to stop
                if (shouldCancel()) {
                    detailIterator.close();
                    fireEventListeners(new GenerateEvent(3, null, null));
                    break;
                }
                MdConstraintDetail cons = (MdConstraintDetail)detailIterator.next();
                MdColumn col =
                    MdColumn.retrieveExistingInstance(getPersistenceManager(), cons.getColumnId());
                if (cons.getRefFlag().equals("N")) {
                    colList.add(col);
                } else {
                    refcolList.add(col);
                }
            }

            StringTemplate PK = null;
            // A stored delete clause selects the template variant that renders it.
            if (constraint.getDeleteClause() != null) {
                PK = getTemplateGroup().getInstanceOf("CreateForeignKeyWithDeleteClause");
                PK.setAttribute("delClause", constraint.getDeleteClause());
            } else {
                PK = getTemplateGroup().getInstanceOf("CreateForeignKey");
            }
            PK.setAttribute("mdconstraint", constraint);
            PK.setAttribute("mdtable", table);
            // References within the same schema stay unqualified.
            if (table.getSchemaId().equals(refTable.getSchemaId())) {
                PK.setAttribute("reftablename", refTable.getTableName());
            } else {
                MdSchema refSchema = findParentSchema(refTable);
                if (refSchema == null) {
                    s_log.log(Level.FINE, "Generate.CANTLOCATEREFSCHEMA", new Object[] {
                        "CAN NOT FIND SCHEMA", constraint.getName(), new ClickableLogInfo(constraint,Messages.getString("GenerateWorker.252")) });
                    return;
                } else {
                    PK.setAttribute("reftablename", refSchema.getName() + "." + refTable.getTableName());
                }
            }
            PK.setAttribute("collist", colList);
            PK.setAttribute("refcols", refcolList);
            GenerateEvent event =
                new GenerateEvent(1, MigrationAddinArb
                    .getString("MD_CONSTRAINTS"), constraint.getName());
            getAudience().fireListeners(event);
            getOutputStream().startObject(constraint.getName(), "MD_CONSTRAINTS");
            String PKSQL = PK.toString();

            getOutputStream().println(PKSQL);

            getOutputStream().endObject();
            event.setEventId(2);
            getAudience().fireListeners(event);
            constraint.setConstraintText(PKSQL);
            constraint.save(getPersistenceManager());

        } finally {
            detailIterator.close();
        }
    }

    /**
     * Writes a unique constraint from all its detail columns, or only marks it when it is the IOT
     * key already inside CREATE TABLE.
     */
    protected void generateUniqueConstraint(MdTable table, MdConstraint constraint) throws PersistenceException,
            NoSuchObjectException {
        ArrayList<MdColumn> colList = new ArrayList<MdColumn>();

        if (getIOTTableConstraint() != null && getIOTTableConstraint().getKey().equals(constraint.getKey())) {
            // The IOT constraint is part of the table definition; mark it so it is not enabled or disabled.
            if (constraint.getProperty("DO_NOT_ENABLE_DISABLE") == null) {
                constraint.addProperty("DO_NOT_ENABLE_DISABLE", "Y", getConnectionId());
                constraint.save(getPersistenceManager());
            }

            return;
        }

        CloseableIterator detailIterator = m_persistenceUtility.getConstraintDetails(constraint.getKey());
        try {
            while (detailIterator.hasNext()) {
                // see if we've been told to stop
                if (shouldCancel()) {
                    detailIterator.close();
                    fireEventListeners(new GenerateEvent(3, null, null));
                    break;
                }
                MdConstraintDetail cons = (MdConstraintDetail)detailIterator.next();
                MdColumn col =
                    MdColumn.retrieveExistingInstance(getPersistenceManager(), cons.getColumnId());

                colList.add(col);

            }

            StringTemplate PK = getTemplateGroup().getInstanceOf("CreateUniqueConstraint");
            PK.setAttribute("mdconstraint", constraint);
            PK.setAttribute("mdtable", table);
            PK.setAttribute("collist", colList);

            GenerateEvent event =
                new GenerateEvent(1, MigrationAddinArb
                    .getString("MD_CONSTRAINTS"), constraint.getName());
            getAudience().fireListeners(event);
            getOutputStream().startObject(constraint.getName(), "MD_CONSTRAINTS");
            String PKSQL = PK.toString();

            getOutputStream().println(PKSQL);
            wasClustered(constraint.getName(), constraint.getProperty("IS_CLUSTERED_INDEX"), false);
            getOutputStream().endObject();
            event.setEventId(2);
            getAudience().fireListeners(event);
            constraint.setConstraintText(PKSQL);
            constraint.save(getPersistenceManager());

        } finally {
            detailIterator.close();
        }

    }

    /**
     * Prints and returns the comment '<name> was clustered' when force is set or the property is
     * present. A null or empty name returns '' and prints nothing.
     */
    private String wasClustered(String objectName, String property, boolean force) {
        if (objectName == null || objectName.equals("")) {

            return "";
        }

        String clustered = "";

        if ((force == true) || (property != null)) {
            StringTemplate textGen = getTemplateGroup().getInstanceOf("Comment");
            textGen.setAttribute("txt", objectName + " was clustered");
            textGen.setAttribute("genoptions", MigrationAddin.getMigrationConfig());

            clustered = textGen.toString();
            getOutputStream().println(clustered);
            textGen.reset();
        }

        return clustered;
    }


    protected DBObjectId getConnectionId() {
        return m_connectionId;
    }

    protected void setConnectionId(DBObjectId connectionId) {
        m_connectionId = connectionId;
    }

    protected PersistenceManager getPersistenceManager() {
        return m_persistenceManager;
    }

    protected void setPersistenceManager(PersistenceManager persistenceManager) {
        m_persistenceManager = persistenceManager;
    }

    protected GenerationOutputStream getOutputStream() {
        return m_outputStream;
    }

    /**
     * Does not close the stream it replaces; the overload that switches files closes the old one
     * first.
     */
    protected void setOutputStream(GenerationOutputStream outputStream) {
        m_outputStream = outputStream;
    }

    protected StringTemplateGroup getTemplateGroup() {
        return m_templateGroup;
    }

    protected void setTemplateGroup(StringTemplateGroup templateGroup) {
        m_templateGroup = templateGroup;
    }

    protected PersistenceUtility getPersistenceUtility() {
        return m_persistenceUtility;
    }

    protected void setPersistenceUtility(PersistenceUtility persistenceUtility) {
        m_persistenceUtility = persistenceUtility;
    }

    protected GenerateAudience getAudience() {
        return m_audience;
    }

    protected void setAudience(GenerateAudience audience) {
        m_audience = audience;
    }

    /**
     * The listener receives every GenerateEvent fired during generation.
     */
    public void addEventListener(GenerateEventListener evtListener) {
        getAudience().addListener(evtListener);
    }

    /**
     * Only sets the flag; work stops at the next check in a loop, and a running query or template
     * render is not interrupted.
     */
    @Override
    public void signalCancel() {
        m_shouldCancel = true;
    }

    protected boolean shouldCancel() {
        return m_shouldCancel;
    }

    private void fireEventListeners(GenerateEvent event) {
        getAudience().fireListeners(event);
    }

    public String getTemplateName() {
        return m_templateName;
    }


    /**
     * Loads the named group through the loader that loadTemplates registers, so it must be called
     * after that registration.
     */
    public void setTemplateName(String templateName) {
        m_templateName = templateName;
        setTemplateGroup(StringTemplateGroup.loadGroup(templateName));
    }

    protected void setFilters(MigrationObjectFilterList filters) {
        m_filters = filters;
    }

    /**
     * Dump-mode files and folders are created under this directory.
     */
    public void setOutputDir(String selectedDirectory) {
        this.m_outputDir = selectedDirectory;

    }

    public String getOutputDir() {
        return this.m_outputDir;
    }
}
