/*
 * Checks that rows are matched by their first value. An update for a listed name changes that
 * row's status in place, so "source" stays at row 0 with SUCCESS. A new name adds a row, and clear
 * empties the model.
 */
package oracle.dbtools.migration.workbench.core.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EventStatusModelTest {

    @Test
    public void appendsNewEventsAndUpdatesTheStatusOfListedOnes() {
        EventStatusModel model = new EventStatusModel(new String[] { "Test", "Status" });
        model.update(new String[] { "source", "STARTED" });
        model.update(new String[] { "target", "STARTED" });
        model.update(new String[] { "source", "SUCCESS" });
        assertEquals(2, model.getRowCount());
        assertEquals("SUCCESS", model.getValueAt(0, 1));
        assertEquals("target", model.getValueAt(1, 0));
        model.clear();
        assertEquals(0, model.getRowCount());
    }
}
