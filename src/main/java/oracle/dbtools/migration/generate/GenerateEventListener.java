/*
 * Callback invoked with each event that a GenerateAudience fires.
 */
package oracle.dbtools.migration.generate;

public interface GenerateEventListener {
    void raiseEvent(GenerateEvent event);
}
