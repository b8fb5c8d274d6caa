// Stand-in for the IDE host API (oracle.ide.model): a plain element with a label.
package oracle.ide.model;

import java.util.Collections;
import java.util.Iterator;
import javax.swing.Icon;

public class DefaultElement implements Element {
    public String getShortLabel() {
        return toString();
    }

    public String getLongLabel() {
        return getShortLabel();
    }

    public String getToolTipText() {
        return getLongLabel();
    }

    public Icon getIcon() {
        return null;
    }

    public boolean mayHaveChildren() {
        return false;
    }

    public Iterator getChildren() {
        return Collections.emptyIterator();
    }

    public Object getData() {
        return this;
    }

    public ElementAttributes getAttributes() {
        return new ElementAttributes();
    }
}
