/*
 * Wizard page where the user picks how migration scripts are generated: online, against a
 * connection chosen in a connection panel, or offline into a script directory. It also asks
 * whether target objects are dropped and whether to jump to the summary. A card layout switches
 * between an online card, an offline card and a fallback "no information" card as the mode radio
 * buttons fire. On a forward exit the choices are validated into the traversable context, and the
 * commit page is registered or removed depending on direction. For a navigator data-move action
 * the page is prefilled from the project, locked and skipped once. At commit, if this page is the
 * active commit page, the choices, project, connections and context element go to the wizard
 * finisher as one Properties bundle.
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
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb;
import oracle.dbtools.migration.workbench.core.preferences.GeneratePreferencesPanel;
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
 * commit, checkCommit, rollback and cancel come from CommitListener; getSummary comes from
 * SummaryProvider, and the constructor registers this page with the wizard helper as a summary
 * provider.
 */
public class TargetDBPageMigration extends DefaultTraversablePanel  implements CommitListener, SummaryProvider  {

    TargetDBPageMigration() {
        ResourceUtils.resButton(_rbtnOnlineCapture, QMWizardArb.getString("OnlineCapture")); 
        ResourceUtils.resButton(_rbtnOfflineCapture, QMWizardArb.getString("OfflineCapture")); 
        ResourceUtils.resButton(_chkDropSchema, QMWizardArb.getString("DropDB")); 
        ResourceUtils.resButton(_chkGoSummary, QMWizardArb.getString("GoToSummary")); 
        // The pagetitle client property holds TGTDB_PAGE_ID; commit reads it back to ask whether
        // this page is the active commit page.
        putClientProperty("pagetitle", QMWizard.TGTDB_PAGE_ID); //$NON-NLS-1$
        QMWizard.ContextHelper.addSummaryProvider(QMWizard.TGTDB_PAGE_ID, this);
        
        initGUI();
    }

    @Override
    public void onEntry(TraversableContext context) {
        // Both mode cards show the same path: OUTPUT_DIR from the context, then the platform
        // separator, then the localized generated-folder name. For example, an OUTPUT_DIR of
        // /work/out gives /work/out, a separator, then that name.
        _lblOutputDirValue.setText((String)context.get("OUTPUT_DIR")+File.separator+QMWizardArb.getString("Generated"));
        _lblOutputDirValue2.setText((String)context.get("OUTPUT_DIR")+File.separator+QMWizardArb.getString("Generated"));
        if (_connectPanel != null) {
            _connectPanel.resetConnections();
        }
        // Runs after the labels are filled, so a page that gets locked and skipped still shows the
        // directory in its summary.
        skipIfNeeded(context);
        
        if (_pageLocked) {
            // Template case, disable page widgets. Let summary page render  information (i.e. collect)
            context.getWizardCallbacks().wizardEnableButtons(true, true, false);
        }
    }

    public void onExit(TraversableContext context) throws TraversalException {
        // direction 1 = next, 2 = previous
        if (context.getDirection() == 1) {
            // Validation runs only when moving forward, so going back never fails on a missing
            // connection; a TraversalException keeps the user on this page.
            validateAndAbsorbPage(context);
        }
        if (!_pageLocked) {
            // Template case, skip Commit as there is no scripts to generate
            if (context.getDirection() == 2) {
                // Going back unregisters the STEP7 commit page and going forward registers it, so
                // it stays registered only while the user has moved past this page.
                QMWizard.ContextHelper.removeCommitPage(QMWizardArb.getString("STEP7")); 
            }
            else if (context.getDirection() == 1) {
                QMWizard.ContextHelper.addCommitPage(QMWizardArb.getString("STEP7")); 
            }
       }
  }

    /**
     * The summary checkbox turns into a named exit transition; null leaves the wizard's ordinary
     * next step.
     */
    public Object getExitTransition() {
        if (_chkGoSummary.isSelected()) 
            return "TRANSITION_TO_SUMMARY";
        else
            return null;
    }


