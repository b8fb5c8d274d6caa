// Stand-in for the IDE host API (oracle.ide.dialogs): the IDE's copy of the message dialogs, passing to the javatools ones.
package oracle.ide.dialogs;

import java.awt.Component;

public final class MessageDialog {
    private MessageDialog() {
    }

    public static void error(Component parent, String message, String title, String helpTopic) {
        oracle.javatools.dialogs.MessageDialog.error(parent, message, title, helpTopic);
    }

    public static void error(Component parent, Throwable t, String title, String helpTopic) {
        oracle.javatools.dialogs.MessageDialog.error(parent, t, title, helpTopic);
    }

    public static void information(Component parent, String message, String title, String helpTopic) {
        oracle.javatools.dialogs.MessageDialog.information(parent, message, title, helpTopic);
    }
}
