// Stand-in for SQL Developer's navigator window (oracle.dbtools.raptor.navigator): the tree window with its controller.
package oracle.dbtools.raptor.navigator;

import javax.swing.JTree;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ideri.navigator.DefaultNavigatorWindow;

public class NavWindow extends DefaultNavigatorWindow {
    public NavWindow(Context context, String id, String title) {
        super(context, id, title);
        createController(null);
        specifyTreeWillExpandListener(getTree());
    }

    /** The window's controller; it adds itself to the actions it handles. */
    protected Controller createController(Controller parent) {
        return new DatabaseNavigatorController(parent);
    }

    /** Hook for subclasses to veto expanding or collapsing nodes. */
    protected void specifyTreeWillExpandListener(JTree tree) {
    }

    public JTree getTree() {
        return getTreeExplorer().getTree();
    }
}
