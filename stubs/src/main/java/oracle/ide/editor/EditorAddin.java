// Stand-in for the IDE host API (oracle.ide.editor): the add-in that made an editor.
package oracle.ide.editor;

public interface EditorAddin {
}
