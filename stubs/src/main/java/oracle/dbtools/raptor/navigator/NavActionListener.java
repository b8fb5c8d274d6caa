// Stand-in for SQL Developer's navigator refresher (oracle.dbtools.raptor.navigator): reloads the acted-on node after an object action.
package oracle.dbtools.raptor.navigator;

import java.io.IOException;
import javax.swing.SwingUtilities;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;
import oracle.ide.navigator.NavigatorManager;
import oracle.ide.navigator.NavigatorWindow;

public class NavActionListener {
    private final NavigatorManager m_manager;

    public NavActionListener(NavigatorManager manager) {
        m_manager = manager;
    }

    public void actionFinished(final ObjectAction action, final DBObject dbObject) {
        SwingUtilities.invokeLater(() -> reload(action, dbObject));
    }

    private void reload(ObjectAction action, DBObject dbObject) {
        NavigatorWindow window = m_manager.getNavigatorWindow();
        Element element = dbObject == null ? null : dbObject.getElement();
        if (window == null || element == null) {
            return;
        }
        TreeExplorer explorer = window.getTreeExplorer();
        TNode tnode = explorer.searchTNode(element, explorer.getRoot());
        if (tnode == null) {
            return;
        }
        if ((action.isReloadParent() || action.isRemoveFromParent()) && tnode.getParent() != null) {
            tnode = (TNode) tnode.getParent();
        } else if (!action.isReload()) {
            return;
        }
        Element data = tnode.getData();
        if (data instanceof Node) {
            try {
                ((Node) data).close();
                ((Node) data).open();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            UpdateMessage.fireStructureChanged((Node) data);
        }
        explorer.refresh(tnode);
    }
}
