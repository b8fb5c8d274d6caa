// Stand-in for the IDE host API (oracle.ide.model): a node holding a list of child elements.
package oracle.ide.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultContainer extends Node {
    protected final List _children = new ArrayList();

    public DefaultContainer() {
    }

    public DefaultContainer(URL url) {
        super(url);
    }

    public boolean mayHaveChildren() {
        return true;
    }

    public boolean hasChildren() {
        return !_children.isEmpty();
    }

    public Iterator getChildren() {
        synchronized (_children) {
            return new ArrayList(_children).iterator();
        }
    }

    public boolean add(Element child) {
        _children.add(child);
        UpdateMessage.fireChildAdded(this, child);
        return true;
    }

    public boolean remove(Element child) {
        boolean removed = _children.remove(child);
        if (removed)
            UpdateMessage.fireChildRemoved(this, child);
        return removed;
    }
}
