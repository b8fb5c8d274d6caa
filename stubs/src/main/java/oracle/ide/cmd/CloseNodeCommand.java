// Stand-in for the IDE host API (oracle.ide.cmd): closes nodes, offering to save them first (the stand-in's nodes are not edited, so there is nothing to save).
package oracle.ide.cmd;

import java.util.Iterator;

public class CloseNodeCommand {
    /**
     * Both arguments are ignored and the result is always true, so closing is never cancelled
     * here, unlike the IDE, where the save prompt can be cancelled when cancellable is true.
     */
    public boolean checkSave(Iterator nodes, boolean cancellable) {
        return true;
    }
}
