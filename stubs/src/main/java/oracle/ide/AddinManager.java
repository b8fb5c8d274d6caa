// Stand-in for the IDE host API (oracle.ide): the loaded add-ins.
package oracle.ide;

import java.util.ArrayList;
import java.util.List;

public final class AddinManager {
    private static final AddinManager s_instance = new AddinManager();
    private final List<Addin> m_addins = new ArrayList<>();

    public static AddinManager getAddinManager() {
        return s_instance;
    }

    public synchronized void addAddin(Addin addin) {
        m_addins.add(addin);
    }

    // a host add-in nobody declared is created on first request
    public synchronized Addin getAddin(Class<?> type) {
        for (Addin a : m_addins)
            if (type.isInstance(a))
                return a;
        if (!Addin.class.isAssignableFrom(type))
            return null;
        try {
            Addin a = (Addin) type.getDeclaredConstructor().newInstance();
            m_addins.add(a);
            return a;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getCommand(int id, String commandClass) {
        return commandClass;
    }
}
