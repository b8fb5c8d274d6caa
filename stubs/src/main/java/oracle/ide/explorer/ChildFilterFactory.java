// Stand-in for the IDE host API (oracle.ide.explorer): makes the child filter for the nodes of one element type.
package oracle.ide.explorer;

public interface ChildFilterFactory {
    ChildFilter newChildFilter();
}
