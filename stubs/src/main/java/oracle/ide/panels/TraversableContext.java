// Stand-in for the IDE host API (oracle.ide.panels): the data the pages of a wizard or dialog share.
package oracle.ide.panels;

import oracle.ide.config.Preferences;
import oracle.ide.util.Namespace;
import oracle.javatools.data.PropertyStorage;

public class TraversableContext {
    public static final int FORWARD = 1;
    public static final int BACKWARD = 2;
    private final Namespace m_data;
    private final WizardCallbacks m_callbacks;
    private int m_direction = FORWARD;

    public TraversableContext(Namespace data, WizardCallbacks callbacks) {
        m_data = data;
        m_callbacks = callbacks;
    }

    public Object get(String key) {
        return m_data.get(key);
    }

    public void put(String key, Object value) {
        m_data.put(key, value);
    }

    public int getDirection() {
        return m_direction;
    }

    public void setDirection(int direction) {
        m_direction = direction;
    }

    public WizardCallbacks getWizardCallbacks() {
        return m_callbacks;
    }

    public PropertyStorage getPropertyStorage() {
        return Preferences.getPreferences();
    }
}
