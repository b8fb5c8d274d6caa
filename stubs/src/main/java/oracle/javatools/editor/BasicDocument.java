// Stand-in for the IDE's editor document (oracle.javatools.editor): a plain text document.
package oracle.javatools.editor;

import javax.swing.text.PlainDocument;

public class BasicDocument extends PlainDocument {
}
