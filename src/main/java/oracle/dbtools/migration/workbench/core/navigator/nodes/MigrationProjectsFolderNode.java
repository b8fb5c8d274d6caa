/*
 * Root navigator node for migration projects, shared through the synchronized getInstance. When a
 * repository is open, opening it shows a placeholder child and queues a background task that reads
 * the projects from the persistence utility and turns each one into a MigrationProjectNode in
 * _children. A project whose key id is already present triggers a full reload instead. An observer
 * registered in the constructor removes deleted children from _children, and the repository open
 * and close callbacks set the label. The connection-style members are answered from the
 * repository's persistence manager, and the two inherited connection-listing hooks are refused.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb;
import oracle.dbtools.migration.workbench.core.navigator.MigrationRepositoryDatabases;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.navigator.CustomNode;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.explorer.IconOverlayCache;
import oracle.ide.model.Element;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;

/**
 * Manages the lifecycle of the root folder and the database node folders
 */
public class MigrationProjectsFolderNode extends MigrationRepositoryDatabases implements CustomNode, ViewableElement {

    protected static final Logger LOGGER = Logger.getLogger(MigrationProjectsFolderNode.class.getName());
    
    /**
     * Logs at WARNING with the message and topmost stack frame, keeping the full trace; nothing is
     * rethrown.
     */
    protected static void log(Throwable aThrowable)
    {
        // just log it, do not throw
        String sMessage = aThrowable.getMessage() + " - " + aThrowable.getStackTrace()[0].toString();
        LOGGER.log(Level.WARNING, sMessage, aThrowable);
    }
    
    /**
     * Created lazily by getInstance.
     */
    private static MigrationProjectsFolderNode s_instance = null;

    
    /** */
    public MigrationProjectsFolderNode()
    {
        super();
        // Keeps _children in step with the tree: on a CHILD_REMOVED message, each removed object
        // is dropped from the list.
        attach(new Observer()
             {
             public void update(Object source, UpdateMessage updateMessage)
             {
                 if (UpdateMessage.CHILD_REMOVED == updateMessage.getMessageID())
                 {
                     Object[] removes = updateMessage.getRemoveObjects();
                     for (Object remove : removes)
                     {
                         MigrationProjectsFolderNode.this._children.remove(remove);
                     }
                 }
             }
         }
    );

    }

    /**
     * Get the singleton MigrationProjectsFolderNode.
     */
    public synchronized static MigrationProjectsFolderNode getInstance()
    {
        // Synchronized, so concurrent first calls create only one instance.
        if (null == s_instance)
            s_instance = new MigrationProjectsFolderNode();

        return s_instance;
    }

    /**
     * build the list of Projects for the open Repository.
     */
    protected void openImpl() throws IOException
    {

        // With no repository open there is nothing to list, so no placeholder is added and no task
        // is queued.
        if(!MigrationAddin.isRepositoryOpen()){
            return;
        }
        // Binds the utility to the current persistence manager. getMdProjectsIterator reads the
        // projects through it.
        m_utility = PersistenceUtility.getInstance(getPersistenceManager());

        // The placeholder is added and announced before the task is queued, so the tree shows
        // something while projects load.
        _children.add(DummyElement.INSTANCE);
        UpdateMessage.fireChildAdded(this, DummyElement.INSTANCE);


        AbstractLoadChildrenTask task = new AbstractLoadChildrenTask(this)
        {

            protected List<Element> doWork()
            {
                List<Element> children = new ArrayList<Element>();
                CloseableIterator mdConnectionsIter = null;

                try
                {
                    mdConnectionsIter = MigrationProjectsFolderNode.this.getMdProjectsIterator();
                    while (mdConnectionsIter.hasNext())
                    {
                        MdProject mdProject = (MdProject)mdConnectionsIter.next();
                        MigrationProjectNode newChild; 
                        // This is the place where the MdProject becomes a MigrationProjectNode
                        newChild = MigrationProjectsFolderNode.this.addChild(mdProject);
                        // A null result means the project was a duplicate and a reload was
                        // started, so nothing is collected for it.
                        if(newChild!=null){
                            children.add(newChild);
                        }
    
                    }
                } catch (PersistenceException e)
                {
                    // On a persistence error the error is logged and the projects read so far are
                    // returned. The finally block closes the iterator on every path once it has
                    // been opened.
                    log(e);
                    return children;
                } finally{
                    if(mdConnectionsIter!=null){
                        mdConnectionsIter.close();
                    }
                }

                return children;
            }

            };
            RaptorTaskManager.getInstance().addTask(task);

    }
    
    /**
     * Duplicates are detected by comparing key ids with existing project children. A match reloads
     * the whole folder and returns null, and no node is added for that project.
     */
    private MigrationProjectNode addChild(MdProject mdProject) {
        //check if already exists
        
        for(Object child: _children){
            if(child instanceof MigrationProjectNode){
                if(((MigrationProjectNode)child).getMdProject().getKey().getId()==mdProject.getKey().getId()){
                    reload();
                    return null;
             
                }
            }
        }
        
        // The project name goes through findUniqueName before the node is built.
        String name = mdProject.getProjectName();
        name = findUniqueName(name);
        MigrationProjectNode newChild = 
                createMdProjectNode(name, mdProject );

        // The parent is set before the node is placed in _children.
        newChild.setParentElement(this);

        _children.add(newChild);

        return newChild;
        
    }
    
