/*
 * Exercises the repository's migration packages on a small captured model that the class setup
 * inserts, together with a persisted data type map. converted() runs one full convert lazily and
 * caches its id, and every test that needs the converted model shares that one copy. rows()
 * flattens query results into strings for compact assertions and swaps '#' for the converted
 * connection id, so the first such query triggers the convert. Tests that change the shared model
 * put it back, and others build their own copy, because JUnit fixes no test order.
 */
package oracle.dbtools.metadata.createRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.command_line.ModelListerTest;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.convert.ConverterWorker;
import oracle.dbtools.migration.convert.DataTypeConversionMap;
import oracle.dbtools.migration.convert.DataTypeMappingRule;
import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.datamove.DataMoveUtils;
import oracle.dbtools.migration.workbench.core.MigrationFilterUtil;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.jdbc.OracleCallableStatement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The repository's MIGRATION and MIGRATION_TRANSFORMER functions, called as the project calls them.
 */
public class MigrationTest {
    /**
     * Comes from createRepository; every insert, call and query in the class runs on this
     * connection.
     */
    private static Connection s_conn;
    private static PersistenceManager s_pm;
    /**
     * The persisted map's id, passed to each ConverterWorker.
     */
    private static DBObjectId s_mapId;
    /**
     * Zero means the shared convert has not run yet; converted() sets it exactly once.
     */
    private static long s_converted;
    /**
     * Source types of event id 5, in the order the shared convert fires them;
     * convertCopiesTheModelWithOracleNames expects MD_TABLES, MD_VIEWS, MD_COLUMNS.
     */
    private static List<String> s_renamedTypes = new ArrayList<>();

