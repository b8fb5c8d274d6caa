// Stand-in for the IDE host API (oracle.ide.controls): a view's tool bar.
package oracle.ide.controls;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JToolBar;

public class Toolbar extends JToolBar {
    public Toolbar() {
        setFloatable(false);
    }

    public Action[] getActions() {
        List<Action> res = new ArrayList<>();
        for (Component c : getComponents())
            if (c instanceof AbstractButton && ((AbstractButton) c).getAction() != null)
                res.add(((AbstractButton) c).getAction());
        return res.toArray(new Action[0]);
    }
}
