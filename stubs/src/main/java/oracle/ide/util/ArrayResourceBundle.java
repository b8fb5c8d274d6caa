// Stand-in for the IDE host API (oracle.ide.util): a resource bundle whose values are an array, keyed by the subclass's int constants.
package oracle.ide.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public abstract class ArrayResourceBundle extends ResourceBundle {
    private Map<String, Object> m_map;

    protected abstract Object[] getContents();

    private synchronized Map<String, Object> map() {
        if (m_map == null) {
            m_map = new HashMap<>();
            Object[] c = getContents();
            for (Field f : getClass().getFields()) {
                if (f.getType() == int.class && Modifier.isStatic(f.getModifiers())) {
                    try {
                        int i = f.getInt(null);
                        if (i >= 0 && i < c.length)
                            m_map.put(f.getName(), c[i]);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return m_map;
    }

    protected Object handleGetObject(String key) {
        return map().get(key);
    }

    public Enumeration<String> getKeys() {
        return Collections.enumeration(map().keySet());
    }
}
