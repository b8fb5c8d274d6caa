// Stand-in for SQL Developer's child object node (oracle.dbtools.raptor.navigator.impl): a column etc. of an object; URL <object URL>#<type>/<name>.
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;
import oracle.dbtools.raptor.navigator.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

public class ChildObjectElement extends DatabaseElement {
    ChildObjectElement(URL url, DBObjectInstance instance) {
        super(url, instance);
    }

    public String getShortLabel() {
        return DBURLFormatHelper.getChildName(getURL());
    }

    public boolean mayHaveChildren() {
        return false;
    }
}
