// Stand-in for the IDE host API (oracle.ide.editor): told when editors open, close, activate.
package oracle.ide.editor;

public interface EditorListener {
    void editorOpened(Editor editor);

    void editorActivated(Editor editor);

    void editorDeactivated(Editor editor);

    void editorClosed(Editor editor);
}
