// Stand-in for the IDE host API (oracle.ide.dialogs): dialog helpers.
package oracle.ide.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import javax.swing.SwingUtilities;
import oracle.ide.net.URLChooser;

public final class DialogUtil {
    private DialogUtil() {
    }

    public static URLChooser newURLChooser() {
        return new URLChooser();
    }

    public static Dialog getAncestorDialog(Component c) {
        return (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, c);
    }

    public static Frame getAncestorFrame(Component c) {
        return c instanceof Frame ? (Frame) c : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, c);
    }
}
