/*
 * Child node backed by a persisted metadata object, exposing that object and the persistence
 * manager storing it.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;

public abstract interface IPersistableObjectNode extends IChildNode
{
  public abstract PersistableObject getPersistableObject();

  public abstract PersistenceManager getPersistenceManager();
}
