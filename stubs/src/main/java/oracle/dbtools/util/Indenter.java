// Stand-in for SQL Developer's text helpers (oracle.dbtools.util): indentation for generated text.
package oracle.dbtools.util;

public class Indenter {
    public String getIndent(int level) {
        return "    ".repeat(level);
    }
}
