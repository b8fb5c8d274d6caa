/*
 * A wizard page where the user picks the repository connection for a migration and chooses whether
 * to truncate it. On entry it reloads the connection list, preselects the default repository, and
 * shows the truncate checkbox only when that connection already holds a repository. It may also
 * skip itself and lock its widgets once. On exit it validates the choice, stores it in the
 * traversal context, makes sure the repository tables exist, and adds or removes the STEP1 commit
 * page. When this page is the active commit page, commit() passes the same choices to the wizard
 * finisher; getSummary() reports them for the summary page.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.raptor.controls.ConnectionPanelUI;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.Element;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * Repository Page
 * <p>
 * This page is used to provide relevant information regarding Migration
 * Repository (GUI, context&validation)
 */
public class RepoPageMigration extends DefaultTraversablePanel 
	implements CommitListener, SummaryProvider
{
	private static final long serialVersionUID = 1L;
	
    /**
     * Registers this page as the summary provider for REPO_PAGE_ID before the widgets are built.
     */
    RepoPageMigration()
    {
        ResourceUtils.resButton(_chkTrunc, QMWizardArb.getString("Trunc"));
        ResourceUtils.resButton(_chkGoSummary, QMWizardArb.getString("GoToSummary"));
        // commit() reads this client property back to ask whether this page is the active commit
        // page.
        putClientProperty("pagetitle", QMWizard.REPO_PAGE_ID);
        QMWizard.ContextHelper.
        	addSummaryProvider(QMWizard.REPO_PAGE_ID, this);
       
        initGUI();
    }

    /*
     * Set Initial Data 
     * (non-Javadoc)
     * @see
     * oracle.ide.panels.DefaultTraversablePanel#onEntry(oracle.ide.panels.TraversableContext)
     */
    @Override
    public void onEntry(TraversableContext context) {

    	// The combo is filled and the default selected before the skip check, so a skipped page
    	// still holds the default repository as its selection.
    	initPageWithData(context);
        skipIfNeeded(context);

        // A locked page resets the wizard buttons with the same flags on every later entry, since
        // its own widgets stay disabled.
        if (_pageLocked) {
            context.getWizardCallbacks().wizardEnableButtons(true, true,
                false);
        }    
    }
  
    /*
     * Page Validation
     * (non-Javadoc)
     * @see
     * oracle.ide.panels.DefaultTraversablePanel#onExit(oracle.ide.panels.TraversableContext)
     */
    @Override
    public void onExit(TraversableContext context) throws TraversalException {
    	
    	// May be null when nothing is selected; it is rejected only in direction 1.
    	String repoCon = connPanel.getConnectionName();  
    	
    	// Check for Repository connection non-null when moving forward (direction 1)
 		if (context.getDirection() == 1) {
    		if(repoCon == null) {
        		throw new TraversalException(QMWizardArb.getString("RepoConnBad"));
        	} else if(repoCon.trim().length() == 0) {
        		throw new TraversalException(QMWizardArb.getString("RepoConnBad"));
        	}
 		}
 		
 		// Check for Repository Connection and save data using TRAVERSAL_CONTEXT
 		context.put("REPOSITORY_CONNECTION", repoCon);
 		
 		// Check if Repository needs to be truncated 
 		context.put("TRUNCATE", _chkTrunc.isSelected());

        // Invoke Repository checker for the path chosen
        RepositoryManager.findOrCreateRepositoryTables(repoCon);

        // A locked page leaves the commit page list as it is.
        if(!_pageLocked) {
        	/* It is not Active Commit Page */
	        if(context.getDirection() == 2){
	        	// Direction 2 unregisters STEP1 and direction 1 registers it; any other direction
	        	// changes nothing.
	        	QMWizard.ContextHelper.
	        		removeCommitPage(QMWizardArb.getString(
	        				"STEP1"));
	        } else if(context.getDirection() == 1) {
	        	QMWizard.ContextHelper.
	        		addCommitPage(QMWizardArb.getString(
	        				"STEP1"));
	        }
        }
    }
    
    /**
	 * Method indicates that the user has choosen to go the summary page as an
	 * 'exit' transition
	 */
	public Object getExitTransition() {
		// Null means no special transition; only the checked box yields the summary transition
		// key.
		Object otransition = null;
		if (_chkGoSummary.isSelected()) 
		{
			otransition = "TRANSITION_TO_SUMMARY";
		} 
		return otransition;
	}

	/*
     * Callback Implementation of SummaryProvider Interface
     */
    @Override
    public SummaryItem getSummary(SummaryCategory category) {
		// get summary from Panel object
		String iName = null;
		String iValue = null;
		/*
		 * Summary item name values come from the resource bundle
		 */
		SummaryCategory returnThis;
		// A null category asks for a new top-level Repository category holding the connection's
		// display name. Otherwise the create and truncate items are appended to the caller's
		// category, which is then returned.
		if (category == null) {
			// Return top level category
			returnThis = new SummaryCategory(
					QMWizardArb.getString("Repository"), null);

			iName = QMWizardArb.getString("RepoConnName");
			iValue = Connections.getDisplayName(connPanel.getConnectionName());
			SummaryItem item = new SummaryItem(iName, iValue);
			returnThis.addChild(item);
		} else {
			// Return page specific summaries
			iName = QMWizardArb.getString("CreateRepo");
			// This item carries no value, only its label.
			SummaryItem item = new SummaryItem(iName, null);
			category.addChild(item);

			// Truncate is reported as Yes or No from the checkbox as it is now.
			if (_chkTrunc.isSelected()) {
				iName = QMWizardArb
						.getString("TruncateRepos");
				iValue = QMWizardArb.getString("Yes");
				item = new SummaryItem(iName, iValue);
			} else {
				iName = QMWizardArb
						.getString("TruncateRepos");
				iValue = QMWizardArb.getString("No");
				item = new SummaryItem(iName, iValue);
			}
			category.addChild(item);
			returnThis = category;
		}
		return returnThis;
	}

    /*
     * Context-bound commitListener implementation.
     * Nothing is checked before commit.
     */
	public void checkCommit(ApplyEvent event) throws TraversalException {
		// Nothing is validated, so this never blocks the commit.
		return;
	}

    /*
     * Context-bound commit method.
     * @see oracle.ide.panels.CommitListener#commit(oracle.ide.panels.ApplyEvent)
     */
	public void commit(ApplyEvent event) throws TraversalException {
		
		String activePageId = (String)getClientProperty(
				"pagetitle");
		
		try {
			// When another page is the active commit page, commit does nothing here.
			if (QMWizard.ContextHelper.isActiveCommitPage(activePageId) ) {
			    Properties params = new Properties();
			    
			    // These keys differ from the context keys REPOSITORY_CONNECTION and TRUNCATE that
			    // onExit writes.
			    params.put("REPO_CONN", connPanel.getConnectionName());
			    params.put("REPO_TRUNC", _chkTrunc.isSelected());
				// Set Context Element as parameter for the context
			    Element oContextElement = QMWizard.ContextHelper.getContextElement();
			    // Added only when present, because a Properties table, like any Hashtable, rejects
			    // null values.
			    if(oContextElement != null) {
				    params.put("CTX_ELEMENT", oContextElement);
			    }
			    Object o = null;
			    // Hand the parameters to the wizard finisher and finish
			    QMWizard.ContextHelper.getWizardFinisher().setParamAndFinish(params,
			            2);
			}
        } catch (Exception e) {
            // Any failure, including one from the finisher, reaches the wizard as a
            // TraversalException carrying the original message.
            throw new TraversalException(e.getMessage());
        }
		
	}
	
	/*
     * Rollback Implementation of CommitListener Interface
     */
	public void rollback(ApplyEvent event) {
		/* No changes to be rolled back */
	}

	/*
     * Cancel Implementation of CommitListener Interface
     */
	public void cancel(ApplyEvent event) {
		/* No Cleanup is done on cancel */
	}
   
	/**
     * Initialise the GUI
     */
    private final void initGUI() {
    	JPanel _pnlContent = new JPanel();
    	_pnlContent.setLayout(new BorderLayout()); 
    	JPanel _pnlMiddle = new JPanel();
		JPanel _pnlBottom = new JPanel();
		connPanel = new ConnectionPanelUI(true,false);
		// Each combo change re-checks whether the chosen connection has a repository; this is
		// suppressed while the list is being reset.
		connPanel.addComboListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                if (!_resetting)
                {
                	hideTruncIfNoRepository(connPanel.getConnectionName());
                }
            }
        });
		connPanel.setConnectionPrompt(QMWizardArb.getString("RepoOverview"));
        _pnlMiddle.setLayout(new BorderLayout());
        _pnlMiddle.add(connPanel, BorderLayout.NORTH);
        // The connection chooser sits above the truncate checkbox, and the go-to-summary checkbox
        // sits at the bottom left.
        _pnlMiddle.add(_chkTrunc, BorderLayout.SOUTH);

        _pnlBottom.setLayout(new FlowLayout(FlowLayout.LEFT));
        _pnlBottom.add(_chkGoSummary);

        JPanel _pnlTop = new JPanel();
        _pnlTop.setLayout(new BorderLayout());
        _pnlTop.add(_pnlMiddle, BorderLayout.NORTH);

        this.setLayout(new BorderLayout());    
        _pnlContent.add(_pnlTop, BorderLayout.NORTH);
        
        _pnlContent.add(_pnlBottom,BorderLayout.SOUTH);
        add(_pnlContent,BorderLayout.CENTER);
    }
    
    /**
     * Setting _pageLocked makes onExit leave the commit pages alone and makes onEntry reset the
     * buttons.
     */
    private void lockPage(boolean disable) {
        _pageLocked = true;
        disablePageWidgets();
    }
    
    private void skipIfNeeded(TraversableContext context) {
    	
        // _skip is cleared on the first skip, so the page is skipped at most once. If the action
        // name or default repository is missing, _skip stays true and the check repeats on the
        // next entry.
        if (_skip)
        {
            if (QMWizard.ContextHelper.getActionName() != null
                && QMWizard.ContextHelper.getDefaultRepository() != null)
            {
                _skip = false;
                lockPage(false);
                context.getWizardCallbacks().wizardSkipCurrentStep();
                return;
            }
        }
    }
    
    private void disablePageWidgets()
    {
        _chkTrunc.setEnabled(false);
        _chkGoSummary.setEnabled(false);
        connPanel.setEnabled(false);
    }
    
    /*
     * Initialise Page with relevant data from context
     */
    private void initPageWithData(TraversableContext context)
    {
        // _resetting keeps the item listener quiet while resetConnections changes the selection;
        // the single check at the end then uses the final choice.
        if (connPanel != null)
        {
            _resetting = true;
            connPanel.resetConnections();
            _resetting = false;
        }
        // A null or blank default repository leaves the selection that resetConnections produced.
        String sName = QMWizard.ContextHelper.getDefaultRepository();
        if (sName != null && sName.trim().length() > 0)
        {
        	connPanel.setSelectedItem(sName);
        }
       hideTruncIfNoRepository(connPanel.getConnectionName());
    }

    /**
     * Failure to find the connection or to query it counts as no repository. The box is also
     * deselected, so onExit, commit and the summary report no truncation for a hidden checkbox.
     */
    private void hideTruncIfNoRepository(String name) {
		boolean repExists;
		try {
            repExists = RepositoryManager.doesRepositoryExist(Connections.getInstance().getConnection(name));
        } catch (Exception e) {
            // suppress
            repExists = false;
        }		
		if (repExists) {
			_chkTrunc.setVisible(true);
		}
		 else {
			 _chkTrunc.setSelected(false);
			 _chkTrunc.setVisible(false);
		 }
	}
	
	/**
	 * Read by onExit, commit and getSummary; hideTruncIfNoRepository controls whether it is
	 * visible.
	 */
	private final JCheckBox _chkTrunc = new JCheckBox();
 	private final JCheckBox _chkGoSummary = new JCheckBox();
	
 	private ConnectionPanelUI connPanel = null;
    /**
     * True only during resetConnections in initPageWithData.
     */
    private boolean         _resetting     = false;
    
    /**
     * Starts true and is cleared by the first skip.
     */
    private boolean         _skip            = true;
    /**
     * Set only by lockPage and never cleared.
     */
    private boolean         _pageLocked      = false;

}
