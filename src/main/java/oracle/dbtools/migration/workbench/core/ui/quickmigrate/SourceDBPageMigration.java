/*
 * Provides the quick-migrate wizard step where the user picks the migration source. The source is
 * either an online capture from a third-party database connection or an offline capture from a
 * capture file, with the radio buttons switching a CardLayout between an online card, an offline
 * card and a hidden "unknown" card. onEntry refreshes the connection list and, depending on wizard
 * context, may prefill the page, lock it and skip it. A forward onExit validates the choice and
 * writes SOURCE_CONN or OFF_CAPTURE_CONTROL/OFFLINE_FILE_ENCODING into the TraversableContext, and
 * it adds or removes the STEP3 commit page. getSummary and commit read the same radio buttons and
 * fields, and commit hands the result to the wizard finisher only when this page is the active
 * commit page.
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.help.HelpUtils;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb;
import oracle.dbtools.raptor.DBDevExtensionResource;
import oracle.dbtools.raptor.RaptorExtrasResources;
import oracle.dbtools.raptor.connections.ConnectionTypeRegistry;
import oracle.dbtools.raptor.connections.IConnectionPanel;
import oracle.dbtools.raptor.conntypes.RaptorClassLoader;
import oracle.dbtools.raptor.controls.ConnectionPanelUI;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.config.IdeSettings;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.WildcardURLFilter;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.controls.HyperlinkButton;
import oracle.javatools.dialogs.MessageDialog;

public class SourceDBPageMigration extends DefaultTraversablePanel 
												implements CommitListener, LayoutControl,
                                                		SummaryProvider
{
	//exclude platforms you do not want to show in the migration source selection
    private final String m_ignorePlatforms[] = {"Oracle", "TimesTen","Access"};

	/**
	 * Field initializers run before this body, so every widget exists here, and initGUI runs last
	 * so it can wire them together.
	 */
	SourceDBPageMigration() {
        super();		
        // These texts may carry mnemonic markers, which getSummary removes with
        // StringUtils.stripMnemonic before showing them.
        ResourceUtils.resButton(_rbtnOnlineCapture,QMWizardArb.getString("OnlineCapture"));
        ResourceUtils.resButton(_rbtnOfflineCapture,QMWizardArb.getString("OfflineCapture"));

		// The "pagetitle" value is read back in commit to ask whether this page is the active
		// commit page.
		putClientProperty( "pagetitle",  QMWizard.SRCDB_PAGE_ID);
	    // Registers this page under the same id, so the wizard can ask it for summary rows through
	    // getSummary.
	    QMWizard.ContextHelper.addSummaryProvider(QMWizard.SRCDB_PAGE_ID, this);
        initGUI();		
	}	
	/**
	 * Card names for _topPanel's CardLayout; initGUI adds the cards under these names and
	 * ModeActionListener shows them by the same strings, so they must stay identical.
	 */
	static final String ONLINEPANEL  = "Online Capture";
	static final String OFFLINEPANEL = "Offline Capture";    
		  	
	// Traversable support lifecycle methods
	public void onEntry(oracle.ide.panels.TraversableContext tc) {
		tc.getWizardCallbacks().wizardEnableButtons(true, true, false);
		if(_connPanel != null) {
			// The connection list is refreshed before skipIfNeeded runs, so any connection that
			// skipIfNeeded selects from context is picked from the refreshed list.
			_connPanel.resetConnections();
		}
        // decide if to skip the page depending on navigator context
		skipIfNeeded(tc);		
	}
    public void onExit(oracle.ide.panels.TraversableContext tc)
                throws oracle.ide.panels.TraversalException {
        // direction 1 is forward, 2 is backward
        if(tc.getDirection() == 1 ){
            // A TraversalException thrown here propagates out of onExit, so an invalid source
            // stops the commit-page bookkeeping below from running.
            validateAndAbsorbPage(tc);
        }          
        // A page locked by skipIfNeeded leaves the commit page list unchanged in both directions.
        if(!_pageLocked)
        {        
	        //remove source connection step from the summary step list when traversing backwards
	        if(tc.getDirection() == 2 ){
                QMWizard.ContextHelper.removeCommitPage( QMWizardArb.getString("STEP3") );
	        } else if(tc.getDirection() == 1 ){            
                QMWizard.ContextHelper.addCommitPage( QMWizardArb.getString("STEP3") );
            }
		}
    }
	public Object getExitTransition()
	{
		return null;
	}    
	
    /**
     * Appends rows to the given parent and returns that same parent, or null when parent is null.
     * Online mode adds connection and mode rows; offline mode adds file, mode and encoding rows.
     * When _rbtnUnknown holds the selection, no rows are added but the parent is still returned.
     */
    public SummaryItem getSummary(SummaryCategory parent)
    {
        SummaryCategory rootNode = null ;
		SummaryItem connNode = null;
		SummaryItem captureNode = null;
		SummaryItem encodingNode = null;
		SummaryItem captureOfflineNode = null;
		if (parent != null )
		{
			rootNode =  parent ;
			if (_rbtnOnlineCapture.isSelected())
			{
				connNode = new SummaryItem ( QMWizardArb.getString("SourceConnection"), Connections.getDisplayName(_connPanel.getConnectionName()));
				captureNode = new SummaryItem( QMWizardArb.getString("Mode"), StringUtils.stripMnemonic(_rbtnOnlineCapture.getText()));
				parent.addChild(connNode );
				parent.addChild(captureNode);
			}
			if (_rbtnOfflineCapture.isSelected())
			{

				captureOfflineNode = new SummaryItem( StringUtils.stripMnemonic(QMWizardArb.getString("ProjectOutDirLabel")), _chooser.getText().trim() );
				captureNode = new SummaryItem( QMWizardArb.getString("Mode"), StringUtils.stripMnemonic(_rbtnOfflineCapture.getText()));
				encodingNode = new SummaryItem( QMWizardArb.getString("Encoding"), _chooser.getEncoding() );

				parent.addChild(captureOfflineNode);
				parent.addChild(captureNode);
				parent.addChild(encodingNode); 
			}
		}
        return rootNode;
    }    
    /**
     * Performs no checks, because input is validated in validateAndAbsorbPage when the user leaves
     * the page going forward.
     */
    public void checkCommit( ApplyEvent ae )
    throws TraversalException {
    }
    public void commit(ApplyEvent ae)
    throws TraversalException {
        // If this page is active commit, perform commit TASK       
        ae.getTraversableContext();
        String             pageID  = (String)this.getClientProperty("pagetitle");
        // Only the page registered as active commit page finishes the wizard; for any other page,
        // commit does nothing.
        if( QMWizard.ContextHelper.isActiveCommitPage(pageID) )
        {
			Properties prop = new Properties();

            // If neither mode button is selected, the Properties object stays empty and is still
            // passed to the finisher.
            if( _rbtnOnlineCapture.isSelected() )
            {
				prop.setProperty( "CAPT_MODE", "Online");
				prop.setProperty( "CAPT_SRCCONN", _connPanel.getConnectionName());
			}
            else if( _rbtnOfflineCapture.isSelected() )
            {
				prop.setProperty( "CAPT_MODE", "Offline");
				prop.setProperty( "CAPT_OCPPATH", _chooser.getText().trim());
				prop.setProperty( "CAPT_ENCODING", _chooser.getEncoding());
            }
            QMWizard.ContextHelper.getWizardFinisher().setParamAndFinish(prop, 0);
        }
    }    
    /**
     * Nothing is rolled back because commit keeps no state of its own.
     */
    public void rollback(ApplyEvent ae) {
    }
    public void cancel(ApplyEvent ae) {
    }
       
    /**
     * Builds the page as a mode selector box on top, the CardLayout panel in the centre and the
     * add-platform link below. It then configures the file chooser and the two help links.
     */
    private void initGUI()
    {
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout( new BorderLayout() );                        
        JPanel contentPanel0 = new JPanel(); 
        JPanel contentPanelC0 = new JPanel();
        ModeActionListener actListener = new ModeActionListener();
        contentPanelC0.setLayout( new FlowLayout( FlowLayout.LEFT ) );
        
        ButtonGroup group = new ButtonGroup();
        group.add( _rbtnOnlineCapture );
        group.add( _rbtnOfflineCapture );
        // _rbtnUnknown is never added to any panel; it serves as the group's "no mode" state,
        // since selecting it deselects both visible buttons.
        group.add( _rbtnUnknown );
         
        // Only the two visible buttons get the listener, so a programmatic setSelected on
        // _rbtnUnknown fires no action and leaves the current card showing.
        _rbtnOnlineCapture.addActionListener( actListener );
        _rbtnOfflineCapture.addActionListener( actListener );

        contentPanelC0.add( _rbtnOnlineCapture );
        contentPanelC0.add( _rbtnOfflineCapture );
		
        contentPanelC0.setBorder( BorderFactory.createTitledBorder( QMWizardArb.getString("Mode") ) );
        
        _topPanel.setLayout( _cl );       	    
        
       	JPanel online_overview = new JPanel();         
        JPanel offline_overview = new JPanel();
       	online_overview.setLayout(new GridBagLayout()); 

        // A new PlatformListBuilder does all of its scanning in its constructor, so this call
        // produces a newline-separated list of the platforms whose JDBC driver loads.
        String supportedDatabases  = new PlatformListBuilder().getPlatformList(); 

        _lblAvailableDatabases.setText(supportedDatabases);
        
        String thirdPartyConnTypes[] = getThirdPartyConnectionSubtypes(); 
        // The connection panel offers only the subtypes gathered from existing non-Oracle,
        // non-TimesTen, non-ODBC connections.
        _connPanel = new ConnectionPanelUI(thirdPartyConnTypes, false);

        _connPanel.setConnectionPrompt(QMWizardArb.getString("SourceDBSelectionOverviewOn"));        
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so each component takes a whole row of
        // online_overview.
        online_overview.add(_connPanel,
                            new GridBagConstraints(0, 0, 0, 1, 1.0, 0.0,
                            GridBagConstraints.NORTH,
                             GridBagConstraints.HORIZONTAL,
                             new Insets(10, 0, 10, 0), 0, 0));

		online_overview.add(_supPlat,  new GridBagConstraints(0, 1, 0, 1, 1.0, 0.0,
                             GridBagConstraints.NORTH,
                             GridBagConstraints.BOTH, new Insets(0, 0, 0,
                             0), 0, 0));
        online_overview.add( _lblAvailableDatabases,
                             new GridBagConstraints(0, 4, 0, 1, 0.0, 0.0,
                             GridBagConstraints.NORTH,
                             GridBagConstraints.BOTH, new Insets(0, 15, 10,
                             0), 0, 0));
        online_overview.add(_checkForUpdate, new GridBagConstraints(0, 5, 0, 1, 1.0, 0.0,
                             GridBagConstraints.NORTH,
                             GridBagConstraints.BOTH, new Insets(0, 0, 0,
                             0), 0, 0));
        
        // Opens the IDE preferences on the database and third-party nodes so the user can register
        // more drivers.
        _prefDlgActivate.addActionListener( new ActionListener() {
                                       public void actionPerformed(ActionEvent e) {
                                          IdeSettings ideSettings =
                                             Ide.getSettings();                            
             
                                          String[] strArrNodeList = { DBDevExtensionResource.getString("DATABASE_INFO"),
                                                                      RaptorExtrasResources.getString("TP_INFO") };
                                          ideSettings.showDialog(Ide.getMainWindow(), strArrNodeList);
                                          
                                          // refresh the platform list once the preferences dialog is closed
                                          IdeUtil.invokeAfterRepaint(new Runnable() {
                                             // A fresh builder is needed because each instance
                                             // appends to its own StringBuilder; reusing one would
                                             // repeat every name.
                                             public void run() {
                                                String updatedPlatforms = 
                                                   new PlatformListBuilder() .getPlatformList();
                                                _lblAvailableDatabases.setText( updatedPlatforms );
                                             }
                                          });
                                          
                                       }
                                    });     

        	
        offline_overview.setLayout(new GridBagLayout());
		offline_overview.add(_lblOverview2,  new GridBagConstraints(0, 0, 0, 1, 1.0, 
                             0.0, GridBagConstraints.NORTH, 
            				 GridBagConstraints.HORIZONTAL, 
                    		 new Insets(10, 0, 10, 0), 0, 0));
        // add panel for hyperlink buttons
		JPanel accessBtnPanel = new JPanel();
		accessBtnPanel.setLayout(new GridBagLayout());
		// The label, the help link and a trailing empty label sit on one row; the filler has
		// weightx 1.0, so it absorbs the extra width and keeps the link beside the label.
		accessBtnPanel.add(_lblAccessOverview, new GridBagConstraints(0, 0, 1, 1, 0.0 ,0.0,
						  GridBagConstraints.NORTH, 
			                          GridBagConstraints.HORIZONTAL, 
			                          new Insets(10, 0, 10, 0), 0, 0));
		accessBtnPanel.add(_btnAccessOff,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                             GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 3, 10, 0), 0, 0));
		accessBtnPanel.add(new JLabel(), new GridBagConstraints(2, 0, 0, 1, 1.0, 0.0, 
        	                               GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 
                                               new Insets(10, 0, 10, 0), 0, 0));
		offline_overview.add(accessBtnPanel,  new GridBagConstraints(0, 1, 0, 1, 1.0, 0.0, 
                             GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 
                             new Insets(10, 0, 10, 0), 0, 0));
		offline_overview.add( _chooser, LayoutControl.GBC.gbc( 0, 2, 0, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X ) );
		// This empty label has weighty 1.0, so it takes the spare vertical space and keeps the
		// offline controls at the top of the card.
		offline_overview.add(new JLabel(), new GridBagConstraints(0, 3, 0, 0, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 10, 10, 0), 0, 0));    
         
        _topPanel.add( online_overview, ONLINEPANEL );
        _topPanel.add( offline_overview, OFFLINEPANEL );

        JPanel access_overview = new JPanel();
		access_overview.setLayout(new BorderLayout());
		access_overview.add( new JLabel(QMWizardArb.getString("NoInfomationAvailable")), BorderLayout.CENTER);
		// Shown only by initPageState when the page is locked and no capture mode could be
		// determined.
		_topPanel.add(access_overview, "unknown");
        
        contentPanel0.setLayout( new BorderLayout());
        contentPanel0.add( contentPanelC0, BorderLayout.NORTH );
        contentPanel0.add( _topPanel, BorderLayout.CENTER );
		JPanel contentPanel1 = new JPanel();
		contentPanel1.setLayout(new BorderLayout());
		contentPanel1.add ( _prefDlgActivate, BorderLayout.EAST  );                
        contentPanel0.add( contentPanel1, BorderLayout.SOUTH  );  
        
  		this.setLayout(new BorderLayout());                
        contentPanel.add( contentPanel0, BorderLayout.NORTH );
        // Adding contentPanel1 a second time re-parents it: Swing removes a component from its
        // previous container, so it ends up in the SOUTH region of contentPanel.
        contentPanel.add( contentPanel1, BorderLayout.SOUTH );                                 
        
        this.add( contentPanel, BorderLayout.CENTER );	
   
        // Case sensitivity of the pattern follows the local file system, so on a case-sensitive
        // system "*.ocp" does not match "X.OCP".
        _chooser.addChooseableURLFilter( new WildcardURLFilter("*.ocp", URLFileSystem.isLocalFileSystemCaseSensitive(), QMWizardArb.getString("OcpExtension") ) );       
        _chooser.addChooseableURLFilter( new WildcardURLFilter("*.xml", URLFileSystem.isLocalFileSystemCaseSensitive(), QMWizardArb.getString("AccessExtension") ) );       
        _chooser.setSelectionScope( 0 );                       
        _chooser.setSelectionMode( 0 );    
        // validateAndAbsorbPage checks existence again, and it also rejects directories.
        _chooser.setCheckIfFileExists(true);
        _chooser.showEncodings( true ); 
         
        // UI to help URL
        HelpUtils.setHelpID(this._btnAccess, "f1_qmhelp_id_for_step3");
        HelpUtils.setHelpID(this._btnAccess, "f1_qmhelp_id_for_step3");
              
        // Any exception from the help system is swallowed, so a missing help topic cannot escape
        // the event listener.
        this._btnAccess.addActionListener(new ActionListener() {
 		public void actionPerformed(ActionEvent e) {                            
  							try 
  							 {
  			HelpUtils.showHelp( SourceDBPageMigration.this._btnAccess );
  			} catch (Exception ex) {;}
  			}
  			});    

		this._btnAccessOff.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try 
				{
				 HelpUtils.showHelp( SourceDBPageMigration.this._btnAccessOff);
				} catch (Exception ex) {;}
			}
		});          
        
    }      
    
    /**
     *
     * Get the connection subtypes of the third party connections known to the connection clearinghouse.
     * @return array of connection subtypes; holds only "SuppressDefaultOracleConnections" when none is found.
     */
    private String[] getThirdPartyConnectionSubtypes() {
        // Collects the "subtype" property of every known connection, one entry per connection with
        // duplicates kept. For example, connections of subtypes oraJDBC, MySQL and MySQL give
        // ["MySQL", "MySQL"].
        String connNames[]       = Connections.getInstance().getConnNames();
        ArrayList connList       = new ArrayList();
        String platformName      = null;
        
        if( connNames != null ){
            //skip Oracle JDBC, TimesTen and ODBC Bridge
            for(String name : connNames){
                platformName = Connections.getInstance().getConnectionInfo(name).getProperty("subtype");
                if(!"oraJDBC".equals(platformName) && 
                   !"TimesTen".equals(platformName) && 
                   !"ODBCBridge".equals(platformName) ){
                    connList.add(platformName);

                }
            }
        }
		if (connList.size() == 0 ) {
			connList.add("SuppressDefaultOracleConnections"); // avoid default oracle connections
		}

        return (String[]) connList.toArray(new String[connList.size()]);
    }   

	/**
	 * Does all of its work in the constructor; getPlatformList only returns the text accumulated
	 * there.
	 */
	private class PlatformListBuilder {
		
		PlatformListBuilder() {
		 	super();
		 	initAvailablePlatforms();
		}
		 String getPlatformList(){
		 	return databaseList.toString();
		}
 		private void initAvailablePlatforms(){

 		 	// The registry result is cast to ArrayList, so any other List type would raise a
 		 	// ClassCastException here.
 		 	ArrayList connNames =  (ArrayList) ConnectionTypeRegistry.getTabNames();
 		  
 		  	String connName;

 		  	for(int i = 0; i<connNames.size(); i++){
 		   		// Reset for each platform, so a previous platform's success cannot list the next
 		   		// one.
 		   		boolean loadSuccesfully = false;
 		   		connName = (String) connNames.get(i);

 		   		try
 		   		{
 		   		 	//platforms to ignore
 		     			if(!Arrays.asList(m_ignorePlatforms).contains(connName)){
 			    			IConnectionPanel panel = ConnectionTypeRegistry.getPanelFor ((String) connName);
 									String [] drivers = panel.getSupportedDrivers();
 			     				// A platform is listed once if at least one of its drivers loads.
 			     				// For example, with two drivers where the first class is missing
 			     				// and the second loads, the name is appended once.
 			     				for(String driver: drivers){
 				    				try{
 					    				ClassLoader classLoder = RaptorClassLoader.findClassLoader(driver);
 					    				if ( classLoder != null){ 
 							 				classLoder.loadClass(driver);
 							 				loadSuccesfully = true;             
 					    				}
 				    				}
 				    				catch (Exception e){
 				    					//the Driver just doesn't seem to be available on this machine, no problem
 				    				}
 			     				}
 			    				
 			    			if(loadSuccesfully){
 					    			connName.trim();
 					    			// Each name is followed by "\n", so the MultiLineLabel shows
 					    			// one platform per line, with a trailing newline after the
 					    			// last name.
 					    			databaseList.append(connName);
 					    			databaseList.append("\n");
 			    			}
 						 	}
     				}
    				catch(Exception e){
     					// Any other failure for a platform, such as in getPanelFor or
     					// getSupportedDrivers, shows an error dialog naming it, and the loop
     					// continues with the next tab name.
     					MessageDialog.error(Ide.getMainWindow(),
         					oracle.dbtools.raptor.Messages.getString("ConnectionDialog.7") +
     						connName + "\n" + e.getMessage(),
          						oracle.dbtools.raptor.Messages.getString("ConnectionDialog.9"),
      							"f1_connectiontype_load_err_html");      
     				}
 		    	}

 		  	databaseList.toString();  	
 		}
		
		private StringBuilder databaseList = new StringBuilder();		
	}
       
    private class ModeActionListener implements ActionListener {
        /**
         * Any source other than the online button shows the offline card; only the two visible
         * buttons are registered. The add-platform link is shown only with the online card.
         */
        public void actionPerformed( ActionEvent ae )
        {
            if( ae.getSource() == _rbtnOnlineCapture )            {
                _cl.show(  _topPanel, ONLINEPANEL );
				_prefDlgActivate.setVisible(true);
            }
            else{
                _cl.show( _topPanel, OFFLINEPANEL );
				_prefDlgActivate.setVisible(false);
            }
        }
    }       


    private void lockPage(boolean lock)
    {
		// Once set, _pageLocked makes onExit skip the commit-list changes and lets initPageState
		// show the "unknown" card; nothing in this class sets it back to false.
		_pageLocked = true;
		disablePageWidgets();
	}
        
    /**
     * Acts only while _skip is true. The first block prefills the page when the context requests a
     * non-Oracle, non-MIGREPO connection type. The second block, for the converted, generate and
     * data-move actions, clears _skip, locks the page, prefills it and skips the step, so later
     * entries never skip again. When both conditions hold, initPageState runs twice.
     */
    private void skipIfNeeded(oracle.ide.panels.TraversableContext tc)
    {
		//initialize the page from context when a non-Oracle connection type was requested

		if( (_skip == true) &&
		    (QMWizard.ContextHelper.getConnType() != null) &&
			( ! "Oracle".equals(QMWizard.ContextHelper.getConnType())) &&
			( ! "MIGREPO".equals(QMWizard.ContextHelper.getConnType())) ) {
			initPageState(tc);
		}
        if( ( _skip == true ) && 
            ( QMWizard.ContextHelper.isMigrationAction() ) && 
            ( QMWizard.ContextHelper.getActionName() != null ) && 
            ( QMWizard.ContextHelper.getActionName().equals( MigrationProjectNavigatorArb.getString("CONVERTED_PAGE").trim() ) ||
              QMWizard.ContextHelper.getActionName().equals( MigrationProjectNavigatorArb.getString("GENERATE_PAGE").trim() ) ||
              QMWizard.ContextHelper.getActionName().equals( MigrationProjectNavigatorArb.getString("DATAMOVE_PAGE").trim() ) ) )
        {
            _skip = false;
			lockPage(false);
			//initialize fields according to context
			initPageState(tc);
            // Runs after initPageState, so it deselects whichever mode was clicked; summary and
            // commit then add nothing, and validateAndAbsorbPage neither checks nor writes any
            // source.
            _rbtnUnknown.setSelected( true );                   
           	tc.getWizardCallbacks().wizardSkipCurrentStep();            
        }
        
    }
    
   

    private void disablePageWidgets() 
		{
    	_lblOverview.setEnabled(false);   
      _lblOverview2.setEnabled(false);  
	    _supPlat.setEnabled(false);            
      _checkForUpdate.setEnabled(false);
      _rbtnOnlineCapture.setEnabled(false);
      _rbtnOfflineCapture.setEnabled(false);
      _lblAvailableDatabases.setEnabled(false);
	    _connPanel.setEnabled(false);
	    _chooser.setEnabled(false);
	    _prefDlgActivate.setEnabled(false);
		_btnAccess.setEnabled(false);
		_btnAccessOff.setEnabled(false);
  	}
      
    public void initPageState(TraversableContext tc){
		//try to initialize the UI fields from context
		String proj = (String) tc.get("PROJECT_NAME");

		boolean mode_online = false;
		boolean mode_offline = false;

		// Because both flags start false, |= acts as plain assignment. Online is chosen when the
		// context says online, or when the context does not say offline and the online button is
		// already selected. For example, with no mode in context and the default online selection,
		// mode_online is true and mode_offline is false. If the context reports both modes, the
		// online branch wins.
		mode_online  |= QMWizard.ContextHelper.isCaptureModeOnline() || (!QMWizard.ContextHelper.isCaptureModeOffline() && _rbtnOnlineCapture.isSelected());
		mode_offline |= QMWizard.ContextHelper.isCaptureModeOffline() || (!QMWizard.ContextHelper.isCaptureModeOnline() && _rbtnOfflineCapture.isSelected());
		if(mode_online){
			String req_conn_type = QMWizard.ContextHelper.getConnType();

			// A requested third-party type selects the requested connection. A null type, Oracle,
			// MIGREPO or MIGPROJ instead selects the project's recorded source connection, looked
			// up by the PROJECT_NAME context value.
			if(req_conn_type != null &&
			   !req_conn_type.equals("Oracle") &&
			   !req_conn_type.equals("MIGREPO") &&
			   !req_conn_type.equals("MIGPROJ")) {
				String req_conn_name = QMWizard.ContextHelper.getConnName();
				//initialize from the requested third party connection
				_connPanel.setSelectedItem(req_conn_name);
				// doClick fires ModeActionListener, which switches to the online card and shows
				// the add-platform link.
				_rbtnOnlineCapture.doClick();
			}
			else {
			    //initialize from captured database connection
				String available_conn_name = QMWizard.ContextHelper.getProjectSourceConnection(proj);
				_connPanel.setSelectedItem(available_conn_name);
				_rbtnOnlineCapture.doClick();
			}			
		}
	  else if(mode_offline){
			_chooser.setText(QMWizard.ContextHelper.getOfflineCaptureDir());
			// doClick fires ModeActionListener, which shows the offline card and hides the
			// add-platform link.
			_rbtnOfflineCapture.doClick();
		}
		else if(_pageLocked){
		   _cl.show( _topPanel, "unknown" );
           _prefDlgActivate.setVisible(false);
           // revalidate lays the page out again after the card switch and the link visibility
           // change.
           revalidate();
		}
	}
      
    /**
     * Online mode requires a non-blank connection name whose getConnection call succeeds. Online
     * mode then stores the trimmed name and nulls the offline keys. Offline mode requires an
     * existing, non-directory file; it stores its canonical path and encoding and nulls
     * SOURCE_CONN. Each branch compares the old context value with the new choice to decide
     * whether stored database lists must be dropped.
     */
    private   void validateAndAbsorbPage( TraversableContext tc ) throws TraversalException
    {   
    	String old_online_conn = (String) tc.get("SOURCE_CONN");
    	String old_offline_capture = (String) tc.get("OFF_CAPTURE_CONTROL");
		
		boolean offlineOnlineChanged = false;
	
        if (_rbtnOnlineCapture.isSelected()) {
            String connName = _connPanel.getConnectionName();
            if (connName == null || connName.trim().length() == 0)
                throw new TraversalException( QMWizardArb.getString("InvalidSrcConnection") );
          Connections conns = Connections.getInstance();                
           try {
                    // Only the success of opening the connection matters; any exception is
                    // reported as an invalid source connection.
                    conns.getConnection(connName);
                }        
                catch(Exception e) {
                    throw new TraversalException( QMWizardArb.getString("InvalidSrcConnection") );
                }
            tc.put("SOURCE_CONN", connName.trim());
            tc.put("OFFLINE_FILE_ENCODING", null);
            tc.put("OFF_CAPTURE_CONTROL", null); 
			if (old_online_conn == null || !old_online_conn.equals(connName)) {
				offlineOnlineChanged = true;
			}
        } 
        
        if (_rbtnOfflineCapture.isSelected()) {
            String captureControl = _chooser.getText().trim();
            String encoding = _chooser.getEncoding();
            String selFile;
            File fHandle;
        
            if (captureControl == null || ( ( selFile = captureControl.trim() ).length() == 0 ) )
                throw new TraversalException( QMWizardArb.getString("CaptureControlFileInvalid") );  
                  
            fHandle = new File(selFile);
            if(!fHandle.exists() || fHandle.isDirectory())
                throw new TraversalException( QMWizardArb.getString("CaptureControlFileInvalid") );                    
            
			try {
                // getCanonicalPath can throw IOException, for example when the path cannot be
                // resolved, and this is turned into a TraversalException.
                tc.put("OFF_CAPTURE_CONTROL", fHandle.getCanonicalPath());
				tc.put( "OFFLINE_FILE_ENCODING", encoding);
                tc.put("SOURCE_CONN", null);
            }
            catch (IOException ioe) {
                throw new TraversalException("Internal Error: Unable to get the canonical path : " +  selFile);
            }
			if (old_offline_capture == null || !old_offline_capture.equals(selFile)) {
				offlineOnlineChanged = true;
			}
        } 
		
		if (offlineOnlineChanged ) {
			// clear existing data
			tc.put("AVAILABLE_DB_LIST", null);
			tc.put("SELECTED_DB_LIST", null);
		}
    } 
    	
	private final MultiLineLabel _lblOverview = new MultiLineLabel( QMWizardArb.getString("SourceDBSelectionOverviewOn"));
	private final MultiLineLabel _lblOverview2 = new MultiLineLabel(QMWizardArb.getString("SourceDBSelectionOverviewOff"));	
  	/**
  	 * The true argument makes online capture the default mode until the context or the user
  	 * changes it.
  	 */
  	private final JRadioButton _rbtnOnlineCapture = new JRadioButton( "", true );
  	private final JRadioButton _rbtnOfflineCapture = new JRadioButton();
  	private final JRadioButton _rbtnUnknown = new JRadioButton();
  	private final JPanel _topPanel = new JPanel();
	private final CardLayout _cl = new CardLayout();   
	private final MultiLineLabel _lblAccessOverview = new MultiLineLabel(  QMWizardArb.getString("AccessMigrOverview")  );
	private final HyperlinkButton _btnAccess = new HyperlinkButton( "Access" );
	/**
	 * Both links carry the same text; only _btnAccessOff is placed in the offline card, and each
	 * opens help for its own button.
	 */
	private final HyperlinkButton _btnAccessOff = new HyperlinkButton( "Access" );	    
    private final MultiLineLabel _lblAvailableDatabases = new MultiLineLabel();    
	/**
	 * Not final because initGUI builds it from the current connection subtypes.
	 */
	private ConnectionPanelUI _connPanel = null;
   
    private final URLFileChooser.URLFileChooserPanel _chooser = 
        URLFileChooser.createURLFileChooserPanel(
            0, QMWizardArb.getString("OfflineFile"));
     
    private final JLabel     _supPlat           = new JLabel( QMWizardArb.getString("SupportedPlatforms") );  
  	private final MultiLineLabel _checkForUpdate = new MultiLineLabel(QMWizardArb.getString("CheckForUpdate") );
  	private final HyperlinkButton _prefDlgActivate = new HyperlinkButton(QMWizardArb.getString("AddPlatform").trim());
	/**
	 * Starts true so skipIfNeeded can act on the first entry; the skip branch sets it to false.
	 */
	private boolean _skip = true;
	private boolean _pageLocked = false;
}
