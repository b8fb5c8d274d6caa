package oracle.dbtools.migration.workbench.core;

import org.junit.Test;

/**
 * The window's jobs (WindowJobs) open the IDE window, so they run in a JVM with a display.
 */
public class WindowJobsTest {
    @Test
    public void runOnADisplay() throws Exception {
        // All of WindowJobs' tests run through this one method.
        OnDisplay.run(WindowJobs.class);
    }
}
