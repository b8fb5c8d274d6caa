// Stand-in for the IDE host API (oracle.ide): an IDE life-cycle event.
package oracle.ide;

import java.util.EventObject;

public class IdeEvent extends EventObject {
    public IdeEvent(Object source) {
        super(source);
    }
}
