// Stand-in for the IDE host API (oracle.ide.editor): opens nodes in the main window's editor area.
package oracle.ide.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.model.Node;

public final class EditorManager {
    private static final EditorManager s_instance = new EditorManager();
    private final List<EditorListener> m_listeners = new CopyOnWriteArrayList<>();
    private final List<Editor> m_editors = new ArrayList<>();

    public static EditorManager getEditorManager() {
        return s_instance;
    }

    public void addEditorListener(EditorListener listener) {
        m_listeners.add(listener);
    }

    public List<Editor> getAllEditors() {
        return new ArrayList<>(m_editors);
    }

    // opens (or brings forward) the code editor of the node
    public Editor openDefaultEditor(Node node) {
        for (Editor e : m_editors)
            if (e.getContext().getNode() == node) {
                Ide.getMainWindow().showView(e, IdeMainWindow.EDITOR_AREA, node.getShortLabel());
                return e;
            }
        // Always makes a CodeEditor, whatever the node's type, where the IDE opens the editor
        // registered as the default for that kind of node.
        Editor e = new CodeEditor();
        e.setContext(new Context(node));
        e.getContext().setView(e);
        m_editors.add(e);
        Ide.getMainWindow().showView(e, IdeMainWindow.EDITOR_AREA, node.getShortLabel());
        for (EditorListener l : m_listeners)
            l.editorOpened(e);
        return e;
    }
}
