// Stand-in for the IDE host API (oracle.ide.model): a change notice sent from a Subject to its observers.
package oracle.ide.model;

import java.util.ArrayList;
import java.util.List;

public class UpdateMessage {
    public static final int CHILD_ADDED = 1;
    public static final int CHILD_REMOVED = 2;
    public static final int STRUCTURE_CHANGED = 3;
    public static final int OBJECT_RELOADED = 4;
    public static final int OBJECT_RENAMED = 5;
    public static final int OBJECT_CLOSING = 6;
    public static final int OBJECT_CLOSED = 7;
    private final int m_id;
    private final List<Element> m_added = new ArrayList<>();
    private final List<Element> m_removed = new ArrayList<>();

    public UpdateMessage(int id) {
        m_id = id;
    }

    public int getMessageID() {
        return m_id;
    }

    public List<Element> getAddObjects() {
        return m_added;
    }

    public Object[] getRemoveObjects() {
        return m_removed.toArray();
    }

    private static void fire(Subject subject, int id, List<? extends Element> added, List<? extends Element> removed) {
        UpdateMessage msg = new UpdateMessage(id);
        if (added != null)
            msg.m_added.addAll(added);
        if (removed != null)
            msg.m_removed.addAll(removed);
        subject.notifyObservers(subject, msg);
    }

    public static void fireChildAdded(Subject subject, Element child) {
        fire(subject, CHILD_ADDED, List.of(child), null);
    }

    public static void fireChildRemoved(Subject subject, Element child) {
        fire(subject, CHILD_REMOVED, null, List.of(child));
    }

    public static void fireChildrenRemoved(Subject subject, List<? extends Element> children) {
        fire(subject, CHILD_REMOVED, null, children);
    }

    public static void fireStructureChanged(Subject subject) {
        fire(subject, STRUCTURE_CHANGED, null, null);
    }

    public static void fireObjectReloaded(Subject subject) {
        fire(subject, OBJECT_RELOADED, null, null);
    }

    public static void fireObjectRenamed(Subject subject) {
        fire(subject, OBJECT_RENAMED, null, null);
    }

    public static void fireObjectClosed(Subject subject) {
        fire(subject, OBJECT_CLOSED, null, null);
    }
}
