// Stand-in for the IDE host API (oracle.ide.ceditor): a text range of a node to show in its code editor.
package oracle.ide.ceditor;

import oracle.ide.Context;
import oracle.ide.navigation.NavigationPoint;

public class OffsetNavigationPoint implements NavigationPoint {
    private final Context m_context;
    private final int m_offset;
    private final int m_length;

    public OffsetNavigationPoint(Context context, int offset, int length) {
        m_context = context;
        m_offset = offset;
        m_length = length;
    }

    public void setPreferredEditorType(Class<?> editorType) {
    }
}
