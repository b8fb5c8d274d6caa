// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask.internal): one task at a time per connection.
package oracle.dbtools.raptor.backgroundTask.internal;

import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;

public final class ConnectionMutexFactory {
    private ConnectionMutexFactory() {
    }

    public static ISchedulingRule getRule(String connectionName) {
        return new ObjectMutexRule("connection:" + connectionName);
    }
}
