// Stand-in for SQL Developer's schema child filter (oracle.dbtools.raptor.navigator): a schema node's object folders.
package oracle.dbtools.raptor.navigator;

import java.util.ArrayList;
import java.util.List;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.navigator.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.model.Element;

public class SchemaFilter extends ConnectionFilter {
    protected List<Element> loadChildrenImpl() {
        SchemaFolder schema = (SchemaFolder) getOwner().getData();
        java.net.URL url = schema.getURL();
        List<Element> folders = new ArrayList<Element>();
        for (DBFolderInstance folder : schema.getSchemaInstance().listTypeFolders()) {
            folders.add(DatabaseNavigatorElementFactory.getTypeFolder(
                DBURLFormatHelper.getURL(url.getProtocol(), DBURLFormatHelper.getConnectionName(url), DBURLFormatHelper.getCatalog(url),
                                         DBURLFormatHelper.getSchema(url), folder.getType()), folder));
        }
        return folders;
    }
}
