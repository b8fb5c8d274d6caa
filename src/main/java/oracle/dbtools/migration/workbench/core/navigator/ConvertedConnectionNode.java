/*
 * Navigator node for one converted connection in the migration repository. It stores the
 * connection key under IDXCONNECTION, reports type "MIGREPOC" and borrows the repository's shared
 * JDBC connection. Its icon shows whether the connection's comments mark the conversion as
 * complete.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.dbtools.metadata.persistence.MdConnection;

/**
 * The Class ConvertedConnectionNode.
 */
public class ConvertedConnectionNode extends MigrationConnectionNode {
  

  /**
   * Instantiates a new converted connection node.
   *
   * @param displayName the display name
   * @param nodeName the node name
   * @param conn the conn
   */
  public ConvertedConnectionNode(String displayName, String nodeName, MdConnection conn) {
    super(displayName, nodeName, conn);
    m_dict.put("IDXCONNECTION", conn.getKey().toString());
  }
  
  /**
   * Returns true without closing anything, because the connection is borrowed from the persistence
   * manager.
   */
  protected boolean closeConnectionImpl() {
    return true;
  }
  
  public String getConnType() {
    return "MIGREPOC";
  }
  
  protected Connection openConnectionImpl() throws IOException {
    // get current active repository persistence manager
    return ConvertedDatabases.getInstance().getPersistenceManager().getConn();
  }

  public String getSchemaName() {
    return Messages.getString("ConvertedConnectionNode.2");
  }
  
  public Icon getIcon() {
    String path = "/oracle/dbtools/raptor/images/db.png";
    
    String converted = getMdConnection().getComments();
    if (converted==null || converted.indexOf("/*CONVERTED COMPLETE*/")==-1) {
      path = "/oracle/dbtools/raptor/images/not_converted_db.png";
    }
    URL url = getClass().getResource(path);
    if (url == null) {
      // A missing image, or a failure while loading it, falls back to the parent's icon.
      return super.getIcon();
    }
    try {
      return new ImageIcon(url);
    } catch (Exception e) {
      return super.getIcon();
    }
  }

}
