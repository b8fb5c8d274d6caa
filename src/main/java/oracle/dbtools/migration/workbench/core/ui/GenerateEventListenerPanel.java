/*
 * Turns generate events into rows of event text and status for a table panel. Ids 1 and 2 send an
 * object's row as started or completed; ids 4, 5 and 6 send the row for the whole SQL generation
 * as started, completed or failed. Other ids are ignored.
 */
package oracle.dbtools.migration.workbench.core.ui;

import javax.swing.JPanel;

import oracle.dbtools.migration.generate.GenerateEvent;
import oracle.dbtools.migration.generate.GenerateEventListener;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;

/**
 * The generate tab of a quick migration: the status of the generation and of each object generated.
 */
class GenerateEventListenerPanel implements GenerateEventListener {
    private final SimpleTablePanel m_eventPanel;

    public GenerateEventListenerPanel() {
        EventStatusModel model =
            new EventStatusModel(new String[] { MigrationAddinArb.getString("FULLMIGRATION_GENERATE_COLHEADING_EVENT"),
                                                MigrationAddinArb.getString("FULLMIGRATION_GENERATE_COLHEADING_STATUS") });
        m_eventPanel = new SimpleTablePanel(200, MigrationAddinArb.getString("FULLMIGRATION_TOOLTIP_GENERATE"), model);
    }

    public JPanel getPanel() {
        return m_eventPanel;
    }

    public String getPanelName() {
        return MigrationAddinArb.getString("FULLMIGRATION_TAB_GENERATE");
    }

    @Override
    public void raiseEvent(GenerateEvent event) {
        // Both texts are built for every event. The object text comes from source type and source,
        // so the start and completion of one object send the same first cell. A model keyed on
        // that cell, as EventStatusModel is, keeps one row whose status changes.
        String object = MigrationAddinArb.format("GENERATEEVENT_OBJECTGENERATION", event.getEventSourceType(), event.getEventSource());
        String all = MigrationAddinArb.getString("GENERATEEVENT_GENERATINGSQL");
        switch (event.getEventId()) {
        case 1:
            m_eventPanel.updateProgress(new String[] { object, MigrationAddinArb.getString("GENERATEEVENT_STATUS_STARTED") });
            break;
        case 2:
            m_eventPanel.updateProgress(new String[] { object, MigrationAddinArb.getString("GENERATEEVENT_STATUS_COMPLETED") });
            break;
        case 4:
            m_eventPanel.updateProgress(new String[] { all, MigrationAddinArb.getString("GENERATEEVENT_STATUS_STARTED") });
            break;
        case 5:
            m_eventPanel.updateProgress(new String[] { all, MigrationAddinArb.getString("GENERATEEVENT_STATUS_COMPLETED") });
            break;
        case 6:
            m_eventPanel.updateProgress(new String[] { all, MigrationAddinArb.getString("GENERATEEVENT_STATUS_FAILED") });
            break;
        default:
        }
    }
}
