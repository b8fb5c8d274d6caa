// Stand-in for the IDE host API (oracle.ide.util): named values, in nested groups, a view saves its settings in.
package oracle.ide.util;

public interface StructuredPropertyAccess extends PropertyAccess {
}
