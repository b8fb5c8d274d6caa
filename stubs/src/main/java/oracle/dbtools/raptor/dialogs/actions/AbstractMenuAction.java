// Stand-in for SQL Developer's navigator menu action base (oracle.dbtools.raptor.dialogs.actions).
package oracle.dbtools.raptor.dialogs.actions;

import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

/** One action of a navigator menu: holds the context and object it runs on; subclasses do the work in launch(). */
public abstract class AbstractMenuAction {
    private Context m_context;
    private DBObject m_dbObject;
    private ObjectAction m_objectAction;

    public abstract void launch();

    /** The args attribute of the menu item; actions without args ignore it. */
    public void setArgs(String args) {
    }

    public Context getContext() {
        return m_context;
    }

    public void setContext(Context context) {
        m_context = context;
    }

    public DBObject getDBObject() {
        return m_dbObject;
    }

    public void setDBObject(DBObject dbObject) {
        m_dbObject = dbObject;
    }

    public boolean isEnabled(Context context) {
        return true;
    }

    /** Logs a failure of the action. */
    protected void warn(Throwable t) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, t.getMessage(), t);
    }

    public ObjectAction getObjectAction() {
        if (m_objectAction == null) {
            m_objectAction = new ObjectAction(null, null);
        }
        return m_objectAction;
    }

    void setObjectAction(ObjectAction objectAction) {
        m_objectAction = objectAction;
    }

    /** When the task finishes, the navigators reload the object as the object action says. */
    public void attachPostProcessCallback(RaptorTask<?> task, final DBObject dbObject) {
        final ObjectAction action = getObjectAction();
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            public void taskFinished(RaptorTaskEvent event) {
                ObjectActionController.fireAction(action, dbObject);
            }
        });
    }
}
