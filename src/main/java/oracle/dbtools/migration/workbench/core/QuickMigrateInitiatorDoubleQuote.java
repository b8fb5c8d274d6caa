/*
 * Quotes identifiers in double quotes for quick migrate BRIDGE statements.
 */
package oracle.dbtools.migration.workbench.core;

public class QuickMigrateInitiatorDoubleQuote extends QuickMigrateInitiator {
      
    @Override
    public String quoteMe(String s) {
       return "\""+s+"\"";
    }

}
