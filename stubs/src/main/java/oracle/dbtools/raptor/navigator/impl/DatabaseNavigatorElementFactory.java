// Stand-in for SQL Developer's navigator element factory (oracle.dbtools.raptor.navigator.impl).
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;
import oracle.dbtools.raptor.navigator.model.DBFolderInstance;
import oracle.ide.model.Element;

public final class DatabaseNavigatorElementFactory {
    private DatabaseNavigatorElementFactory() {
    }

    public static Element getTypeFolder(URL url, DBFolderInstance folder) {
        return new ObjectFolder(url, folder);
    }
}
