/*
 * Saves a small captured model through the entity classes and reads it back through the entities,
 * the MGV views and the PersistenceUtility iterators. Each test calls saveModel with its own
 * project name, so the tests can share one repository without their rows mixing. The helper saves
 * each parent before its child, because every constructor takes the parent's key. Other tests then
 * check partial updates, derivative types, cascading deletes and how log rows nest.
 */
package oracle.dbtools.metadata.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.dbtools.migration.persistence.MigrGenerationOrder;
import oracle.dbtools.migration.persistence.Migrlog;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A captured model saved through the entities and read back through the entities, the MGV_* views and the iterators.
 */
public class PersistableObjectTest
{
    /**
     * One PersistenceManager over a repository built once for the whole class and shared by every
     * test.
     */
    private static PersistenceManager s_pm;

    @BeforeClass
    public static void createRepository() throws Exception
    {
        // Builds the schema for user MODELTEST from the repository scripts before any test runs.
        s_pm = new PersistenceManager(RepositoryScriptTest.newRepository("MODELTEST"));
    }

    /** Stores project → connection → catalog → schema → table (two columns) the way a capture does. */
    private static MdTable saveModel(String projectName) throws Exception
    {
        MdProject project = new MdProject(projectName);
        // Saving first assigns the key that the connection's constructor needs.
        project.save(s_pm);
        MdConnection conn = new MdConnection(project.getKey());
        conn.setName(projectName + "_conn");
        conn.save(s_pm);
        // The property goes on only after the first save, because it is tied to the connection's
        // key; the second save then writes it.
        conn.addProperty("PLUGIN_ID", "MySQL", conn.getKey());
        conn.save(s_pm);
        MdCatalog catalog = new MdCatalog(conn.getKey());
        catalog.setCatalogName("cat");
        catalog.save(s_pm);
        MdSchema schema = new MdSchema(catalog.getKey());
        schema.setName("app");
        schema.save(s_pm);
        // Takes the schema key, the native name and the qualified native name that
        // savedModelReadsBack reads back.
        MdTable table = new MdTable(schema.getKey(), "EMP", "cat.app.EMP");
        table.addProperty("ENGINE", "InnoDB", conn.getKey());
        table.save(s_pm);
        // NAME is saved before ID but gets column order 2, so a read sorted by order returns ID
        // first.
        MdColumn name = new MdColumn(table.getKey(), "NAME", 2);
        name.setColumnType("VARCHAR");
        name.setPrecision(30);
        name.setNullable("Y");
        name.save(s_pm);
        // ID has no precision set, so it reads back as null and not as zero.
        MdColumn id = new MdColumn(table.getKey(), "ID", 1);
        id.setColumnType("INT");
        id.setNullable("N");
        id.save(s_pm);
        // The trigger gives deletingAConnectionRemovesItsModel a third kind of child under the
        // table.
        MdTrigger trigger = new MdTrigger(table.getKey(), "T", "MySQL");
        trigger.setNativeSql("begin end");
        trigger.save(s_pm);
        return table;
    }

    /**
     * Climbs table to schema to catalog to connection, one retrieve per level, because the table
     * holds only its schema key.
     */
    private static MdConnection connectionOf(MdTable table) throws Exception
    {
        MdSchema schema = MdSchema.retrieveExistingInstance(s_pm, table.getSchemaId());
        return MdConnection.retrieveExistingInstance(s_pm, MdCatalog.retrieveExistingInstance(s_pm, schema.getCatalogId()).getConnectionId());
    }

    @Test
    public void savedModelReadsBack() throws Exception
    {
        MdTable saved = saveModel("read");
        MdTable table = MdTable.retrieveExistingInstance(s_pm, saved.getKey());
        assertEquals("cat.app.EMP", table.getQualifiedNativeName());
        assertEquals("InnoDB", table.getProperty("ENGINE"));
        // A freshly retrieved entity must count as unchanged, so saving it again would write
        // nothing.
        assertFalse(table.isChanged());

        // Gets a handle that holds only the key; retrieve then loads its columns and properties
        // from the repository.
        MdConnection conn = MdConnection.getExistingInstance(connectionOf(table).getKey());
        conn.retrieve(s_pm);
        assertEquals("read_conn", conn.getName());
        assertEquals("MySQL", conn.getProperty("PLUGIN_ID"));
        assertNotNull(conn.getCreatedOn());
        // The type was never set when the model was saved, so it must come back null.
        assertNull(conn.getType());
        assertEquals("read", MdProject.retrieveExistingInstance(s_pm, conn.getProjectId()).getProjectName());

        PersistenceUtility util = PersistenceUtility.getInstance(s_pm);
        // Columns come back ordered by column order, not by the order they were saved in, so ID is
        // read first.
        CloseableIterator columns = util.getColumnsForTableId(table.getKey());
        MdColumn first = (MdColumn) columns.next();
        MdColumn second = (MdColumn) columns.next();
        assertFalse(columns.hasNext());
        assertEquals("ID", first.getColumnName());
        assertNull(first.getPrecision());
        assertEquals(Integer.valueOf(30), second.getPrecision());
        assertEquals(Integer.valueOf(2), second.getColumnOrder());

        // The view-backed iterator is closed explicitly once it is done with.
        CloseableIterator<MgvAllTablesRec> tables = util.getTablesForConnectionId(conn.getKey());
        MgvAllTablesRec rec = tables.next();
        assertEquals("read", rec.getProjectName());
        assertEquals("app", rec.getSchemaName());
        assertEquals("EMP", rec.getTableName());
        assertEquals(table.getKey(), rec.getTableId());
        tables.close();

        CloseableIterator<MgvAllTableTriggersRec> triggers = util.getTableTriggersForConnectionId(conn.getKey());
        MdTrigger trigger = MdTrigger.retrieveExistingInstance(s_pm, triggers.next().getTriggerId());
        // Native SQL comes back as a large object, so it is read through its Reader rather than as
        // a String.
        assertEquals("begin end", new BufferedReader(trigger.getNativeSql().getReader()).readLine());
        assertEquals(table.getKey(), trigger.getTableOrViewId());
    }

