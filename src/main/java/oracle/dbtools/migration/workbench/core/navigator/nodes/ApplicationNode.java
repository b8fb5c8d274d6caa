/*
 * Navigator node for one application captured in the migration repository, and the owner of its
 * file tree. Expanding it runs a background task that reads every file record for the application
 * into an in-memory list and builds the top level. Folder children later rebuild their own levels
 * from that same list by path prefix, without another query. It also maps repository-relative file
 * URIs to disk paths. It supplies the platform icon lookup shared by file and folder nodes.
 * Closing the node empties the list.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.MdApplication;
import oracle.dbtools.metadata.persistence.MdApplicationFile;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.ide.model.Element;
import oracle.ide.model.ElementAttributes;
import oracle.ide.net.URLFactory;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.util.PlatformUtils;

public class ApplicationNode extends DefaultContainerCustomNode  implements IPersistableObjectNode {

    protected final static Logger LOGGER = Logger
            .getLogger(ApplicationNode.class.getName());

    protected static void log(Throwable t) {
        String message = t.getMessage() + " - " + t.getStackTrace()[0].toString();
        LOGGER.log(Level.WARNING, message, t);
    }

    private MdApplication _application;
    /**
     * This list is filled by the background load and read by getChildren for every level of the
     * tree. It is emptied in closeImpl.
     */
    private List<MdApplicationFile> _applicationFiles;

    public ApplicationNode(MdApplication application) {

        super();
        _applicationFiles = new ArrayList<>();
        assert application != null;
        _application = application;

        String AppIdStr = _application.getKey().toString();

        // The URL is the repository connection name followed by the application key, for example
        // "conn/42". Folder nodes extend it with their path.
        URL url = URLFactory.newURL("sqldev.migration", MigrationAddin.getRepositoryConnectionName() + "/" + AppIdStr);
        this.setURL(url);
        getAttributes().set(ElementAttributes.DELETEABLE | ElementAttributes.RENAMEABLE);
    }

    public MdApplication getMdApplication() {
        return _application;
    }

    @Override
    public String getShortLabel() {
        return getMdApplication().getName();
    }

    @Override
    public Icon getIcon() {
        return OracleIcons.getIcon("application.png");
    }

    public final static char SLASH_CHAR = '/';
    public final static String SLASH_STR = Character.toString(SLASH_CHAR);

    /**
     * This builds one level of the tree from the cached files. The parentPath has no leading or
     * trailing slash, and "" means the top. Take URI "/src/lib/a.sql" named "a.sql". The leading
     * slash and the name are stripped, giving "src/lib/". With parent "" the next slash is found
     * from index 1 at 3, giving folder "src". With parent "src" it is found at 7, giving
     * "src/lib". With parent "src/lib" none is found, giving a file node.
     */
    List<Element> getChildren(String parentPath) {
        List<Element> children = new ArrayList<>();
        List<String> folderNames = new ArrayList<>();

        for (MdApplicationFile af : _applicationFiles) {
            StringBuilder uri = new StringBuilder(af.getUri());
            // An empty URI would make charAt throw here.
            if (uri.charAt(0) == SLASH_CHAR)
                uri.deleteCharAt(0);
            // The prefix test also requires a slash right after the parent path. Without it,
            // parent "src" would wrongly match "srcx/...".
            if (parentPath.isEmpty() || (uri.indexOf(parentPath) == 0
                    && uri.length() > parentPath.length()
                    && uri.charAt(parentPath.length()) == SLASH_CHAR)) {
                int len = uri.length();
                // This assumes the URI ends with the file name. Only the directory part, ending in
                // a slash, is left.
                uri.delete(len-af.getName().length(), len);
                int indexOfNextSep = uri.indexOf(SLASH_STR, parentPath.length()+1);
                if (indexOfNextSep > -1) {
                    // Add Folder
                    String folder = uri.substring(0, indexOfNextSep);
                    // Many files share a folder, so folderNames ensures each folder node is
                    // created only once per level.
                    if (!folderNames.contains(folder)) {
                        children.add(new ApplicationFileFolderNode(this, folder));
                        folderNames.add(folder);
                    }
                } else
                    // Add file
                    children.add(new ApplicationFileNode(this, af));
            }
        }

        return children;
    }

    /**
     * This runs on a background task and answers from _applicationFiles without querying the
     * repository. Folder nodes exist only after this application's own load has filled that list.
     */
    void loadApplicationFileFolderNode(final ApplicationFileFolderNode folder) {

        AbstractLoadChildrenTask task = new AbstractLoadChildrenTask(
                folder) {

            @Override
            protected List<Element> doWork() throws TaskException {
                return getChildren(folder.getPath());
            }
        };

        RaptorTaskManager.getInstance().addTask(task);
    }

    @Override
    public boolean hasChildren() {
        // Children that are already loaded answer without a query. Otherwise a single repository
        // row is enough, and the iterator is always closed.
        boolean result = false;
        if (!_children.isEmpty())
            return true;
        CloseableIterator<?> iterator = null;
        try {
            iterator = getMdApplicationFileIterator();
            if (iterator.hasNext())
                result = true;

        } catch (PersistenceException e) {
            log(e);
        } finally {
            if (iterator != null)
                iterator.close();
        }
        return result;
    }

    private PersistenceUtility getPersistenceUtility() {
        return PersistenceUtility.getInstance(MigrationAddin.getPersistenceManager());
    }

    private CloseableIterator<?> getMdApplicationFileIterator() throws PersistenceException {
        return getPersistenceUtility().getFilesForApplication(_application.getKey());
    }


    /**
     * Every file record is appended to _applicationFiles before the top level is built from it.
     * The list is not cleared here, so it relies on closeImpl to reset it before a reload. A
     * persistence error is logged and yields whatever children were built so far.
     */
    @Override
    protected void queueBackgroundLoadChildrenTask() {
        AbstractLoadChildrenTask task = new AbstractLoadChildrenTask(
                this) {

            @Override
            protected List<Element> doWork() {
                List<Element> children = new ArrayList<>();
                CloseableIterator<?> iterator = null;
                try {
                    iterator = getMdApplicationFileIterator();
                    while (iterator.hasNext()) {
                        MdApplicationFile mdApplicationFile = (MdApplicationFile) iterator
                                .next();
                        _applicationFiles.add(mdApplicationFile);

                    }
                    children.addAll(getChildren(""));
                } catch (PersistenceException e) {
                    log(e);
                } finally {
                    if (iterator != null)
                        iterator.close();
                }
                return children;
            }
        };
        RaptorTaskManager.getInstance().addTask(task);
    }

    /* CustomNode Implementation */

    @Override
    public String getObjectName() {
        return "MD_APPLICATIONS";
    }

    @Override
    public String getObjectType() {
        return "APPLICATION";
    }

    @Override
    public HashMap<String, Object> getDict() {
        if (null == _dict)
        {
            _dict = new HashMap<>();
            _dict.put("IDAPPLICATION", getMdApplication().getKey().toString());
        }
        return _dict;
    }

    /* IPersistableObjectNode implementation */
    @Override
    public PersistableObject getPersistableObject() {
        return getMdApplication();
    }

    @Override
    public PersistenceManager getPersistenceManager() {
        return MigrationAddin.getPersistenceManager();
    }


    // <editor-fold defaultstate="collapsed" desc="Closable Implementation">

    private boolean _closing;

    @Override
    @SuppressWarnings("unchecked")
    protected void closeImpl() throws IOException {
        try {
            if (!_closing) {
                _closing = true;
                // _closing stops re-entrant closes from clearing twice, and the finally block
                // resets it so later closes work. Clearing under the list's lock keeps it from
                // happening during another synchronized use of the list.
                synchronized (_applicationFiles) {
                    _applicationFiles.clear();
                }
            }
        } finally {
            _closing = false;
        }
    }

    // </editor-fold>

    static final JFileChooser CHOOSER = new JFileChooser();

    public static final String BACKUP_SUFFIX = ".backup";

    /**
     * The output directory wins when it is set; otherwise the base directory is used. The file URI
     * is appended with no separator, so "/work/app" plus "/src/a.sql" gives "/work/app/src/a.sql".
     */
    public String getFQPath(String file) {
        StringBuilder sb = new StringBuilder() ;
        if (_application.getOutputDir() == null){
            sb.append(_application.getBaseDir());
        }else{
            sb.append(_application.getOutputDir());
        }
        sb.append(file);
        return sb.toString();
    }

    /**
     * This always uses the base directory. For an in-place application, where inplace is 1, the
     * ".backup" copy is pointed at instead, for example "/work/app/src/a.sql.backup".
     */
    public String getOriginalFQPath(String file) {
        StringBuilder sb = new StringBuilder(_application.getBaseDir());
        sb.append(file);
        if (_application.getInplace() != null && _application.getInplace() == 1) {
            sb.append(BACKUP_SUFFIX);
        }
        return sb.toString();
    }


    static Icon getIcon(URL fileURL, Icon defaultIcon) {
        return getIcon(fileURL, defaultIcon, null, null);
    }


    /**
     * The icon is taken from the real file when it exists. Otherwise an empty temporary file with
     * the same base name and extension is created so the platform can pick a type icon, and it is
     * deleted in the finally block. Base names of two characters or fewer skip this, since
     * File.createTempFile needs a prefix of at least three. Any exception, such as a URL that is
     * not a file URI, is logged and the default icon is kept.
     */
    static Icon getIcon(URL fileURL, Icon defaultIcon, String baseName, String extension) {
        Icon icon = defaultIcon;
        File temp = null;
        try {
            File file = new File(fileURL.toURI());

            if (null == file || !file.exists()) {
                if (null!= baseName && baseName.length() > 2)
                    temp = File.createTempFile(baseName, extension);
                file = temp;
            }
            if (null != file) {
                Icon fileIcon = null;
                if (PlatformUtils.isWindows()) {
                    fileIcon = FileSystemView.getFileSystemView().getSystemIcon(file);
                    if (null != fileIcon)
                        icon = fileIcon;
                } else {
                    fileIcon = CHOOSER.getIcon(file);
                    if (null != fileIcon)
                        icon = fileIcon;
                }
            }
        } catch (Exception e) {
            log(e);
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
        return icon;
    }

}
