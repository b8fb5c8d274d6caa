// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask): tasks whose rules conflict do not run together.
package oracle.dbtools.raptor.backgroundTask;

public interface ISchedulingRule {
    boolean isConflicting(ISchedulingRule other);
}
