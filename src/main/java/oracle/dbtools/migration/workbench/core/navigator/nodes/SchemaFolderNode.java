/*
 * Schema folder node for the migration navigator that also answers CustomNode and ViewableElement
 * queries. The connection and schema name come from the migration repository, not from the schema
 * instance. getDict copies the schema instance's properties and derives a captured-connection id
 * from them, while object id, child name, object and catalog are all null.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.navigator.CustomNode;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.dbtools.raptor.navigator.model.DBSchemaInstance;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public class SchemaFolderNode extends SchemaFolder implements CustomNode, ViewableElement {

    protected static final Logger LOGGER = Logger.getLogger(CatalogFolderNode.class.getName());
    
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

    
    
    public SchemaFolderNode(URL url, DBSchemaInstance delegate, String name) {
        super(url, delegate, name);
    }
    
    @Override
    public String getObjectName()
    {
        return "MD_SCHEMAS";
    }

    @Override
    public String getSchemaName() {
           String name = "";
           try
           {
             // The schema name is the user name of the repository connection's database. After a
             // DBException the error is logged and "" is returned.
             name = Connections.getInstance().getDatabase(getConn()).getUserName();
           } catch (DBException ex)
           {
               log(ex);
           }
           return name;
       }

    @Override
    public String getObjectId() {
        return null;
    }

    @Override
    public String getChildName() {
        return null;
    }

    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public Connection getConn() {
        // Always the migration repository's connection, whatever schema this node shows.
        return MigrationAddin.getPersistenceManager().getConn();
    }

    @Override
    public String getConnectionName() {
        return MigrationAddin.getRepositoryConnectionName();
    }

    private HashMap<String, Object> _dict = null;
    @Override
    public HashMap<String, Object> getDict() {
        // Built once and cached. Every property key of the schema instance is copied with its
        // value. For CAPT_CONNECTION_OBJID, the value, or CONNECTION_OBJID when that value is
        // null, is also stored as a decimal string under IDCAPCONNECTION when it is a DBObjectId.
        // For example, id 1203 is stored as "1203".
        if (null == _dict)
        {
          _dict = (HashMap<String, Object>) DefaultContainerCustomNode.getBinds(null);

          Set<String> keys = getSchemaInstance().getPropertyKeys();
          for (String key:keys) {
              if(key.equals("CAPT_CONNECTION_OBJID")) {
                Object cid = getSchemaInstance().getProperty(key);
                if (cid == null) {
                    cid = getSchemaInstance().getProperty("CONNECTION_OBJID");
                }
                if (cid instanceof DBObjectId) {
                    DBObjectId dbcid = ( (DBObjectId) cid);
                    String idcapcon = new Long(dbcid.getId()).toString();
                    
                    _dict.put("IDCAPCONNECTION", idcapcon);
                }
              }
            _dict.put(key, getSchemaInstance().getProperty(key));
          }
        }
        return _dict;
    }

    @Override
    public String getConnType() {
        // Reads the ConnectionType property and casts it to String. A non-String value throws
        // ClassCastException.
        return (String)getProperty("ConnectionType");
    }
    
    @Override
    public String getCatalog()
        {
            return null;
        }


}
