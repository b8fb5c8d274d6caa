/*
 * Listens to IDE connection events and keeps the migration repository in step with them. Removing
 * a connection drops its name from the migration config, and renaming a known repository
 * connection renames it there. Opening the default repository's connection opens the repository,
 * and closing that connection disconnects it. Added and modified events are ignored. The match
 * against the default repository ignores case, while the comparison with the open repository's
 * connection name is exact.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.utils.Connections;

/**
 * The Class ConnectionsAdapter.
 */
public final class ConnectionsAdapter implements ConnectionListener {

  
  /* (non-Javadoc)
   * @see oracle.dbtools.raptor.connections.ConnectionListener#connectionAdded(oracle.dbtools.raptor.connections.ConnectionEvent)
   */
  @Override
  public void connectionAdded(ConnectionEvent event) {
  }
  
  /* (non-Javadoc)
   * @see oracle.dbtools.raptor.connections.ConnectionListener#connectionRemoved(oracle.dbtools.raptor.connections.ConnectionEvent)
   */
  @Override
  public void connectionRemoved(ConnectionEvent event) {
    // This runs for every removed connection, whether or not it is a repository.
    RepositoryManager.removeDbNameFromconfig(event.getConnectionName());
  }

  /* (non-Javadoc)
   * @see oracle.dbtools.raptor.connections.ConnectionListener#connectionRenamed(oracle.dbtools.raptor.connections.ConnectionEvent)
   */
  @Override
  public void connectionRenamed(ConnectionEvent event) {
    final String newName = event.getConnectionName();
    final String oldName = event.getOldName();
    // Only names that the config knows as repositories are renamed; other connections are left
    // alone.
    if (MigrationAddin.getMigrationConfig().isRepository(oldName)) {
      RepositoryManager.renameConnection(oldName, newName);
    }
  }

  /* (non-Javadoc)
   * @see oracle.dbtools.raptor.connections.ConnectionListener#connectionModified(oracle.dbtools.raptor.connections.ConnectionEvent)
   */
  @Override
  public void connectionModified(ConnectionEvent event) {
  }

  /* (non-Javadoc)
   * @see oracle.dbtools.raptor.connections.ConnectionListener#connectionOpened(oracle.dbtools.raptor.connections.ConnectionEvent)
   */
  @Override
  public void connectionOpened(ConnectionEvent event) {
    final String oldname = event.getConnectionName();
     String defaultRepository = MigrationAddin.getMigrationConfig().getDefaultRepository();
    // For example, a default of "MigRepo" and an event for "migrepo" pass this check. A null
    // default repository stops here.
    if (defaultRepository == null || !oldname.toLowerCase().equals(defaultRepository.toLowerCase())) {
      return;
    }

    Connections c = Connections.getInstance();
    // Acts only if the connection reports itself open at this moment.
    if (!c.isConnectionOpen(oldname)) {
      return;
    }

    String connName = MigrationAddin.getRepositoryConnectionName();
    // The repository is opened only when none is open or a different one is, so the repository
    // already in use is not reopened.
    if (connName == null || !connName.equals(oldname)) {
      MigrationAddin.openRepository(oldname);
    }
  }

  /* (non-Javadoc)
   * @see oracle.dbtools.raptor.connections.ConnectionListener#connectionClosed(oracle.dbtools.raptor.connections.ConnectionEvent)
   */
  @Override
  public void connectionClosed(ConnectionEvent event) {
    final String oldname = event.getConnectionName();
     String defaultRepository = MigrationAddin.getMigrationConfig().getDefaultRepository();
    if (defaultRepository == null || !oldname.toLowerCase().equals(defaultRepository.toLowerCase())) {
      return;
    }

    String connName = MigrationAddin.getRepositoryConnectionName();
    // Disconnects only when the closing connection is the exact one the repository uses; another
    // connection with the same name in a different case is ignored here.
    if (connName == null || !connName.equals(oldname)) {
      return;
    }

    MigrationAddin.disconnectRepository();
  }

}
