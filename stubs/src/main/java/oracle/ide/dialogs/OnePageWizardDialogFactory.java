// Stand-in for the IDE host API (oracle.ide.dialogs): wraps a panel in a standard OK/Cancel dialog.
package oracle.ide.dialogs;

import java.awt.Component;
import java.awt.Frame;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Ide;

public final class OnePageWizardDialogFactory {
    private OnePageWizardDialogFactory() {
    }

    public static JEWTDialog createJEWTDialog(Component panel, Component help, String title, int buttonMask) {
        return createJEWTDialog(Ide.getMainWindow(), panel, help, title, buttonMask);
    }

    public static JEWTDialog createJEWTDialog(Frame parent, Component panel, Component help, String title, int buttonMask) {
        JEWTDialog dlg = new JEWTDialog(parent, title, buttonMask == 0 ? 3 : buttonMask);
        dlg.setContent(panel);
        return dlg;
    }
}
