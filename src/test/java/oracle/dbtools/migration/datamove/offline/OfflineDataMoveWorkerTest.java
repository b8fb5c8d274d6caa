/*
 * Runs the offline data move for one converted model against a throwaway repository and checks the
 * scripts it writes. A dynamic proxy implements MigrationPlugin and supplies the file names,
 * delimiters and column formats. The repository holds a captured table and its converted copy,
 * linked by derivative rows. From these the worker writes, per source catalog and schema,
 * constraint disable and enable scripts, one SQL*Loader control file per table, and loader shell
 * scripts.
 */
package oracle.dbtools.migration.datamove.offline;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.command_line.ModelListerTest;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;

import org.junit.Test;

public class OfflineDataMoveWorkerTest {

    @Test
    public void writesLoadScriptsPerSchema() throws Exception {
        // Each call is answered by method name, and args[1] is the call's second argument.
        MigrationPlugin plugin = (MigrationPlugin) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { MigrationPlugin.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getPlatformName": return "Test";
                    case "createDataFileName": return "data/" + args[1] + ".txt";
                    case "getDataMoveColumnDelimiter": return "<EOFD>";
                    case "getDataMoveRowDelimiter": return "<EORD>";
                    // The column name goes into the control file unquoted, which gives ID in the
                    // expected ID CHAR.
                    case "maybeQuoteSqlldrFieldReference": return ((MdColumn) args[1]).getColumnName();
                    case "formatSQLLoaderColumn": return "CHAR";
                    // Any other method returns false when its return type is boolean, since a null
                    // result for a primitive return type would throw NullPointerException, and
                    // returns null otherwise.
                    default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        // Registered before the worker runs, and the PLUGIN_ID property inserted below names this
        // proxy's class.
        MigrationAddin.registerPlugin(plugin);
        Connection conn = ModelListerTest.createRepository("DATAMOVETEST");
        try (Statement st = conn.createStatement()) {
            // Connection 2 is the captured source (catalog shop, schema dbo, table customers,
            // column id) and connection 3 the converted model (schema DBO_SHOP, table CUSTOMERS
            // with key PK_CUSTOMERS); MD_DERIVATIVES links table 22 to 6 and column 23 to 7.
            for (String sql : new String[] {
                "INSERT INTO MD_PROJECTS (ID, PROJECT_NAME) VALUES (1, 'P')",
                "INSERT INTO MD_CONNECTIONS (ID, PROJECT_ID_FK, NAME) VALUES (2, 1, 'src')",
                "INSERT INTO MD_CATALOGS (ID, CONNECTION_ID_FK, CATALOG_NAME) VALUES (20, 2, 'shop')",
                "INSERT INTO MD_SCHEMAS (ID, CATALOG_ID_FK, NAME) VALUES (21, 20, 'dbo')",
                "INSERT INTO MD_TABLES (ID, SCHEMA_ID_FK, TABLE_NAME) VALUES (22, 21, 'customers')",
                "INSERT INTO MD_COLUMNS (ID, TABLE_ID_FK, COLUMN_NAME, COLUMN_ORDER, COLUMN_TYPE) VALUES (23, 22, 'id', 1, 'int')",
                "INSERT INTO MD_CONNECTIONS (ID, PROJECT_ID_FK, NAME, TYPE) VALUES (3, 1, 'conv', 'CONVERTED')",
                "INSERT INTO MD_CATALOGS (ID, CONNECTION_ID_FK, CATALOG_NAME) VALUES (4, 3, 'shop')",
                "INSERT INTO MD_SCHEMAS (ID, CATALOG_ID_FK, NAME) VALUES (5, 4, 'DBO_SHOP')",
                "INSERT INTO MD_TABLES (ID, SCHEMA_ID_FK, TABLE_NAME) VALUES (6, 5, 'CUSTOMERS')",
                "INSERT INTO MD_COLUMNS (ID, TABLE_ID_FK, COLUMN_NAME, COLUMN_ORDER, COLUMN_TYPE) VALUES (7, 6, 'ID', 1, 'NUMBER')",
                "INSERT INTO MD_CONSTRAINTS (ID, TABLE_ID_FK, NAME, CONSTRAINT_TYPE) VALUES (10, 6, 'PK_CUSTOMERS', 'PK')",
                "INSERT INTO MD_DERIVATIVES (SRC_ID, SRC_TYPE, DERIVED_ID, DERIVED_TYPE, DERIVED_CONNECTION_ID_FK) VALUES (22, 'MD_TABLES', 6, 'MD_TABLES', 3)",
                "INSERT INTO MD_DERIVATIVES (SRC_ID, SRC_TYPE, DERIVED_ID, DERIVED_TYPE, DERIVED_CONNECTION_ID_FK) VALUES (23, 'MD_COLUMNS', 7, 'MD_COLUMNS', 3)",
                "INSERT INTO MD_ADDITIONAL_PROPERTIES (CONNECTION_ID_FK, REF_ID_FK, REF_TYPE, PROP_KEY, VALUE) VALUES (3, 3, 'MD_CONNECTIONS', 'PLUGIN_ID', '"
                    + plugin.getClass().getName() + "')" }) {
                st.execute(sql);
            }
        }
        PersistenceManager pm = new PersistenceManager(conn);
        File out = Files.createTempDirectory("datamove").toFile();
        // The worker runs on converted connection 3, and both print streams write under the
        // temporary directory with the run name "run".
        new OfflineDataMoveWorker(pm, MdConnection.retrieveExistingInstance(pm, new DBObjectId(3)), out.getPath(),
                new Offline3rdPartyPrintStream("Test", "run", out.getPath()),
                new OfflineSQLLoaderPrintStream("Test", "run", out.getPath())).doWork();

        // Scripts are expected under run/shop/dbo, which uses the captured catalog and schema,
        // while the SQL inside them uses the converted DBO_SHOP.CUSTOMERS names.
        File schema = new File(out, "run/shop/dbo");
        assertTrue(read(new File(schema, "pre_load.sql")).contains("ALTER TABLE DBO_SHOP.CUSTOMERS DISABLE CONSTRAINT PK_CUSTOMERS;"));
        assertTrue(read(new File(schema, "post_load.sql")).contains("ALTER TABLE DBO_SHOP.CUSTOMERS ENABLE CONSTRAINT PK_CUSTOMERS;"));
        String ctl = read(new File(schema, "control/DBO_SHOP.CUSTOMERS.ctl"));
        // The INFILE name comes from the proxy's createDataFileName, and the STR delimiter comes
        // from getDataMoveRowDelimiter.
        assertTrue(ctl, ctl.contains("INFILE 'data/customers.txt' \"STR '<EORD>'\"") && ctl.contains("ID CHAR"));
        assertTrue(read(new File(schema, "oracle_loader.sh")).contains(
                "sqlldr $1/$2 control=control/DBO_SHOP.CUSTOMERS.ctl log=log/DBO_SHOP.CUSTOMERS.log"));
        // The top-level script must enter each catalog directory and run its script there, passing
        // all its arguments on.
        assertTrue(read(new File(out, "run/oracle_loader.sh")).contains("(cd \"shop\" && sh oracle_loader.sh \"$@\")"));
    }

    /**
     * Reads the whole file as UTF-8 text.
     */
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }
}
