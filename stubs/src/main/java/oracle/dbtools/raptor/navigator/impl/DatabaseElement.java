// Stand-in for SQL Developer's navigator node base (oracle.dbtools.raptor.navigator.impl): a container node for a database item, with the item's properties;
// asked for its children it loads them first.
package oracle.dbtools.raptor.navigator.impl;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import oracle.dbtools.raptor.navigator.model.DBItemInstance;
import oracle.ide.model.DefaultContainer;

public abstract class DatabaseElement extends DefaultContainer {
    private final DBItemInstance m_instance;

    protected DatabaseElement(URL url, DBItemInstance instance) {
        super(url);
        m_instance = instance;
    }

    public Iterator getChildren() {
        try {
            open();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load " + getURL(), e);
        }
        return super.getChildren();
    }

    public Object getProperty(String key) {
        return m_instance.getProperty(key);
    }

    public Set<String> getPropertyKeys() {
        return m_instance == null ? Collections.<String>emptySet() : m_instance.getPropertyKeys();
    }
}
