// Stand-in for the IDE's exception dialog (oracle.javatools.dialogs): message plus stack trace.
package oracle.javatools.dialogs;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionDialog {
    private ExceptionDialog() {
    }

    public static void showExceptionDialog(Component parent, Throwable t) {
        showExceptionDialog(parent, t, null, t.getLocalizedMessage(), null);
    }

    public static void showExceptionDialog(Component parent, Throwable t, String title, String message, String helpTopic) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        MessageDialog.error(parent, message + "\n\n" + trace, title, helpTopic);
    }
}
