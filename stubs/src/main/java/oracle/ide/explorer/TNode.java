// Stand-in for the IDE host API (oracle.ide.explorer): a navigator tree node holding an element.
package oracle.ide.explorer;

import java.util.Enumeration;
import javax.swing.tree.TreeNode;
import oracle.ide.model.Element;

public interface TNode extends TreeNode {
    Element getData();

    Enumeration getChildTNodes();
}
