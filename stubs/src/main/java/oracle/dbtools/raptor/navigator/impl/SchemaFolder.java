// Stand-in for SQL Developer's schema node (oracle.dbtools.raptor.navigator.impl): its children are the object folders its SchemaFilter lists.
package oracle.dbtools.raptor.navigator.impl;

import java.io.IOException;
import java.net.URL;
import oracle.dbtools.raptor.navigator.ConnectionFilter;
import oracle.dbtools.raptor.navigator.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

public class SchemaFolder extends DatabaseElement {
    private final DBSchemaInstance m_instance;

    /** name is not used by the stand-in; the label is the URL's schema. */
    public SchemaFolder(URL url, DBSchemaInstance instance, String name) {
        super(url, instance);
        m_instance = instance;
    }

    public DBSchemaInstance getSchemaInstance() {
        return m_instance;
    }

    public String getShortLabel() {
        return DBURLFormatHelper.getSchema(getURL());
    }

    public String getObjectType() {
        return "SCHEMA";
    }

    protected void closeImpl() throws IOException {
        ConnectionFilter.forget(this);
    }
}
