// Stand-in for the IDE host API (oracle.ide.model): an element's capability flags.
package oracle.ide.model;

public final class ElementAttributes {
    public static final int DELETEABLE = 1;
    public static final int RENAMEABLE = 2;
    public static final int SAVEABLE = 4;
    public static final int EDITOR_SAVEABLE_AS = 8;
    public static final int CLOSEABLE = 16;
    public static final int PRINTABLE = 32;
    public static final int BUILDABLE = 64;
    private int m_bits;

    public void set(int mask) {
        m_bits |= mask;
    }

    public void unset(int mask) {
        m_bits &= ~mask;
    }

    public boolean isSet(int mask) {
        return (m_bits & mask) == mask;
    }
}
