// Stand-in for the IDE host API (oracle.ide): an extension's entry point, created and initialized at start.
package oracle.ide;

public interface Addin {
    void initialize();
}