    private MigrationProjectNode createMdProjectNode(String aName, MdProject mdProject)
        {             
            return new MigrationProjectNode(aName, mdProject);
        }        
    
    
    /**
     * Clears the overlays of the MigrationNodeInfoType type and announces the change, fires a
     * reload message, then closes through the parent and opens again. Calling the parent's
     * repositoryClosed rather than this class's keeps _reposName, so the label survives the
     * reload. An IOException from open is logged.
     */
    private void reload()
    {
        // required to refresh the nodes
        IconOverlayCache overlays = IconOverlayCache.getInstance();
        overlays.clearOverlays("MigrationNodeInfoType");
        overlays.fireOverlaysChanged();

        UpdateMessage.fireObjectReloaded(this);

        super.repositoryClosed();
        try {
            open();
        } catch (IOException e) {
            log(e);
        }

    }
    private CloseableIterator getMdProjectsIterator() throws PersistenceException
    {
            return getUtility().getAllProjects();
    }

    @Override
    public PersistenceManager getPersistenceManager() {
        return MigrationAddin.getPersistenceManager();
    }


    /** Label of this Node */
    private String _reposName;
    /**
     * The display name is stored before the parent handles the opening.
     */
    public void repositoryOpened(String reposName)
    {
        _reposName = Connections.getDisplayName(reposName);

        super.repositoryOpened(reposName);

    }

    /** Close dependents */
    public void repositoryClosed()
    {
        // Clearing the name makes the label and tooltip fall back to the select-repository texts.
        super.repositoryClosed();
        _reposName = null;
    }

    @Override
    public String getShortLabel()
    {
        // With no repository open, the select-repository message is used in place of the name
        // inside the root label format.
        String prefix = _reposName;
        if (null == prefix)
        {
            prefix = MigrationProjectNavigatorArb.get("MIG_PRJ_SELECT_REPO_MSG");
        }
        
        return MigrationProjectNavigatorArb.format("MIG_PRJ_NAV_ROOT_LABEL", prefix);
    }

    public String getToolTipText()
    {
        // With a repository open, the tooltip comes from the parent class.
        if (null == _reposName)
            return MigrationProjectNavigatorArb.get("MIG_PRJ_SELECT_REPO_TIP");

        return super.getToolTipText();
    }


    /**
     * This folder lists projects in openImpl, so the parent's connection-node hooks are refused
     * with UnsupportedOperationException.
     */
    @Override
    protected MigrationConnectionNode createMdConnectionNode(String aName, String aDbName, MdConnection mdConnection)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public CloseableIterator getMdConnectionsIterator() throws PersistenceException
    {
        throw new UnsupportedOperationException();
    }


    @Override
    public Icon getIcon()
    {
        return getProjectIcon();
        
    }
    
    /**
     * Static so the same projects icon can be obtained without an instance.
     */
    public static Icon getProjectIcon(){
        return MigrationAddinArb.getIcon("MIGRATION_PROJECTS_ICON");
    }

    @Override
    public String getObjectName()
    {
        return "MD_PROJECTS";
    }

    @Override
    public String getSchemaName()
    {
        String name = "";
        // Returns the user name of the repository connection's database. It returns "" when there
        // is no connection or no Database, and also after a logged DBException.
        try
        {
            Connection conn = getConn();
            if (conn != null)
            {
              Database db = 
                              Connections.getInstance().getDatabase(conn);
              name = (db != null) ? db.getUserName() : "";
            }
        } catch (DBException ex)
        {
            log(ex);
        }

        return name;
    }

    @Override
    public String getObjectId()
    {
        return null;
    }

    @Override
    public String getObjectType()
    {
        return "MIGRATION_PROJECTS_FOLDER";
    }

    @Override
    public String getChildName()
    {
        return null;
    }

    @Override
    public Object getObject()
    {
        return null;
    }

    @Override
    public Connection getConn()
    {
      // Null when no persistence manager is set.
      PersistenceManager persistenceManager = MigrationAddin.getPersistenceManager();
      return persistenceManager !=null ? persistenceManager.getConn() : null;
    }
    @Override
    public String getConnectionName()
    {
        return MigrationAddin.getRepositoryConnectionName();
    }
    @Override
    public String getConnType()
    {
      return "MIGPROJ"; 
    }

    private HashMap<String, Object> _dict = null;
    @Override
    public HashMap<String, Object> getDict()
    {
        // Built once from getBinds(null) and cached; later calls return the same map.
        if (null == _dict)
        {
          _dict = (HashMap<String, Object>) DefaultContainerCustomNode.getBinds(null);
        }
        return _dict;
    }
    
    @Override
    public String getCatalog()
        {
            return null;
        }

}
