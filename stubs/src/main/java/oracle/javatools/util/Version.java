// Stand-in for the IDE's version type (oracle.javatools.util).
package oracle.javatools.util;

public class Version {
    private final String m_version;

    public Version(String version) {
        m_version = version;
    }

    public String toString() {
        return m_version;
    }
}
