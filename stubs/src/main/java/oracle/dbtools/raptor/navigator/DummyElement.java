// Stand-in for SQL Developer's placeholder child (oracle.dbtools.raptor.navigator): shown while a node's children load.
package oracle.dbtools.raptor.navigator;

import oracle.ide.model.DefaultElement;

public final class DummyElement extends DefaultElement {
    public static final DummyElement INSTANCE = new DummyElement();

    private DummyElement() {
    }

    public String toString() {
        return "Loading...";
    }
}
