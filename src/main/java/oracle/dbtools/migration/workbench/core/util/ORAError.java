/*
 * Oracle error numbers as int fields; for example, 942 corresponds to ORA-00942.
 */
package oracle.dbtools.migration.workbench.core.util;

public abstract class ORAError {

    public static int INTEGRITY_CONSTRAINT_VIOLATED = 2291;
    public static int UNIQUE_CONSRTAINT_VIOLATED = 1;
    public static int MAX_SESSIONS_EXCEEDED = 18;
    public static int TABLE_NOT_FOUND = 942;
}
