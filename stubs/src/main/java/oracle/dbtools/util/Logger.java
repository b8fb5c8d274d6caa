// Stand-in for SQL Developer's logging facade (oracle.dbtools.util): logs under the caller class's name.
package oracle.dbtools.util;

import java.util.logging.Level;

public final class Logger {
    private Logger() {
    }

    private static void log(Class<?> c, Level level, Object msg, Throwable t) {
        java.util.logging.Logger.getLogger(c.getName()).log(level, String.valueOf(msg), t);
    }

    public static void severe(Class<?> c, Object msg) {
        log(c, Level.SEVERE, msg, msg instanceof Throwable ? (Throwable) msg : null);
    }

    public static void severe(Class<?> c, String msg, Throwable t) {
        log(c, Level.SEVERE, msg, t);
    }

    public static void warn(Class<?> c, Object msg) {
        log(c, Level.WARNING, msg, null);
    }

    public static void info(Class<?> c, Object msg) {
        log(c, Level.INFO, msg, null);
    }

    public static void fine(Class<?> c, Object msg) {
        log(c, Level.FINE, msg, null);
    }
}
