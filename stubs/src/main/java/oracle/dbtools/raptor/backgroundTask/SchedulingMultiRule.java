// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask): a rule made of several rules.
package oracle.dbtools.raptor.backgroundTask;

public abstract class SchedulingMultiRule implements ISchedulingRule {
    public abstract ISchedulingRule[] getSchedulingRules();

    public boolean isConflicting(ISchedulingRule other) {
        for (ISchedulingRule r : getSchedulingRules())
            if (r != null && (r.isConflicting(other) || other.isConflicting(r)))
                return true;
        return false;
    }
}
