package oracle.dbtools.migration.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationDetails;
import oracle.dbtools.migration.command_line.ModelListerTest;
import oracle.dbtools.migration.workbench.core.MigrationAddin;

import org.junit.Test;

public class GenerateCmdTest {

    @Test
    public void writesTheScriptOfTheConvertedModel() throws Exception {
        Connection conn = ModelListerTest.createRepository("GENERATETEST");
        try (Statement st = conn.createStatement()) {
            for (String sql : new String[] {
                "INSERT INTO MD_PROJECTS (ID, PROJECT_NAME) VALUES (1, 'P')",
                "INSERT INTO MD_CONNECTIONS (ID, PROJECT_ID_FK, NAME, TYPE) VALUES (3, 1, 'conv', 'CONVERTED')",
                "INSERT INTO MD_CATALOGS (ID, CONNECTION_ID_FK, CATALOG_NAME) VALUES (4, 3, 'shop')",
                "INSERT INTO MD_SCHEMAS (ID, CATALOG_ID_FK, NAME) VALUES (5, 4, 'SHOP')",
                "INSERT INTO MD_TABLES (ID, SCHEMA_ID_FK, TABLE_NAME) VALUES (6, 5, 'ORDERS')",
                "INSERT INTO MD_COLUMNS (ID, TABLE_ID_FK, COLUMN_NAME, COLUMN_ORDER, COLUMN_TYPE, PRECISION, SCALE, NULLABLE) VALUES (7, 6, 'ID', 1, 'NUMBER', 10, 0, 'N')",
                "INSERT INTO MD_COLUMNS (ID, TABLE_ID_FK, COLUMN_NAME, COLUMN_ORDER, COLUMN_TYPE, PRECISION, NULLABLE) VALUES (8, 6, 'PLACED', 2, 'DATE', 7, 'Y')",
                "INSERT INTO MD_CONSTRAINTS (ID, TABLE_ID_FK, NAME, CONSTRAINT_TYPE) VALUES (10, 6, 'PK_ORDERS', 'PK')",
                "INSERT INTO MD_CONSTRAINT_DETAILS (CONSTRAINT_ID_FK, COLUMN_ID_FK, REF_FLAG) VALUES (10, 7, 'N')" }) {
                st.execute(sql);
            }
        }
        final PersistenceManager pm = new PersistenceManager(conn);
        File out = Files.createTempDirectory("generate").toFile();
        MigrationDetails details = new MigrationDetails(new String[] { "migration", "-actions=generate", "-convertedModel=3", "-output=" + out });
        String repository = MigrationAddin.getDefaultMigrationRepository();
        MigrationAddin.getMigrationConfig().setDefaultRepository("generatetest");
        try {
            new GenerateCmd(details, new CMDOut(true, System.out, System.err), true) {
                @Override
                protected PersistenceManager getPersistenceManager() {
                    return pm;
                }
            }.execute();
        } finally {
            MigrationAddin.getMigrationConfig().setDefaultRepository(repository);
        }

        File script = new File(out, "generate/conv.sql");
        assertEquals(script.getPath(), details.get("sql"));
        String sql = new String(Files.readAllBytes(script.toPath()), "UTF-8");
        assertTrue(sql, sql.contains("CONNECT SHOP/SHOP;"));
        assertTrue(sql, sql.contains("CREATE TABLE ORDERS (\n  ID NUMBER(10, 0) NOT NULL,\n  PLACED DATE\n);"));
        assertTrue(sql, sql.contains("ALTER TABLE ORDERS ADD CONSTRAINT PK_ORDERS PRIMARY KEY (ID);"));
    }
}
