/*
 * Menu action that renames a top-level captured or converted connection node through an input
 * dialog. setArgs chooses which repository list performs the rename and must run before launch,
 * which uses that choice. launch pre-fills the dialog with the node's short label. On confirmation
 * it either delegates the rename or shows an error when the name is unchanged or the rename fails.
 */
package oracle.dbtools.migration.workbench.core.repository;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.CapturedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationRepositoryDatabases;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.ide.Ide;
import oracle.ide.dialogs.MessageDialog;
import oracle.ide.dialogs.SimpleInputDialog;

/*
 *   This action is used to rename both the top level connection nodes.
 */
public class RenameConnectionAction extends AbstractMenuAction
{
	/**
	 * Set by setArgs and used by launch to carry out the rename.
	 */
	private MigrationRepositoryDatabases m_instance;
		
    public RenameConnectionAction()
    {
    }
    
    public void launch(){
    	MigrationConnectionNode node = (MigrationConnectionNode) getDBObject().getElement();
    	SimpleInputDialog dialog = new SimpleInputDialog(Ide.getMainWindow());
    	// OK and Cancel buttons
    	dialog.setButtonMask(3);
    	dialog.setInputValue(node.getShortLabel());
    	boolean res = dialog.show(MigrationAddinArb.getString("RENAME_CONNECTION_TITLE"), MigrationAddinArb.getString("RENAME_CONNECTION_PROMPT"), Messages.getString("RenameConnectionAction.0"));
    	if (res){
    		String val = dialog.getInputValue();
    		// The entered value is compared, case-sensitively, with the connection's stored name
    		// rather than the label shown in the dialog; an identical name gives the same-name
    		// error.
    		if (!node.getMdConnection().getName().equals(val)){
	    		// A false return from renameConnection is reported to the user as a failed rename.
	    		if (!m_instance.renameConnection(node, val)){
	    			MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb.getString("FAILED_RENAME_MESSAGE"), MigrationAddinArb.getString("FAILED_RENAME_TITLE"), null);
	    		}
    		} else {
    			MessageDialog.error(Ide.getMainWindow(), Messages.getString("RenameConnectionAction.SameNameErr"), MigrationAddinArb.getString("FAILED_RENAME_TITLE"), null);    
    		}
    	}    	
    }
    
    @Override
    public void setArgs(String args) {
    	// Only the exact value "CAPTURED" selects the captured list; every other value selects the
    	// converted list.
    	if (args.equals("CAPTURED")){
    		m_instance = CapturedDatabases.getInstance();
    	} else {
    		m_instance = ConvertedDatabases.getInstance();
    	}
    }
    
}
