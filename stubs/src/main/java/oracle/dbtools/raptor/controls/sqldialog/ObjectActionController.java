// Stand-in for SQL Developer's object action dispatcher (oracle.dbtools.raptor.controls.sqldialog): tells the navigators an action finished.
package oracle.dbtools.raptor.controls.sqldialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import oracle.dbtools.raptor.navigator.NavActionListener;
import oracle.dbtools.raptor.utils.DBObject;

public final class ObjectActionController {
    private static final List<NavActionListener> s_listeners = new CopyOnWriteArrayList<NavActionListener>();

    private ObjectActionController() {
    }

    public static void addListener(NavActionListener listener) {
        s_listeners.add(listener);
    }

    public static void fireAction(ObjectAction action, DBObject dbObject) {
        for (NavActionListener l : s_listeners) {
            l.actionFinished(action, dbObject);
        }
    }
}
