// Stand-in for SQL Developer's catalog node (oracle.dbtools.raptor.navigator.impl); catalog nodes of the stand-in are the project's CatalogFolderNodes.
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;
import oracle.dbtools.raptor.navigator.model.DBCatalogInstance;

public abstract class CatalogFolder extends DatabaseElement {
    protected CatalogFolder(URL url, DBCatalogInstance instance) {
        super(url, instance);
    }
}
