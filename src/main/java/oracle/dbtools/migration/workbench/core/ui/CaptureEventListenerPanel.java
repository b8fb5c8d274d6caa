/*
 * Feeds a table of object type and captured count from capture events with id 3. It keeps the
 * totals in its own map and also sets the runnable's message to the source being stored. Other
 * event ids are ignored.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureEventListener;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;

/**
 * The capture tab of a quick migration: the number of objects captured per type.
 */
class CaptureEventListenerPanel implements CaptureEventListener {
    private final SimpleTablePanel m_eventPanel;
    private final FullMigrateProgressRunnable m_runnable;
    /**
     * Running totals per source type; only raiseEvent writes to it.
     */
    private final Map<String, Integer> m_counts = new HashMap<String, Integer>();

    public CaptureEventListenerPanel(FullMigrateProgressRunnable runnable) {
        m_runnable = runnable;
        EventStatusModel model = new EventStatusModel(new String[] { MigrationAddinArb.getString("OBJECT_TYPE"),
                                                                     MigrationAddinArb.getString("OBJECTS_CAPTURED") });
        m_eventPanel = new SimpleTablePanel(200, MigrationAddinArb.getString("FULLMIGRATION_TOOLTIP_CAPTURE"), model);
    }

    public JPanel getPanel() {
        return m_eventPanel;
    }

    public String getPanelName() {
        return MigrationAddinArb.getString("FULLMIGRATION_TAB_CAPTURE");
    }

    @Override
    public void raiseEvent(CaptureEvent event) {
        if (event.getEventId() == 3) {
            String type = event.getEventSourceType();
            // merge returns the new total: a type's first event gives 1 and its second 2. The
            // whole row with that total is sent, not an increment.
            int count = m_counts.merge(type, 1, Integer::sum);
            m_eventPanel.updateProgress(new String[] { type, String.valueOf(count) });
            m_runnable.setMessage(MigrationAddinArb.getString("STORING") + " " + event.getEventSource());
        }
    }
}
