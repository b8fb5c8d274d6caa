// Stand-in for the IDE host API (oracle.ide): what an action works on (view, node, element, selection, named properties).
package oracle.ide;

import java.util.HashMap;
import java.util.Map;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.view.View;

public class Context {
    private View m_view;
    private Node m_node;
    private Element m_element;
    private Element[] m_selection = new Element[0];
    private final Map<String, Object> m_properties = new HashMap<>();

    public Context() {
    }

    public Context(Element element) {
        setElement(element);
        if (element != null)
            m_selection = new Element[] {element};
        if (element instanceof Node)
            m_node = (Node) element;
    }

    public Context(Context other) {
        if (other != null) {
            m_view = other.m_view;
            m_node = other.m_node;
            m_element = other.m_element;
            m_selection = other.m_selection;
            m_properties.putAll(other.m_properties);
        }
    }

    // the context of the view that last had the focus
    public static Context newIdeContext() {
        IdeMainWindow w = Ide.getMainWindow();
        View v = w == null ? null : w.getLastActiveView();
        return v == null ? new Context() : new Context(v.getContext(null));
    }

    public static Context newIdeContext(Element element) {
        return new Context(element);
    }

    public View getView() {
        return m_view;
    }

    public void setView(View view) {
        m_view = view;
    }

    public Node getNode() {
        return m_node;
    }

    public void setNode(Node node) {
        m_node = node;
    }

    public Element getElement() {
        return m_element;
    }

    public void setElement(Element element) {
        m_element = element;
    }

    public Element[] getSelection() {
        return m_selection;
    }

    public void setSelection(Element[] selection) {
        m_selection = selection == null ? new Element[0] : selection;
        if (m_selection.length > 0)
            m_element = m_selection[0];
    }

    public Object getProperty(String key) {
        return m_properties.get(key);
    }

    public void setProperty(String key, Object value) {
        m_properties.put(key, value);
    }
}
