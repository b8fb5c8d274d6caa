// Stand-in for the IDE host API (oracle.ide.model): an element with a URL that opens (loads) and closes.
package oracle.ide.model;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.Icon;

public abstract class Node implements Element, Subject {
    private static final Map<Class<?>, List<NodeListener>> s_nodeListeners = new ConcurrentHashMap<>();
    private final List<Observer> m_observers = new CopyOnWriteArrayList<>();
    private final ElementAttributes m_attributes = new ElementAttributes();
    private URL m_url;
    private boolean m_open;

    protected Node() {
    }

    protected Node(URL url) {
        setURL(url);
    }

    public static void addNodeListenerForType(Class<?> type, NodeListener listener) {
        s_nodeListeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    private void fireNodeEvent(boolean opened) {
        NodeEvent ev = new NodeEvent(this);
        for (Map.Entry<Class<?>, List<NodeListener>> e : s_nodeListeners.entrySet())
            if (e.getKey().isInstance(this))
                for (NodeListener l : e.getValue()) {
                    if (opened)
                        l.nodeOpened(ev);
                    else
                        l.nodeClosed(ev);
                }
    }

    public URL getURL() {
        return m_url;
    }

    public void setURL(URL url) {
        m_url = url;
    }

    public void open() throws IOException {
        if (!m_open) {
            m_open = true;
            openImpl();
            fireNodeEvent(true);
        }
    }

    public void close() throws IOException {
        if (m_open) {
            closeImpl();
            m_open = false;
            UpdateMessage.fireObjectClosed(this);
            fireNodeEvent(false);
        }
    }

    protected void openImpl() throws IOException {
    }

    protected void closeImpl() throws IOException {
    }

    public boolean isOpen() {
        return m_open;
    }

    public boolean isLoaded() {
        return m_open;
    }

    // the stand-in keeps nodes in memory only; there is nothing to save
    public void markDirty(boolean dirty) {
    }

    public void revert() throws IOException {
        close();
        open();
    }

    public String getShortLabel() {
        if (m_url == null)
            return "";
        String p = m_url.getPath();
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public String getLongLabel() {
        return m_url == null ? getShortLabel() : m_url.toString();
    }

    public String getToolTipText() {
        return getLongLabel();
    }

    public Icon getIcon() {
        return null;
    }

    public boolean mayHaveChildren() {
        return false;
    }

    public Iterator getChildren() {
        return Collections.emptyIterator();
    }

    public Object getData() {
        return this;
    }

    public ElementAttributes getAttributes() {
        return m_attributes;
    }

    public void attach(Observer observer) {
        m_observers.add(observer);
    }

    public void detach(Observer observer) {
        m_observers.remove(observer);
    }

    public void notifyObservers(Object observed, UpdateMessage message) {
        for (Observer o : m_observers)
            o.update(observed, message);
    }

    public String toString() {
        return getShortLabel();
    }
}
