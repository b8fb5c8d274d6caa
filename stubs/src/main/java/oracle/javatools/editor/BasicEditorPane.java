// Stand-in for the IDE's editor pane (oracle.javatools.editor): a plain text editor pane over a BasicDocument.
package oracle.javatools.editor;

import javax.swing.JEditorPane;

public class BasicEditorPane extends JEditorPane {
}
