/*
 * Contract for saving persistable objects under caller-controlled transactions. storeObject
 * returns the stored object, and the work ends with commit or rollback, either of which can throw
 * SQLException.
 */
package oracle.dbtools.migration.workbench.core;

import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;

public interface MigrationStorer
{
  public PersistableObject storeObject(PersistableObject objectToStore) throws PersistenceException;
  
  public PersistenceUtility getPersistenceUtility();
  
  public void rollback() throws SQLException;
  
  public void commit() throws SQLException;
}
