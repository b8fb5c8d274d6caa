// Stand-in for the IDE host API (oracle.ide.config): the Preferences dialog, a tree of the registered Navigable pages.
package oracle.ide.config;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.panels.Navigable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversablePanel;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;

public class IdeSettings {
    private static final List<Navigable> s_roots = new ArrayList<>();

    public static void registerUI(Navigable navigable) {
        s_roots.add(navigable);
    }

    private static DefaultMutableTreeNode node(Navigable n) {
        DefaultMutableTreeNode t = new DefaultMutableTreeNode(n);
        for (Navigable c : n.getChildNavigables())
            t.add(node(c));
        return t;
    }

    // shows the dialog with the page at the given title path selected (null: the first page)
    public void showDialog(Frame parent, String[] path) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Preferences");
        for (Navigable n : s_roots)
            root.add(node(n));
        JTree tree = new JTree(root);
        tree.setRootVisible(false);
        JPanel cards = new JPanel(new CardLayout());
        Map<Navigable, Component> pages = new LinkedHashMap<>();
        TraversableContext context = new TraversableContext(new Namespace(), null);
        tree.addTreeSelectionListener(e -> {
            Object o = ((DefaultMutableTreeNode) e.getPath().getLastPathComponent()).getUserObject();
            if (!(o instanceof Navigable))
                return;
            Navigable n = (Navigable) o;
            Component page = pages.get(n);
            if (page == null) {
                try {
                    page = (Component) n.getPageClass().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
                pages.put(n, page);
                cards.add(page, n.toString());
                if (page instanceof TraversablePanel)
                    ((TraversablePanel) page).onEntry(context);
            }
            ((CardLayout) cards.getLayout()).show(cards, n.toString());
        });
        TreePath sel = new TreePath(root);
        DefaultMutableTreeNode at = root;
        for (int i = 0; path != null && i < path.length; i++)
            for (int c = 0; c < at.getChildCount(); c++)
                if (at.getChildAt(c).toString().equals(path[i])) {
                    at = (DefaultMutableTreeNode) at.getChildAt(c);
                    sel = sel.pathByAddingChild(at);
                    break;
                }
        for (int r = 0; r < tree.getRowCount(); r++)
            tree.expandRow(r);
        tree.setSelectionPath(at == root && root.getChildCount() > 0 ? sel.pathByAddingChild(root.getChildAt(0)) : sel);

        JEWTDialog dlg = new JEWTDialog(parent, "Preferences", 3);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), cards);
        split.setDividerLocation(220);
        dlg.setContent(split);
        dlg.addActionListener(e -> {
            try {
                for (Component page : pages.values())
                    if (page instanceof TraversablePanel)
                        ((TraversablePanel) page).onExit(context);
                Preferences.getPreferences().save();
                dlg.closeDialog(true);
            } catch (TraversalException | IOException ex) {
                JOptionPane.showMessageDialog(dlg, ex.getMessage(), "Preferences", JOptionPane.ERROR_MESSAGE);
            }
        });
        dlg.setSize(850, 600);
        dlg.runDialog();
    }
}
