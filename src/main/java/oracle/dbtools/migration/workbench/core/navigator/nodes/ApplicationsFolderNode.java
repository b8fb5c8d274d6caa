/*
 * Navigator folder that lists the applications belonging to one captured model, identified by a
 * parent object id. Expanding it queues a background task that reads the model's applications from
 * the repository. Each one becomes an ApplicationNode through addChild, which also keeps _children
 * in step. When an application already present is read again, the folder clears migration info
 * overlays and reloads itself by closing and reopening instead of adding a duplicate. hasChildren
 * asks the repository on every call.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdApplication;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.ide.explorer.IconOverlayCache;
import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFactory;
import oracle.javatools.icons.OracleIcons;

public class ApplicationsFolderNode extends DefaultContainerCustomNode {

    protected final static Logger LOGGER = Logger
            .getLogger(ApplicationsFolderNode.class.getName());

    /**
     * This is the id whose applications are listed. It is used in the URL, the repository query
     * and both dictionary entries.
     */
    private DBObjectId _parentId;


    protected static void log(Throwable t) {

        String message = t.getMessage() + " - " + t.getStackTrace()[0].toString();
        LOGGER.log(Level.WARNING, message, t);
    }


    /**
     * The URL is the connection name, the parent id and the class name, for example
     * "conn/7/ApplicationsFolderNode". This keeps it distinct from other nodes under the same
     * parent.
     */
    public ApplicationsFolderNode(DBObjectId parentId) {
        _parentId = parentId;
        String parentIdStr = _parentId.toString();
        StringBuilder buff = new StringBuilder(MigrationAddin.getRepositoryConnectionName());
        buff.append("/");
        buff.append(parentIdStr);
        buff.append("/");
        buff.append(ApplicationsFolderNode.class.getSimpleName());
        URL url = URLFactory.newURL("sqldev.migration", buff.toString());
        this.setURL(url);
    }

    @Override
    public String getShortLabel() {
        return MigrationAddinArb.getString("APPLICATIONS_ROOT_LABEL");
    }

    @Override
    public Icon getIcon() {
        return OracleIcons.getIcon("applications.png");
    }

    protected ApplicationNode createMdApplicationNode(final MdApplication mdApplication) {
        return new ApplicationNode(mdApplication);
    }

    /**
     * Applications are matched by key id. A match triggers a full reload and returns null, so the
     * loader skips it. A new node is parented to this folder and appended to _children directly,
     * as well as being returned for the loader's result.
     */
    protected ApplicationNode addChild(final MdApplication mdApplication) {
        for (Object existingChild : _children) {
            if (existingChild instanceof ApplicationNode) {
                if (((ApplicationNode) existingChild).getMdApplication().getKey().getId() == mdApplication.getKey().getId()) {
                    reload();
                    return null;
                }
            }
        }

        ApplicationNode child = createMdApplicationNode(mdApplication);
        child.setParentElement(this);
        _children.add(child);

        return child;
    }

    /**
     * Overlays are cleared and listeners told of the reload before the close and open cycle
     * rebuilds the children. An IOException from that cycle is only logged.
     */
    private void reload() {
        IconOverlayCache ioc = IconOverlayCache.getInstance();
        ioc.clearOverlays("MigrationNodeInfoType");
        ioc.fireOverlaysChanged();
        UpdateMessage.fireObjectReloaded(this);
        try {
            close();
            open();
        } catch (IOException e) {
            log(e);
        }
    }

    /**
     * Unlike ApplicationNode, loaded children are not consulted; one row from the repository
     * decides. A persistence error is logged and the answer is false.
     */
    @Override
    public boolean hasChildren() {
        boolean result = false;
        CloseableIterator<?> iterator = null;
        try {
            iterator = getMdApplicationsIterator();
            if (iterator.hasNext())
                result = true;
        } catch (PersistenceException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e
                    .getStackTrace()[0].toString(), e);
        } finally {
            if (iterator != null)
                iterator.close();
        }
        return result;
    }

    private PersistenceUtility getPersistenceUtility() {
        return PersistenceUtility.getInstance(MigrationAddin.getPersitenceManager());
    }

    private CloseableIterator<?> getMdApplicationsIterator() throws PersistenceException {
        return getPersistenceUtility().getApplicationsForCapturedModel(_parentId);
    }

    /**
     * Applications already present make addChild return null and are left out of the returned
     * list. Errors are logged, and the iterator is always closed.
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
                    iterator = getMdApplicationsIterator();
                    while (iterator.hasNext()) {
                        MdApplication mdApplication = (MdApplication) iterator
                                .next();
                        ApplicationNode node = addChild(mdApplication);
                        if (node != null)
                            children.add(node);
                    }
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

    @Override
    public String getObjectName() {
        return "MD_APPLICATIONS";
    }

    @Override
    public String getObjectType() {
        return "APPLICATIONS_FOLDER";
    }

    @Override
    public HashMap<String, Object> getDict() {
        // Both keys carry the same parent id. The map is built once and then reused.
        if (null == _dict) {
            _dict = new HashMap<>();
            _dict.put("IDCONNECTION", _parentId.toString());
            _dict.put("IDCAPCONNECTION", _parentId.toString());
        }
        return _dict;
    }
}
