// Stand-in for the IDE host API (oracle.ide.util): debug output.
package oracle.ide.util;

public final class Assert {
    private Assert() {
    }

    public static void println(String s) {
        System.err.println(s);
    }

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
