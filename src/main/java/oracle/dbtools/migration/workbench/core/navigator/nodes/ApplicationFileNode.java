/*
 * Leaf navigator node for one application file record from the migration repository. It resolves
 * the file on disk through its owning ApplicationNode, giving the converted location and,
 * separately, the original location. It exposes the record to the navigator's custom-node
 * machinery with the repository connection and a dictionary keyed by the file id. It implements
 * Folder only to report that it holds no children. Its icon is looked up from the file's path, or
 * from a temporary file with the same name pattern when the file is absent.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.MdApplicationFile;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.navigator.CustomNode;
import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.Element;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.Folder;
import oracle.ide.model.TextNode;
import oracle.ide.net.URLFactory;
import oracle.javatools.db.DBException;
import oracle.javatools.icons.OracleIcons;

public class ApplicationFileNode extends TextNode implements CustomNode, IPersistableObjectNode, ViewableElement, Folder  {

    protected final static Logger LOGGER = Logger
            .getLogger(ApplicationFileNode.class.getName());

    protected static void log(Throwable t)
    {
        String message = t.getMessage() + " - " + t.getStackTrace()[0].toString();
        LOGGER.log(Level.WARNING, message, t);
    }

    /**
     * The assertion is true for any argument, so this call has no effect even with assertions
     * enabled.
     */
    protected static void ignore(Throwable t)
    {
        assert null != t || null == t;
    }

    private ApplicationNode _applicationNode;
    private MdApplicationFile _applicationFile;
    /**
     * This holds the last URL that getFileURL computed.
     */
    URL _fileURL;

    /**
     * The URL is rebuilt on every call from the application's current output or base directory. A
     * changed directory is therefore picked up without recreating the node.
     */
    public URL getFileURL() {
        _fileURL = URLFactory.newFileURL(_applicationNode.getFQPath(_applicationFile.getUri()));
        return _fileURL;
    }

    /**
     * This points at the file under the application's base directory, with the backup suffix added
     * for in-place applications; see getOriginalFQPath.
     */
    public URL getOriginalFileURL() {
        return URLFactory.newFileURL(_applicationNode.getOriginalFQPath(_applicationFile.getUri()));
    }

    public ApplicationFileNode(ApplicationNode applicationNode, MdApplicationFile mdApplicationFile) {
        assert applicationNode != null;
        assert mdApplicationFile != null;
        _applicationNode = applicationNode;
        _applicationFile = mdApplicationFile;
        // The node's URL is the on-disk location of the file, not a "sqldev.migration" URL like
        // the container nodes use.
        this.setURL(getFileURL());
        getAttributes().set(ElementAttributes.DELETEABLE | ElementAttributes.RENAMEABLE);
    }

    public MdApplicationFile getMdApplicationFile() {
        return _applicationFile;
    }

    @Override
    public String getShortLabel() {
        return getMdApplicationFile().getName();
    }

    /**
     * A dot only splits the name when it sits past index 1. So "main.c" gives "main", while
     * "a.sql" and ".cfg" are kept whole. The result feeds the temporary-file icon lookup, which
     * needs more than two characters.
     */
    private String getFileBaseName() {
        String basename = getMdApplicationFile().getName();
        int i = basename.lastIndexOf('.');
        if (i > 1)
            basename = basename.substring(0, i);
        return basename;
    }

    /**
     * The extension keeps its leading dot, so "main.c" gives ".c". It is null when the base-name
     * rule does not split, in which case the temporary file gets Java's default suffix.
     */
    private String getFileExtension() {
        String name = getMdApplicationFile().getName();
        String extension = null;
        int i = name.lastIndexOf('.');
        if (i > 1)
            extension = name.substring(i);
        return extension;
    }

    static final Icon FILE_ICON = OracleIcons.getIcon("file.png");


    @Override
    public Icon getIcon() {
        return ApplicationNode.getIcon(getFileURL(), FILE_ICON, getFileBaseName(), getFileExtension());
    }

    /* Folder Interface Implementation */

    @Override
    public boolean mayHaveChildren()
    {
        return false;
    }

    @Override
    public boolean canAdd(Element element)
    {
        return false;
    }

    @Override
    public boolean add(Element element)
    {
        return false;
    }

    @Override
    public boolean canRemove(Element element)
    {
        return false;
    }

    @Override
    public boolean remove(Element element)
    {
        return false;
    }

    @Override
    public boolean containsChild(Element element)
    {
        return false;
    }

    @Override
    public int size()
    {
        return 0;
    }

    @Override
    public void removeAll()
    {
    }

    /* CustomNode Implementation */
    @Override
    public String getObjectName() {
        return "MD_APPLICATIONFILES";
    }

    @Override
    public String getSchemaName() {

        // If the database lookup fails, the error is logged and an empty schema name is returned.
        String schema = "";
        try {
            schema = Connections.getInstance().getDatabase(getConn()).getUserName();
        } catch (DBException e) {
            log(e);
        }
        return schema;
    }
    @Override
    public String getObjectId() {
        return getMdApplicationFile().getKey().toString();
    }

    @Override
    public String getObjectType() {
        return "APPLICATION_FILE";
    }

    @Override
    public String getChildName() {
        return null;
    }

    @Override
    public Object getObject() {
        return getMdApplicationFile();
    }

    @Override
    public Connection getConn() {
        return MigrationAddin.getPersistenceManager().getConn();
    }

    @Override
    public String getConnectionName() {
        return MigrationAddin.getRepositoryConnectionName();
    }


    private HashMap<String, Object> _dict;

    @Override
    public HashMap<String, Object> getDict() {
        // The map is built once with the file key as IDAPPLICATIONFILE. It is then reused, and
        // callers may add entries to it.
        if (null == _dict)
        {
            _dict = new HashMap<>();
            _dict.put("IDAPPLICATIONFILE", getObjectId());
        }
        return _dict;
    }

    @Override
    public String getConnType() {
        return "MIGPROJ";
    }

    @Override
    public String getCatalog() {
        return null;
    }

    /* IPersistableObjectNode implementation */
    @Override
    public PersistableObject getPersistableObject() {
        return getMdApplicationFile();
    }

    @Override
    public PersistenceManager getPersistenceManager() {
        return MigrationAddin.getPersistenceManager();
    }

    private Element _parentElement;

    /**
     * The parent is only stored here. The navigator code that creates the node is expected to set
     * it.
     */
    @Override
    public void setParentElement(Element parent) {
        _parentElement = parent;
    }

    @Override
    public Element getParentElement() {
        return _parentElement;
    }

}
