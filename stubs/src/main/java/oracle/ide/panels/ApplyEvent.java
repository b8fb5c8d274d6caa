// Stand-in for the IDE host API (oracle.ide.panels): the wizard or dialog is finishing (or cancelling).
package oracle.ide.panels;

import java.util.EventObject;

public class ApplyEvent extends EventObject {
    public ApplyEvent(TraversableContext context) {
        super(context);
    }

    public TraversableContext getTraversableContext() {
        return (TraversableContext) getSource();
    }
}