    @Override
    public SummaryItem getSummary(SummaryCategory category) {
        // Returns null when no category is given; otherwise it returns the same category with
        // children appended.
        SummaryCategory group = null;
        if (category != null) {
            group = category;
            // Online adds three items (mode, connection display name, online directory) and
            // offline adds two (mode, offline directory); the drop item is always added. So
            // offline with the box unticked gives three children, and online gives four. When the
            // hidden radio is selected, only the drop item is added.
            if (_rbtnOnlineCapture.isSelected()) {
                // stripMnemonic removes the mnemonic marker from the radio button's label text so
                // the summary shows plain text.
                group.addChild(new SummaryItem(QMWizardArb.getString("ScriptGenMode"), StringUtils.stripMnemonic(QMWizardArb.getString("OnlineCapture"))));  
                group.addChild(new SummaryItem(QMWizardArb.getString("TargetConnection"), Connections.getDisplayName(this._connectPanel.getConnectionName())));   
                group.addChild(new SummaryItem(QMWizardArb.getString("GenDir"), _lblOutputDirValue.getText()));  
            }
            if (_rbtnOfflineCapture.isSelected()) {
                group.addChild(new SummaryItem(QMWizardArb.getString("ScriptGenMode"), StringUtils.stripMnemonic(QMWizardArb.getString("OfflineCapture"))));                 
                group.addChild(new SummaryItem(QMWizardArb.getString("GenDir"), _lblOutputDirValue2.getText()));                 
            }
            if (_chkDropSchema.isSelected()) {
                group.addChild(new SummaryItem(StringUtils.stripMnemonic(QMWizardArb.getString("DropDB")), QMWizardArb.getString("Yes")));                      
            }
            else {
                group.addChild(new SummaryItem(StringUtils.stripMnemonic(QMWizardArb.getString("DropDB")), QMWizardArb.getString("No")));                       
            }
        }
        return group;
    } 
    
    @Override
    public void checkCommit(ApplyEvent applyEvent) throws TraversalException {
    }

    @Override
    public void commit(ApplyEvent e) throws TraversalException {
        e.getTraversableContext();
        // Does nothing unless the wizard helper reports this page's title as the active commit
        // page.
        if (QMWizard.ContextHelper.isActiveCommitPage((String)this.getClientProperty("pagetitle"))) //$NON-NLS-1$
        {
            // Properties is a Hashtable and rejects null values, which is why each optional object
            // below is added only when present.
            Properties ctxProp = new Properties();

            if (this._rbtnOnlineCapture.isSelected()) {
                ctxProp.put("GEN_MODE", "Online");
                ctxProp.put("GEN_TGTCONN", this._connectPanel.getConnectionName());
                ctxProp.put("GEN_SCRIPTDIR", this._lblOutputDirValue.getText().trim());

            }
            else if (this._rbtnOfflineCapture.isSelected()) {
                ctxProp.put("GEN_MODE", "Offline");
                ctxProp.put("GEN_SCRIPTDIR", this._lblOutputDirValue2.getText().trim());
            }
            
            MdConnection srcConn = QMWizard.ContextHelper.getCapturedConnectionObject();
            if (srcConn != null) {
                ctxProp.put("CONV_CATPCONN", srcConn);
            }
            
            // Stored as an autoboxed Boolean, not as a string, like the other non-string values
            // put into this bundle.
            ctxProp.put("GEN_DROP_ENABLED", this._chkDropSchema.isSelected());
            
            MdProject project = QMWizard.ContextHelper.getProject();
            if (project != null) {
                ctxProp.put("PARAM_PROJ",project);
            }
            
            MdConnection convConn = QMWizard.ContextHelper.getConvertedConnectionObject();
            if (convConn != null) {
                ctxProp.put("CONV_CONVCONN",convConn);
            }
            
            Element ele = QMWizard.ContextHelper.getContextElement();
            if (ele != null) {
                ctxProp.put("CTX_ELEMENT",ele);
            }

            // Every collected parameter reaches the finisher in this single call; nothing is
            // written back to the traversable context here.
            QMWizard.ContextHelper.getWizardFinisher().setParamAndFinish(ctxProp, 32);
        }
    }

    @Override
    public void rollback(ApplyEvent applyEvent)  {
     
    }

    @Override
    public void cancel(ApplyEvent applyEvent) {
    }

    
    /**
     * Builds the layout: panel1 holds panel2 at the top (mode box, mode cards, drop checkbox) and
     * panel3 at the bottom (summary checkbox on the left, advanced-options link on the right).
     */
    private void initGUI() {

        JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout());

        JPanel panel2 = new JPanel();

        JPanel panel5 = new JPanel();
        
        ModeActionListener modeActionListener = new ModeActionListener();
        
