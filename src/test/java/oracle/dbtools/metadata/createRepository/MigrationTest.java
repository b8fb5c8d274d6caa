package oracle.dbtools.metadata.createRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.command_line.ModelListerTest;
import oracle.jdbc.OracleCallableStatement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The repository's MIGRATION and MIGRATION_TRANSFORMER functions, called as the project calls them.
 */
public class MigrationTest {
    private static Connection s_conn;
    private static PersistenceManager s_pm;

    /** A captured model: catalog shop, schema dbo, tables with names Oracle does not take as they are. */
    @BeforeClass
    public static void captureModel() throws Exception {
        s_conn = ModelListerTest.createRepository("MIGRATIONTEST");
        s_pm = new PersistenceManager(s_conn);
        execute("INSERT INTO MD_PROJECTS (ID, PROJECT_NAME) VALUES (1000, 'P')",
            "INSERT INTO MD_CONNECTIONS (ID, PROJECT_ID_FK, NAME, COMMENTS) VALUES (1001, 1000, 'cap', 'from shop')",
            "INSERT INTO MD_CATALOGS (ID, CONNECTION_ID_FK, CATALOG_NAME) VALUES (1002, 1001, 'shop')",
            "INSERT INTO MD_SCHEMAS (ID, CATALOG_ID_FK, NAME) VALUES (1003, 1002, 'dbo')",
            "INSERT INTO MD_TABLES (ID, SCHEMA_ID_FK, TABLE_NAME) VALUES (1010, 1003, 'order')",
            "INSERT INTO MD_COLUMNS (ID, TABLE_ID_FK, COLUMN_NAME, COLUMN_ORDER, COLUMN_TYPE, PRECISION) VALUES (1011, 1010, 'id', 1, 'int', 10)",
            "INSERT INTO MD_COLUMNS (ID, TABLE_ID_FK, COLUMN_NAME, COLUMN_ORDER, COLUMN_TYPE, PRECISION) VALUES "
                + "(1012, 1010, 'shipping_address_of_the_customer', 2, 'varchar', 3000)",
            "INSERT INTO MD_TABLES (ID, SCHEMA_ID_FK, TABLE_NAME) VALUES (1020, 1003, 'customer_order_line_items_history_2020')",
            "INSERT INTO MD_TABLES (ID, SCHEMA_ID_FK, TABLE_NAME) VALUES (1030, 1003, 'customer_order_line_items_history_2021')");
    }

    private static void execute(String... sqls) throws Exception {
        try (Statement st = s_conn.createStatement()) {
            for (String sql : sqls)
                st.execute(sql);
        }
    }

    private static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Statement st = s_conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.append(i > 1 ? " " : "").append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void statisticsMarkTheConvertStageInTheComments() throws Exception {
        MdConnection model = MdConnection.retrieveExistingInstance(s_pm, new DBObjectId(1001));
        PersistenceUtility.getInstance(s_pm).updateConnectionStatistics(model);
        assertEquals("from shop", model.getComments());
        PersistenceUtility.getInstance(s_pm).updateConnectionStatistics(model, "/*HALF CONVERTED*/");
        PersistenceUtility.getInstance(s_pm).updateConnectionStatistics(model, "/*CONVERTED COMPLETE*/");
        assertEquals("from shop /*CONVERTED COMPLETE*/", model.getComments());
        execute("UPDATE MD_CONNECTIONS SET COMMENTS = 'from shop' WHERE ID = 1001");
    }

    @Test
    public void scratchRowsProposeOracleNamesForTheIdentifierMapping() throws Exception {
        OracleCallableStatement cs = (OracleCallableStatement) s_conn.prepareCall("{call MIGRATION.POPULATE_DERIVATIVES_TABLE(?)}");
        cs.setLong(1, 1001);
        cs.execute();
        cs.execute(); // again: the rows are replaced, not added
        assertEquals(List.of("MD_CATALOGS shop shop N", "MD_COLUMNS id id N",
            "MD_COLUMNS shipping_address_of_the_customer shipping_address_of_the_custom Y", "MD_SCHEMAS dbo dbo_shop Y",
            "MD_TABLES customer_order_line_items_history_2020 customer_order_line_items_hist Y",
            "MD_TABLES customer_order_line_items_history_2021 customer_order_line_items_hist Y", "MD_TABLES order order_ Y"),
            rows("SELECT SRC_TYPE, ORIGINAL_IDENTIFIER, NEW_IDENTIFIER, TRANSFORMED FROM MD_DERIVATIVES WHERE DERIVED_CONNECTION_ID_FK = 1001"
                + " AND DERIVATIVE_REASON = 'SCRATCH' AND SRC_ID = DERIVED_ID ORDER BY 1, 2"));

        OracleCallableStatement callstmt = (OracleCallableStatement) s_conn.prepareCall("{call ?:= MIGRATION_TRANSFORMER.TRANSFORM_IDENTIFIER(?)}");
        callstmt.registerOutParameter(1, java.sql.Types.VARCHAR);
        callstmt.setString(2, "select");
        callstmt.execute();
        assertEquals("select_", callstmt.getString(1));
    }
}
