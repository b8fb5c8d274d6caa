// Stand-in for the IDE host API (oracle.ide.panels): a JPanel page of a wizard or of the preferences dialog.
package oracle.ide.panels;

import javax.swing.JPanel;

public class DefaultTraversablePanel extends JPanel implements TraversablePanel {
    public void onEntry(TraversableContext context) {
    }

    public void onExit(TraversableContext context) throws TraversalException {
    }

    public Object getExitTransition() {
        return null;
    }

    public void setHelpID(String id) {
    }

    public String getDefaultTitle() {
        return getName();
    }
}
