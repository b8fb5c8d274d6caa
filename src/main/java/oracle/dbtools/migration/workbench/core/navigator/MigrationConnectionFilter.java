package oracle.dbtools.migration.workbench.core.navigator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import oracle.dbtools.raptor.navigator.ConnectionFilter;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.model.DBItemInstance;

/**
 * Connection filter for a given migration connection node
 */
public class MigrationConnectionFilter extends ConnectionFilter
{

  /**
   * Get the factory associated with the connection
   * @throws IOException 
   */
  protected ObjectFactory getFactory() throws IOException
  {
	  // The owner's data must be a MigrationConnectionNode; otherwise this cast throws.
	  MigrationConnectionNode connNode = (MigrationConnectionNode) getOwner().getData();
	  // The factory is looked up by the node's short label together with its connection.
	  return AbstractMigrationNavigatorManager.getRegistry().getFactory( connNode.getShortLabel(), connNode.getConnection() );
  }

  /**
   * Initial properties to be seeded in property dictionary (if any)
   * @param dbii
   */		
  protected void fillInInitialProperties(final DBItemInstance dbii) {
	// Every entry in the node's dictionary becomes a property on each item. A null map adds
	// nothing.
	HashMap<String, Object> dict = (HashMap<String, Object>) ((MigrationConnectionNode) getOwner().getData()).getDict();
	if (dict != null) {		  
		for (String key : (Set<String>) dict.keySet()) {
			dbii.setProperty(key, dict.get(key));
		}
	}
  }

}
