// Stand-in for SQL Developer's dialog helpers (oracle.dbtools.raptor.controls): panels shown in JEWTDialogs.
package oracle.dbtools.raptor.controls;

import java.awt.event.ActionListener;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Ide;

public final class UIUtils {
    private UIUtils() {
    }

    /** A modal dialog (not yet shown) with one tab per panel; OK sends "apply" to the listener. helpId is not used. */
    public static JEWTDialog createTabbedPanelDialog(JPanel[] panels, String[] titles, String title, ActionListener listener,
                                                     String helpId, ChangeListener tabListener) {
        JTabbedPane tabs = new JTabbedPane();
        for (int i = 0; i < panels.length; i++) {
            tabs.addTab(titles[i], panels[i]);
        }
        if (tabListener != null) {
            tabs.addChangeListener(tabListener);
        }
        return dialog(tabs, title, listener, 3);
    }

    /** Shows the panel in a modal dialog with the given buttons; true when closed with OK. */
    public static boolean showPanelAsDialog(JComponent panel, String title, ActionListener listener, int buttonMask, boolean resizable) {
        JEWTDialog dlg = dialog(panel, title, listener, buttonMask);
        dlg.setResizable(resizable);
        return dlg.runDialog();
    }

    private static JEWTDialog dialog(JComponent content, String title, ActionListener listener, int buttonMask) {
        JEWTDialog dlg = new JEWTDialog(Ide.getMainWindow(), title, buttonMask);
        dlg.setContent(content);
        if (listener != null) {
            dlg.addActionListener(listener);
        }
        return dlg;
    }
}
