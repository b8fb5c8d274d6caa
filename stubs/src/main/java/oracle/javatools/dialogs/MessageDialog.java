// Stand-in for the IDE's message dialogs (oracle.javatools.dialogs): JOptionPane; headless prints to stderr and answers the default.
package oracle.javatools.dialogs;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

public final class MessageDialog {
    private MessageDialog() {
    }

    public static void error(Component parent, String message, String title, String helpTopic) {
        show(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void error(Component parent, Throwable t, String title, String helpTopic) {
        error(parent, String.valueOf(t.getLocalizedMessage()), title, helpTopic);
    }

    public static void information(Component parent, String message, String title, String helpTopic) {
        show(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static boolean confirm(Component parent, String message, String title, String helpTopic) {
        return confirm(parent, message, title, helpTopic, true);
    }

    public static boolean confirm(Component parent, String message, String title, String helpTopic, boolean defaultYes) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(title + ": " + message + " -> " + (defaultYes ? "yes" : "no"));
            return defaultYes;
        }
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /** Returns 1 for OK (also when headless), 0 for Cancel. */
    public static int optionalConfirmOrCancel(String key, Component parent, String message, String title, String helpTopic) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(title + ": " + message + " -> ok");
            return 1;
        }
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION ? 1 : 0;
    }

    private static void show(Component parent, String message, String title, int type) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println((title == null ? "" : title + ": ") + message);
        } else {
            JOptionPane.showMessageDialog(parent, message, title, type);
        }
    }
}
