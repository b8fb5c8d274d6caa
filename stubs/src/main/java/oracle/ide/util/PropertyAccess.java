// Stand-in for the IDE host API (oracle.ide.util): named values a view saves its layout in.
package oracle.ide.util;

public interface PropertyAccess {
}
