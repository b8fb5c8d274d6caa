// Stand-in for the IDE host API (oracle.ide.explorer): a small icon drawn over a node's icon (not drawn by the stand-in).
package oracle.ide.explorer;

import javax.swing.Icon;

public class IconOverlay {
    public IconOverlay(Icon icon, String tooltip, Object position) {
    }
}
