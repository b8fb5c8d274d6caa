/*
 * Supplies the children of a migration project node in the navigator, reading the owner's data as
 * a MigrationConnectionNode. Child loading runs on RaptorTaskManager background tasks.
 * loadChildrenImpl hands back a placeholder at once, and a queued task later swaps it for the
 * Captured, Converted and Applications folder nodes. The captured and converted load methods queue
 * tasks that list catalogs through an ObjectFactory and wrap each catalog in a CatalogFolderNode,
 * after copying a node's property map onto the catalog-list instance. The nested comparator fixes
 * the order in which these folders and other child nodes sort.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.AbstractMigrationNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.ConnectionFilter;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.WrappedException;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.OtherSchemasFolder;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.model.DBCatalogsInstance;
import oracle.dbtools.raptor.navigator.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.explorer.TNode;
import oracle.ide.model.DefaultElement;
import oracle.ide.model.Element;

public class MigrationProjectNodeChildFilter
  extends ConnectionFilter
{

  protected static final Logger LOGGER = Logger.getLogger(MigrationProjectNodeChildFilter.class.getName());

  /**
   * Builds the log text from the message and the topmost stack frame, and still passes the
   * throwable so the full trace is recorded; nothing is rethrown.
   */
  protected static void log(Throwable aThrowable)
  {
    // just log it, do not throw
    String sMessage = aThrowable.getMessage() + " - " + aThrowable.getStackTrace()[0].toString();
    LOGGER.log(Level.WARNING, sMessage, aThrowable);
  }
  
  /**
   * The factory is looked up in the migration navigator registry, keyed by the owner node's short
   * label and its connection. The owner must be set and must hold a MigrationConnectionNode,
   * because the cast and the calls are not guarded.
   */
  protected ObjectFactory getFactory() throws IOException
  {
    MigrationConnectionNode dbcontainer = 
        (MigrationConnectionNode)(this.getOwner().getData());

    ObjectFactory factory = AbstractMigrationNavigatorManager.getRegistry().getFactory(dbcontainer.getShortLabel(),
                                                                dbcontainer.getConnection());

    return factory;
  }

  private Comparator<Object> m_comp = null;
  
  /**
   * Created on the first request and reused for every later sort.
   */
  public Comparator<Object> getComparator()
  {
      if (m_comp == null)
          m_comp = new NodeComparator();
      return m_comp;
  }

  
  /**
   * Once this is non-null, getToolTipText never recomputes it. The load task writes the label plus
   * the connected message here, and that text then replaces the plain label.
   */
  private String m_tooltip = null;
  
  public String getToolTipText()
  {
      // If the owner has no data the value stays null, and the next call tries again.
      if (m_tooltip == null)
      {
          MigrationConnectionNode dbcontainer = 
              (MigrationConnectionNode)(this.getOwner().getData());
          
          if (dbcontainer != null)
              m_tooltip = dbcontainer.getShortLabel();
          
      }
      return m_tooltip;
  }


    /**
     * Copies each entry of the owner node's map onto the instance as a property. A null map copies
     * nothing.
     */
    protected void fillInInitialProperties(DBItemInstance anInstance)
    {
        MigrationConnectionNode dbcontainer = 
                                (MigrationConnectionNode)(this.getOwner().getData());

        HashMap<String, Object> dict = dbcontainer.getDict();

        if (dict != null) {
            for (String key:dict.keySet()) {
                anInstance.setProperty(key, dict.get(key));
            }   
        }
    }


    /**
     * Same copy as fillInInitialProperties, but the map comes from the given node, which lets
     * converted connections supply their own values.
     */
    protected void fillInInitialPropertiesConverted(DBItemInstance anInstance, MigrationConnectionNode mcn)
    {
        HashMap<String, Object> dict = mcn.getDict();

        if (dict != null) {
            for (String key:dict.keySet()) {
                anInstance.setProperty(key, dict.get(key));
            }   
        }
    }
          
  /**
   * Does not wait for the database. It returns a single DummyElement at once so the tree has a
   * placeholder, and the queued task later replaces it with the real folders.
   */
  protected List<Element> loadChildrenImpl()
    throws IOException
  {
    // With no owner there is no connection node to read, so there are no children and no task is
    // queued.
    if ( this.getOwner() == null){
      return Collections.emptyList();
    }    
    MigrationConnectionNode data = (MigrationConnectionNode)(this.getOwner().getData());
    // Null when the owner carries no data. The task reports this value through getConnectionName.
    String connName = (data != null)?data.getQualifiedConnectionName():null;
    AbstractLoadChildrenTask task = new AbstractLoadChildrenTask(data)
    {
      protected List<Element> doWork()
        throws TaskException
      {
        List<Element> treenodes = new ArrayList<Element>();
        try
        {
          MigrationConnectionNode node = null;
          // The owner is read again inside the task, because the task runs later on the task
          // manager. With no owner or no data the list stays empty, and the placeholder is still
          // removed.
          if(MigrationProjectNodeChildFilter.this.getOwner() != null){
            node = (MigrationConnectionNode)(MigrationProjectNodeChildFilter.this.getOwner().getData());
         }
          if (node != null)
          {
              // Marks the connection as connected in the cached tooltip.
              MigrationProjectNodeChildFilter.this.m_tooltip = node.getShortLabel() + DatabaseNavigatorResources.getString("CONNECTION_FILTER_CONNECTED_MSG");
              
              //
              // Add folder nodes
              //
              DBObjectId id = node.getMdConnection().getKey();
              
              // Add Captured folder
              checkStatus("getCapturedObjectsFolderNode");
              // The Captured folder is always added, even when empty. The Converted and
              // Applications folders are added only when hasChildren reports content.
              CapturedObjectsFolderNode capturedFolder = MigrationProjectNodeChildFilter.this.getCapturedObjectsFolderNode(id);
              capturedFolder.setParentElement(node);
              treenodes.add(capturedFolder);
              
              // Add Converted folder
              checkStatus("getConvertedModelsFolderNode");
              ConvertedModelsFolderNode convertedFolder = MigrationProjectNodeChildFilter.this.getConvertedModelsFolderNode(id);
              convertedFolder.setParentElement(node);
              if (convertedFolder.hasChildren()){
                  treenodes.add(convertedFolder);
              }
              // Add Applications folder
              checkStatus("getApplicationsFolderNode");
              ApplicationsFolderNode applicationsFolder = MigrationProjectNodeChildFilter.this.getApplicationsFolderNode(id);
              applicationsFolder.setParentElement(node);
              if (applicationsFolder.hasChildren()){
                  treenodes.add(applicationsFolder);
             }
            }
          
        }
        catch (Exception ex)
        {
          // A WrappedException is unwrapped so that the TaskException carries the underlying
          // error; any other exception is wrapped as it is. Because removal happens after the try
          // block, a failure leaves the placeholder in the tree.
          Throwable t = ex;
          if ((ex instanceof WrappedException)) {
            t = ((Exception)ex).getCause();
          }
          throw new TaskException(t);
        }
        // The placeholder is removed only after every folder has been built. The folders are then
        // added in the order Captured, Converted, Applications.
        MigrationProjectNodeChildFilter.this.removeChild(DummyElement.INSTANCE);
        for (Element treenode : treenodes) {
            MigrationProjectNodeChildFilter.this.addChild(treenode);          
        }
        return treenodes;
      }
      public String getConnectionName(){
        return connName;
      }
    };
    // The caller sees only the placeholder; the real children arrive when the task manager runs
    // the task.
    RaptorTaskManager.getInstance().addTask(task);
    
    return Collections.singletonList(DummyElement.INSTANCE);
  }

  /**
   * Each call builds a new node and passes this filter to it.
   */
  private CapturedObjectsFolderNode getCapturedObjectsFolderNode(DBObjectId capId)
    {
      CapturedObjectsFolderNode capturedObjectsFolderNode =
              new CapturedObjectsFolderNode(capId, this);
      return capturedObjectsFolderNode;
    }
  
  /**
   * Queues a task that lists the catalogs of the folder's converted connection. It builds a
   * ConvertedConnectionNode for that connection and takes the factory from the
   * converted-connection registry. Each catalog becomes a CatalogFolderNode tagged with the key of
   * the owner's captured connection. The list is empty when there is no factory or URL protocol,
   * or when the factory does not support catalogs.
   */
  void loadConvertedObjectsFolderNode(final ConvertedModelsFolderNode node)
  {
      AbstractLoadChildrenTask task = new AbstractLoadChildrenTask(node)
    {
      
      protected List<Element> doWork()
          throws TaskException
      {
          List<Element> treenodes = new ArrayList<Element>();
          MigrationConnectionNode dbcontainer = null;
          MigrationConnectionNode node2 = null;
          // The owner's captured connection is read here so that its key can be stamped on each
          // converted catalog further down.
          dbcontainer = (MigrationConnectionNode)(MigrationProjectNodeChildFilter.this.getOwner().getData());
          MdConnection mncap = dbcontainer.getMdConnection();

          // create the MigrationConnection node used for the converted object connection
          node2 = new ConvertedConnectionNode(MigrationProjectNavigatorArb.get("CONVERTED_DATABASE_OBJECT_FOLDER_LABEL"), node.getConnectionName(), node.getConvertedConnection());            

          try {
              if (node2 != null)
              {
                  
                  // The registry is keyed by the converted connection's name and the new node's
                  // connection, not by the owner's label as in getFactory.
                  ObjectFactory factory = AbstractMigrationNavigatorManager.getConvertedConnectionRegistry().getFactory(node.getConvertedConnection().getName(), node2.getConn());
                  if (factory != null){
                      // A null protocol means no catalog URLs can be built, so the task returns an
                      // empty list.
                      String urlProtocol = MigrationProjectNodeChildFilter.this.getURLProtocol();
                      if (urlProtocol != null) {
                          // do nothing if catalogs are not supported
                          if (factory.isSupportsCatalog()) {
                              DBCatalogsInstance catalogs = factory.getCatalogsInstance();
                                  
                              try
                              {
                                // Bind properties come from the converted node's map rather than
                                // from the owner's.
                                MigrationProjectNodeChildFilter.this.fillInInitialPropertiesConverted(catalogs, node2);
                                List<DBChildInstance> catalogInstances = catalogs.listChildren();
                                for (DBChildInstance anInstance : catalogInstances)
                                {
                                    // The task status is checked before each catalog node is
                                    // built.
                                    checkStatus("create catalogs");
                                    DBCatalogInstance catalogInstance = (DBCatalogInstance) anInstance;
                                    // Records which captured connection this converted catalog
                                    // belongs to.
                                    catalogInstance.setProperty("CAPT_CONNECTION_OBJID",mncap.getKey());
                                    // The URL is built from the protocol, the converted node's
                                    // qualified connection name and the catalog's CATALOG
                                    // property. The remaining two parts are null.
                                    URL url = DBURLFormatHelper.getURL(urlProtocol, node2.getQualifiedConnectionName(), 
                                          (String)catalogInstance.getProperty("CATALOG"), null, null);

                                    CatalogFolderNode cat = new CatalogFolderNode(url, catalogInstance, node2.getMdConnection(), node2.getConnType());
                                    
                                    treenodes.add(cat);
                                }
                              } catch (SQLException sex) {
                                  // The SQLException is passed to ExceptionHandler and not
                                  // rethrown. Any catalogs built before the failure are still
                                  // returned.
                                  ExceptionHandler.handleException(sex);
                              }
                              
                            }
                      }
                  }
              }
              
          } catch (AbortException ae)
          {
              // An abort is reported to the task manager as a TaskException.
              Throwable t = ae;
              throw new TaskException(t);
          }
          return treenodes;
      }
    };
    RaptorTaskManager.getInstance().addTask(task);
    
  }
  
  /**
   * Queues a task that lists the catalogs of the owner's own connection, using getFactory and the
   * owner's property map. Each catalog becomes a CatalogFolderNode carrying the owner's
   * MdConnection and connection type. The list is empty when there is no owner or data, no
   * factory, no URL protocol, or no catalog support.
   */
  void loadCapturedObjectsFolderNode(final CapturedObjectsFolderNode node)
    {
      
      AbstractLoadChildrenTask task = new AbstractLoadChildrenTask(node)
      {
      
        protected List<Element> doWork()
            throws TaskException
        {
          List<Element> treenodes = new ArrayList<Element>();
          MigrationConnectionNode dbcontainer = null;
            if(MigrationProjectNodeChildFilter.this.getOwner() != null){
              dbcontainer = (MigrationConnectionNode)(MigrationProjectNodeChildFilter.this.getOwner().getData());
           }
            if (dbcontainer != null)
            {
                try {
                  // getFactory can throw IOException, which is handled by the outer catch.
                  ObjectFactory factory = MigrationProjectNodeChildFilter.this.getFactory();
                  if (factory != null) {
                      String urlProtocol = MigrationProjectNodeChildFilter.this.getURLProtocol();
                      if (urlProtocol != null) {
                          // do nothing if catalogs are not supported
                          if (factory.isSupportsCatalog()) {
                              DBCatalogsInstance catalogs = factory.getCatalogsInstance();
                                  
                              try
                              {
                                MigrationProjectNodeChildFilter.this.fillInInitialProperties(catalogs);
                                List<DBChildInstance> catalogInstances = catalogs.listChildren();
                                for (DBChildInstance anInstance : catalogInstances)
                                {
                                    // The task status is checked before each catalog node is
                                    // built.
                                    checkStatus("create catalogs");
                                    DBCatalogInstance catalogInstance = (DBCatalogInstance) anInstance;
                                    // The URL uses the owner's qualified connection name and the
                                    // catalog's CATALOG property.
                                    URL url = DBURLFormatHelper.getURL(urlProtocol, dbcontainer.getQualifiedConnectionName(), 
                                      (String)catalogInstance.getProperty("CATALOG"), null, null);

                                    CatalogFolderNode cat = new CatalogFolderNode(url, catalogInstance, dbcontainer.getMdConnection(), dbcontainer.getConnType());
                                    
                                    treenodes.add(cat);
                                }
                              } catch (SQLException sex) {
                                  // Errors from listing are handed to ExceptionHandler. The
                                  // catalogs collected so far are still returned.
                                  ExceptionHandler.handleException(sex);
                              }
                              
                            }
                      }
                  }
                } catch (IOException ioex) {
                    // As in loadChildrenImpl, a WrappedException is unwrapped to its cause before
                    // being wrapped in a TaskException.
                    Throwable t = ioex;
                    if ((ioex instanceof WrappedException)) {
                      t = ((Exception)ioex).getCause();
                    }
                    throw new TaskException(t);

                } catch (AbortException ae)
                {
                    Throwable t = ae;
                    throw new TaskException(t);
                }
            }              
            return treenodes;
        }
      };

      RaptorTaskManager.getInstance().addTask(task);
      
    }

    /**
     * Builds a new node on each call, with a reference back to this filter.
     */
    private ConvertedModelsFolderNode getConvertedModelsFolderNode(DBObjectId capId)
    {
        ConvertedModelsFolderNode convertedModelsFolderNode =
                new ConvertedModelsFolderNode(capId, this);

        return convertedModelsFolderNode;
    }
    
    /**
     * Unlike the other two folder nodes, this one is built from the key alone, with no reference
     * to this filter.
     */
    private ApplicationsFolderNode getApplicationsFolderNode(DBObjectId capId)
    {
        
        ApplicationsFolderNode ApplicationsFolderNode =
                new ApplicationsFolderNode(capId);

        return ApplicationsFolderNode;
    }
    
    /**
     * Element with a fixed English label and the convert icon from MigrationAddinArb.
     */
    public class DummyConvertedModelsFolderNode
    extends DefaultElement
  {

    public String getShortLabel()
    {
      return "Converted Models";
    }
    

    public Icon getIcon()
    {
  return MigrationAddinArb.getIcon("MIGRATION_CONVERT_ICON");
    }
  }

    /**
     * Sorts ApplicationsFolderNode last, then ConvertedModelsFolderNode, CapturedObjectsFolderNode
     * and OtherSchemasFolder before it. Any other nodes come first, with ObjectFolders ordered by
     * weight and everything else by toString. For example, Captured against Applications: the
     * first check fails, the second finds Applications and returns -1, so Captured sorts ahead.
     */
    private static class NodeComparator
            implements Comparator<Object>
    {

        public int compare(Object first,
                           Object second)
        {
            // Identical references compare equal. Otherwise both arguments are cast to TNode, so
            // any other type throws ClassCastException.
            if (first == second)
            {
                return 0;
            } else
            {
                return compareTNodes((TNode)first, 
                                     (TNode)second);
            }
        }

        private int compareTNodes(TNode firstNode,
                                  TNode secondNode)
        {
            Element data1 = firstNode.getData();
            Element data2 = secondNode.getData();
            // The first argument is tested before the second at each rank. A node of a
            // later-sorting kind on either side decides the result before lower ranks are looked
            // at.
            if ((data1 instanceof ApplicationsFolderNode))
                return 1;
            if ((data2 instanceof ApplicationsFolderNode))
                return -1;
            if ((data1 instanceof ConvertedModelsFolderNode))
                return 1;
            if ((data2 instanceof ConvertedModelsFolderNode))
                return -1;
            if ((data1 instanceof CapturedObjectsFolderNode))
                return  1;
            if ((data2 instanceof CapturedObjectsFolderNode))
                return -1;
            if ((data1 instanceof OtherSchemasFolder))
                return 1;
            if ((data2 instanceof OtherSchemasFolder))
                return -1;
            // Folder weights are compared only when both sides are ObjectFolders. A mixed pair
            // falls through to the string comparison.
            if (((data1 instanceof ObjectFolder)) && ((data2 instanceof ObjectFolder)))
                return compareObjectFolders((ObjectFolder)data1, 
                                            (ObjectFolder)data2);
            return data1.toString().compareTo(data2.toString());
        }

        private int compareObjectFolders(ObjectFolder folder1,
                                         ObjectFolder folder2)
        {
            DBFolderInstance folderInstance1 =
                folder1.getFolderInstance();
            DBFolderInstance folderInstance2 =
                folder2.getFolderInstance();
            DatabaseFolder databaseFolder1 =
                (DatabaseFolder)folderInstance1.getDescriptor();
            DatabaseFolder databaseFolder2 =
                (DatabaseFolder)folderInstance2.getDescriptor();
            // Only the sign of the difference is used. For example, weights 1.0 and 2.5 give -1.5,
            // so the first folder sorts ahead.
            double d =
                databaseFolder1.getWeight() - databaseFolder2.getWeight();
            if (d < 0.0D)
                return -1;
            if (d > 0.0D)
                return 1;
            // Equal weights fall back to the folder instances' type strings.
            return folderInstance1.getType().compareTo(folderInstance2.getType());
        }
    }
}
