// Stand-in for SQL Developer's navigator node base (oracle.dbtools.raptor.navigator.impl): a container node for a database item, with the item's properties.
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;
import oracle.dbtools.raptor.navigator.model.DBItemInstance;
import oracle.ide.model.DefaultContainer;

public abstract class DatabaseElement extends DefaultContainer {
    private final DBItemInstance m_instance;

    protected DatabaseElement(URL url, DBItemInstance instance) {
        super(url);
        m_instance = instance;
    }

    public Object getProperty(String key) {
        return m_instance.getProperty(key);
    }
}
