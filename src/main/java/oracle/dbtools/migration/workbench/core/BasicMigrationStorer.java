/*
 * Saves captured objects straight into the repository through the one PersistenceManager given to
 * the constructor. storeObject calls save on the object and returns that same instance, and it
 * calls neither commit nor rollback. A caller ends the work with commit, or discards it with
 * rollback, on the shared manager.
 */
package oracle.dbtools.migration.workbench.core;

import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;

/**
 * Stores captured objects in the migration repository as they come.
 */
public class BasicMigrationStorer implements MigrationStorer
{
  private PersistenceManager m_persistenceManager;

  public BasicMigrationStorer(PersistenceManager persistenceManager)
  {
    m_persistenceManager = persistenceManager;
  }

  public PersistenceManager getPersistenceManager()
  {
    return m_persistenceManager;
  }

  public PersistableObject storeObject(PersistableObject objectToStore) throws PersistenceException
  {
    objectToStore.save(m_persistenceManager);
    return objectToStore;
  }

  public PersistenceUtility getPersistenceUtility()
  {
    // Looked up on each call from the stored manager instead of being kept in a field.
    return PersistenceUtility.getInstance(m_persistenceManager);
  }

  public void rollback() throws SQLException
  {
    m_persistenceManager.rollback();
  }

  public void commit() throws SQLException
  {
    m_persistenceManager.commit();
  }
}
