// Stand-in for the IDE host API (oracle.ide.util): small value helpers.
package oracle.ide.util;

public final class ModelUtil {
    private ModelUtil() {
    }

    public static boolean hasLength(String s) {
        return s != null && !s.isEmpty();
    }
}
