// Stand-in for the IDE host API (oracle.ide.resource): the log window's texts, by number.
package oracle.ide.resource;

import java.text.MessageFormat;

public final class LogArb {
    private LogArb() {
    }

    public static String getString(int id) {
        // Only ids 13 and 29 have texts in this stub; the host reads every id from its bundle.
        return id == 13 ? "Save Log As" : id == 29 ? "Cannot save the log to {0}" : "#" + id;
    }

    public static String format(int id, Object... args) {
        return MessageFormat.format(getString(id), args);
    }
}
