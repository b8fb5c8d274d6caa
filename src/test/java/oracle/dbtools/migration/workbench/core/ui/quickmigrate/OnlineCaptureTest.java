/*
 * Checks online capture of the MariaDB sample through the migrate task. Setup creates a repository
 * named for this process and registers it as an IDE connection. The capture helper queues a task
 * that creates a project and captures the named databases into it. The tests then read the
 * repository back with direct SQL: the databases offered for a source, the captured tables,
 * columns, keys, indexes, code and counts, and a failing source that leaves no project behind.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.migration.capture.SampleSource;
import oracle.dbtools.migration.command_line.CMDUtil;
import oracle.dbtools.migration.command_line.ModelListerTest;
import oracle.dbtools.migration.workbench.core.ui.FullMigrateTask;
import oracle.dbtools.migration.workbench.plugin.MySQLPlugin;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The wizard's online capture of the MariaDB sample: the databases it offers, and FullMigrateTask as the wizard's
 * finisher creates it after the project and capture pages.
 */
public class OnlineCaptureTest {
    /**
     * A direct JDBC connection to the repository, which the tests query to check what the task
     * stored.
     */
    private static Connection s_repository;
    /**
     * The qualified IDE connection name that the task's parameters refer to.
     */
    private static String s_repositoryName;

    @BeforeClass
    public static void init() throws Exception {
        new MySQLPlugin().initialize(); // as the host starts every extension
        // The process id keeps the repository database apart from those of other JVMs.
        String sid = "CAPTEST" + ProcessHandle.current().pid();
        s_repository = ModelListerTest.createRepository(sid);
        Properties info = new Properties();
        info.setProperty("customUrl", "jdbc:oracle:thin:@//localhost:1521/" + sid);
        info.setProperty("user", "migrepo");
        info.setProperty("password", "migrepo");
        DatabaseConnections.getInstance().addConnection("caprepo", info);
        s_repositoryName = CMDUtil.getQualifiedName("caprepo");
    }

    @Test
    public void offersTheSampleDatabasesAndNotTheSystemOnes() throws Exception {
        String source = SampleSource.connection("capsource", "migr");
        // The platform name comes from the plugin chosen for the source connection, and the
        // database list is read online for that platform and source.
        Collection<String> databases = QMWizard.ContextHelper.getAvailableDBListOnline(
                QMWizard.ContextHelper.getMigrationPluginOnline(source).getPlatformName(), source);
        assertTrue(databases.toString(), databases.containsAll(Arrays.asList("shop", "inventory")));
        // Only the sample's databases are offered, and the server's system schemas are left out.
        assertFalse(databases.toString(), databases.contains("mysql") || databases.contains("information_schema"));
    }

    /**
     * Returns the queued task without waiting. The caller reads its outcome or failure through
     * getResult.
     */
    private static FullMigrateTask capture(String project, String source, String... databases) {
        Properties params = new Properties();
        params.put(FullMigrateTask.PARAM_REPO_CONN, s_repositoryName);
        params.setProperty(FullMigrateTask.PARAM_PROJ_NAME, project);
        params.setProperty(FullMigrateTask.PARAM_CAPT_MODE, "Online");
        params.setProperty(FullMigrateTask.PARAM_CAPT_SRCCONN, source);
        // The database list is not a string, so it goes in with put instead of setProperty.
        params.put(FullMigrateTask.PARAM_CAPT_DBLIST, Arrays.asList(databases));
        FullMigrateTask task = new FullMigrateTask(FullMigrateTask.ACTN_PROJ_CREATE | FullMigrateTask.ACTN_CAPTURE, params);
        RaptorTaskManager.getInstance().addTask(task);
        return task;
    }

    private static String query(String sql) throws Exception {
        return ModelListerTest.query(s_repository, sql);
    }

