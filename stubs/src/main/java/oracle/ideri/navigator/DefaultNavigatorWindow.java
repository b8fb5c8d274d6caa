// Stand-in for the IDE host API (oracle.ideri.navigator): a navigator window: a tree of the context's element, with context menu and default action
// (the listeners' or else, for a text or code node, opening its editor).
package oracle.ideri.navigator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.editor.EditorManager;
import oracle.ide.explorer.ExplorerContext;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.ide.navigator.NavigatorManager;
import oracle.ide.navigator.NavigatorWindow;

public class DefaultNavigatorWindow extends NavigatorWindow {
    private final TreeExplorer m_explorer;
    private final JPanel m_panel = new JPanel(new BorderLayout());
    private final String m_title;

    public DefaultNavigatorWindow(Context context, String viewId, String title) {
        m_title = title;
        m_explorer = new TreeExplorer(context.getElement());
        m_panel.add(new JScrollPane(m_explorer.getTree()), BorderLayout.CENTER);
        m_explorer.getTree().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup(e);
            }

            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && !e.isConsumed()) {
                    Context ctx = getContext(e);
                    for (ContextMenuListener l : NavigatorManager.getContextMenuListeners(ctx.getElement()))
                        if (l.handleDefaultAction(ctx))
                            return;
                    // the host's own default: a text or code node opens in its editor
                    if (ctx.getElement() instanceof TextNode || ctx.getElement() instanceof PlSqlNode)
                        EditorManager.getEditorManager().openDefaultEditor((Node) ctx.getElement());
                }
            }
        });
    }

    private void popup(MouseEvent e) {
        if (!e.isPopupTrigger())
            return;
        TreePath p = m_explorer.getTree().getPathForLocation(e.getX(), e.getY());
        if (p == null)
            return;
        if (!m_explorer.getTree().isPathSelected(p))
            m_explorer.getTree().setSelectionPath(p);
        Context ctx = getContext(e);
        ContextMenu menu = new ContextMenu();
        for (ContextMenuListener l : NavigatorManager.getContextMenuListeners(ctx.getElement()))
            menu.addContextMenuListener(l);
        menu.show(ctx, e.getComponent(), e.getX(), e.getY());
    }

    public Component getGUI() {
        return m_panel;
    }

    public TreeExplorer getTreeExplorer() {
        return m_explorer;
    }

    public Context getContext(EventObject event) {
        Context ctx = super.getContext(event);
        TNode[] nodes = m_explorer.getSelectedTNodes();
        Element[] sel = new Element[nodes.length];
        for (int i = 0; i < nodes.length; i++)
            sel[i] = nodes[i].getData();
        ctx.setSelection(sel);
        if (sel.length > 0 && sel[0] instanceof Node)
            ctx.setNode((Node) sel[0]);
        if (sel.length > 0 && event != null) // the selected object goes to the actions run on it, not to the main menu's
            ctx.setProperty("ObjectAction.DBOBJECT", new DBObject(sel[0]));
        ctx.setProperty(ExplorerContext.TNODES, nodes);
        return ctx;
    }

    public void show() {
        if (Ide.getMainWindow() != null)
            Ide.getMainWindow().showView(this, IdeMainWindow.NAVIGATOR_AREA, m_title);
    }

    // the tree is built again from the root when the window shows next
    public void close() {
        if (Ide.getMainWindow() != null)
            Ide.getMainWindow().closeView(this);
        m_explorer.refresh(m_explorer.getRoot());
    }
}
