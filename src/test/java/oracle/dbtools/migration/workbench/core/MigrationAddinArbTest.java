/*
 * Checks that MigrationAddinArb gives the same English text for a key looked up by its name and by
 * the constant MigrationAddinArb_ja declares for it, and that format puts its argument into the
 * message.
 */
package oracle.dbtools.migration.workbench.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MigrationAddinArbTest {

    @Test
    public void resolvesAKeyByNameAndByItsOldIndex() {
        assertEquals("Converting Database", MigrationAddinArb.getString("CONVERTRUNNER_TITLE"));
        assertEquals(MigrationAddinArb.getString("CONVERTRUNNER_TITLE"),
                     MigrationAddinArb.getString(MigrationAddinArb_ja.CONVERTRUNNER_TITLE));
        assertEquals("The chosen file (x.ocp) does not exist on the file system",
                     MigrationAddinArb.format("ERR_FILE_MISSING", "x.ocp"));
    }
}
