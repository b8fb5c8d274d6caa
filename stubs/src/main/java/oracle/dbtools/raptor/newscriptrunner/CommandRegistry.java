// Stand-in for SQL Developer's script runner (oracle.dbtools.raptor.newscriptrunner): the statement handlers registered by add-ins.
package oracle.dbtools.raptor.newscriptrunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommandRegistry {
    private static final Map<SQLCommand.StmtSubType, List<Class<? extends CommandListener>>> s_listeners = new ConcurrentHashMap<>();

    private CommandRegistry() {
    }

    public static void addListener(Class<? extends CommandListener> listener, SQLCommand.StmtSubType type) {
        s_listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** A fresh handler of each class registered for the type. */
    static List<CommandListener> createListeners(SQLCommand.StmtSubType type) {
        List<CommandListener> result = new java.util.ArrayList<>();
        for (Class<? extends CommandListener> c : s_listeners.getOrDefault(type, List.of())) {
            try {
                result.add(c.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + c.getName(), e);
            }
        }
        return result;
    }
}
