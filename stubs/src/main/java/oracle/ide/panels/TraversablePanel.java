// Stand-in for the IDE host API (oracle.ide.panels): a page of a wizard or of the preferences dialog.
package oracle.ide.panels;

public interface TraversablePanel {
    void onEntry(TraversableContext context);

    void onExit(TraversableContext context) throws TraversalException;

    Object getExitTransition();
}
