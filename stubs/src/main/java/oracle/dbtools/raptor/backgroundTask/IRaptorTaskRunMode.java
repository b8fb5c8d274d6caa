// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask): how a task is shown; modal runs make the caller wait.
package oracle.dbtools.raptor.backgroundTask;

public enum IRaptorTaskRunMode {
    MODAL, MODAL_OPTIONAL, IDE_STATUSBAR, NO_GUI;

    boolean isModal() {
        return this == MODAL || this == MODAL_OPTIONAL;
    }
}
