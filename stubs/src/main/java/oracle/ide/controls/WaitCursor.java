// Stand-in for the IDE host API (oracle.ide.controls): shows the busy cursor on a window.
package oracle.ide.controls;

import java.awt.Cursor;
import java.awt.Window;

public class WaitCursor {
    private final Window m_window;

    public WaitCursor(Window window) {
        m_window = window;
    }

    public void show() {
        if (m_window != null)
            m_window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void hide() {
        if (m_window != null)
            m_window.setCursor(Cursor.getDefaultCursor());
    }
}
