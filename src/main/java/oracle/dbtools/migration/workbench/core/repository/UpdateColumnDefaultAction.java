/*
 * Lets the user edit the default value of a migrated column. For a child-object node it resolves
 * the column id from the node URL, loads the stored column, prompts with the current default
 * pre-filled and saves the answer. Any exception from lookup, prompt or save is passed to warn.
 */
package oracle.dbtools.migration.workbench.core.repository;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.net.MigrationURLFormatHelper;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.impl.ChildObjectElement;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;

public class UpdateColumnDefaultAction extends AbstractMenuAction 
{
	
	/**
	 * Read once when the class loads, as it is a static final field.
	 */
	private static final String TITLE = MigrationAddinArb.getString("DEFAULT_VALUE_CHANGE_TITLE");
	
	public UpdateColumnDefaultAction()	{
	}

	@Override
	public void launch() 
	{
		DBObject dbo = getDBObject();
		String newValue = ""; //$NON-NLS-1$
		
		if (dbo.getElement() instanceof ChildObjectElement) 
		{
			try 
			{
				DBObjectId columnId = MigrationURLFormatHelper.getColumnId(dbo.getURL());
				MdColumn column = MdColumn.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), columnId);
				String defaultValue = column.getDefaultValue();
				
				JOptionPane op = new JOptionPane(MigrationAddinArb.getString("ENTER_NEW_DEFAULT"), JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, null, null); //$NON-NLS-1$

				op.setWantsInput(true);
				op.setInitialSelectionValue(defaultValue);
				JDialog dlg = op.createDialog(Ide.getMainWindow(), TITLE);
				dlg.setVisible(true);
				dlg.dispose();
				
				Object value = op.getValue();
				// A null value means the prompt was closed without a choice; both that and Cancel
				// leave the column unchanged.
				if (value != null && !value.equals(JOptionPane.CANCEL_OPTION)) 
				{
					Object selectedValue = op.getInputValue();
					
					// No input, or blank or whitespace-only input, clears the default by saving
					// null; e.g. "  " becomes null.
					if(selectedValue.equals(JOptionPane.UNINITIALIZED_VALUE) || ((String)selectedValue).trim().length() == 0)
					{
						selectedValue = null;
					}
					
					newValue = (String)selectedValue;	
					column.setDefaultValue(newValue);
					column.save(MigrationAddin.getPersistenceManager());
				}
			} 
			catch (Exception e) 
			{
				warn(e);
			}
		}
	}
}
