// Stand-in for the IDE host API (oracle.ide.util): window helpers.
package oracle.ide.util;

import java.awt.Component;
import java.awt.Window;
import javax.swing.SwingUtilities;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;

public final class IdeUtil {
    private IdeUtil() {
    }

    public static IdeMainWindow getMainWindow() {
        return Ide.getMainWindow();
    }

    public static void centerWindow(Component parent, Window w) {
        w.setLocationRelativeTo(parent);
    }

    public static void invokeAfterRepaint(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    public static void tryToRestoreFocus(Component c) {
        c.requestFocusInWindow();
    }
}
