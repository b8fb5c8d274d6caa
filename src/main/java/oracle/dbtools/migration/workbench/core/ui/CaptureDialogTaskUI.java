/*
 * Reacts to capture events by setting the task's message and, for events with id 3, also counting
 * the event's source type in a table of type and count. Counts change only on the Swing event
 * thread, whatever thread raises the event, so increments are applied one at a time in the order
 * they were queued.
 */
package oracle.dbtools.migration.workbench.core.ui;

import javax.swing.SwingUtilities;

import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureEventListener;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

/**
 * Shows a capture task's progress: the current step as its message, and the number of objects captured per type.
 */
public class CaptureDialogTaskUI extends MigrationTaskUI implements CaptureEventListener {

    public CaptureDialogTaskUI(RaptorTaskDescriptor desc) {
        super(desc);
    }

    public void raiseEvent(CaptureEvent event) {
        // Ids 6, 7 and -1 only change the message; any other id is ignored.
        switch (event.getEventId()) {
        case 3:
            // The message names the source being stored, while the count key is its source type,
            // not its name.
            getTaskDescriptor().setMessage(MigrationAddinArb.getString("STORING") + " " + event.getEventSource());
            count(getEventString(event));
            break;
        case 6:
            getTaskDescriptor().setMessage(MigrationAddinArb.getString("START_CAPTURE"));
            break;
        case 7:
            getTaskDescriptor().setMessage(MigrationAddinArb.getString("END_CAPTURE"));
            break;
        case -1:
            getTaskDescriptor().setMessage(MigrationAddinArb.getString("REPOSITORY_CANCEL_MESSAGE"));
            break;
        default:
        }
    }

    private void count(final String type) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // A type already listed gains one and a new type is appended with count 1, so
                // three events of one type show a single row with 3.
                for (int i = 0; i < _jTableModel.getRowCount(); i++) {
                    if (type.equals(_jTableModel.getValueAt(i, 0))) {
                        _jTableModel.setValueAt((Integer) _jTableModel.getValueAt(i, 1) + 1, i, 1);
                        return;
                    }
                }
                _jTableModel.addRow(new Object[] { type, 1 });
            }
        });
    }

    @Override
    public String[] getColumnNames() {
        return new String[] { MigrationAddinArb.getString("OBJECT_TYPE"), MigrationAddinArb.getString("OBJECTS_CAPTURED") };
    }

    @Override
    public String getEventString(Object event) {
        return ((CaptureEvent) event).getEventSourceType();
    }
}
