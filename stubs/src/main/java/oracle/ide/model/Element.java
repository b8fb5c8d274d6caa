// Stand-in for the IDE host API (oracle.ide.model): an object shown in a navigator tree.
package oracle.ide.model;

import java.util.Iterator;
import javax.swing.Icon;

public interface Element {
    String getShortLabel();

    String getLongLabel();

    String getToolTipText();

    Icon getIcon();

    boolean mayHaveChildren();

    Iterator getChildren();

    Object getData();

    ElementAttributes getAttributes();
}
