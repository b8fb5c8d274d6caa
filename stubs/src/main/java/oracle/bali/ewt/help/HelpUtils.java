// Stand-in for the IDE's help hooks (oracle.bali.ewt.help): no help system, so topics are only remembered.
package oracle.bali.ewt.help;

import javax.swing.JComponent;

public final class HelpUtils {
    private HelpUtils() {
    }

    public static void setHelpID(JComponent c, String id) {
        c.putClientProperty("helpID", id);
    }

    public static void showHelp(JComponent c) {
        System.err.println("Help topic: " + c.getClientProperty("helpID"));
    }
}
