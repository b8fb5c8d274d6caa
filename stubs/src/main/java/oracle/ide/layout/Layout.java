// Stand-in for the IDE host API (oracle.ide.layout): a saved arrangement of the main window's views.
package oracle.ide.layout;

public interface Layout {
}