    @Test
    public void capturesTheChosenDatabaseIntoTheRepository() throws Exception {
        assertEquals(Boolean.TRUE, capture("Shop", SampleSource.connection("capsource", "migr"), "shop").getResult());
        // A subquery text that selects the ids of the connections captured under project Shop. It
        // is spliced in after "=", so it must yield a single row.
        String model = "(SELECT C.ID FROM MD_CONNECTIONS C JOIN MD_PROJECTS P ON P.ID = C.PROJECT_ID_FK"
            + " WHERE P.PROJECT_NAME = 'Shop')";
        // The capture records which plugin read the source, as a property of the captured
        // connection.
        assertEquals("oracle.dbtools.migration.workbench.plugin.MySQLPlugin\n", query("SELECT VALUE FROM MD_ADDITIONAL_PROPERTIES"
            + " WHERE PROP_KEY = 'PLUGIN_ID' AND REF_ID_FK = " + model));
        // The ids of every table in the captured model, reused below as the scope for the column,
        // key, index and trigger checks.
        String tables = "SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = " + model;
        assertEquals("customers\norders\n", query("SELECT TABLE_NAME FROM MD_TABLES WHERE ID IN (" + tables + ") ORDER BY 1"));
        String columns = query("SELECT COLUMN_NAME, COLUMN_TYPE, PRECISION, SCALE, NULLABLE, DEFAULT_VALUE FROM MD_COLUMNS"
            + " WHERE TABLE_ID_FK IN (" + tables + ") ORDER BY TABLE_ID_FK, COLUMN_ORDER");
        // Each row reads name|type|precision|scale|nullable|default, and a missing default prints
        // as "null".
        assertTrue(columns, columns.contains("id|int|10|0|N|null\nname|varchar|50|0|N|null\n"));
        assertTrue(columns, columns.contains("created|datetime|0|0|Y|current_timestamp()\n"));
        assertTrue(columns, columns.contains("amount|decimal|10|2|N|0.00\nstatus|varchar|10|0|Y|'NEW'\n"));
        // The rows are ordered by table, then constraint type, then REF_FLAG, so for orders the N
        // row comes before the Y row.
        assertEquals("customers|PK|N|id\norders|FOREIGN KEY|N|customer_id\norders|FOREIGN KEY|Y|id\norders|PK|N|id\n",
            query("SELECT T.TABLE_NAME, K.CONSTRAINT_TYPE, D.REF_FLAG, C.COLUMN_NAME FROM MD_CONSTRAINTS K"
                + " JOIN MD_TABLES T ON T.ID = K.TABLE_ID_FK JOIN MD_CONSTRAINT_DETAILS D ON D.CONSTRAINT_ID_FK = K.ID"
                + " JOIN MD_COLUMNS C ON C.ID = D.COLUMN_ID_FK WHERE T.ID IN (" + tables + ") ORDER BY 1, 2, 3"));
        assertEquals("customers_email_uk|UNIQUE|email\n", query("SELECT I.INDEX_NAME, I.INDEX_TYPE, C.COLUMN_NAME FROM MD_INDEXES I"
            + " JOIN MD_INDEX_DETAILS D ON D.INDEX_ID_FK = I.ID JOIN MD_COLUMNS C ON C.ID = D.COLUMN_ID_FK"
            + " WHERE I.INDEX_TYPE = 'UNIQUE' AND I.TABLE_ID_FK IN (" + tables + ")"));
        // Views, stored programs and triggers are read by three queries whose outputs are joined
        // into one text for the checks below.
        String code = query("SELECT V.VIEW_NAME, V.NATIVE_SQL FROM MGV_ALL_VIEWS A JOIN MD_VIEWS V ON V.ID = A.VIEW_ID"
            + " WHERE A.CONNECTION_ID = " + model) + query("SELECT P.NAME, P.NATIVE_SQL FROM MGV_ALL_STORED_PROGRAMS A"
            + " JOIN MD_STORED_PROGRAMS P ON P.ID = A.STORED_PROGRAM_ID WHERE A.CONNECTION_ID = " + model + " ORDER BY 1")
            + query("SELECT TRIGGER_NAME, NATIVE_SQL FROM MD_TRIGGERS WHERE TABLE_OR_VIEW_ID_FK IN (" + tables + ")");
        assertTrue(code, code.contains("big_orders|CREATE VIEW big_orders AS\nselect "));
        assertTrue(code, code.contains("add_customer|CREATE PROCEDURE add_customer(IN p_name varchar(50), IN p_email varchar(100))"));
        assertTrue(code, code.contains("customer_total|CREATE FUNCTION customer_total(p_id int(11)) RETURNS decimal(12,2)\nBEGIN"));
        assertTrue(code, code.contains("orders_status_bi|CREATE TRIGGER orders_status_bi BEFORE INSERT ON orders FOR EACH ROW\n"));
        // The stored counts, in order: 1 schema, 2 tables, 11 columns, 2 indexes, 4 constraints, 1
        // view, 3 stored programs and 1 trigger.
        assertEquals("1|2|11|2|4|1|3|1\n", query("SELECT NUM_SCHEMAS, NUM_TABLES, NUM_COLUMNS, NUM_INDEXES, NUM_CONSTRAINTS,"
            + " NUM_VIEWS, NUM_STORED_PROGRAMS, NUM_TRIGGERS FROM MD_CONNECTIONS WHERE ID = " + model));
    }

    @Test
    public void aSourceThatCannotOpenLeavesNoModel() throws Exception {
        FullMigrateTask task = capture("Nowhere", SampleSource.connection("badsource", "wrong"), "shop");
        try {
            // The failure comes back as an ExecutionException that wraps the task's own error. If
            // getResult returns normally, fail() ends the test.
            task.getResult();
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("Cannot connect to badsource"));
        }
        // An empty result shows that no Nowhere project row was kept after the capture failed.
        assertEquals("", query("SELECT ID FROM MD_PROJECTS WHERE PROJECT_NAME = 'Nowhere'"));
    }
}
