package oracle.dbtools.migration.workbench.core;

import org.junit.Test;

/**
 * The window's jobs (WindowJobs, QuickMigrateWindowJobs) open the IDE window, so they run in a JVM with a display.
 */
public class WindowJobsTest {
    @Test
    public void runOnADisplay() throws Exception {
        OnDisplay.run(WindowJobs.class);
    }

    @Test
    public void quickMigrateOnADisplay() throws Exception {
        OnDisplay.run(QuickMigrateWindowJobs.class);
    }
}
