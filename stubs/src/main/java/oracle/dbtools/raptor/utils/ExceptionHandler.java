// Stand-in for SQL Developer's error reporting (oracle.dbtools.raptor.utils): logs the exception.
package oracle.dbtools.raptor.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class ExceptionHandler {
    private ExceptionHandler() {
    }

    public static void handleException(Throwable t) {
        Logger.getLogger(ExceptionHandler.class.getName()).log(Level.WARNING, String.valueOf(t.getMessage()), t);
    }
}
