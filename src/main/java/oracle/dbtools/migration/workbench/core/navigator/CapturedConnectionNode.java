/*
 * Navigator node for one captured source connection stored in the migration repository. The
 * constructor stores the captured connection key in the node dictionary under IDCONNECTION and
 * IDCAPCONNECTION. It also stores the id of the converted connection derived from it under
 * IDCONCONNECTION. Opening the node borrows the repository's own JDBC connection, and closing it
 * only reports success.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.io.IOException;
import java.sql.Connection;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.DerivativesIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdDerivative;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;

/**
 * The Class CapturedConnectionNode.
 */
public class CapturedConnectionNode extends MigrationConnectionNode {

  /**
   * Instantiates a new captured connection node.
   *
   * @param displayName the display name
   * @param nodeName the node name
   * @param conn the conn
   */
  public CapturedConnectionNode(String displayName, String nodeName, MdConnection conn) {
    super(displayName, nodeName, conn);
    m_dict.put("IDCONNECTION", conn.getKey().toString());
    m_dict.put("IDCAPCONNECTION", conn.getKey().toString());
    // The stored value is null when the repository holds no matching derivative.
    m_dict.put("IDCONCONNECTION", getConvertedID(conn.getKey().toString()));
  }
  
  private String getConvertedID(String capturedID) {
    // Selects the derivatives of this captured id that have no derivative_reason, and takes the
    // first one as the converted id. For example, key 42 gives the condition "derivative_reason IS
    // NULL AND src_id = 42".
    DerivativesIterator it = new DerivativesIterator(MigrationAddin.getPersistenceManager(),null," "
    + " derivative_reason IS NULL AND src_id = " +capturedID );
    if (it.hasNext()) {
      MdDerivative derivative = (MdDerivative) it.next();
      return derivative.getDerivedId().toString();
    }
    return null;
  }
  
  
  /**
   * Returns the shared connection of the active repository instead of opening a new one.
   */
  protected Connection openConnectionImpl() throws IOException {
    // get current active repository persistence manager
    return CapturedDatabases.getInstance().getPersistenceManager().getConn();
  }
  
  
  /**
   * Returns true without closing anything, so the shared repository connection stays open for the
   * persistence manager and the other nodes.
   */
  protected boolean closeConnectionImpl() {
    return true;
  }

  
  /* (non-Javadoc)
   * @see oracle.dbtools.raptor.navigator.IConnectionNode#getConnType()
   */
  public String getConnType() {
    // This type matches the "MIGREPO" type that CaptureConnectionRecognizer reports.
    return "MIGREPO";
  }

  
  /* (non-Javadoc)
   * @see oracle.dbtools.raptor.navigator.IConnectionNode#getSchemaName()
   */
  public String getSchemaName() {
    return Messages.getString("CapturedConnectionNode.2");
  }
  

  public Icon getIcon() {
    return getCaptureIcon();
  }

  /**
   * The method is static so the capture icon can be fetched without a node instance.
   */
  public static Icon getCaptureIcon() {
    return MigrationAddinArb.getIcon("MIGRATION_CAPTURE_ICON");
  }
}
