// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask.internal): excludes other tasks holding the same object.
package oracle.dbtools.raptor.backgroundTask.internal;

import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;

public class ObjectMutexRule implements ISchedulingRule {
    private final Object m_object;

    public ObjectMutexRule(Object object) {
        m_object = object;
    }

    public boolean isConflicting(ISchedulingRule other) {
        return other instanceof ObjectMutexRule && m_object != null && m_object.equals(((ObjectMutexRule) other).m_object);
    }
}
