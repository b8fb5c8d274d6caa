/*
 * Quotes identifiers in back ticks for quick migrate, e.g. `EMP`.
 */
package oracle.dbtools.migration.workbench.core;

public class QuickMigrateInitiatorBackTick extends QuickMigrateInitiator {
    
    @Override
    public String quoteMe(String s) {
       return "`"+s+"`";
    }

}
