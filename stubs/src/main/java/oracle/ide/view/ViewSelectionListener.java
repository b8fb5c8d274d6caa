// Stand-in for the IDE host API (oracle.ide.view): told when the selection in a view changes.
package oracle.ide.view;

public interface ViewSelectionListener {
}
