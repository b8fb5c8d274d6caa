// Stand-in for the IDE host API (oracle.ide.panels): a titled page class in the preferences tree, with child pages.
package oracle.ide.panels;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Navigable {
    private final String m_title;
    private final Class<?> m_pageClass;
    private final List<Navigable> m_children = new ArrayList<>();
    private Comparator<Navigable> m_comparator = Comparator.comparing(Navigable::toString);

    public Navigable(String title, Class<?> pageClass) {
        m_title = title;
        m_pageClass = pageClass;
    }

    public void addChildNavigable(Navigable child) {
        m_children.add(child);
        if (m_comparator != null)
            m_children.sort(m_comparator);
    }

    // null keeps the children in the order they were added
    public void setChildComparator(Comparator<Navigable> comparator) {
        m_comparator = comparator;
    }

    public List<Navigable> getChildNavigables() {
        return m_children;
    }

    public Class<?> getPageClass() {
        return m_pageClass;
    }

    public String toString() {
        return m_title;
    }
}
