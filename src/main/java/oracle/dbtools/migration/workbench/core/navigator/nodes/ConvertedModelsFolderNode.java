/*
 * Navigator folder that lists the converted models derived from one captured connection,
 * identified by the parent id. hasChildren asks the repository directly, while loading the
 * children is handed to the parent filter, which adds nodes through addChild. The converted
 * connection is loaded lazily from the repository and serves as the folder's persistable object.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.ide.explorer.IconOverlayCache;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFactory;

public class ConvertedModelsFolderNode 
       extends DefaultContainerCustomNode 
       implements IPersistableObjectNode
{
  protected static final Logger LOGGER = Logger.getLogger(ConvertedModelsFolderNode.class.getName()); 
  private DBObjectId _parentId;
  private MigrationProjectNodeChildFilter _parentFilter;
  /**
   * Cached converted connection; it stays null until a retrieval succeeds, so a failed load is
   * tried again on the next call.
   */
  MdConnection _convertedConnection;  
  
  protected static void log(Throwable e) 
  {
    String msg = e.getMessage() + " - " + e.getStackTrace()[0].toString();
    LOGGER.log(Level.WARNING, msg, e);      
  }
  
  public ConvertedModelsFolderNode(DBObjectId parentId, MigrationProjectNodeChildFilter parentFilter)
  {
    _parentId = parentId;
    _parentFilter = parentFilter;
    
    String parentIdStr = _parentId.toString();
    setURL(URLFactory.newURL("sqldev.migration", MigrationAddin.getRepositoryConnectionName() + "/" + parentIdStr + "/" + ConvertedModelsFolderNode.class.getSimpleName()));
  }
  
  public MdConnection getConvertedConnection()
  {
    if (null == _convertedConnection)
    {
      // The converted object id is worked out from the parent id text, and its record is then
      // filled by retrieve; any failure is logged and the result is null.
      _convertedConnection = MdConnection.getExistingInstance(getConvertedDBObjectID(_parentId.toString()));      
      try
      {
        _convertedConnection.retrieve(getPersistenceManager());         
      }
      catch (Exception ex)
      {
        log(ex);
        _convertedConnection = null;
      }        
    }
    return _convertedConnection;
  }
  
  @Override
  public String getShortLabel()
  {
    return MigrationAddinArb.getString("CONVERTED_ROOT_LABEL");
  }  
  
  public Icon getIcon()
  {
    return MigrationAddinArb.getIcon("MIGRATION_CONVERT_ICON");
  }    
  
  protected MigrationConnectionNode createMdConnectionNode(String name, String connTypeStr, MdConnection mdConnection)
  {
    return new ConvertedConnectionNode(name, connTypeStr, mdConnection);
  }
  
  /**
   * Returns null, instead of a node, when a child with the same connection key id is already
   * present; in that case the whole folder is reloaded instead of adding a duplicate.
   */
  protected MigrationConnectionNode addChild(MdConnection mdConnection, String connTypeStr)
  {
    MigrationConnectionNode retVal = null;
    Iterator iter = _children.iterator();
    while( iter.hasNext())
    {
       Object obj = iter.next();
       if (obj instanceof MigrationConnectionNode)
       {
         if (((MigrationConnectionNode)obj).getMdConnection().getKey().getId() == mdConnection.getKey().getId())
         {
           reload();
           return null; //already here, bail
         }
       }
    }
    retVal = createMdConnectionNode(mdConnection.getName(), connTypeStr, mdConnection);
    _children.add(retVal);
  
    return retVal;
  }
  
  /**
   * Clears the migration info icon overlays, announces the reload, and then closes and reopens the
   * folder so its children are rebuilt; an IOException is only logged.
   */
  private void reload()
  {
    try
    {
      IconOverlayCache instance = IconOverlayCache.getInstance();
      instance.clearOverlays("MigrationNodeInfoType");
      instance.fireOverlaysChanged();
      UpdateMessage.fireObjectReloaded(this);
      close();//clearing out the children
      open();
    }
    catch (IOException ex)
    {
      log(ex);
    }    
  }  
  
  /**
   * True when the repository returns at least one converted model for the parent; a repository
   * error is logged and reported as no children, and the iterator is closed in every case.
   */
  public boolean hasChildren()
  {
    boolean retVal = false;
    CloseableIterator iter = null;
    try
    {
      iter = getMdConnectionsIterator();
      if (iter.hasNext())
      {
        retVal = true;
      }
    }
    catch (PersistenceException ex)
    {
      Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                 ex.getStackTrace()[0].toString(),
                                                     ex);
    }  
    finally
    {
      if (null != iter)
      {
        iter.close();
      } 
    }
    return retVal;      
  }    
  
  private PersistenceUtility getPersistenceUtility()
  {
      return PersistenceUtility.getInstance(MigrationAddin.getPersistenceManager());
  }  
  
  private CloseableIterator getMdConnectionsIterator()
    throws PersistenceException
  {
    return getPersistenceUtility().getConvertedModelsForCapturedModel(_parentId);
  }
  

  @Override
  protected void queueBackgroundLoadChildrenTask()     
  {
    // With no parent filter, expanding the folder loads nothing.
    if (_parentFilter != null)
    {
      _parentFilter.loadConvertedObjectsFolderNode(this);
    }  
  }
  

  @Override
  public String getObjectName() 
  {
    return "MD_CONNECTIONS";
  }
      
   @Override
   public String getObjectType() 
   {
     return "CONVERTED_MODELS_FOLDER";    
   }
  
   /**
    * Built once; unlike the captured folder, it stores the parent id object under
    * CAPT_CONNECTION_OBJID, together with the capture id and its converted counterpart.
    */
   @Override  
   public HashMap<String, Object> getDict()
   {
     if (null == _dict)
     {
       super.getDict();       
       _dict.put("IDCONNECTION", _parentId.toString());
       _dict.put("CAPT_CONNECTION_OBJID", _parentId);
       _dict.put("IDCAPCONNECTION", _parentId.toString());
       _dict.put("IDCONCONNECTION", getConvertedID(_parentId.toString()));
     }
     return _dict;    
   }
   
	/**
	 * May return null when the converted connection could not be retrieved.
	 */
	@Override
	public PersistableObject getPersistableObject() {
		return getConvertedConnection();
	}
	
	@Override
	public PersistenceManager getPersistenceManager() {
        return MigrationAddin.getPersistenceManager();
	}   
}
