// Stand-in for SQL Developer's grid load task settings (oracle.dbtools.raptor.controls.grid): the stand-in grid loads in the calling thread.
package oracle.dbtools.raptor.controls.grid;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;

public class RaptorEditableGridTaskWrapper {
    final String m_name;

    /** Only the name is used; the other settings are for the host's task framework. */
    public RaptorEditableGridTaskWrapper(String name, IRaptorTaskRunMode runMode, boolean cancellable, Object a, Object b, Object c, Object d) {
        m_name = name;
    }
}
