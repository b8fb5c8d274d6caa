package oracle.dbtools.migration.capture;

import oracle.dbtools.migration.core.MigrationEvent;

/**
 * Event of a capture: -1 cancelled, 3 object stored, 4 store ended, 6 capture started, 7 capture ended;
 * the source type names the kind of object (one of CAPTURE_OBJECTS).
 */
public class CaptureEvent extends MigrationEvent
{
    public static final String[] CAPTURE_OBJECTS = { "CATALOG", "SCHEMA", "USER", "TABLE", "COLUMN", "INDEX",
        "CONSTRAINT", "VIEW", "STORED_PROGRAM", "TRIGGER", "GROUP", "SYNONYM" };

    public CaptureEvent(int eventId, String eventSourceType, String eventSource)
    {
        super(eventId, eventSourceType, eventSource);
    }
}
