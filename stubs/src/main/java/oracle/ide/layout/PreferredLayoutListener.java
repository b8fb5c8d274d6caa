// Stand-in for the IDE host API (oracle.ide.layout): told when a view's preferred layout changes.
package oracle.ide.layout;

public interface PreferredLayoutListener {
}
