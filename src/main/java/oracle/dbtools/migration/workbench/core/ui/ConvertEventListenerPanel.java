/*
 * Turns conversion events into rows of a SimpleTablePanel with event-type and occurrence columns.
 * raiseEvent reduces each event id to a name and a status through getEventInfo and passes the pair
 * to the panel's updateProgress. Ids that yield no pair are dropped. getPanel and getPanelName
 * hand the panel and its tab label to whatever hosts it.
 */
package oracle.dbtools.migration.workbench.core.ui;

import javax.swing.JPanel;

import oracle.dbtools.migration.convert.ConvertEvent;
import oracle.dbtools.migration.convert.ConvertEventListener;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;

class ConvertEventListenerPanel implements ConvertEventListener {
    private SimpleTablePanel m_eventPanel;

    public ConvertEventListenerPanel() {
        // The column headers are the same two localized labels used by the conversion task table.
        EventStatusModel model =
            new EventStatusModel(new String[] { MigrationAddinArb.getString("EVENT_TYPE"),
                                                MigrationAddinArb.getString("OCCURANCES") });
     	m_eventPanel =
      		new SimpleTablePanel(200, MigrationAddinArb.getString("FULLMIGRATION_TOOLTIP_CONVERT"), model);
    }

    public JPanel getPanel() {
        return m_eventPanel;
    }

    public String getPanelName() {
        return MigrationAddinArb.getString("FULLMIGRATION_TAB_CONVERT");
    }

    @Override
    public void raiseEvent(ConvertEvent event) {
        // A null result means the event is not shown in the panel.
        String[] eventInfo = getEventInfo(event.getEventId());
        if (eventInfo != null) {
            m_eventPanel.updateProgress(eventInfo);
        }
    }

    /**
     * Begin and end ids of a phase share one name, the BEGIN_ text of that phase, and differ only
     * in status.
     */
    private static String[] getEventInfo(int eventId) {

        String name = null;
        String status = null;

        // The first switch picks the name; ids 6, 7, 15, -1 and unknown ids get none.
        switch (eventId) {

        case 3: // begin identifier transform
        case 4: // end identifier transform
            name = MigrationAddinArb.getString("BEGIN_IDENTIFIER_TRANSFORM");
            break;
        case 5: // identifier transform result
            name = MigrationAddinArb.getString("IDENT_TRANSFORM_RESULT");
            break;

        case 15: // default value translation warning
            name = null;
            break;

        case 8: // begin rosetta translate
        case 9: // end rosetta translate
            name = MigrationAddinArb.getString("BEGIN_ROSETTA_TRANSLATE");
            break;

        case 13: // begin identity column transform
        case 14: // end identity column transform
            name = MigrationAddinArb.getString("BEGIN_IDENTITY_COLUMN_TRANSFORM");
            break;
        // Datatype transform events fall through without a name, so they are never reported even
        // though the second switch gives them a status.
        case 6: // begin datatype transform
        case 7: // end datatype transform
            break;
        case 10: // begin default translate
        case 12: // end default translate
            name = MigrationAddinArb.getString("BEGIN_DEFAULT_TRANSLATE");
            break;
        case 11: // default translate info
            name =  MigrationAddinArb.getString("DEFAULT_TRANSLATE_INFO");
            break;
        case 2: // end copy model
        case 1: // begin copy model
            name = MigrationAddinArb.getString("BEGIN_COPY_MODEL");
            break;

        case 19: // start convert
        case 20: // end convert
            name = MigrationAddinArb.getString("START_CONVERT");
            break;
            
        case 16: // begin platform transform
        case 17: // end platform transform
        case 18: // platform transform failed
            name = MigrationAddinArb.getString("BEGIN_PLATFORM_TRANSFORM");
            break;

        case -1: // repository cancel
            name = null;
            break;

        default:
            name = null;
            break;
        }

        // The second switch picks the status: begin ids give STARTED, while end ids and the result
        // ids 5 and 7 give COMPLETED.
        switch (eventId) {

        case 3:
        case 8:
        case 13:
        case 6:
        case 16:
        case 10:
        case 1:
        case 19:
            status = MigrationAddinArb.getString("FULLMIGRATION_CONVERT_STATUS_STARTED");
            break;

        case 4:
        case 14:
        case 9:
        case 17:
        case 12:
        case 2:
        case 20:
        case 5:
        case 7:
            status = MigrationAddinArb.getString("FULLMIGRATION_CONVERT_STATUS_COMPLETED");
            break;

        // Platform-transform failure and the default-value warning get no status, so they are
        // dropped even though id 18 has a name.
        case 18:
        case 15:
            status = null;
            break;

        // Default translate info has a name but no status, so it is dropped as well.
        case 11:
            status = null;
            break;
            
        // These branches clear the name rather than the status; either way the pair check below
        // returns null.
        case -1:
            name = null;
            break;

        default:
            name = null;
            break;

        }

        // Only ids with both a name and a status yield a pair. For example, id 9 gives the
        // BEGIN_ROSETTA_TRANSLATE text with the completed status, while id 18 gives null.
        if (name != null && status != null) {
            return new String[] { name, status };
        }
        else {
            return null;
        }
    }

}
