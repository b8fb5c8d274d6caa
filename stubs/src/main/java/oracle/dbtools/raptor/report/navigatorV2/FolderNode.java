// Stand-in for SQL Developer's report folder node (oracle.dbtools.raptor.report.navigatorV2); no job runs through it.
package oracle.dbtools.raptor.report.navigatorV2;

import java.net.URL;
import oracle.ide.model.DefaultContainer;

public class FolderNode extends DefaultContainer {
    private final Folder m_folder;

    public FolderNode(URL url, Folder folder) {
        super(url);
        m_folder = folder;
    }

    public String getShortLabel() {
        return m_folder.getName();
    }
}
