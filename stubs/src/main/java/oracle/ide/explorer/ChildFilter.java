// Stand-in for the IDE host API (oracle.ide.explorer): supplies the children of a tree node in place of its element's own.
package oracle.ide.explorer;

import java.util.Iterator;

public abstract class ChildFilter {
    private TNode m_owner;

    public TNode getOwner() {
        return m_owner;
    }

    public void setOwner(TNode owner) {
        m_owner = owner;
    }

    public abstract Iterator getChildren();
}
