// Stand-in for the IDE host API (oracle.ide.explorer): a navigator tree over an element and its children.
package oracle.ide.explorer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import oracle.ide.model.Element;
import oracle.ide.navigator.NavigatorManager;
import oracle.ideimpl.explorer.CustomTree;
import oracle.ideimpl.explorer.ExplorerNode;

public class TreeExplorer {
    private final DefaultTreeModel m_model;
    private final CustomTree m_tree;

    public TreeExplorer(Element root) {
        m_model = new DefaultTreeModel(null, true);
        m_model.setRoot(new ExplorerNode(root, this));
        m_tree = new CustomTree(m_model);
    }

    public CustomTree getTree() {
        return m_tree;
    }

    public DefaultTreeModel getTreeModel() {
        return m_model;
    }

    public TNode getRoot() {
        return (TNode) m_model.getRoot();
    }

    // the filter registered for the node's element type, owned by the node
    public ChildFilter getChildFilter(TNode node) {
        ChildFilterFactory f = NavigatorManager.findChildFilterFactory(node.getData().getClass());
        if (f == null)
            return null;
        ChildFilter filter = f.newChildFilter();
        filter.setOwner(node);
        return filter;
    }

    // searches the nodes loaded so far
    public TNode searchTNode(Element element, TNode start) {
        Enumeration e = ((ExplorerNode) start).breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            TNode n = (TNode) e.nextElement();
            if (n.getData() == element)
                return n;
        }
        return null;
    }

    public void refresh(TNode node) {
        if (node != null)
            ((ExplorerNode) node).reload();
    }

    /**
     * The recursive flag is ignored here: only this node's path is collapsed, where the IDE also
     * collapses the expanded descendants when the flag is true.
     */
    public void collapse(TNode node, boolean recursive) {
        m_tree.collapsePath(new TreePath(((ExplorerNode) node).getPath()));
    }

    public TNode[] getSelectedTNodes() {
        List<TNode> res = new ArrayList<>();
        TreePath[] paths = m_tree.getSelectionPaths();
        for (int i = 0; paths != null && i < paths.length; i++)
            res.add((TNode) paths[i].getLastPathComponent());
        return res.toArray(new TNode[0]);
    }
}