        panel5.setLayout(new FlowLayout(FlowLayout.LEFT));
        // The hidden _rbtnUnknown joins the group but is never added to a panel. Because a
        // ButtonGroup keeps at most one button selected, selecting it clears both visible mode
        // buttons.
        ButtonGroup group = new ButtonGroup();
        group.add(_rbtnOnlineCapture);
        group.add(_rbtnOfflineCapture);
        group.add(_rbtnUnknown);
        // Only the two visible radios get the listener, which is why ModeActionListener can treat
        // any other source as offline.
        _rbtnOnlineCapture.addActionListener(modeActionListener);
        _rbtnOfflineCapture.addActionListener(modeActionListener);
        panel5.add(_rbtnOnlineCapture);
        panel5.add(_rbtnOfflineCapture);
        panel5.setBorder(BorderFactory.createTitledBorder(QMWizardArb.getString("Mode")));
        
        _topPanel.setLayout(_cl);

        JPanel onlinePanel = new JPanel();

        JPanel offlinePanel = new JPanel();

        // Card names must match those passed to CardLayout.show. The first card added, online, is
        // shown at start, which matches _rbtnOnlineCapture being selected by default.
        _topPanel.add(onlinePanel, ONLINEPANEL);
        _topPanel.add(offlinePanel, OFFLINEPANEL);
        
        JPanel unknownPane = new JPanel();
        unknownPane.setLayout(new BorderLayout());
        unknownPane.add(new JLabel(QMWizardArb.getString("NoInfomationAvailable")), BorderLayout.CENTER); //$NON-NLS-1$
        _topPanel.add(unknownPane, "unknown");
        
        
        
        int y = 0;
        onlinePanel.setLayout(new GridBagLayout());
        
        _connectPanel = new ConnectionPanelUI(true, false);
        _connectPanel.setConnectionPrompt(QMWizardArb.getString("TargetDBSelectionOnlineOverview"));
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the connection panel spans the row,
        // and weighty 1.0 gives it the spare vertical space.
        onlinePanel.add(_connectPanel,
                        new GridBagConstraints(0, y++, 0, 1,
                                               1.0, 1.0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.BOTH, new Insets(0,
                                                                                         0,
                                                                                         10,
                                                                                         0),
                                               0, 0));

        // The post-increment above already left y at 1, so the directory row goes to row 2; the
        // empty row 1 collapses to zero height.
        y++;
        onlinePanel.add(_lblOutputDir,
                        new GridBagConstraints(0, y, 1, 1,
                                               0, 0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.BOTH, new Insets(0,
                                                                                         0,
                                                                                         10,
                                                                                         0),
                                               0, 0));
        onlinePanel.add(_lblOutputDirValue,
                        new GridBagConstraints(1, y, 0, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.BOTH, new Insets(0,
                                                                                         0,
                                                                                         10,
                                                                                         0),
                                               0, 0));
                            
        y = 0;                            
        offlinePanel.setLayout(new GridBagLayout());

        
       
        // On the offline card the overview text takes row 0 across the full width, and the
        // directory label and value share row 1.
        offlinePanel.add(_lblOverview2,
                        new GridBagConstraints(0, y++, 0, 1,
                                               1.0, 0.0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.BOTH, new Insets(10,
                                                                                         0,
                                                                                         10,
                                                                                         0),
                                               0, 0));


        offlinePanel.add(_lblOutputDir2,
                        new GridBagConstraints(0, y, 1, 1,
                                               0, 0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.BOTH, new Insets(0,
                                                                                         0,
                                                                                         10,
                                                                                         0),
                                               0, 0));
        offlinePanel.add(_lblOutputDirValue2,
                        new GridBagConstraints(1, y, 1, 1,
                                               1, 0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.HORIZONTAL, new Insets(0,
                                                                                         0,
                                                                                         10,
                                                                                         0),
                                               0, 0));
                                               
        // A filler label in row 2, column 2, with both weights at 1.0 soaks up the extra space so
        // the offline rows stay at the top left.
        offlinePanel.add(new JLabel(),
                        new GridBagConstraints(2, ++y, 0, 1,
                                               1.0, 1.0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.HORIZONTAL, new Insets(0,
                                                                                         0,
                                                                                         5,
                                                                                         0),
                                               0, 0));                             
        
        panel2.setLayout(new BorderLayout());
        panel2.add(panel5, BorderLayout.NORTH);
        panel2.add(_topPanel, BorderLayout.CENTER);
        // The drop checkbox sits below the cards, so it stays visible and applies in both modes.
        panel2.add(_chkDropSchema, BorderLayout.SOUTH);
        