    /**
     * A captured model: catalog shop with schema dbo (names Oracle does not take as they are, an identity column,
     * indexes a constraint or another index covers), dummy catalog util with schema util.
     */
    @BeforeClass
    public static void captureModel() throws Exception {
        s_conn = ModelListerTest.createRepository("MIGRATIONTEST");
        s_pm = new PersistenceManager(s_conn);
        // Fixed ids let the assertions name rows. The model is captured connection 1001, catalog
        // shop 1002 with schema dbo 1003, and table order 1010 with four columns. Emp, EMP and the
        // view emp differ only in case. The two history tables share their first 30 characters.
        // The SEEDVALUE 100 on column id shows up later as START WITH 100.
        execute("INSERT INTO MD_PROJECTS (ID, PROJECT_NAME) VALUES (1000, 'P')",
            "INSERT INTO MD_CONNECTIONS (ID, PROJECT_ID_FK, NAME, COMMENTS) VALUES (1001, 1000, 'cap', 'from shop')",
            "INSERT INTO MD_CATALOGS (ID, CONNECTION_ID_FK, CATALOG_NAME) VALUES (1002, 1001, 'shop')",
            "INSERT INTO MD_SCHEMAS (ID, CATALOG_ID_FK, NAME) VALUES (1003, 1002, 'dbo')",
            "INSERT INTO MD_TABLES (ID, SCHEMA_ID_FK, TABLE_NAME) VALUES (1010, 1003, 'order')",
            "INSERT INTO MD_COLUMNS (ID, TABLE_ID_FK, COLUMN_NAME, COLUMN_ORDER, COLUMN_TYPE, PRECISION, SCALE) VALUES (1011, 1010, 'id', 1, 'int', 10, 0)",
            "INSERT INTO MD_COLUMNS (ID, TABLE_ID_FK, COLUMN_NAME, COLUMN_ORDER, COLUMN_TYPE, PRECISION) VALUES "
                + "(1012, 1010, 'shipping_address_of_the_customer', 2, 'varchar', 3000)",
            "INSERT INTO MD_COLUMNS (ID, TABLE_ID_FK, COLUMN_NAME, COLUMN_ORDER, COLUMN_TYPE, PRECISION, SCALE) VALUES (1013, 1010, 'flag', 3, 'tinyint', 1, 0)",
            "INSERT INTO MD_COLUMNS (ID, TABLE_ID_FK, COLUMN_NAME, COLUMN_ORDER, COLUMN_TYPE) VALUES (1014, 1010, 'date', 4, 'datetime')",
            "INSERT INTO MD_ADDITIONAL_PROPERTIES (CONNECTION_ID_FK, REF_ID_FK, REF_TYPE, PROP_KEY, VALUE) VALUES (1001, 1011, 'MD_COLUMNS', 'SEEDVALUE', '100')",
            "INSERT INTO MD_CONSTRAINTS (ID, TABLE_ID_FK, NAME, CONSTRAINT_TYPE) VALUES (1015, 1010, 'pk_order', 'PK')",
            "INSERT INTO MD_CONSTRAINT_DETAILS (ID, CONSTRAINT_ID_FK, COLUMN_ID_FK, REF_FLAG) VALUES (1016, 1015, 1011, 'N')",
            "INSERT INTO MD_INDEXES (ID, TABLE_ID_FK, INDEX_NAME) VALUES (1017, 1010, 'ix_order_id')",
            "INSERT INTO MD_INDEX_DETAILS (ID, INDEX_ID_FK, COLUMN_ID_FK) VALUES (1018, 1017, 1011)",
            "INSERT INTO MD_INDEXES (ID, TABLE_ID_FK, INDEX_NAME) VALUES (1019, 1010, 'ix_flag')",
            "INSERT INTO MD_INDEX_DETAILS (ID, INDEX_ID_FK, COLUMN_ID_FK) VALUES (1021, 1019, 1013)",
            "INSERT INTO MD_INDEXES (ID, TABLE_ID_FK, INDEX_NAME) VALUES (1022, 1010, 'ix_flag2')",
            "INSERT INTO MD_INDEX_DETAILS (ID, INDEX_ID_FK, COLUMN_ID_FK) VALUES (1023, 1022, 1013)",
            "INSERT INTO MD_INDEXES (ID, TABLE_ID_FK, INDEX_NAME) VALUES (1024, 1010, 'ix_address')",
            "INSERT INTO MD_INDEX_DETAILS (ID, INDEX_ID_FK, COLUMN_ID_FK) VALUES (1025, 1024, 1012)",
            "INSERT INTO MD_TABLES (ID, SCHEMA_ID_FK, TABLE_NAME) VALUES (1020, 1003, 'customer_order_line_items_history_2020')",
            "INSERT INTO MD_TABLES (ID, SCHEMA_ID_FK, TABLE_NAME) VALUES (1030, 1003, 'customer_order_line_items_history_2021')",
            "INSERT INTO MD_TABLES (ID, SCHEMA_ID_FK, TABLE_NAME) VALUES (1050, 1003, 'Emp')",
            "INSERT INTO MD_TABLES (ID, SCHEMA_ID_FK, TABLE_NAME) VALUES (1051, 1003, 'EMP')",
            "INSERT INTO MD_TABLES (ID, SCHEMA_ID_FK, TABLE_NAME) VALUES (1052, 1003, 'tmp')",
            "INSERT INTO MD_VIEWS (ID, SCHEMA_ID_FK, VIEW_NAME, LANGUAGE) VALUES (1053, 1003, 'emp', 'MySQL')",
            "INSERT INTO MD_CATALOGS (ID, CONNECTION_ID_FK, CATALOG_NAME, DUMMY_FLAG) VALUES (1040, 1001, 'util', 'Y')",
            "INSERT INTO MD_SCHEMAS (ID, CATALOG_ID_FK, NAME) VALUES (1041, 1040, 'util')");
        DataTypeConversionMap map = new DataTypeConversionMap();
        // tinyint(1,0) maps to CHAR(1), which the flag column matches; the convert test
        // nonetheless expects the 3000-long varchar to end as CLOB.
        map.addRule(rule("int", null, null, "NUMBER", null, null));
        map.addRule(rule("varchar", null, null, "VARCHAR2", null, null));
        map.addRule(rule("tinyint", 1, 0, "CHAR", 1, null));
        map.addRule(rule("datetime", null, null, "DATE", null, null));
        // Stored under project 1000 as quickmigr; every worker in the class receives s_mapId.
        s_mapId = ConvertUtils.persistMap(s_pm, new DBObjectId(1000), "quickmigr", map);
    }

    /**
     * Null precision or scale is passed unchanged to DataTypeSpecification.
     */
    private static DataTypeMappingRule rule(String src, Integer sp, Integer ss, String tgt, Integer tp, Integer ts) {
        return new DataTypeMappingRule(new DataTypeSpecification(src, sp, ss), new DataTypeSpecification(tgt, tp, ts));
    }

