/*
 * Builds a repository with one project holding one captured connection, registers it as an IDE
 * connection, opens it as the migration repository, and then checks the navigator's folder node.
 * Its first project child must carry the project's name, and once that project node is opened, its
 * first captured-connection child must carry the connection's name. Children appear only after a
 * background load, so a polling helper reads them instead of a single look.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.command_line.CMDUtil;
import oracle.dbtools.migration.command_line.ModelListerTest;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.DefaultContainer;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.Test;

/**
 * The Migration Projects navigator lists the repository's projects and, below a project, its captured models.
 */
public class MigrationProjectsFolderNodeTest {

    @Test
    public void listsProjectsAndTheirCapturedModels() throws Exception {
        // The project and its captured connection are saved and committed before the repository is
        // opened, so the navigator finds them when it loads.
        Connection conn = ModelListerTest.createRepository("NAVTEST");
        PersistenceManager pm = new PersistenceManager(conn);
        MdProject project = new MdProject("Shop");
        project.save(pm);
        MdConnection captured = new MdConnection(project.getKey());
        captured.setName("shopdb");
        captured.save(pm);
        // Without the commit, the rows would stay invisible to any other session that reads this
        // repository.
        conn.commit();
        Properties info = new Properties();
        info.setProperty("customUrl", "jdbc:oracle:thin:@//localhost:1521/NAVTEST");
        info.setProperty("user", "migrepo");
        info.setProperty("password", "migrepo");
        DatabaseConnections.getInstance().addConnection("navrepo", info);
        String name = CMDUtil.getQualifiedName("navrepo");
        Connections.getInstance().getConnection(name);
        assertTrue(MigrationAddin.openRepository(name));

        MigrationProjectsFolderNode folder = MigrationProjectsFolderNode.getInstance();
        folder.revert(); // a task of another test may have left it open on another repository
        // The polling helper returns an empty list if no project shows up in time, and get(0) then
        // fails the test with an IndexOutOfBoundsException.
        List<DefaultContainer> projects = loadedChildren(folder, MigrationProjectNode.class);
        assertEquals("Shop", projects.get(0).getShortLabel());
        // The project's own children are read only after it is opened, through the same polling
        // helper.
        projects.get(0).open();
        assertEquals("shopdb", loadedChildren(projects.get(0), CapturedConnectionNode.class).get(0).getShortLabel());
    }

    /** The children of the given type once the node's background load has added them. */
    private static List<DefaultContainer> loadedChildren(DefaultContainer node, Class<?> type) throws InterruptedException {
        // Polls up to 100 times, sleeping 100 ms before each look, so it waits about ten seconds
        // at most. It stops after the first pass that finds a matching child and keeps every match
        // from that pass.
        List<DefaultContainer> found = new ArrayList<DefaultContainer>();
        for (int wait = 0; found.isEmpty() && wait < 100; wait++) {
            Thread.sleep(100);
            // A null iterator counts as no children yet, so the loop keeps waiting instead of
            // throwing.
            for (Iterator<?> children = node.getChildren(); children != null && children.hasNext();) {
                Object child = children.next();
                if (type.isInstance(child)) {
                    found.add((DefaultContainer) child);
                }
            }
        }
        return found;
    }
}
