// Stand-in for the IDE's exception dialog (oracle.javatools.dialogs): the message and a scrollable stack trace; headless it prints both to stderr.
package oracle.javatools.dialogs;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class ExceptionDialog {
    private ExceptionDialog() {
    }

    public static void showExceptionDialog(Component parent, Throwable t) {
        showExceptionDialog(parent, t, null, t.getLocalizedMessage(), null);
    }

    public static void showExceptionDialog(Component parent, Throwable t, String title, String message, String helpTopic) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println((title == null ? "" : title + ": ") + message + "\n" + trace);
        } else {
            JOptionPane.showMessageDialog(parent, new Object[] {message, new JScrollPane(new JTextArea(trace.toString(), 15, 60))},
                                          title, JOptionPane.ERROR_MESSAGE);
        }
    }
}
