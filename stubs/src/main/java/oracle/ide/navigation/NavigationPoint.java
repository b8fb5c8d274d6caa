// Stand-in for the IDE host API (oracle.ide.navigation): a place to go to in an editor.
package oracle.ide.navigation;

public interface NavigationPoint {
}
