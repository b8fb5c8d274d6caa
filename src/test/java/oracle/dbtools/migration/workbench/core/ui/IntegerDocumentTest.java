/*
 * Inserts mixed strings into the digit-only document. "3a" and "-4" are refused whole, so only
 * "12" and the "0" placed at offset 1 remain, which gives "102".
 */
package oracle.dbtools.migration.workbench.core.ui;

import static org.junit.Assert.assertEquals;

import javax.swing.text.BadLocationException;

import org.junit.Test;

public class IntegerDocumentTest {

    @Test
    public void refusesNonDigits() throws BadLocationException {
        IntegerDocument doc = new IntegerDocument();
        doc.insertString(0, "12", null);
        doc.insertString(2, "3a", null);
        doc.insertString(2, "-4", null);
        doc.insertString(1, "0", null);
        assertEquals("102", doc.getText(0, doc.getLength()));
    }
}
