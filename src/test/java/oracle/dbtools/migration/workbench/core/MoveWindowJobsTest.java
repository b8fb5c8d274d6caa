package oracle.dbtools.migration.workbench.core;

import org.junit.Test;

/**
 * Runs MoveWindowJobs where its dialogs can open (OnDisplay).
 */
public class MoveWindowJobsTest {

    @Test
    public void moveWindowJobs() throws Exception {
        // Fails when any MoveWindowJobs test fails in the child JVM; its output becomes the
        // failure message.
        OnDisplay.run(MoveWindowJobs.class);
    }
}
