/*
 * Builds the quick-migrate wizard page where the user picks online or offline data move, the
 * source and target connections or the script directory, and whether target objects are truncated.
 * Two radio buttons switch a CardLayout between the online and offline option panels. onEntry
 * restores the choices from the traversable context. onExit validates them and writes them back
 * when moving forward, and commit packs them into a Properties object for the wizard finisher. The
 * page also registers itself as the summary provider for its page ID and, while unlocked, adds or
 * removes its step as a commit page.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.migration.workbench.core.preferences.DataMovePreferencesPane;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPreferences;
import oracle.dbtools.raptor.controls.ConnectionPanelUI;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.config.IdeSettings;
import oracle.ide.model.Element;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.controls.HyperlinkButton;

/**
 * The panel for collecting information about online/offline Data Move
 * 
 */
public class MoveDataPageMigration 
extends DefaultTraversablePanel
implements CommitListener,  SummaryProvider {
	
	/**
	 * Card keys: the same constants are used when adding the two option panels to _topPanel and
	 * when the mode listener shows one of them, so they must stay distinct.
	 */
	static final String ONLINEPANEL = "Online Capture"; //$NON-NLS-1$
	static final String OFFLINEPANEL = "Offline Capture";  //$NON-NLS-1$

	/**
	 * Online option panel: a heading label across the first row, then the source chooser at column
	 * 0 and the target chooser at column 2, which takes the spare width.
	 */
	private class OnlineDMOptions extends DefaultTraversablePanel {

		OnlineDMOptions() {
			super();
			
			setLayout(new GridBagLayout());
			
			final boolean isOnline = true;
			// The target chooser is stored in the outer _connectPanel field, and the source
			// chooser in _connectPanel2; this constructor runs while the outer _onlinePanel field
			// is being initialized.
			_connectPanel = new ConnectionPanelUI(isOnline, false);	   		 
			_connectPanel.setConnectionLabel(QMWizardArb.getString("MoveTarget").trim());		        
			_connectPanel.setConnectionPrompt(""); //$NON-NLS-1$
			
			String [] thirdPartyConnectionSubtypes = getThirdPartyConnectionSubtypes();
            // The source chooser is built from the connection subtypes gathered below, so its
            // input reflects the connections defined when this page object is created.
            _connectPanel2 = new ConnectionPanelUI (thirdPartyConnectionSubtypes, false);
            _connectPanel2.setConnectionLabel(QMWizardArb.getString("MoveSource").trim());              
            _connectPanel2.setConnectionPrompt("");
			
			// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the overview label fills the
			// whole first row above both choosers.
			add (new JLabel(QMWizardArb.getString("MoveDataOnlineOverview")), new GridBagConstraints(
	                0, 0, 0, 1, 0.0, 1.0, GridBagConstraints.NORTH,
	                GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));		 
			add (_connectPanel2, new GridBagConstraints(
		                0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
		                GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
			add (_connectPanel, new GridBagConstraints(
		                2, 1, 0, 1, 1.0, 0.0, GridBagConstraints.NORTH,
		                GridBagConstraints.BOTH, new Insets(10, 10, 10, 0), 0, 0));
		}
		
        /**
         * Returns the subtype property of every defined connection except the two subtypes
         * rejected by the string tests, one entry per connection, so duplicates are kept. For
         * example, three connections with subtypes oraJDBC, X and X give [X, X]. If there are no
         * connection names, the result is an empty array, not null.
         */
        private String [] getThirdPartyConnectionSubtypes() {
            String []  connNames = oracle.dbtools.raptor.utils.Connections.getInstance().getConnNames();
            String []  connSubtypes=null;
            ArrayList<String> list = new ArrayList<String>();
            String subType = null;
            if(connNames!=null)
            {
                for(String connName: connNames)
                {
                    subType = oracle.dbtools.raptor.utils.Connections.getInstance().getConnectionInfo(connName).getProperty("subtype");   //$NON-NLS-1$
                    if (!"oraJDBC".equals(subType)  && !"TimesTen".equals(subType)) { //$NON-NLS-1$ //$NON-NLS-2$
                        list.add(subType);
                    }
                }
            }
            connSubtypes =  (String[])(list.toArray(new String[list.size()]));
            return connSubtypes;
        }

        private final MultiLineLabel _lblOverview = new MultiLineLabel (
				QMWizardArb.getString("MoveDataOnlineOverview")); //$NON-NLS-1$

	}

	/**
	 * Offline option panel: an overview text and, below it, the label pair showing the data-move
	 * script directory, which onEntry fills in and getSummary and commit read back.
	 */
	private class OfflineDMOptions extends DefaultTraversablePanel {

		OfflineDMOptions() {
			super();			
			setLayout(new GridBagLayout());

			add(_lblOverview2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
					GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 10, 0), 0, 0));
			
			final JPanel scriptDirPanel = new JPanel();
			scriptDirPanel.setLayout(new GridBagLayout());

			scriptDirPanel.add(_lblOffDataScriptDir, new GridBagConstraints(0,
					0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
					GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));
			scriptDirPanel.add(_lblOffDataScriptDirVal,
					new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.NONE, new Insets(0, 10, 10, 0),
							0, 0));
			// Empty filler with REMAINDER width and weightx 1.0 takes up the extra width, so the
			// directory label pair stays on the left.
			scriptDirPanel.add(new JLabel(), new GridBagConstraints(2, 0, 0, 1, 1.0, 0.0,
					GridBagConstraints.NORTH,
					GridBagConstraints.BOTH, new Insets(0, 0, 5, 0),
					0, 0));

			add(scriptDirPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
					GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 10, 0), 0, 0));
		}

		/**
		 * Inner-class field initializers run before the constructor body, so these labels already
		 * exist when the constructor adds them.
		 */
		private final MultiLineLabel _lblOverview2 = new MultiLineLabel (
		QMWizardArb.getString("MoveDataOfflineOverview")); //$NON-NLS-1$

		private final JLabel _lblOffDataScriptDir = new JLabel(
				QMWizardArb.getString("OfflineDSD")); //$NON-NLS-1$
		private final JLabel _lblOffDataScriptDirVal = new JLabel();

	}
	
	/**
	 * To use ResourceUtils for displaying localized texts
	 */
	MoveDataPageMigration() {
			
		// Applies the localized texts to the check box and radio buttons. The pagetitle client
		// property is read back in commit to ask whether this page is the active commit page. The
		// page is registered as summary provider for that same ID before the layout is built.
		ResourceUtils.resButton(_chkTruncData, QMWizardArb.getString("TruncData"));				 //$NON-NLS-1$
		ResourceUtils.resButton(_rbtnOnlineCapture, QMWizardArb.getString("OnlineCapture")); //$NON-NLS-1$
		ResourceUtils.resButton(_rbtnOfflineCapture, QMWizardArb.getString("OfflineCapture")); //$NON-NLS-1$
		putClientProperty("pagetitle", //$NON-NLS-1$
				QMWizard.MVDAT_PAGE_ID);
		
		QMWizard.ContextHelper.addSummaryProvider(
				QMWizard.MVDAT_PAGE_ID, this); 
			
		initGUI();
	}
			
	/*
	 * Fills in the offline script directory and restores the page state
	 * from the context.
	 * 
	 * @see oracle.ide.panels.TraversablePanel#onEntry(oracle.ide.panels.TraversableContext)
	 */
	public void onEntry(TraversableContext context) {
		
		
		// The script directory is the context's OUTPUT_DIR joined to the localized data-move
		// folder name with the platform separator; for example, OUTPUT_DIR /tmp/out and a folder
		// name datamove give /tmp/out/datamove.
		_offlinePanel._lblOffDataScriptDirVal.setText(
				((String)(context.get("OUTPUT_DIR"))) + 
				File.separator + QMWizardArb.getString("DataMove")); //$NON-NLS-1$
		
		// initPageState may select a mode button; its doClick also switches the visible card.
		initPageState(context);
	
		// A locked page resets the wizard buttons after the state is restored, passing true for
		// the first two flags and false for the third.
		if (_pageLocked)
			context.getWizardCallbacks().wizardEnableButtons(true, true, false);
	}
	
	/*
	 * Validates the page when moving forward and registers or removes this
	 * page as a commit page depending on the traversal direction.
	 * 
	 * @see oracle.ide.panels.TraversablePanel#onExit(oracle.ide.panels.TraversableContext)
	 */
	public void onExit(TraversableContext context) throws TraversalException {
						
		// 1 = forward, 2 = backward
		if (context.getDirection() == 1) {
			// Validation runs first, so a TraversalException stops the exit before the commit page
			// is registered below. Moving backward skips validation, so an incomplete page can
			// still be left.
			validateAndAbsorbPage(context);
		}
						
		// Moving back removes this step from the commit pages and moving forward adds it, keyed by
		// the localized STEP8 text; a locked page leaves the commit list untouched.
		if (!_pageLocked) {
			if (context.getDirection() == 2)
				QMWizard.ContextHelper.removeCommitPage(QMWizardArb.getString("STEP8")); //$NON-NLS-1$
			else if (context.getDirection() == 1)
			QMWizard.ContextHelper.addCommitPage(QMWizardArb.getString("STEP8")); //$NON-NLS-1$
		}
	
	}
		
	/*
	 * Adds the data move choices of this page to the given summary node.
	 */
	public SummaryItem getSummary(SummaryCategory node) {
		
		// Returns null for a null node; otherwise it adds children to the given node and returns
		// that same node. Online adds the mode and the target connection's display name; offline
		// adds the mode and the script directory; the truncation row is always added. Example:
		// online selected with truncation unchecked gives three children: online mode, target
		// connection, and truncation No.
		SummaryCategory rootNode = null;
		SummaryItem subnode = null;
		
		if (node != null) {
			rootNode = node;
			
			if (_rbtnOnlineCapture.isSelected()) {
	
				// The same resource string labels the radio button, so its mnemonic marker is
				// stripped before it is shown as plain summary text.
				subnode = new SummaryItem(QMWizardArb.getString("DMGenMode"),  //$NON-NLS-1$
						StringUtils.stripMnemonic(QMWizardArb.getString("OnlineCapture"))); //$NON-NLS-1$
				rootNode.addChild(subnode);
	
				subnode = new SummaryItem(QMWizardArb.getString("TargetConnection"),  //$NON-NLS-1$
						Connections.getDisplayName(_connectPanel.getConnectionName()));
				rootNode.addChild(subnode);
	
			}
	
			if (_rbtnOfflineCapture.isSelected())
			{
				subnode = new SummaryItem(QMWizardArb.getString("DMGenMode"),  //$NON-NLS-1$,
						StringUtils.stripMnemonic(QMWizardArb.getString("OfflineCapture"))); //$NON-NLS-1$
				rootNode.addChild(subnode);
	
				subnode = new SummaryItem(QMWizardArb.getString("GenDir2"), _offlinePanel._lblOffDataScriptDirVal.getText()); //$NON-NLS-1$
				rootNode.addChild(subnode);
			}
	
			if (_chkTruncData.isSelected()) {
				subnode = new SummaryItem(StringUtils.stripMnemonic(QMWizardArb.getString("TruncData")), QMWizardArb.getString("Yes")); //$NON-NLS-1$ //$NON-NLS-2$
				rootNode.addChild(subnode);
			}
	
			else {
				subnode = new SummaryItem(StringUtils.stripMnemonic(QMWizardArb.getString("TruncData")), QMWizardArb.getString("No")); //$NON-NLS-1$ //$NON-NLS-2$
				rootNode.addChild(subnode);
			}
		}
		return rootNode;
	}
	
	public void checkCommit(ApplyEvent event)throws TraversalException {
		
	}
	
	
	/*
	 * Collects the data move parameters and hands them to the wizard
	 * finisher when this page is an active commit page.
	 */
	
	public void commit(ApplyEvent event) throws TraversalException {
		
		event.getTraversableContext();

		// The check uses the pagetitle client property set in the constructor; when this page is
		// not the active commit page, nothing is sent to the finisher.
		if (QMWizard.ContextHelper.isActiveCommitPage(
				(String) getClientProperty("pagetitle"))) { //$NON-NLS-1$
			// Online mode records the source name from _connectPanel2 and the target name from
			// _connectPanel. Offline mode records the trimmed script directory. With neither
			// button selected, no DM_MODE is written.
			Properties param = new Properties();
			if (_rbtnOnlineCapture.isSelected()) 
			{
				param.put ("DM_MODE", "Online");  //$NON-NLS-1$ //$NON-NLS-2$
				param.put ("DM_SRCCONN", _connectPanel2.getConnectionName()); //$NON-NLS-1$
				param.put ("DM_TGTCONN", _connectPanel.getConnectionName()); //$NON-NLS-1$
			}
			else if (_rbtnOfflineCapture.isSelected()) {
				param.put ("DM_MODE", "Offline"); //$NON-NLS-1$ //$NON-NLS-2$
				param.put ("DM_SCRIPTDIR", _offlinePanel._lblOffDataScriptDirVal.getText().trim()); //$NON-NLS-1$
			}
			// Properties is a Hashtable, which rejects null values, so each object fetched from
			// the context helper is added only when non-null.
			MdConnection conn = QMWizard.ContextHelper.getCapturedConnectionObject();
			if ( conn != null)
				param.put ("CONV_CATPCONN", conn); //$NON-NLS-1$
			// Autoboxed, so DM_TRUNC_ENABLED holds a Boolean object rather than a property string.
			param.put ("DM_TRUNC_ENABLED", _chkTruncData.isSelected()); //$NON-NLS-1$
			
			MdProject proj = QMWizard.ContextHelper.getProject();
			if (proj != null)
				param.put("PARAM_PROJ", proj); //$NON-NLS-1$
			
			conn = QMWizard.ContextHelper.getConvertedConnectionObject();
			if ( conn != null)
				param.put ("CONV_CONVCONN", conn); //$NON-NLS-1$
			
			Element contextElement = QMWizard.ContextHelper.getContextElement();
						
			if (contextElement != null)
				param.put ("CTX_ELEMENT", contextElement); //$NON-NLS-1$
						
			// The finisher receives the parameter set and the constant 64 only from inside this
			// branch.
			QMWizard.ContextHelper.getWizardFinisher().setParamAndFinish (param, 
																64);
			
		}
	}
	
	/*
	 * This method gets called by the primary panel so as to finally revert all the data in the parameters hashtable 
	 * in case of commit roll back. Primary panel will issue a roll back based on the exception thrown by page's commit method.
	 */
	
	public void rollback(ApplyEvent event) {
		
	}
	

	/*
	 * This method gets called by the primary panel so as to finally clean all the data in the parameters hashtable 
	 * in case of transaction gets cancelled. Primary panel will issue a cancle method call.
	 * 
	 * @see
	 * oracle.ide.panels.CommitListener#cancel(oracle.ide.panels.ApplyEvent)
	 */
	public void cancel(ApplyEvent event) {
		
	}
	
	private void initGUI() {
		
		// Lays out, top to bottom, the mode radio group, the card panel holding the online and
		// offline options, and the truncation check box. Below them is a hyperlink that opens the
		// preferences dialog.
		final JPanel mainPanel = new JPanel(); 
		mainPanel.setLayout(new BorderLayout());
		final JPanel modePanel = new JPanel(); //to indicate mode preferences
		final JPanel contentPanel = new JPanel();

		//setting listener to card layout for ONLINE & OFFLINE capture mode
		final ModeActionListener listener = new ModeActionListener(); 

		modePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// The ButtonGroup makes the two modes mutually exclusive, and both buttons share one
		// listener that flips the card.
		final ButtonGroup group = new ButtonGroup();
		group.add(_rbtnOnlineCapture);
		group.add(_rbtnOfflineCapture);
		
		_rbtnOnlineCapture.addActionListener(listener);
		_rbtnOfflineCapture.addActionListener(listener);
			
		modePanel.add(_rbtnOnlineCapture);
		modePanel.add(_rbtnOfflineCapture);

		modePanel.setBorder(BorderFactory.createTitledBorder(
				QMWizardArb.getString("Mode"))); //$NON-NLS-1$

		// Using double panel onlineCapture panel & offlineCapture panel for displaying CARD LAYOUT panels
		_topPanel.setLayout(_cl); // PANEL FOR CARD LAYOUT 
		// CardLayout first shows the earliest card added, which is the online panel; this matches
		// the online button being selected at construction.
		_topPanel.add(_onlinePanel, ONLINEPANEL);
		_topPanel.add(_offlinePanel, OFFLINEPANEL);

		contentPanel.setLayout(new GridBagLayout());
		contentPanel.add(modePanel, new GridBagConstraints(
				0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
		contentPanel.add(_topPanel, new GridBagConstraints(0, 1, 1, 1, 1.0,
				0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(10, 0, 0, 0), 0, 0));

		
		final JPanel linkPanel = new JPanel();	
		linkPanel.setLayout(new BorderLayout());
		linkPanel.add(_prefDlgActivate, BorderLayout.EAST);
		contentPanel.add(_chkTruncData, new GridBagConstraints(
				0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
		// Filler with REMAINDER size and weighty 1.0 takes the leftover height, so the rows above
		// stay at the top.
		contentPanel.add(new JLabel(), new GridBagConstraints(0, 3, 0, 0, 1.0,
				1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

		_prefDlgActivate.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Opens the IDE preferences dialog over the main window, listing the migration and
				// data move categories.
				final IdeSettings prefs = Ide.getSettings();
				String[] categoryList = new String[]{MigrationPreferences.TITLE, DataMovePreferencesPane.TITLE};
				prefs.showDialog( Ide.getMainWindow(), categoryList );	
			}
		});
		
		// The whole page is a single component in the BorderLayout CENTER region; initPageState
		// may later add a notice to that same region.
		setLayout(new BorderLayout());
		mainPanel.add(contentPanel, BorderLayout.NORTH);
		mainPanel.add(linkPanel, BorderLayout.SOUTH);
		add(mainPanel, BorderLayout.CENTER);
	}

	//class handling listener for Mode panel and changes the card layout
	private class ModeActionListener implements ActionListener {
		
		/**
		 * Anything other than the online button shows the offline card; the listener is attached
		 * only to the two mode buttons.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == _rbtnOnlineCapture) {
				_cl.show(_topPanel, ONLINEPANEL);
			} else {
				_cl.show(_topPanel, OFFLINEPANEL);
			}
		}
	}

	/**
	 * Restores the mode from the GEN_MODE_ONLINE and GEN_MODE_OFFLINE context flags, treating an
	 * absent flag as false; online wins if both are true. doClick is used rather than setSelected
	 * because it fires the mode listener, which also switches the card.
	 */
	private void initPageState(final TraversableContext context) {
			
		boolean gen_mode_online = context.get("GEN_MODE_ONLINE") != null ? //$NON-NLS-1$
				((Boolean)(context.get("GEN_MODE_ONLINE"))).booleanValue() :  //$NON-NLS-1$
				false;
		boolean gen_mode_offline = context.get("GEN_MODE_OFFLINE") != null ?  //$NON-NLS-1$
				((Boolean)(context.get("GEN_MODE_OFFLINE"))).booleanValue() : //$NON-NLS-1$
				false;
				
		if (gen_mode_online)
		{
			_rbtnOnlineCapture.doClick();
			String dmconn = (String)(context.get("TARGET_CONN")); //$NON-NLS-1$
			String srcdmconn = (String)(context.get("SOURCE_CONN")); //$NON-NLS-1$
			
			// Both choosers are reset first, then given the trimmed SOURCE_CONN and TARGET_CONN
			// names when these are non-blank; a name of only spaces counts as blank and leaves the
			// chooser reset.
			if (_connectPanel != null)
			{
				_connectPanel.resetConnections();
			}
			if (_connectPanel2 != null)
			{
			    _connectPanel2.resetConnections();
			}
			
			if (srcdmconn!=null && srcdmconn.trim().length() > 0) {
	               String con2 = srcdmconn.trim();
	               _connectPanel2.setConnectionName(con2);
            }
			if (dmconn!=null && dmconn.trim().length() > 0) {
	               String con1 = dmconn.trim();
	               _connectPanel.setConnectionName(con1);
            }
		
			
			
		}
		else if (gen_mode_offline)
		{
			_rbtnOfflineCapture.doClick();
			
		}
		else
		{
			// With no mode recorded, a locked page places a no-information label in the CENTER
			// region, where BorderLayout lays out the last component added; revalidate then lays
			// the page out again.
			if (_pageLocked)
			{
				add (new JLabel(
						QMWizardArb.getString("NoInfomationAvailable")), BorderLayout.CENTER); //$NON-NLS-1$
							this.revalidate();
			}
		}
	}
	
	/**
	 * Sets the lock flag to true; once locked, the page stays locked for the life of this object.
	 */
	private void lockPage(boolean lock) {
		_pageLocked = true;
	}

	/**
	 * Runs only when moving forward. In online mode, the target name must be non-blank and is
	 * written trimmed to TARGET_CONN before the connection is looked up, so a failed lookup still
	 * leaves the name in the context. The source name goes through the same steps under
	 * SOURCE_DM_CONN. Any exception from getConnection becomes a TraversalException that keeps the
	 * user on the page. Example: a target of " hr " is stored as "hr".
	 */
	private void validateAndAbsorbPage(TraversableContext context)
			throws TraversalException {
				
		if (_rbtnOnlineCapture.isSelected())
		{			
			String con1 = _connectPanel!=null?_connectPanel.getConnectionName():null;
			String con2 = _connectPanel2!=null?_connectPanel2.getConnectionName():null;

			if (con1 == null || con1.trim().length() <= 0)
				throw new TraversalException(
						QMWizardArb.getString("InvalidTgtConnection")); //$NON-NLS-1$
			else 
			{
				context.put("TARGET_CONN", con1.trim());					 //$NON-NLS-1$
				try {
					
					oracle.dbtools.raptor.utils.Connections.getInstance().getConnection(con1);
				} catch (Exception ex)
				{
					throw new TraversalException(
							QMWizardArb.getString("InvalidTgtConnection")); //$NON-NLS-1$
				}
			} //end else 
            if (con2 == null || con2.trim().length() <= 0)
                throw new TraversalException(
                        QMWizardArb.getString("InvalidTgtConnection")); //$NON-NLS-1$
            else 
            {
                context.put("SOURCE_DM_CONN", con2.trim());                  //$NON-NLS-1$
                try {
                    
                    oracle.dbtools.raptor.utils.Connections.getInstance().getConnection(con2);
                } catch (Exception ex)
                {
                    throw new TraversalException(
                            QMWizardArb.getString("InvalidSrcConnection")); //$NON-NLS-1$
                }
            } //end else 
			// The two mode flags are written as a complementary pair, so later pages see exactly
			// one mode set.
			context.put("DATMV_MODE_ONLINE", Boolean.valueOf(true)); //$NON-NLS-1$
			context.put("DATMV_MODE_OFFLINE", Boolean.valueOf(false)); //$NON-NLS-1$
			
		}
		else if (_rbtnOfflineCapture.isSelected())
		{
			context.put("DATMV_MODE_OFFLINE", Boolean.valueOf(true)); //$NON-NLS-1$
			context.put("DATMV_MODE_ONLINE", Boolean.valueOf(false));	 //$NON-NLS-1$
			
		}
		else //should we force these values?
		{
			// With neither button selected, the helper clears the stored mode instead of flags
			// being written.
			QMWizard.ContextHelper.clearScriptGenMode();
		}
		
		// The truncation flag is written on every forward exit, whichever mode branch ran.
		if (_chkTruncData.isSelected())		
			context.put("TRUNC_TARGET_OBJECTS",Boolean.valueOf(true)); //$NON-NLS-1$
		else
			context.put("TRUNC_TARGET_OBJECTS",Boolean.valueOf(false)); //$NON-NLS-1$
		
	}
	
	/**
	 * Online is the default selection, matching the card that CardLayout shows first.
	 */
	private final JRadioButton _rbtnOnlineCapture = new JRadioButton("", true); //$NON-NLS-1$
	private final JRadioButton _rbtnOfflineCapture = new JRadioButton(""); //$NON-NLS-1$

	private final JPanel _topPanel = new JPanel();
	private final CardLayout _cl = new CardLayout();
	private final JCheckBox _chkTruncData = new JCheckBox();
	private final OnlineDMOptions _onlinePanel = new OnlineDMOptions();
	private final OfflineDMOptions _offlinePanel = new OfflineDMOptions();
	private final HyperlinkButton _prefDlgActivate =
        new HyperlinkButton(QMWizardArb.getString("AdvanceOptions").trim()); //$NON-NLS-1$	
	
	/**
	 * Set only by lockPage and never cleared. When true, onEntry resets the wizard buttons,
	 * initPageState may show a notice, and onExit leaves the commit pages alone.
	 */
	private boolean _pageLocked = false;
	/**
	 * Target chooser (the source chooser is _connectPanel2). Both are assigned inside
	 * OnlineDMOptions while _onlinePanel is initialized. An initializer added to either field
	 * would run afterwards and overwrite that assignment.
	 */
	private ConnectionPanelUI _connectPanel;
	private ConnectionPanelUI _connectPanel2;
}
