// Stand-in for the IDE host API (oracle.ide.editor): editor helpers.
package oracle.ide.editor;

import oracle.ide.model.Node;

public final class EditorUtil {
    private EditorUtil() {
    }

    public static void openDefaultEditorInFrame(Node node) {
        EditorManager.getEditorManager().openDefaultEditor(node);
    }
}