    @Test
    public void updateWritesOnlyTheChangedColumns() throws Exception
    {
        MdTable table = saveModel("update");
        // Takes the connection key, the table key, the object type and a starting order of 1.
        MigrGenerationOrder order = new MigrGenerationOrder(connectionOf(table).getKey(), table.getKey(), "MD_TABLES", 1);
        order.save(s_pm);
        // A handle that knows only the key: setting one field and saving must update only that
        // column, so the type and object id written by the first save survive.
        MigrGenerationOrder handle = MigrGenerationOrder.getExistingInstance(order.getKey());
        handle.setGenerationOrder(5);
        handle.save(s_pm);
        MigrGenerationOrder read = MigrGenerationOrder.retrieveExistingInstance(s_pm, order.getKey());
        assertEquals("MD_TABLES", read.getObjectType());
        assertEquals(table.getKey(), read.getObjectId());

        MdProject project = PersistenceUtility.getInstance(s_pm).getNamedProject("update");
        // Renaming a saved project and saving it again must update the stored row, and
        // getObjectName then reads the new name back.
        project.rename("renamed");
        project.save(s_pm);
        assertEquals("renamed", MdProject.retrieveExistingInstance(s_pm, project.getKey()).getObjectName());
    }

    @Test
    public void derivativeGetsTheObjectTypes() throws Exception
    {
        MdTable table = saveModel("derive");
        MdColumn column = (MdColumn) PersistenceUtility.getInstance(s_pm).getColumnsForTableId(table.getKey()).next();
        // Only keys are passed in; the source and derived type names are worked out from them when
        // the derivative is saved.
        MdDerivative derivative = new MdDerivative(table.getKey(), column.getKey(), connectionOf(table).getKey());
        derivative.save(s_pm);
        MdDerivative read = MdDerivative.retrieveExistingInstance(s_pm, derivative.getKey());
        assertEquals("MD_TABLES", read.getSrcType());
        assertEquals("MD_COLUMNS", read.getDerivedType());
    }

    @Test
    public void deletingAConnectionRemovesItsModel() throws Exception
    {
        MdTable table = saveModel("delete");
        MdSchema schema = MdSchema.retrieveExistingInstance(s_pm, table.getSchemaId());
        MdConnection conn = connectionOf(table);
        CloseableIterator<MgvAllTableTriggersRec> triggers = PersistenceUtility.getInstance(s_pm).getTableTriggersForConnectionId(conn.getKey());
        MdTrigger trigger = MdTrigger.retrieveExistingInstance(s_pm, triggers.next().getTriggerId());

        // One delete on the connection must remove every object below it.
        conn.delete(s_pm);
        for (PersistableObject gone : new PersistableObject[] { schema, table, trigger })
        {
            try
            {
                // A removed object makes loadPersistableObject throw NoSuchObjectException, so
                // reaching fail means the row is still there.
                PersistenceUtility.getInstance(s_pm).loadPersistableObject(gone.getKey(), gone.getObjectType());
                fail(gone.getObjectType() + " left behind");
            }
            catch (NoSuchObjectException e)
            {
                // removed with its connection
            }
        }
        // Properties hang on their owner only through REF_ID_FK, so the table's ENGINE property is
        // counted with plain SQL.
        try (Statement st = s_pm.getConn().createStatement();
             ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM MD_ADDITIONAL_PROPERTIES WHERE REF_ID_FK = " + table.getKey()))
        {
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
    }

    @Test
    public void logReadsBackAsATree() throws Exception
    {
        DBObjectId connId = connectionOf(saveModel("log")).getKey();
        try (Statement st = s_pm.getConn().createStatement())
        {
            // The rows are written straight into MIGRLOG with negative ids and no log date. The
            // child's id lies between the two roots, so any order it comes back in must come from
            // the tree and not from the ids.
            st.executeUpdate("INSERT INTO MIGRLOG (ID, CONNECTION_ID_FK, SEVERITY, LOGTEXT) VALUES (-1, " + connId + ", 800, 'capture')");
            st.executeUpdate("INSERT INTO MIGRLOG (ID, PARENT_LOG_ID, CONNECTION_ID_FK, SEVERITY, LOGTEXT) VALUES (-3, -1, " + connId + ", 900, 'table')");
            st.executeUpdate("INSERT INTO MIGRLOG (ID, CONNECTION_ID_FK, SEVERITY, LOGTEXT) VALUES (-2, " + connId + ", 800, 'convert')");
        }
        // Called here with the connection's key. The expected order is root, its child, then the
        // next root: capture, table, convert.
        CloseableIterator logs = PersistenceUtility.getInstance(s_pm).getLogsForProjectId(connId);
        Migrlog first = (Migrlog) logs.next();
        Migrlog child = (Migrlog) logs.next();
        assertEquals("capture", first.getLogtext());
        // The INSERTs gave no date, so this checks that the repository fills one in.
        assertNotNull(first.getLogDate());
        assertEquals(first.getKey(), child.getParentLogId());
        assertEquals(Integer.valueOf(900), child.getSeverity());
        assertEquals("convert", ((Migrlog) logs.next()).getLogtext());
    }
}
