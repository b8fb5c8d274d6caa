/*
 * Lazy singleton that supplies converted connections to the migration navigator. It lists them
 * through getAllConvertedConnections and wraps each one in a ConvertedConnectionNode. It uses the
 * add-in's current persistence manager. When the instance is first created while a repository is
 * already open, it calls repositoryOpened on itself. That way it starts in step with a repository
 * that was opened before the instance existed.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;

/**
 * The Class ConvertedDatabases.
 */
@SuppressWarnings("hiding")
public final class ConvertedDatabases extends MigrationRepositoryDatabases {

  
  /** The s_instance. */
  private static ConvertedDatabases s_instance;
  
  /**
   * Gets the single instance of ConvertedDatabases.
   *
   * @return single instance of ConvertedDatabases
   */
  public static synchronized ConvertedDatabases getInstance() {
    if (s_instance == null) {
      s_instance = new ConvertedDatabases();
      if (MigrationAddin.isRepositoryOpen()) {
        // Replays the open event with the current repository connection name, because the earlier
        // event could not reach an instance that did not yet exist.
        s_instance.repositoryOpened(MigrationAddin.getRepositoryConnectionName());
      }
    }
    return s_instance;
  }

  /* (non-Javadoc)
   * @see oracle.dbtools.migration.workbench.core.navigator.MigrationRepositoryDatabases#getMdConnectionsIterator()
   */
  @Override
  public CloseableIterator getMdConnectionsIterator() throws PersistenceException {
    // Each call runs a new query against the repository for the converted connections.
    return getUtility().getAllConvertedConnections();
  }
  
  /* (non-Javadoc)
   * @see oracle.dbtools.migration.workbench.core.navigator.MigrationRepositoryDatabases#getShortLabel()
   */
  @Override
  public String getShortLabel() {
    return MigrationAddinArb.getString("CONVERTED_ROOT_LABEL");
  }
  
  /* (non-Javadoc)
   * @see oracle.dbtools.migration.workbench.core.navigator.MigrationRepositoryDatabases#createMdConnectionNode(java.lang.String, java.lang.String, oracle.dbtools.metadata.persistence.MdConnection)
   */
  @Override
  protected MigrationConnectionNode createMdConnectionNode(String displayString, String nodeString, MdConnection conn) {
    return new ConvertedConnectionNode(displayString, nodeString, conn);
  }

  /* (non-Javadoc)
   * @see oracle.dbtools.migration.workbench.core.navigator.MigrationRepositoryDatabases#getPersistenceManager()
   */
  @Override
  public PersistenceManager getPersistenceManager() {
    // Reads the add-in's persistence manager on every call instead of caching it, so it follows
    // whichever repository is open.
    return MigrationAddin.getPersistenceManager();
  }

  /**
   * Gets the convert icon.
   *
   * @return the icon, or null if it cannot be loaded
   */
  public Icon getIcon() {
    
    // The value of MIGRATION_CONVERT_ICON is treated as a classpath path. A missing key, a missing
    // resource or an icon construction error each give null.
    String path =MigrationAddinArb.getString("MIGRATION_CONVERT_ICON");
    if (path == null) {
      return null;
    }
    URL url = getClass().getResource(path);
    if (url == null) {
      return null;
    }
    try {
      return new ImageIcon(url);
    } catch (Exception e) {
      return null;
    }
  }
}
