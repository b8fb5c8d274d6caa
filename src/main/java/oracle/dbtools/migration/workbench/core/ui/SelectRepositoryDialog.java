/*
 * Lets the user pick a repository connection from a dialog built by the RepositoryDialog
 * superclass and store it as the default repository. The constructor passes the title, button text
 * and a message to the superclass, then init registers the help topic and OK handling, and only
 * then is the GUI shown. When OK is pressed, storeSelection first checks that the chosen name
 * resolves to a connection and only then updates the stored default; the dialog is hidden
 * afterwards either way.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * Dialog for selecting the default repository connection.
 */
public class SelectRepositoryDialog
  extends RepositoryDialog
{

  public SelectRepositoryDialog()
  {
    super(StringUtils.stripMnemonic(MigrationAddinArb.getString("MIGRATION_SELECT_REPOSITORY_TEXT")), MigrationAddinArb.getString("MIGRATION_SELECT_BUTTON"), Messages.getString("SelectRepositoryDialog.0")); //$NON-NLS-1$
    // init runs before setVisible so the OK listener and help id are already in place when the
    // dialog appears.
    init();
    getGui().setVisible(true);
  }
  
  private void init()
  {
    setComboLabel(StringUtils.stripMnemonic(MigrationAddinArb.getString("MIGRATION_SELECT_REPOSITORY_TEXT")));
    setHelpId("f1_selectrepository_html"); //$NON-NLS-1$
    addokActionListener(new ActionListener() 
    {

      @Override
      public void actionPerformed(ActionEvent e)
      {
        // OK'ed the selection, update the preference appropriately
        storeSelection();
        // The dialog is hidden even when storeSelection returned early because the connection
        // lookup failed.
        getGui().setVisible(false);  
      } 
      
    });
    
  }
  
  /**
   * Stores the repository selection in user preferences
   */
  private void storeSelection()
  {
    // With nothing selected, the preference is left unchanged.
    if( getRepositoryCombo().getSelectedItem() != null )
    {
      String strConnName = (String)getRepositoryCombo().getSelectedItem();
      try
      {
        // The returned connection is discarded; the call only checks that the name resolves, and a
        // DBException ends the method before the preference is touched.
        Connections.getInstance().getConnection(strConnName);
      }
      catch( DBException e )
      {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        return;
      }
      
      String strDefault = MigrationAddin.getMigrationConfig().getDefaultRepository();
      MigrationAddin.getMigrationConfig().setDefaultRepository(strConnName);
      // The explicit open runs only when the pick equals the previous default; for example, with
      // "A" as the default, picking "A" reopens it, while picking "B" just records "B".
      if( strConnName.equals(strDefault) )
      {
        MigrationAddin.openRepository(strConnName);  
      }
    }
  }
}
