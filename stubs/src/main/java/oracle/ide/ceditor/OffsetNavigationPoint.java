// Stand-in for the IDE host API (oracle.ide.ceditor): a text range of a node to show in its code editor (the stand-in does not navigate).
package oracle.ide.ceditor;

import oracle.ide.Context;
import oracle.ide.navigation.NavigationPoint;

public class OffsetNavigationPoint implements NavigationPoint {
    public OffsetNavigationPoint(Context context, int offset, int length) {
    }

    public void setPreferredEditorType(Class<?> editorType) {
    }
}
