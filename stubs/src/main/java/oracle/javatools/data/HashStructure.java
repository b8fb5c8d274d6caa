// Stand-in for the IDE host API (oracle.javatools.data): a tree of named values (strings, lists, sub-trees) with change listeners.
package oracle.javatools.data;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HashStructure {
    private final Map<String, Object> m_values = Collections.synchronizedMap(new TreeMap<>());
    private final List<StructureChangeListener> m_listeners = new CopyOnWriteArrayList<>();

    public Map<String, Object> values() {
        return m_values;
    }

    public boolean containsKey(String key) {
        return m_values.containsKey(key);
    }

    private void put(String key, Object value) {
        Object old = value == null ? m_values.remove(key) : m_values.put(key, value);
        if (old == null ? value == null : old.equals(value))
            return;
        StructureChangeEvent event = new StructureChangeEvent(List.of(new ChangeInfo(key, value)));
        for (StructureChangeListener l : m_listeners)
            l.structureValuesChanged(event);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object v = m_values.get(key);
        return v == null ? defaultValue : v.toString();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String v = getString(key);
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }

    public void putBoolean(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public int getInt(String key, int defaultValue) {
        String v = getString(key);
        return v == null ? defaultValue : Integer.parseInt(v);
    }

    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    public ListStructure getListStructure(String key) {
        Object v = m_values.get(key);
        return v instanceof ListStructure ? (ListStructure) v : null;
    }

    public void putListStructure(String key, ListStructure list) {
        m_values.put(key, list);
    }

    public HashStructure getOrCreateHashStructure(String key) {
        synchronized (m_values) {
            Object v = m_values.get(key);
            if (!(v instanceof HashStructure)) {
                v = new HashStructure();
                m_values.put(key, v);
            }
            return (HashStructure) v;
        }
    }

    public void addStructureChangeListener(StructureChangeListener listener) {
        m_listeners.add(listener);
    }

    public void removeStructureChangeListener(StructureChangeListener listener) {
        m_listeners.remove(listener);
    }
}
