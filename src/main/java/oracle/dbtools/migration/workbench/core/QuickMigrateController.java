/*
 * IDE controller that handles no events itself and, on each update, enables the menu item and
 * action of the attached ObjectAction.
 */
package oracle.dbtools.migration.workbench.core;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public class QuickMigrateController implements Controller
{
	public static final String INCREMENTAL_FLAG="INCREMENTAL";
	
  public QuickMigrateController()
  {
  }

  /**
   * Returning false leaves the event for other controllers.
   */
  public boolean handleEvent(IdeAction action, Context ctx)
  {
    boolean consumed = false;
    // Do nothing
    return consumed;
  }

  public boolean update(IdeAction pAction, Context pCntx)
  {
  	boolean enabled = true;
  	    
    // The ObjectAction is read from the IDE action under the key "ObjectAction.KEY"; both its
    // action and its menu item are enabled.
    ObjectAction oa = (ObjectAction) pAction.getValue("ObjectAction.KEY");
    oa.getAction().setEnabled(enabled);
    oa.getMenuItem().setEnabled(enabled);
    String name = (String)pCntx.getProperty("ObjectAction.CONN_NAME");
    if (name==null) {
      name = (String)pCntx.getProperty("Connections.db_name");
    }
    
    // Always reports the action as handled.
    return true;
  }

}
