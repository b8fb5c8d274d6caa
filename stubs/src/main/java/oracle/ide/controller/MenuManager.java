// Stand-in for the IDE host API (oracle.ide.controller): finds the main window's menus by label and names them.
package oracle.ide.controller;

import javax.swing.JMenu;
import oracle.ide.Ide;

public final class MenuManager {
    private MenuManager() {
    }

    public static JMenu getJMenu(String label) {
        Menubar bar = Ide.getMenubar();
        for (int i = 0; bar != null && i < bar.getMenuCount(); i++)
            if (label.equals(bar.getMenu(i).getText()))
                return bar.getMenu(i);
        return null;
    }

    public static void setMenuId(JMenu menu, String id) {
        menu.setName(id);
    }
}