    /** Converts the captured model once, as ConvertCmd does, after the capture's scratch rows and one name chosen by the user. */
    private static synchronized long converted() throws Exception {
        // synchronized plus the zero check make the convert run at most once, for whichever test
        // asks first.
        if (s_converted == 0) {
            populate();
            // This stands in for a user renaming tmp in the identifier mapping, which is why the
            // convert test expects scratch_tmp; it has to follow populate, which rewrites the
            // scratch rows.
            execute("UPDATE MD_DERIVATIVES SET NEW_IDENTIFIER = 'scratch_tmp' WHERE SRC_ID = 1052 AND DERIVATIVE_REASON = 'SCRATCH'");
            // The full filter copies every object type, unlike the filtered worker in
            // convertCopiesWhatTheFilterNames.
            ConverterWorker worker = new ConverterWorker(s_pm, new DBObjectId(1001), converter(), s_mapId, MigrationFilterUtil.getFullFilter());
            // Registered before runConvert so it sees the rename events, which carry event id 5.
            worker.addEventListener(e -> {
                if (e.getEventId() == 5)
                    s_renamedTypes.add(e.getEventSourceType());
            });
            assertTrue(worker.runConvert());
            s_converted = worker.getConvertedConnection().getKey().getId();
        }
        return s_converted;
    }

    /** A platform converter with no translator, rules or properties. */
    private static Converter converter() {
        // The handler returns null for every method, so a Converter method with a primitive return
        // type would throw NullPointerException through the proxy.
        return (Converter) Proxy.newProxyInstance(MigrationTest.class.getClassLoader(), new Class<?>[] { Converter.class },
            (proxy, method, args) -> null);
    }

    private static void populate() throws Exception {
        // Writes the SCRATCH rows of captured connection 1001 in MD_DERIVATIVES, which hold the
        // proposed Oracle names.
        OracleCallableStatement cs = (OracleCallableStatement) s_conn.prepareCall("{call MIGRATION.POPULATE_DERIVATIVES_TABLE(?)}");
        cs.setLong(1, 1001);
        cs.execute();
        cs.close();
    }

    private static void execute(String... sqls) throws Exception {
        // One statement runs the SQL in order; the first failure skips the rest, and the statement
        // is still closed.
        try (Statement st = s_conn.createStatement()) {
            for (String sql : sqls)
                st.execute(sql);
        }
    }

