package oracle.dbtools.migration.workbench.core;

import org.junit.Test;

/**
 * The navigator's convert jobs (ConvertNavigatorJobs) show dialogs, so they run in a JVM with a display.
 */
public class ConvertNavigatorJobsTest {
    @Test
    public void runOnADisplay() throws Exception {
        // Fails unless every test of ConvertNavigatorJobs passes in the child JVM.
        OnDisplay.run(ConvertNavigatorJobs.class);
    }
}
