// Stand-in for the IDE host API (oracle.ideimpl.explorer): the navigator's JTree, showing each element's icon, label and tool tip.
package oracle.ideimpl.explorer;

import java.awt.Component;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

public class CustomTree extends JTree {
    public CustomTree(TreeModel model) {
        super(model);
        ToolTipManager.sharedInstance().registerComponent(this);
        setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                          boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                if (value instanceof ExplorerNode) {
                    ExplorerNode n = (ExplorerNode) value;
                    if (n.getData().getIcon() != null)
                        setIcon(n.getData().getIcon());
                    setToolTipText(n.getData().getToolTipText());
                }
                return this;
            }
        });
    }
}
