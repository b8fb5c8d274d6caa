/*
 * Swing document that ignores any insertion containing a non-digit character.
 */
package oracle.dbtools.migration.workbench.core.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field document that accepts digits only.
 */
public class IntegerDocument extends PlainDocument {

    @Override
    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        // Input such as "12a" is rejected whole, not filtered.
        if (str != null && str.chars().allMatch(Character::isDigit)) {
            super.insertString(offset, str, a);
        }
    }
}
