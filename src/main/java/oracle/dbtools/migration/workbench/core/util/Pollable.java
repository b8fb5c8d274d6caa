package oracle.dbtools.migration.workbench.core.util;

/**
 * The Scheduler thread calls this while holding its lock, so adding and removing listeners waits
 * until it returns.
 */
public interface Pollable {
/**
 * A generic timer callback interface.
 */
    void poll();
}
