// Stand-in for the IDE host API (oracle.javatools.data): one changed value of a HashStructure (type 0 = value set).
package oracle.javatools.data;

public final class ChangeInfo {
    private final String m_name;
    private final Object m_newValue;

    ChangeInfo(String name, Object newValue) {
        m_name = name;
        m_newValue = newValue;
    }

    public int getChangeType() {
        // Always 0 in this stub, even when the value was removed.
        return 0;
    }

    public String getPropertyName() {
        return m_name;
    }

    public String getNewValueAsString() {
        return m_newValue == null ? null : m_newValue.toString();
    }
}