        this.setLayout(new BorderLayout());
        
        JPanel panel3 = new JPanel();
        panel3.setLayout(new BorderLayout());
        panel3.add(_chkGoSummary, BorderLayout.WEST);
        panel3.add(_prefDlgActivate, BorderLayout.EAST);

        panel1.add(panel2, BorderLayout.NORTH);
        panel1.add(panel3, BorderLayout.SOUTH);
        this.add(panel1, BorderLayout.CENTER);

        // Add a listener to the button to display a dialog.
        _prefDlgActivate.addActionListener(new ActionListener() {
                // Opens the IDE preferences dialog limited to the migration and generation
                // preference panels.
                public void actionPerformed(ActionEvent ev) {
                    IdeSettings settings = Ide.getSettings();
                    String[] panels =
                        { MigrationPreferences.TITLE, GeneratePreferencesPanel.TITLE };
                    settings.showDialog(Ide.getMainWindow(), panels);
                }
            });
    }

    /**
     * The _skip flag is cleared on the first match, so locking and skipping happen at most once
     * per page instance. It fires only for a migration action whose name equals the trimmed
     * DATAMOVE_PAGE text.
     */
    private void skipIfNeeded(TraversableContext context) {
        //set default connection if MIGRATION

        if (_skip && QMWizard.ContextHelper.isMigrationAction() && QMWizard.ContextHelper.getActionName() != null &&
            ((QMWizard.ContextHelper.getActionName().equals(MigrationProjectNavigatorArb.getString("DATAMOVE_PAGE").trim())))) {
            _skip = false;
            // _pageLocked must be set before initPageState, because its fallback branch only runs
            // when the page is locked.
            _pageLocked = true;
            // initPageState clicks radio buttons, and doClick does nothing on a disabled button.
            // It therefore has to run before lockPage disables them, or the mode card would not
            // switch.
            initPageState(context);
            lockPage(false);
            context.getWizardCallbacks().wizardSkipCurrentStep();
        }
    }

    /**
     * Restores the mode recorded for the project. doClick both selects the radio and fires
     * ModeActionListener, so the matching card is shown. With no recorded mode on a locked page,
     * it shows the unknown card, selects the hidden radio so neither mode counts, hides the extra
     * controls and revalidates to redo the layout.
     */
    private void initPageState(TraversableContext context) {
        String projectName = QMWizard.ContextHelper.getProjectName();
        boolean isOnline = QMWizard.ContextHelper.isScriptGenModeOnline();
        boolean isOffline = QMWizard.ContextHelper.isScriptGenModeOffline();

        if (isOnline) {
            String templateConnName = QMWizard.ContextHelper.getProjectTargetConnection(projectName);
            // The online branch first puts the project's target connection into the connection
            // panel, then clicks the online radio.
            _connectPanel.setSelectedItem(templateConnName);
            _rbtnOnlineCapture.doClick();
        }
        else if (isOffline) {
            _rbtnOfflineCapture.doClick();
        }
        else if (_pageLocked) {
            _cl.show(_topPanel, "unknown");
            _rbtnUnknown.setSelected(true);
            _chkDropSchema.setVisible(false);
            _prefDlgActivate.setVisible(false);
            _chkGoSummary.setVisible(false);
            revalidate();
        }
        
    }

    /**
     * Switches the card to match the clicked mode radio button.
     */
    private class ModeActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == _rbtnOnlineCapture) {
                _cl.show(_topPanel, ONLINEPANEL);
            }
            else {
                _cl.show(_topPanel, OFFLINEPANEL);
            }
            
        }

    }
    
    /**
     * Marks the page locked and greys out its controls, so a page driven by the project's stored
     * settings can't be edited.
     */
    private void lockPage(boolean enable) {
        _pageLocked = true;
        disablePageWidgets();
    }

    private void disablePageWidgets() {
        if (_lblOverview != null) {
            _lblOverview.setEnabled(false);
        }
        if (_lblOverview2 != null) {
            _lblOverview2.setEnabled(false);
        }

        if (_lblOutputDir != null) {
            _lblOutputDir.setEnabled(false);
        }
        if (_lblOutputDirValue != null) {
            _lblOutputDirValue.setEnabled(false);
        }
        if (_lblOutputDir2 != null) {
            _lblOutputDir2.setEnabled(false);
        }
        if (_lblOutputDirValue2 != null) {
            _lblOutputDirValue2.setEnabled(false);
        }

        if (_chkDropSchema != null) {
            _chkDropSchema.setEnabled(false);
        }
        
        _prefDlgActivate.setEnabled(false);
        _chkGoSummary.setEnabled(false);

        if (_connectPanel != null) {
            _connectPanel.setEnabled(false);
        }
        if (_rbtnOnlineCapture != null) {
            _rbtnOnlineCapture.setEnabled(false);
        }
        if (_rbtnOfflineCapture != null) {
            _rbtnOfflineCapture.setEnabled(false);
        }

    }

    /**
     * Copies the page state into the context. Online requires a non-blank connection name, stored
     * trimmed (for example "  HR " becomes "HR"); a blank or null name throws
     * InvalidTgtConnection. The neither-selected branch is reached only when the hidden radio was
     * chosen on a locked page, and it clears the helper's script mode.
     */
    private void validateAndAbsorbPage(TraversableContext context) throws TraversalException {
        if (this._rbtnOnlineCapture.isSelected()) {
            String tgtConn = this._connectPanel.getConnectionName();
            if (tgtConn != null && tgtConn.trim().length() > 0) {
                context.put("TARGET_CONN", tgtConn.trim());
                context.put("GEN_MODE_ONLINE", Boolean.valueOf(true));
                context.put("GEN_MODE_OFFLINE", Boolean.valueOf(false));
            }
            else  {
                throw new TraversalException(QMWizardArb.getString("InvalidTgtConnection"));
            }

        }
        else if (this._rbtnOfflineCapture.isSelected()) {
            context.put("GEN_MODE_OFFLINE", Boolean.valueOf(true));
            context.put("GEN_MODE_ONLINE", Boolean.valueOf(false));
            context.put("TARGET_CONN", null);
        }
        else {
            QMWizard.ContextHelper.clearScriptGenMode();
        }
        
        // The drop flag is written on every forward exit, whichever mode branch ran.
        if (this._chkDropSchema.isSelected()) {
            context.put("DROP_TARGET_OBJECTS", Boolean.valueOf(true));
        }
        else {
            context.put("DROP_TARGET_OBJECTS", Boolean.valueOf(false));
        }
    }
    
    
    private final MultiLineLabel _lblOverview=new MultiLineLabel(QMWizardArb.getString("TargetDBSelectionOnlineOverview"));
    private final MultiLineLabel _lblOverview2=new MultiLineLabel(QMWizardArb.getString("TargetDBSelectionOfflineOverview"));
    /**
     * Card keys for _topPanel; the third card uses the literal "unknown" both where it is added
     * and where it is shown.
     */
    final static String ONLINEPANEL = "Online Script Genenration";
    final static String OFFLINEPANEL = "Offline Script Genenration";
    private final JRadioButton _rbtnOnlineCapture=new JRadioButton("", true); 
    private final JRadioButton _rbtnOfflineCapture=new JRadioButton(); 
    /**
     * Never shown; exists only to deselect both visible mode buttons.
     */
    private final JRadioButton _rbtnUnknown=new JRadioButton(); 
    /**
     * Created in initGUI, which the constructor calls.
     */
    private ConnectionPanelUI _connectPanel = null;

    private final JLabel _lblOutputDir = new JLabel(QMWizardArb.getString("ScriptDir"));
    private final JLabel _lblOutputDirValue = new JLabel();
    private final JLabel _lblOutputDir2 = new JLabel(QMWizardArb.getString("ScriptDir"));
    private final JLabel _lblOutputDirValue2 = new JLabel();

    private final HyperlinkButton _prefDlgActivate = new HyperlinkButton(QMWizardArb.getString("AdvanceOptions").trim());

    private final JPanel _topPanel = new JPanel();

    private final CardLayout _cl= new CardLayout();
    private final JCheckBox _chkDropSchema = new JCheckBox();  
    private final JCheckBox _chkGoSummary = new JCheckBox();
    /**
     * Cleared after the first data-move lock, so later entries don't skip the page again.
     */
    private boolean _skip = true;
    /**
     * Set by skipIfNeeded and never reset in this class. Once true, onEntry keeps the wizard
     * buttons enabled and onExit leaves the commit page registration alone.
     */
    private boolean _pageLocked =false;
}
