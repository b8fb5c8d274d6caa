// Stand-in for the IDE's editor pane (oracle.javatools.editor): a text pane over a BasicDocument.
package oracle.javatools.editor;

import javax.swing.JTextPane;

public class BasicEditorPane extends JTextPane {
}
