/*
 * Recognizes the open repository's JDBC connection as a "MIGREPOC" connection for the converted
 * navigator. It returns null when no repository is open or when the connection is any other one.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.sql.Connection;

import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.navigator.ConnectionInfo;
import oracle.dbtools.raptor.navigator.ConnectionRecognizer;
import oracle.javatools.util.Version;

/**
 * The Class ConvertedConnectionRecognizer.
 */
public class ConvertedConnectionRecognizer implements ConnectionRecognizer {

  /* (non-Javadoc)
   * @see oracle.dbtools.raptor.navigator.ConnectionRecognizer#createConnectionInfo(java.lang.String, java.sql.Connection)
   */
  public ConnectionInfo createConnectionInfo(String connName, Connection conn) {
    if (!MigrationAddin.isRepositoryOpen()) {
      return null;
    }
    // ConvertedDatabases and CapturedDatabases both return MigrationAddin's persistence manager.
    // This recognizer therefore matches the same connection as CaptureConnectionRecognizer but
    // reports a different type.
    final PersistenceManager repo = ConvertedDatabases.getInstance().getPersistenceManager();
    Connection cap = repo.getConn();
    if (cap == null || !cap.equals(conn)) {
      return null;
    }
    
    return new ConnectionInfo(connName,conn,new Version("9"), "MIGREPOC",null,MigrationAddin.getMigrationConfig().getDefaultRepository());
   }

}
