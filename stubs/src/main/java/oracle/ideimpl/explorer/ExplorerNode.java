// Stand-in for the IDE host API (oracle.ideimpl.explorer): a navigator tree node; loads its element's children on first use and reloads when the element reports a change.
package oracle.ideimpl.explorer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import oracle.ide.explorer.ChildFilter;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;

public class ExplorerNode extends DefaultMutableTreeNode implements TNode, Observer {
    private final TreeExplorer m_owner;
    private boolean m_loaded;

    public ExplorerNode(Element element, TreeExplorer owner) {
        super(element);
        m_owner = owner;
        if (element instanceof Subject)
            ((Subject) element).attach(this);
    }

    public Element getData() {
        return (Element) getUserObject();
    }

    public Enumeration getChildTNodes() {
        load();
        return children();
    }

    public boolean isLeaf() {
        return !getData().mayHaveChildren();
    }

    public int getChildCount() {
        load();
        return super.getChildCount();
    }

    private void load() {
        if (m_loaded)
            return;
        m_loaded = true;
        try {
            if (getData() instanceof Node)
                ((Node) getData()).open();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ChildFilter filter = m_owner.getChildFilter(this);
        Iterator it = filter != null ? filter.getChildren() : getData().getChildren();
        while (it != null && it.hasNext()) {
            Object child = it.next();
            if (child instanceof Element)
                super.insert(new ExplorerNode((Element) child, m_owner), super.getChildCount());
        }
    }

    // reloads the children from the element
    public void reload() {
        if (getRoot() != m_owner.getTreeModel().getRoot()) {
            if (getData() instanceof Subject)
                ((Subject) getData()).detach(this);
            return;
        }
        removeAllChildren();
        m_loaded = false;
        m_owner.getTreeModel().nodeStructureChanged(this);
    }

    public void update(Object observed, UpdateMessage message) {
        if (message.getMessageID() == UpdateMessage.CHILD_REMOVED) {
            SwingUtilities.invokeLater(() -> {
                for (Object gone : message.getRemoveObjects())
                    for (int i = super.getChildCount() - 1; i >= 0; i--)
                        if (((ExplorerNode) getChildAt(i)).getData() == gone)
                            m_owner.getTreeModel().removeNodeFromParent((ExplorerNode) getChildAt(i));
            });
            return;
        }
        SwingUtilities.invokeLater(message.getMessageID() == UpdateMessage.OBJECT_RENAMED
                ? () -> m_owner.getTreeModel().nodeChanged(this) : this::reload);
    }

    public String toString() {
        return getData().getShortLabel();
    }
}
