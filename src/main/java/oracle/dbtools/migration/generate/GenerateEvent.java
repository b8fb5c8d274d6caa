package oracle.dbtools.migration.generate;

import oracle.dbtools.migration.core.MigrationEvent;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;

/**
 * Event of a generation: 1 object started, 2 object generated, 3 cancelled,
 * 4 generation begun, 5 generation ended, 6 generation failed.
 */
public class GenerateEvent extends MigrationEvent {

    /** The object type labels the generator reports as event source types. */
    public static String[] GENERATE_OBJECTS = { MigrationAddinArb.getString("MD_USER"),
        MigrationAddinArb.getString("MD_SCHEMAS"), MigrationAddinArb.getString("MD_TABLES"),
        MigrationAddinArb.getString("MD_VIEWS"), MigrationAddinArb.getString("MD_TRIGGERS"),
        MigrationAddinArb.getString("MD_STORED_PROGRAMS"), MigrationAddinArb.getString("MD_CONSTRAINTS"),
        MigrationAddinArb.getString("MD_SEQUENCE"), MigrationAddinArb.getString("MD_GROUP"),
        MigrationAddinArb.getString("MD_GROUP_MEMBERS"), MigrationAddinArb.getString("MD_PACKAGE"),
        MigrationAddinArb.getString("MD_SYNONYM") };

    public GenerateEvent(int eventId, String eventSourceType, String eventSource) {
        super(eventId, eventSourceType, eventSource);
    }
}