    private static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        // Each '#' becomes the converted id, so with id 5000 "WHERE ID = #" reads "WHERE ID =
        // 5000". Queries without '#' never start the convert.
        try (Statement st = s_conn.createStatement(); ResultSet rs = st.executeQuery(sql.contains("#") ? sql.replace("#", Long.toString(converted())) : sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                // Columns are joined by one space; a SQL NULL arrives as a null String and is
                // appended as "null", hence the "null null" in the expected rows.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.append(i > 1 ? " " : "").append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void statisticsMarkTheConvertStageInTheComments() throws Exception {
        execute("INSERT INTO MD_CONNECTIONS (ID, PROJECT_ID_FK, NAME, COMMENTS) VALUES (1900, 1000, 'other', 'from shop')");
        MdConnection model = MdConnection.retrieveExistingInstance(s_pm, new DBObjectId(1900));
        // Without a marker the comments stay "from shop".
        PersistenceUtility.getInstance(s_pm).updateConnectionStatistics(model);
        assertEquals("from shop", model.getComments());
        PersistenceUtility.getInstance(s_pm).updateConnectionStatistics(model, "/*HALF CONVERTED*/");
        // The second marker replaces the first rather than being appended, so only CONVERTED
        // COMPLETE follows the original text.
        PersistenceUtility.getInstance(s_pm).updateConnectionStatistics(model, "/*CONVERTED COMPLETE*/");
        assertEquals("from shop /*CONVERTED COMPLETE*/", model.getComments());
    }

    @Test
    public void scratchRowsProposeOracleNamesForTheIdentifierMapping() throws Exception {
        populate();
        populate(); // again: the rows are replaced, not added
        // SRC_ID = DERIVED_ID keeps only the scratch rows for captured objects. Schema dbo gets
        // its catalog added, as dbo_shop. Reserved word order gets a trailing _. The dummy util
        // catalog and schema and tmp keep their names, with TRANSFORMED N.
        assertEquals(List.of("MD_CATALOGS shop shop N", "MD_CATALOGS util util N", "MD_SCHEMAS dbo dbo_shop Y", "MD_SCHEMAS util util N",
            "MD_TABLES order order_ Y", "MD_TABLES tmp tmp N"),
            rows("SELECT SRC_TYPE, ORIGINAL_IDENTIFIER, NEW_IDENTIFIER, TRANSFORMED FROM MD_DERIVATIVES WHERE DERIVED_CONNECTION_ID_FK = 1001"
                + " AND DERIVATIVE_REASON = 'SCRATCH' AND SRC_ID = DERIVED_ID AND SRC_ID IN (1002, 1003, 1010, 1040, 1041, 1052) ORDER BY 1, 2"));
        // Still 20 rows after two populates, which shows the second run replaced the rows.
        assertEquals(List.of("20"), rows("SELECT COUNT(*) FROM MD_DERIVATIVES WHERE DERIVED_CONNECTION_ID_FK = 1001"));

        // Lower case survives: the reserved word select only gains a trailing _.
        OracleCallableStatement callstmt = (OracleCallableStatement) s_conn.prepareCall("{call ?:= MIGRATION_TRANSFORMER.TRANSFORM_IDENTIFIER(?)}");
        callstmt.registerOutParameter(1, java.sql.Types.VARCHAR);
        callstmt.setString(2, "select");
        callstmt.execute();
        assertEquals("select_", callstmt.getString(1));
    }

    @Test
    public void convertCopiesTheModelWithOracleNames() throws Exception {
        // The converted copy's comments carry only the marker, not the captured "from shop".
        assertEquals(List.of("CONVERTED TRUE /*CONVERTED COMPLETE*/"),
            rows("SELECT TYPE, NAME LIKE 'Converted:cap@%', COMMENTS FROM MD_CONNECTIONS WHERE ID = #"));
        assertEquals(List.of("shop dbo_shop", "util util"),
            rows("SELECT CATALOG_NAME, SCHEMA_NAME FROM MGV_ALL_SCHEMA WHERE CONNECTION_ID = # ORDER BY 1"));
        // Case-only clashes get suffixes: Emp stays, EMP becomes EMP_1, and the view emp becomes
        // emp_2. Long names are cut to 30 characters, and the second history table's suffix fits
        // within that limit: 28 characters plus _1 gives customer_order_line_items_hi_1.
        assertEquals(List.of("MD_TABLES EMP EMP_1", "MD_TABLES Emp Emp", "MD_TABLES customer_order_line_items_history_2020 customer_order_line_items_hist",
            "MD_TABLES customer_order_line_items_history_2021 customer_order_line_items_hi_1", "MD_TABLES order order_",
            "MD_TABLES tmp scratch_tmp", "MD_VIEWS emp emp_2"),
            rows("SELECT CAPOBJTYPE, CAPOBJNAME, CONOBJNAME FROM MGV_DERIVED_DETAILS WHERE CONCONNID = # AND CAPOBJTYPE IN ('MD_TABLES', 'MD_VIEWS') ORDER BY 1, 2"));
        assertEquals(List.of("MD_TABLES", "MD_VIEWS", "MD_COLUMNS"), s_renamedTypes);
        // step 5 of the convert finds the renamed tables and columns; data move maps the columns back
        assertEquals(List.of("EMP_1 ORIGINAL NAME:EMP", "customer_order_line_items_hi_1 ORIGINAL NAME:customer_order_line_items_history_2021",
            "customer_order_line_items_hist ORIGINAL NAME:customer_order_line_items_history_2020", "date_ ORIGINAL NAME:date",
            "order_ ORIGINAL NAME:order", "scratch_tmp ORIGINAL NAME:tmp",
            "shipping_address_of_the_custom ORIGINAL NAME:shipping_address_of_the_customer"), rows("SELECT NAME, COMMENTS FROM ("
            + "SELECT TABLE_NAME NAME, COMMENTS FROM MD_TABLES WHERE ID IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = #) UNION ALL "
            + "SELECT COLUMN_NAME, C.COMMENTS FROM MD_COLUMNS C JOIN MGV_ALL_TABLES T ON T.TABLE_ID = C.TABLE_ID_FK WHERE T.CONNECTION_ID = #)"
            + " WHERE COMMENTS IS NOT NULL ORDER BY 1"));
        // Looks up the converted order table by its Oracle name; get(0) expects exactly one row.
        long table = Long.parseLong(rows("SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = # AND TABLE_NAME = 'order_'").get(0));
        Map<String, String> columns = DataMoveUtils.getMappedColumnNames(s_pm, new DBObjectId(converted()), new DBObjectId(table));
        // Unrenamed columns map to themselves, and the expected text also fixes the order as
        // COLUMN_ORDER 1 to 4.
        assertEquals("{id=id, shipping_address_of_the_custom=shipping_address_of_the_customer, flag=flag, date_=date}", columns.toString());

        // a clash that comes later (convert adds objects): the newer object yields
        execute("UPDATE MD_VIEWS SET VIEW_NAME = 'EMP' WHERE ID = (SELECT DERIVED_ID FROM MD_DERIVATIVES WHERE SRC_ID = 1053 AND DERIVED_CONNECTION_ID_FK = " + converted() + ")");
        // Run on the converted connection after the view was set to EMP; afterwards both the view
        // and its derivative's NEW_IDENTIFIER read EMP_2.
        OracleCallableStatement ocs = (OracleCallableStatement) s_conn.prepareCall("{call MIGRATION.TRANSFORM_CLASHES(?)}");
        ocs.setLong(1, converted());
        ocs.execute();
        assertEquals(List.of("EMP_2 EMP_2"), rows("SELECT CONOBJNAME, NEW_IDENTIFIER FROM MGV_DERIVED_DETAILS JOIN MD_DERIVATIVES ON SRC_ID = 1053"
            + " AND DERIVED_CONNECTION_ID_FK = CONCONNID WHERE CONCONNID = # AND CAPOBJTYPE = 'MD_VIEWS'"));
    }

    @Test
    public void convertMapsTypesAndTurnsIdentityColumnsIntoSequences() throws Exception {
        // date became date_ because DATE is reserved. The 3000-long varchar became CLOB with no
        // precision. int kept 10,0 and tinyint(1,0) became CHAR 1.
        assertEquals(List.of("date_ DATE null null", "flag CHAR 1 null", "id NUMBER 10 0", "shipping_address_of_the_custom CLOB null null"),
            rows("SELECT COLUMN_NAME, COLUMN_TYPE, PRECISION, SCALE FROM MD_COLUMNS C JOIN MGV_ALL_TABLES T ON T.TABLE_ID = C.TABLE_ID_FK"
                + " WHERE T.CONNECTION_ID = # ORDER BY 1"));
        // Only the CLOB column carries a derivative reason.
        assertEquals(List.of("shipping_address_of_the_custom INVDTTYPE"), rows("SELECT C.COLUMN_NAME, D.DERIVATIVE_REASON FROM MD_DERIVATIVES D"
            + " JOIN MD_COLUMNS C ON C.ID = D.DERIVED_ID WHERE D.DERIVED_CONNECTION_ID_FK = # AND D.DERIVATIVE_REASON IS NOT NULL"));
        // the PK covers ix_order_id: not copied; ix_flag2 duplicates ix_flag; ix_address is on a CLOB now
        assertEquals(List.of("ix_address NCLOBIND", "ix_flag2 DUPIND"), rows("SELECT I.INDEX_NAME, D.DERIVATIVE_REASON FROM MD_DERIVATIVES D"
            + " JOIN MD_INDEXES I ON I.ID = D.SRC_ID WHERE D.DERIVED_CONNECTION_ID_FK = # AND D.DERIVATIVE_REASON IS NOT NULL ORDER BY 1"));
        // Of the four captured indexes, only ix_flag survives in the converted model.
        assertEquals(List.of("ix_flag"), rows("SELECT OBJNAME FROM MGV_ALL_DETAILS WHERE CONNID = # AND OBJTYPE = 'MD_INDEXES'"));
        // The sequence name is table, _, column, _SEQ: order_ + _ + id + _SEQ gives the double
        // underscore.
        assertEquals(List.of("order__id_SEQ"), rows("SELECT OBJNAME FROM MGV_ALL_DETAILS WHERE CONNID = # AND OBJTYPE = 'MD_SEQUENCES'"));
        // This query has no '#', so it relies on the convert already run by the rows() calls
        // above.
        String trigger = rows("SELECT NATIVE_SQL FROM MD_TRIGGERS WHERE LANGUAGE = 'OracleSQL' AND TRIGGER_NAME = 'order__id_TRG'").get(0);
        assertTrue(trigger, trigger.startsWith("CREATE OR REPLACE TRIGGER order__id_TRG BEFORE INSERT ON order_\n")
            && trigger.contains("SELECT order__id_SEQ.NEXTVAL INTO :NEW.id FROM DUAL;"));

        // a later rename: the trigger's header follows
        execute("UPDATE MD_TABLES SET TABLE_NAME = 'orders' WHERE TABLE_NAME = 'order_'");
        // Expected to return 1 after the table was renamed to orders.
        OracleCallableStatement ocs = (OracleCallableStatement) s_conn.prepareCall("{call ? := MIGRATION.TRANSFORM_REWRITE_TRIGGER(?)}");
        ocs.registerOutParameter(1, java.sql.Types.INTEGER);
        ocs.setLong(2, converted());
        ocs.execute();
        assertEquals(1, ocs.getLong(1));
        assertTrue(rows("SELECT NATIVE_SQL FROM MD_TRIGGERS WHERE TRIGGER_NAME = 'order__id_TRG'").get(0).contains("INSERT ON orders\n"));
        // Restores the shared converted model for tests that run later and look for order_.
        execute("UPDATE MD_TABLES SET TABLE_NAME = 'order_' WHERE TABLE_NAME = 'orders'");
    }

    @Test
    public void identityColumnsGetAnIdentityClauseFor12c() throws Exception {
        // The test works on its own copy of connection 1001, taken with a null filter set, so the
        // shared converted model stays out of it; the call returns the new connection id.
        OracleCallableStatement copy = (OracleCallableStatement) s_conn.prepareCall("{call ? := MIGRATION.COPY_CONNECTION_CASCADE(?, ?)}");
        copy.registerOutParameter(1, java.sql.Types.INTEGER);
        copy.setLong(2, 1001);
        copy.setNull(3, java.sql.Types.ARRAY, "MIGR_FILTER_SET");
        copy.execute();
        OracleCallableStatement ocs = (OracleCallableStatement) s_conn.prepareCall("{call ? := MIGRATION.TRANSFORM_IDENTITY_COLUMNS(?,?)}");
        ocs.registerOutParameter(1, java.sql.Types.INTEGER);
        ocs.setLong(2, copy.getLong(1));
        // With "Y", id gets an identity clause that starts at the captured SEEDVALUE 100 and a
        // REALIDENTITY property of Y; the call is expected to return 1.
        ocs.setString(3, "Y");
        ocs.execute();
        assertEquals(1, ocs.getLong(1));
        assertEquals(List.of("id GENERATED BY DEFAULT ON NULL AS IDENTITY (START WITH 100 INCREMENT BY 1) Y"),
            rows("SELECT C.COLUMN_NAME, C.IDENTITY_CLAUSE, P.VALUE FROM MD_COLUMNS C JOIN MGV_ALL_TABLES T ON T.TABLE_ID = C.TABLE_ID_FK"
                + " JOIN MD_ADDITIONAL_PROPERTIES P ON P.REF_ID_FK = C.ID AND P.PROP_KEY = 'REALIDENTITY' WHERE T.CONNECTION_ID = " + copy.getLong(1)));
    }

    @Test
    public void convertCopiesWhatTheFilterNames() throws Exception {
        MigrationObjectFilterList filters = MigrationFilterUtil.getProgramLessFilter();
        // Narrows the tables to order and EMP on top of the program-less filter.
        filters.addOrReplaceFilter(new MigrationObjectFilter("MD_TABLES", new String[] { "order", "EMP" }));
        // A second, separate convert; its id is read directly and is not stored in s_converted.
        ConverterWorker worker = new ConverterWorker(s_pm, new DBObjectId(1001), converter(), s_mapId, filters);
        assertTrue(worker.runConvert());
        long id = worker.getConvertedConnection().getKey().getId();
        // Both schemas come across, but no view does. EMP keeps its name here because Emp, which
        // it clashed with in the full convert, was not copied.
        assertEquals(List.of("MD_SCHEMAS dbo_shop", "MD_SCHEMAS util", "MD_TABLES EMP", "MD_TABLES order_"),
            rows("SELECT OBJTYPE, OBJNAME FROM MGV_ALL_DETAILS WHERE CONNID = " + id + " AND OBJTYPE IN ('MD_SCHEMAS', 'MD_TABLES', 'MD_VIEWS')"
                + " ORDER BY 1, 2"));
    }
}
