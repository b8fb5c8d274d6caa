/*
 * Lazy singleton that supplies captured connections to the migration navigator. It lists them
 * through getAllCapturedConnections on the shared utility and wraps each one in a
 * CapturedConnectionNode. It always uses the add-in's current persistence manager. Its icon is
 * loaded from a classpath path read from the resource key MIGRATION_CAPTURE_ICON.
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
 * The Class CapturedDatabases.
 */
@SuppressWarnings("hiding")
public final class CapturedDatabases extends MigrationRepositoryDatabases {

  /** The s_instance. */
  private static CapturedDatabases s_instance;

  /**
   * Gets the single instance of CapturedDatabases.
   *
   * @return single instance of CapturedDatabases
   */
  public static synchronized CapturedDatabases getInstance() {
    // Creates the instance on first use under synchronization. Unlike ConvertedDatabases, it does
    // not replay repositoryOpened when it is created.
    if (s_instance == null) {
      s_instance = new CapturedDatabases();
    }
    return s_instance;
  }
  
  /* (non-Javadoc)
   * @see oracle.dbtools.migration.workbench.core.navigator.MigrationRepositoryDatabases#getShortLabel()
   */
  @Override
  public String getShortLabel() {
    return MigrationAddinArb.getString("CAP_ROOT_LABEL");
  }
  
  /* (non-Javadoc)
   * @see oracle.dbtools.migration.workbench.core.navigator.MigrationRepositoryDatabases#getMdConnectionsIterator()
   */
  @Override
  public CloseableIterator getMdConnectionsIterator() throws PersistenceException {
    // Each call runs a new query against the repository for the captured connections.
    return getUtility().getAllCapturedConnections();
  }
  
  /* (non-Javadoc)
   * @see oracle.dbtools.migration.workbench.core.navigator.MigrationRepositoryDatabases#createMdConnectionNode(java.lang.String, java.lang.String, oracle.dbtools.metadata.persistence.MdConnection)
   */
  @Override
  protected MigrationConnectionNode createMdConnectionNode(String displayString, String nodeString, MdConnection conn) {
    return new CapturedConnectionNode(displayString, nodeString, conn);
  }

  /* (non-Javadoc)
   * @see oracle.dbtools.migration.workbench.core.navigator.MigrationRepositoryDatabases#getPersistenceManager()
   */
  @Override
  public PersistenceManager getPersistenceManager() {
    // Reads the add-in's persistence manager on every call, so it follows whichever repository is
    // open at that moment instead of caching one.
    return MigrationAddin.getPersistenceManager();
  }
  
  /**
   * Gets the capture icon.
   *
   * @return the icon, or null if it cannot be loaded
   */
  public Icon getIcon() {
    // The resource value is treated as a classpath path. A missing key, a missing resource or an
    // icon construction error each give null, so callers must handle having no icon.
    String path = MigrationAddinArb.getString("MIGRATION_CAPTURE_ICON");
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
