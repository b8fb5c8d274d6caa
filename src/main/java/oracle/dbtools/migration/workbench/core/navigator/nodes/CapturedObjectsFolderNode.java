/*
 * Navigator folder that groups the captured objects of one migration project connection. Its URL
 * joins the repository connection name, the parent id and the class name, so each parent gets its
 * own folder URL. Loading its children is handed to the parent filter, and getDict adds the
 * connection id keys to the inherited dictionary.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode;
import oracle.ide.net.URLFactory;

public class CapturedObjectsFolderNode extends DefaultContainerCustomNode 
{
  protected static final Logger LOGGER = Logger.getLogger(CapturedObjectsFolderNode.class.getName()); 
  private DBObjectId _parentId;    
  private MigrationProjectNodeChildFilter _parentFilter;  

  protected static void log(Throwable e) 
  {
    String msg = e.getMessage() + " - " + e.getStackTrace()[0].toString();
    LOGGER.log(Level.WARNING, msg, e);      
  }
  
  public CapturedObjectsFolderNode(DBObjectId parentId, MigrationProjectNodeChildFilter parentFilter)
  {
    _parentId = parentId;
    _parentFilter = parentFilter;
    
    // The parent id must be non-null, since its text is taken here to build the URL.
    String parentIdStr = _parentId.toString();
    setURL(URLFactory.newURL("sqldev.migration", MigrationAddin.getRepositoryConnectionName() + "/" + parentIdStr + "/" + CapturedObjectsFolderNode.class.getSimpleName()));    
  }
  
  @Override
  public String getShortLabel()
  {
    return MigrationAddinArb.getString("CAPTURED_OBJECTS_ROOT_LABEL");
  }  
  
  public Icon getIcon()
  {
    return CapturedConnectionNode.getCaptureIcon();
  }    
  
  /**
   * The parent filter fills this folder with its children instead of a task of its own.
   */
  @Override
  protected void queueBackgroundLoadChildrenTask()
  {
    _parentFilter.loadCapturedObjectsFolderNode(this);
  }
  

  @Override
  public String getObjectName() 
  {
    return "MD_CATALOGS";
  }
      
   @Override
   public String getObjectType() 
   {
     return "CAPTURED_OBJECTS_FOLDER";    
   }
   
   /**
    * The dictionary is built once; super.getDict() must create _dict, which is then given the
    * connection id as text and as an object, the same id as the capture id, and its converted
    * counterpart.
    */
   @Override  
   public HashMap<String, Object> getDict()
   {
     if (null == _dict)
     {
       super.getDict();  
       _dict.put("IDCONNECTION", _parentId.toString());
       _dict.put("CONNECTION_OBJID", _parentId);
       _dict.put("IDCAPCONNECTION", _parentId.toString());
       _dict.put("IDCONCONNECTION", getConvertedID(_parentId.toString()));
     }
     return _dict;    
   }
}
