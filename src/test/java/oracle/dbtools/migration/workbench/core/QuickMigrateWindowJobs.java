/*
 * Drives the Quick Migrate dialog end to end in a running IDE. It creates a repository and a
 * target named after the process id, registers the repository as the configured default, and waits
 * for the navigator to show it. It then runs FullMigrateInitiator.launch on a separate thread
 * while the test thread fills in and clicks the dialog. After that thread joins, it checks that
 * one script was written and that the target holds the expected tables and row counts.
 */
package oracle.dbtools.migration.workbench.core;

import static oracle.dbtools.migration.workbench.core.WindowJobs.choose;
import static oracle.dbtools.migration.workbench.core.WindowJobs.click;
import static oracle.dbtools.migration.workbench.core.WindowJobs.dialog;
import static oracle.dbtools.migration.workbench.core.WindowJobs.edt;
import static oracle.dbtools.migration.workbench.core.WindowJobs.find;
import static oracle.dbtools.migration.workbench.core.WindowJobs.projectsRoot;
import static oracle.dbtools.migration.workbench.core.WindowJobs.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import oracle.dbtools.migration.capture.SampleSource;
import oracle.dbtools.migration.command_line.ModelListerTest;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.boot.IdeLauncher;

import org.junit.Test;

/**
 * The one-dialog Quick Migrate (FullMigrateInitiator) on its own repository: it migrates every database of the source.
 * Needs a display: WindowJobsTest runs it on one.
 */
public class QuickMigrateWindowJobs {

    @Test
    public void quickMigrateDialogMigratesTheSourceDatabases() throws Exception {
        IdeLauncher.main(new String[0]);
        // The process id makes the repository and target names differ between JVM runs, so each
        // run gets its own schemas.
        long pid = ProcessHandle.current().pid();
        ModelListerTest.createRepository("QMREPO" + pid).close();
        String repository = WindowJobs.connection("qmrepo", "QMREPO" + pid, "migrepo");
        String target = WindowJobs.connection("qmtarget", "QMTGT" + pid, "tgt");
        SampleSource.connection("qmsource", "migr");
        Connections.getInstance().getConnection(repository);
        MigrationAddin.getMigrationConfig().addRepository(repository); // the dialog uses the one configured repository
        MigrationAddin.getMigrationConfig().setDefaultRepository(repository);
        File scripts = Files.createTempDirectory("qmscripts").toFile();
        MigrationAddin.getMigrationConfig().setOfflinedataMoveScriptDirectory(scripts.getPath()); // where the scripts go
        // the navigator loads the repository's projects (with the repository's statements): let it end first
        for (int wait = 0; wait < 100 && !edt(() -> projectsRoot().getData().getShortLabel()).contains("qmrepo"); wait++)
            Thread.sleep(100);
        assertTrue(MigrationAddin.isRepositoryOpen());

        // launch runs on its own thread so this thread stays free to drive the dialog it opens.
        Thread job = new Thread(new FullMigrateInitiator()::launch);
        job.start();
        Dialog dialog = dialog("Verify");
        choose(dialog, 0, "qmsource");
        choose(dialog, 1, "qmtarget");
        choose(dialog, 2, "Migrate Tables and Data");
        click(dialog, "Verify");
        click(dialog("Some privileges needed to migrate several schemas"), "OK"); // a warning: the target's user creates no users
        AbstractButton migrate = edt(() -> find(dialog, AbstractButton.class, "Migrate"));
        // Polls up to 150 times at 100 ms, about 15 seconds, for Migrate to become enabled; the
        // loop ends either way.
        for (int wait = 0; wait < 150 && !edt(migrate::isEnabled); wait++)
            Thread.sleep(100);
        // The click is queued on the event thread, which owns Swing components, rather than made
        // from the test thread.
        SwingUtilities.invokeLater(migrate::doClick);
        // Waits at most 120 seconds; if the job is still running, the checks below run anyway.
        job.join(120000);
        assertEquals(1, scripts.list((dir, name) -> name.endsWith(".sql")).length);
        // query returns each row as text followed by a newline.
        assertEquals("3\n", query(target, "SELECT COUNT(*) FROM SHOP.CUSTOMERS"));
        assertEquals("4\n", query(target, "SELECT COUNT(*) FROM SHOP.ORDERS"));
        assertEquals("ITEMS\n", query(target, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'INVENTORY'"));
    }
}
