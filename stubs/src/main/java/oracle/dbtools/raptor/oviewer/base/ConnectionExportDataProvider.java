// Stand-in for SQL Developer's DB doc action (oracle.dbtools.raptor.oviewer.base): asks for the options, then runs the export task.
package oracle.dbtools.raptor.oviewer.base;

import java.io.File;
import javax.swing.JComponent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.utils.DBObject;

public abstract class ConnectionExportDataProvider extends AbstractMenuAction {
    protected abstract JComponent getOptionsPanel(DBObject dbObject);

    protected abstract File getSelectedOutputDir();

    protected abstract DatabaseQueryTask<File> getTask(File dir, DBObject dbObject);

    public void launch() {
        if (UIUtils.showPanelAsDialog(getOptionsPanel(getDBObject()), Messages.getString("DBDoc.Title"), null, 3, true)) {
            RaptorTaskManager.getInstance().addTask(getTask(getSelectedOutputDir(), getDBObject()));
        }
    }
}
