/*
 * Quick migrate variant that names source objects without schema or catalog.
 */
package oracle.dbtools.migration.workbench.core;

public class QuickMigrateInitiatorNoSchema extends QuickMigrateInitiator {
    
    @Override
    public boolean useSchema() {
        return false;
    }
}
