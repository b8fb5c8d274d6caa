// Stand-in for the IDE host API (oracle.ide.editor): a view in the editor area showing a node.
package oracle.ide.editor;

import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.view.View;

public abstract class Editor extends View {
    private Context m_context;
    private final ContextMenu m_contextMenu = new ContextMenu();

    public void setContext(Context context) {
        m_context = context;
    }

    public Context getContext() {
        return m_context;
    }

    public ContextMenu getContextMenu() {
        return m_contextMenu;
    }
}
