/*
 * A conversion outcome: the source object, the objects derived from it, and an ordering flag.
 */
package oracle.dbtools.migration.convert;

import oracle.dbtools.metadata.persistence.PersistableObject;

public interface ConvertResult {
	
	PersistableObject getOriginal();
	PersistableObject[] getDerivedObjects();
	boolean maintainOrder();

}
