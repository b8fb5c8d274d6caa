// Stand-in for the IDE host API (oracle.ide.model): told when nodes of a type open or close.
package oracle.ide.model;

public abstract class NodeListener {
    public void nodeOpened(NodeEvent event) {
    }

    public void nodeClosed(NodeEvent event) {
    }
}
