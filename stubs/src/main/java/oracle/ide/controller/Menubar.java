// Stand-in for the IDE host API (oracle.ide.controller): the main window's menu bar.
package oracle.ide.controller;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class Menubar extends JMenuBar {
    public void add(JMenu item, JMenu parent, float section) {
        parent.add(item);
    }
}
