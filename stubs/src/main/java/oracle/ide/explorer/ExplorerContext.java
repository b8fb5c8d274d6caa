// Stand-in for the IDE host API (oracle.ide.explorer): the tree nodes of a navigator context; keeps and restores selection and expansion across a refresh.
package oracle.ide.explorer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.swing.tree.TreePath;
import oracle.ide.Context;
import oracle.ideimpl.explorer.ExplorerNode;

public final class ExplorerContext {
    public static final String TNODES = "ExplorerContext.TNODES";

    private ExplorerContext() {
    }

    public static TNode[] getTNodes(Context context) {
        return (TNode[]) context.getProperty(TNODES);
    }

    public static List storeSelectionState(TreeExplorer explorer) {
        List<Object> res = new ArrayList<>();
        for (TNode n : explorer.getSelectedTNodes())
            res.add(n.getData());
        return res;
    }

    public static void restoreSelectionState(TreeExplorer explorer, List selection) {
        List<TreePath> paths = new ArrayList<>();
        for (Object o : selection) {
            TNode n = explorer.searchTNode((oracle.ide.model.Element) o, explorer.getRoot());
            if (n != null)
                paths.add(new TreePath(((ExplorerNode) n).getPath()));
        }
        explorer.getTree().setSelectionPaths(paths.toArray(new TreePath[0]));
    }

    public static List storeExpansionState(TNode node, TreeExplorer explorer) {
        List<Object> res = new ArrayList<>();
        if (node == null)
            return res;
        Enumeration<TreePath> e = explorer.getTree().getExpandedDescendants(new TreePath(((ExplorerNode) node).getPath()));
        while (e != null && e.hasMoreElements())
            res.add(((TNode) e.nextElement().getLastPathComponent()).getData());
        return res;
    }

    public static void restoreExpansionState(TNode node, TreeExplorer explorer, List expanded) {
        for (Object o : expanded) {
            TNode n = explorer.searchTNode((oracle.ide.model.Element) o, explorer.getRoot());
            if (n != null)
                explorer.getTree().expandPath(new TreePath(((ExplorerNode) n).getPath()));
        }
    }
}
