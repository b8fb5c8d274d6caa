/*
 * Builds a one-page dialog for a database node that offers either removing the migration
 * repository or installing it, chosen by whether the migration config already lists the node's
 * name as a repository. An upgrade button is added in both cases. The constructor records the name
 * and runs initialize, so the dialog exists before setVisible or getDialog is called. Each button
 * action resolves the name back to a connection through a navigator URL and hands the work to
 * RepositoryManager, which also checks the user's privileges first.
 */
package oracle.dbtools.migration.workbench.core.repository;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.util.IdeUtil;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public final class RepositoryDialog 
{
	/**
	 * Created in initialize; the remove and install listeners close it, and setVisible shows it.
	 */
	private JEWTDialog m_dlg	  = null;
	private String m_dbName		  = null;
	private DBObject m_dbObject;
	private static final long serialVersionUID = -1190029218127406490L;

	public RepositoryDialog( DBObject currNode )
	{
		// The node's object name doubles as the connection name that the config lookup and every
		// button action use.
		setDbName(currNode.getObjectName());
		m_dbObject = currNode;
		initialize();	
	}
	
	private void initialize()
	{
		String msg1 = "";
		String msg2 = "";
		JButton mainBut = null;
		
		int buttonCnt = 1;
		
		boolean existing = MigrationAddin.getMigrationConfig().isRepository(getDbName());
		
		if( existing )
		{
			msg1 = MigrationAddinArb.getString("EXISTING_REPO_TITLE");
			msg2 = MigrationAddinArb.getString("EXISTING_REPO_MESSAGE");
			mainBut = new JButton(MigrationAddinArb.getString("REPO_REMOVE_LABEL"));
			mainBut.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					RepositoryManager.removeRepository( getDbName() );
					m_dlg.closeDialog( true );
				}
			});
		}
		else
		{
			msg1 = MigrationAddinArb.getString("NEW_REPO_TITLE");
			msg2 = MigrationAddinArb.getString("NEW_REPO_MESSAGE");
			mainBut = new JButton(MigrationAddinArb.getString("REPO_INSTALL_LABEL"));
			mainBut.addActionListener(new ActionListener()
			{
	
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					// The dialog is closed before the permission check and script run, so any
					// permission message or install progress appears with the dialog already gone.
					m_dlg.closeDialog( true );
					URL url = DBURLFormatHelper.getURL("sqldev.nav", getDbName() );
					DBObject dbo = new DBObject( url );
					if ( RepositoryManager.gotUserPermission( dbo ))
					{
						RepositoryManager.findOrCreateRepositoryTables( dbo.getConnectionName() );
					}
					else
					{
						MessageDialog.information(Ide.getMainWindow(), MigrationAddinArb.getString("REPO_PERM_INFO"), null, null);
					}
				}
			});
		}
					
		JPanel controlPanel = new JPanel();
		controlPanel.add(new JLabel(msg2));
		m_dlg = OnePageWizardDialogFactory.createJEWTDialog(controlPanel, 
															null, 
															msg1, 
															6  
														);
		
		// The window is sized to the label panel's preferred size plus 100 pixels each way, e.g. a
		// 300x20 panel gives a 400x120 dialog.
		Dimension d = controlPanel.getPreferredSize();
		
		int h = (int) d.getHeight();
		h += 100;
		int w = (int) d.getWidth();
		w += 100;
		
		m_dlg.setSize(w, h);
		m_dlg.setPreferredSize(w, h);
		
		IdeUtil.centerWindow(Ide.getMainWindow(), m_dlg);
	
		// add a button for the given DB
		m_dlg.addCustomButton( mainBut );
		JButton upgradebut = new JButton(Messages.getString("RepositoryDialog.2")); //$NON-NLS-1$
		upgradebut.addActionListener(new ActionListener()
		{
	
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				try {
					URL url = DBURLFormatHelper.getURL("sqldev.nav", getDbName() );
					DBObject dbo = new DBObject( url );
					// The version is read before the permission check and passed on so the upgrade
					// starts from it; a DBException while getting the connection shows the second
					// message instead.
					int origVerion = RepositoryManager.getCurentRepoVersion( Connections.getInstance().getConnection(getDbName()) );
					if ( RepositoryManager.gotUserPermission( dbo ))
					{
						RepositoryManager.upgradeRepository( dbo.getConnectionName(), origVerion );
					}
					else
					{
						MessageDialog.information(Ide.getMainWindow(), MigrationAddinArb.getString("REPO_PERM_UPGRADE_INFO"), null, null);
					}
				} catch (DBException e1) {
					MessageDialog.information(Ide.getMainWindow(),
							Messages.getString("RepositoryDialog.3"), null, null); //$NON-NLS-1$
				}
			}
		});
		m_dlg.addCustomButton(upgradebut);

	}
	
	
	protected JEWTDialog getDialog()
	{
		return m_dlg;
	}
	private String getDbName() 
	{
		return m_dbName;
	}
	private void setDbName(String dbName) 
	{
		m_dbName = dbName;
	}

	public void setVisible(boolean visible) 
	{
		this.getDialog().setVisible(visible);
	}

}
