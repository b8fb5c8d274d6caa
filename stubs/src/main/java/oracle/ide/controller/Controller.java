// Stand-in for the IDE host API (oracle.ide.controller): handles the IdeActions it is added to.
package oracle.ide.controller;

import oracle.ide.Context;

public interface Controller {
    boolean handleEvent(IdeAction action, Context context);

    default boolean update(IdeAction action, Context context) {
        return false;
    }
}
