/*
 * Navigator node for a subdirectory in an application's file tree, identified by a slash-separated
 * path relative to the application. It hands almost all work to its owning ApplicationNode.
 * Expanding it queues a background task that rebuilds this level from the application's cached
 * file list. Its icon comes from the matching directory under the application's output or base
 * directory. Its dictionary is the application's dictionary with a URI path filter added.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.ide.net.URLFactory;
import oracle.javatools.icons.OracleIcons;

public class ApplicationFileFolderNode extends DefaultContainerCustomNode {

    protected final static Logger LOGGER = Logger
            .getLogger(ApplicationFileFolderNode.class.getName());

    protected static void log(Throwable t)
    {
        String message = t.getMessage() + " - " + t.getStackTrace()[0].toString();
        LOGGER.log(Level.WARNING, message, t);
    }
    private ApplicationNode _applicationNode;
    private String _path;
    private String _name;
    public ApplicationFileFolderNode(ApplicationNode applicationNode, String folder) {
        super();
        assert applicationNode != null;
        assert folder != null;

        _applicationNode = applicationNode;
        _path = folder;

        // The URL is the repository connection name, then the application key, then the folder
        // path, for example "conn/42/src/lib". This gives each folder of each application its own
        // URL.
        StringBuilder buff = new StringBuilder(MigrationAddin.getRepositoryConnectionName());
        buff.append("/");
        buff.append(_applicationNode.getMdApplication().getKey().toString());
        buff.append("/");
        buff.append(folder);
        URL url = URLFactory.newURL("sqldev.migration", buff.toString());
        this.setURL(url);
    }

    String getPath() {
        return _path;
    }

    @Override
    public String getShortLabel() {
        // The label is computed once and cached. The path "src/lib" gives "lib", and "src" gives
        // itself. The assertion means the path must not end with a slash, since that would leave
        // an empty name.
        if (null == _name) {
            int lastIndex = _path.lastIndexOf('/');
            if (lastIndex > -1)
               _name = _path.substring(lastIndex + 1);
            else
               _name = _path;
            assert _name.length() > 0;
        }
        return _name;
    }

    public URL getDirURL() {
        return URLFactory.newFileURL(_applicationNode.getFQPath(this.getPath()));
    }

    static final Icon FOLDER_ICON = OracleIcons.getIcon("folder.png");

    @Override
    public Icon getIcon() {
        // The platform icon for the directory on disk is used when it can be found; otherwise the
        // generic folder icon is shown.
        return ApplicationNode.getIcon(getDirURL(), FOLDER_ICON);
    }

    @Override
    protected void queueBackgroundLoadChildrenTask() {
        _applicationNode.loadApplicationFileFolderNode(this);
    }

    /* CustomNode Interface Implementation */
    @Override
    public String getObjectName() {
        return "MD_APPLICATIONFILES";
    }

    @Override
    public String getObjectType() {
        return "APPLICATION_FILE_FOLDER";
    }


    @Override
    public HashMap<String, Object> getDict() {
        // This takes the application node's own map rather than a copy. The URIFILTER entry set
        // here is therefore also visible through that node, and the next folder asked replaces it.
        _dict = _applicationNode.getDict();
        _dict.put("URIFILTER", getPath());
        return _dict;
    }
}
