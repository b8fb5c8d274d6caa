/*
 * Navigator folder for one catalog of a migration connection, labelled with the catalog name from
 * its URL. Expanding it queues a background task that lists the catalog's schemas, tags each
 * schema with its matching captured or converted schema id found in the repository's derivative
 * records, and wraps each one in a SchemaFolderNode. getDict merges the catalog instance's own
 * properties with the connection ids, and getConnType passes on the connection type given at
 * construction.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.DerivativesIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdDerivative;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.model.DBSchemasInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.model.Element;
import oracle.javatools.icons.OracleIcons;

public class CatalogFolderNode extends DefaultContainerCustomNode 
{
  protected static final Logger LOGGER = Logger.getLogger(CatalogFolderNode.class.getName()); 
  private MdConnection _mdConnection;
  private DBObjectId _parentId;
  private String _connType;
  private DBCatalogInstance _dbCatalogInstance;

  /**
   * Filled from the URL in setURL and returned as the label.
   */
  private String m_catalog;

  
  protected static void log(Throwable e) 
  {
    String msg = e.getMessage() + " - " + e.getStackTrace()[0].toString();
    LOGGER.log(Level.WARNING, msg, e);      
  }
  
  /**
   * The assertions are checked only when Java assertions are enabled; the parent id is taken as
   * the key of the repository connection.
   */
  public CatalogFolderNode(URL url,DBCatalogInstance dbci,  MdConnection mdConnection, String connType)
  {
    super(url);
    assert dbci != null;
    assert(mdConnection != null);
    assert(connType != null && !connType.isEmpty());    
    _dbCatalogInstance = dbci;
    _mdConnection = mdConnection;
    _parentId = _mdConnection.getKey();
    _connType = connType;
  }
    
  @Override
  public String getShortLabel()
  {
    return m_catalog;
  }  
  
  /**
   * Starts from the generic database icon and uses a plugin icon only when the connection has no
   * type and its PLUGIN_ID names a plugin that has an icon.
   */
  public Icon getIcon()
  {
    Icon result = OracleIcons.getIcon("database.png");

    if ((_mdConnection != null) && (_mdConnection.getType() == null)) 
    {
      final String property = _mdConnection.getProperty("PLUGIN_ID");

      if (property != null) 
      {
        MigrationPlugin plugin = MigrationAddin.findPlugin(property);

        if ((plugin != null) && (plugin.getIcon() != null)) 
        {
          result = plugin.getIcon();
        }
      }
    }

    return result;
  }
  
  public MdConnection getMdConnection()
  {
    return _mdConnection;
  }
  
  @Override
  public void setURL(URL url) {
    super.setURL(url);
    this.m_catalog = DBURLFormatHelper.getCatalog(url);

  }

  public DBCatalogInstance getCatalogInstance(){
    return _dbCatalogInstance;
  }
  
  @Override
  protected void queueBackgroundLoadChildrenTask()     
  {
      // doWork runs through RaptorTaskManager, so the schemas are read away from the caller of
      // this method.
      AbstractLoadChildrenTask catalogTask = new AbstractLoadChildrenTask(this)
      {
        @Override
        protected List<Element> doWork()
        {
          List<Element> children = new ArrayList<Element>();
          CatalogFolderNode	catalogFolderNode = CatalogFolderNode.this;
          DBCatalogInstance catalogInstance = catalogFolderNode.getCatalogInstance();
          // A set capture connection id means each listed schema's own IDSCHEMA is a converted id,
          // whose captured id is looked up; otherwise it is the captured id and the converted id
          // is looked up.
          DBObjectId capConn = (DBObjectId) catalogInstance.getProperty("CAPT_CONNECTION_OBJID");
          String cName = DBURLFormatHelper.getConnectionName(catalogFolderNode.getURL());
          String catalog = DBURLFormatHelper.getCatalog(catalogFolderNode.getURL());
          DBSchemasInstance dbcc = catalogInstance.getSchemasInstance();
          
          try {
            // An abort or execution failure clears the list, so a cancelled load adds no children;
            // a SQL error is passed to the exception handler and the schemas built so far are
            // still returned.
            checkCanProceed();          		
            String scheme = "sqldev.migration";
            String connType = (String) dbcc.getProperty("ConnectionType");
            List<DBChildInstance> schemas = (List<DBChildInstance>) (List) dbcc.listChildren();
            for(DBChildInstance entry: schemas){
            	DBSchemaInstance dbi = (DBSchemaInstance) entry;
                dbi.setProperty("CAPT_CONNECTION_OBJID", capConn);
                // Set before setCaptureId runs, which reads this property to limit its search to
                // the parent connection.
                dbi.setProperty("CONNECTION_OBJID", _parentId);
                if(capConn != null){
                  setCaptureId(dbi);
                  dbi.setProperty("IDCONSCHEMA", dbi.getProperty("IDSCHEMA"));

                }else{
                  dbi.setProperty("IDCAPSCHEMA", dbi.getProperty("IDSCHEMA"));
                  setConvertId(dbi);
                }
                // Each child URL names the connection, catalog and schema, with no object part.
                URL url = DBURLFormatHelper.getURL(scheme, cName, catalog,(String) dbi.getProperty("SCHEMA"), null);
                SchemaFolderNode schemaFolderNode = new SchemaFolderNode(url, dbi, connType);
                children.add(schemaFolderNode);
            }
          } catch (SQLException se) {
            ExceptionHandler.handleException(se);
          } catch (AbortException ae) {
            children.clear();
          } catch (ExecutionException ee) {
            children.clear();
          }
          
          return children;
        }
        
        // Finds a derivative with no reason whose source is this schema and stores the derived id;
        // only the first match is used, and with no match IDCONSCHEMA stays unset.
        private void setConvertId(DBSchemaInstance dbi) {
          Object id = dbi.getProperty("IDSCHEMA");
          String whereClause = " Derivative_Reason Is Null AND SRC_TYPE='MD_SCHEMAS' AND src_id = "+id;
          DerivativesIterator iter = new DerivativesIterator(MigrationAddin.getPersistenceManager(), null, whereClause);
          while(iter.hasNext()){
            MdDerivative derv = (MdDerivative) iter.next();
            dbi.setProperty("IDCONSCHEMA", derv.getDerivedId().getId());
            break;
          }
        }
        
        // The reverse lookup: matches this schema as the derived side within the parent connection
        // and stores the source id as IDCAPSCHEMA, again from the first match only.
        private void setCaptureId(DBSchemaInstance dbi) {
          Object id = dbi.getProperty("IDSCHEMA");
          String whereClause = " Derivative_Reason Is Null AND SRC_TYPE='MD_SCHEMAS' AND derived_id = "+id;
          DBObjectId connid =  (DBObjectId) dbi.getProperty("CONNECTION_OBJID");
          DerivativesIterator iter = new DerivativesIterator(MigrationAddin.getPersistenceManager(), connid, whereClause);
          while(iter.hasNext()){
            MdDerivative derv = (MdDerivative) iter.next();
            dbi.setProperty("IDCAPSCHEMA", derv.getSrcId().getId());
            break;
          }
          
        }
      };	
      RaptorTaskManager.getInstance().addTask(catalogTask);
  }  

  @Override
  public String getObjectName() 
  {
    return "MD_CATALOGS";
  }    
  
  @Override
  public String getObjectType() 
  {
    return "CATALOG";
  }      
  
  /**
   * Built once: the parent id goes in first, IDCAPCONNECTION only for a MIGREPO connection, and
   * then every catalog property is copied over, so a catalog key of the same name replaces the
   * earlier value.
   */
  @Override
  public HashMap<String, Object> getDict()
  {
    if (null == _dict)
    {
        super.getDict();
        _dict.put("IDCONNECTION", _parentId.toString());
        _dict.put("CONNECTION_OBJID", _parentId);
        if(_connType.equals("MIGREPO")){
          _dict.put("IDCAPCONNECTION", _parentId.toString());
        }
        Set<String> keys = (Set<String>) (Set) _dbCatalogInstance.getPropertyKeys();
        for(String key: keys){
          _dict.put(key, _dbCatalogInstance.getProperty(key));
          // A capture connection id held as a DBObjectId overrides IDCAPCONNECTION with its
          // numeric id as text, so an id of 57 becomes "57".
          if(key.equals("CAPT_CONNECTION_OBJID")){
            Object val = _dbCatalogInstance.getProperty(key);
            if(val instanceof DBObjectId){
              DBObjectId dbid = (DBObjectId) val;
              String id = new Long(dbid.getId()).toString();
              _dict.put("IDCAPCONNECTION", id);
            }
          }
        }
    }
    return _dict;
  }
  
  @Override
  public String getConnType(){
    return _connType;
  }
  
}
