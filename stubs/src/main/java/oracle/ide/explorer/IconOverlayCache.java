// Stand-in for the IDE host API (oracle.ide.explorer): the overlays of the navigator icons; the stand-in repaints the trees.
package oracle.ide.explorer;

import java.awt.Window;

public final class IconOverlayCache {
    private static final IconOverlayCache s_instance = new IconOverlayCache();

    public static IconOverlayCache getInstance() {
        return s_instance;
    }

    public void clearOverlays(String type) {
    }

    public void fireOverlaysChanged() {
        for (Window w : Window.getWindows())
            w.repaint();
    }
}
