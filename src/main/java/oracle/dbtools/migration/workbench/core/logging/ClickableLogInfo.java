/*
 * LogInfo variant; leaving out the phase stores an empty string rather than null.
 */
package oracle.dbtools.migration.workbench.core.logging;

public class ClickableLogInfo extends LogInfo {

    public ClickableLogInfo(Object sourceObject) {
        super(sourceObject, "");
    }
    public ClickableLogInfo(Object sourceObject, String phase) {
        super(sourceObject, phase);
    }

}
