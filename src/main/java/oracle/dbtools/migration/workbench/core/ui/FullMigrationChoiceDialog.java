/*
 * Builds a modal dialog that collects a source connection, a target connection, a repository and a
 * migration type, and then runs prerequisite checks before the OK (migrate) button can be pressed.
 * jbInit lays out the panel, fills the connection combos and the repository area, and wires the
 * buttons. Changing a source or target selection updates the cached names and disables OK until
 * the Verify button runs performTest again. performTest builds a FullMigrationPreRequisiteChecker
 * that streams results into the table panel. The connection and plugin getters read from that
 * checker, so they return null until a test has run, and resetChecker should be called once the
 * dialog closes.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.help.HelpSystem;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.db.DatabaseConnectionEditor;

/**
 *
 *     Dialog UI to obtain information for auto migrating
 *           Source Connection
 *           Target Connection
 *           Repository
 *           Migration Type
 */

public class FullMigrationChoiceDialog extends JEWTDialog {
    /**
     * Content type given to every description pane so their text is rendered as HTML.
     */
    private static final String HTMLCONTENT = "text/html";

    /**
     * Declared in the same order as the three migration-type combo items, but getMigrationType
     * returns the displayed string, not one of these constants.
     */
    public static enum MIGRATIONTYPE{TABLE, TABLEANDDATA, EVERYTHING};

    
    //Some UI beans
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * The three description panes, m_txtSourceDescription, m_txtTargetDesc and m_txtTestDesc, are
     * read-only HTML panes that cannot take focus, so tabbing moves between the inputs only.
     */
    private JTextPane m_txtSourceDescription = new JTextPane();
    /**
     * Holds raw connection names; DBConnComboRenderer shows their display names, so
     * getSelectedItem still returns the name.
     */
    private JComboBox m_cmbSourceConnection = new JComboBox();
    /**
     * Filled only with connections for which isOracle is true; every other connection goes to the
     * source combo.
     */
    private JComboBox m_cmbTarget = new JComboBox();
    /**
     * Shown in place of the source combo and its Add button when a source connection was passed to
     * the constructor.
     */
    private JLabel m_lblSourceConnection=new JLabel();
    private JButton m_btnAddSource = new JButton();
    private JSeparator m_jSeparator1 = new JSeparator();
    private JTextPane m_txtRepoDesc= new JTextPane();
    /**
     * Visible only when more than one configured repository matches a connection; it shares grid
     * cell (1,5) with m_checkKeepRepo, and at most one of the two is shown.
     */
    private JComboBox m_cmbRepo = new JComboBox();
    private JSeparator m_jSeparator2 = new JSeparator();
    private JTextPane m_txtTargetDesc = new JTextPane();
    private JButton m_btnAddTarget = new JButton();
    private JSeparator jSeparator3 = new JSeparator();
    private JButton m_btnTest = new JButton();
    private JTextPane m_txtTestDesc = new JTextPane();
    /**
     * Receives checker events as a listener and shows them as rows of test name, status and
     * information.
     */
    private PreReqResultsPanel m_testResultsPanel = new PreReqResultsPanel();
    /**
     * Read-only wrapping text area used as a multi-line label for the repository message chosen in
     * populateRepositoryField.
     */
    private  JTextArea m_lblRepo=new JTextArea();
    /**
     * Shown only when no repository is configured; checking it means keep the repository, and
     * getCleanupRepoFlag returns the inverse.
     */
    private JCheckBox m_checkKeepRepo = new JCheckBox();

    //Helper class for performing pre-requisites
    private FullMigrationPreRequisiteChecker m_checker = null;
    private JLabel m_lblMigrationType = new JLabel();
    private JComboBox m_cmbMigrationType = new JComboBox();
    
    //Currently selected connections and repository
    private String m_sourceConnectionName;
    /**
     * Cached copies of the current selections; performTest passes them to the checker, and the
     * selection-change methods compare against them to decide whether to reset the test.
     */
    private String m_targetConnectionName;
    /**
     * Set only in the single-repository case; otherwise getRepoName falls back to the repository
     * combo.
     */
    private String m_repositoryName;
    
    /**
     * When true, the source name is fixed and the source combo is never placed on the panel or
     * read.
     */
    private boolean m_sourceIsPreSelected=false;
    
   /**
    * Constructs dialog
    */
    public FullMigrationChoiceDialog(Frame parent, String sourcConnectionName) 
    {
        super(parent);
        // Makes OK unavailable until a successful performTest enables it.
        setButtonMask(7);
        setOKButtonEnabled(false);
        setOKButtonText(MigrationAddinArb.getString("QUICKMIGRATE_BUTTON_MIGRATE"));
        setOKButtonMnemonic(StringUtils.getMnemonicKeyCode("MNEM_QUICKMIGRATE_BUTTON_MIGRATE"));
        setTitle(MigrationAddinArb.getString("QUICKMIGRATE_DIALOG_TITLE"));
        setResizable(true);
        setModal(true);
        setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode("MNEM_QUICKMIGRATE_BUTTON_CANCEL"));

        // A null name leaves the source to be picked from the combo.
        if (sourcConnectionName != null){
        	m_sourceConnectionName = sourcConnectionName;
        	m_sourceIsPreSelected=true;
        }
        
        try {
            // If building the UI throws, only a warning with the first stack frame as its message
            // is logged, and the dialog stays partly built.
            jbInit();
        } catch (Exception e) {
        	Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
        }
    }

   /**
    * Initialize the UI
    * @throws Exception
    */
    private void jbInit() throws Exception {
       // Builds a GridBag panel in rows: source (0), separator, target (2), separator, repository
       // (4–5), separator, verify (7), results table (8) and migration type (9).
       JPanel panel = new JPanel();
       
        m_lblRepo.setWrapStyleWord(true);
        m_lblRepo.setLineWrap(true);
        m_lblRepo.setEditable(false);
        m_lblRepo.setOpaque(false);
        m_lblRepo.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

       String btnFontCSS = MigrationUtils.fontToCSSString(m_btnAddSource.getFont());
       
        panel.setLayout(gridBagLayout1);
        m_txtSourceDescription.setContentType(HTMLCONTENT);
        m_txtSourceDescription.setText(MigrationAddinArb.format("QUICKMIGRATE_SOURCE_DESC", btnFontCSS));
        m_txtSourceDescription.setEditable(false);
        m_txtSourceDescription.setOpaque(false);
        m_txtSourceDescription.setRequestFocusEnabled(false);
        m_txtSourceDescription.setFocusable(false);

        // All three buttons get the same fixed size, 72 by 22, as minimum, maximum and preferred,
        // so they line up in column 2.
        Dimension btnDim = new Dimension(72, 22);
        m_btnAddSource.setMinimumSize(btnDim);
        m_btnAddSource.setMaximumSize(btnDim);
        m_btnAddSource.setPreferredSize(btnDim);
        m_btnAddSource.setMnemonic(StringUtils.getMnemonicKeyCode("MNEM_QUICKMIGRATE_BUTTON_ADD_SOURCE"));
        
        m_btnAddTarget.setMinimumSize(btnDim);
        m_btnAddTarget.setMaximumSize(btnDim);
        m_btnAddTarget.setPreferredSize(btnDim);
        m_btnAddTarget.setMnemonic(StringUtils.getMnemonicKeyCode("MNEM_QUICKMIGRATE_BUTTON_ADD_TARGET"));

        m_btnTest.setMinimumSize(btnDim);
        m_btnTest.setMaximumSize(btnDim);
        m_btnTest.setPreferredSize(btnDim);
        m_btnTest.setMnemonic(StringUtils.getMnemonicKeyCode("MNEM_QUICKMIGRATE_BUTTON_VERIFY"));

        
        //Migration Type
        m_lblMigrationType.setText(MigrationAddinArb.getString("FULLMIGRATION_MIGRATIONTYPE"));
        // Items are added in the same order as MIGRATIONTYPE; the first one starts as the
        // selection.
        m_cmbMigrationType.addItem(MigrationAddinArb.getString("FULLMIGRATION_MTYPE_TABLE"));
        m_cmbMigrationType.addItem(MigrationAddinArb.getString("FULLMIGRATION_MTYPE_TABLEANDDATA"));
        m_cmbMigrationType.addItem(MigrationAddinArb.getString("FULLMIGRATION_MTYPE_EVERYTHING"));
        
        m_cmbRepo.setRenderer(new DBConnComboRenderer());
        m_cmbSourceConnection.setRenderer(new DBConnComboRenderer());
        m_cmbTarget.setRenderer(new DBConnComboRenderer());
        panel.add(m_txtSourceDescription,
                  new GridBagConstraints(0, 0, 1, 1, 3.0, 0.0, GridBagConstraints.NORTHWEST,
                                         GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        final JComponent sourceComp;
        // Only one of the label and the combo goes into cell (1,0). The combo's listener is added
        // before populatecConnectionCombos runs, so filling it already updates
        // m_sourceConnectionName.
        if(m_sourceIsPreSelected){
        	sourceComp=m_lblSourceConnection;
        	m_lblSourceConnection.setText( Connections.getDisplayName(m_sourceConnectionName));
        }
        else{
            sourceComp = m_cmbSourceConnection;
            m_cmbSourceConnection.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	sourceConnectionSelectionChange();
                }
            });
        }
        panel.add(sourceComp,
                  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                         GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
        if(!m_sourceIsPreSelected){
        panel.add(m_btnAddSource,
            new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
        }
        panel.add(m_jSeparator1,
                  new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                         GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
        panel.add(m_txtTargetDesc,
                  new GridBagConstraints(0, 2, 1, 1, 3.0, 0.0, GridBagConstraints.NORTHWEST,
                                         GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
        panel.add(m_cmbTarget,
                  new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                         GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
        panel.add(m_btnAddTarget,
                  new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                         GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
        panel.add(m_jSeparator2,
                  new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                         GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
        panel.add(m_txtRepoDesc,
                  new GridBagConstraints(0, 4, 1, 2, 3.0, 0.0, GridBagConstraints.NORTHWEST,
                                         GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
        panel.add(m_cmbRepo,
                  new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                         GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
        // The negative ipadx of -200 takes 200 pixels off the width GridBag asks for, so a long
        // repository message wraps instead of widening the dialog.
        panel.add(m_lblRepo,
                  new GridBagConstraints(1, 4, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                         GridBagConstraints.BOTH, new Insets(5,5,5,5), -200, 0));
        
               // Hidden by default; populateRepositoryField shows it only when no repository is
               // found.
               m_checkKeepRepo.setVisible(false);
        panel.add(m_checkKeepRepo,
                  new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                                         GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));

        panel.add(jSeparator3,
                  new GridBagConstraints(0, 6, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                         GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
        panel.add(m_btnTest,
                  new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                         GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
        panel.add(m_txtTestDesc,
                  new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                         GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
        // An ipady of 73 adds height so the results table has room for several rows before any
        // test runs.
        panel.add(m_testResultsPanel.getPanel(),
                  new GridBagConstraints(0, 8, 4, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                         GridBagConstraints.HORIZONTAL, new Insets(10, 20, 10,
                                                                                   20), 0, 73));
        JPanel p1 = new JPanel();
        p1.setLayout(new FlowLayout());
        p1.add(m_lblMigrationType);
        p1.add(m_cmbMigrationType);
        panel.add(p1, new GridBagConstraints(2, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
       
 
        m_btnAddSource.setText(MigrationAddinArb.getString("QUICKMIGRATE_BUTTON_ADD_SOURCE"));
        m_btnAddSource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newSourceOrTarget();
            }
        });
        m_txtTargetDesc.setContentType(HTMLCONTENT);
        m_txtTargetDesc.setText(MigrationAddinArb.format("QUICKMIGRATE_TARGET_DESC", btnFontCSS));
        m_txtTargetDesc.setEditable(false);
        m_txtTargetDesc.setOpaque(false);
        m_txtTargetDesc.setRequestFocusEnabled(false);
        m_txtTargetDesc.setFocusable(false);
        m_btnAddTarget.setText(MigrationAddinArb.getString("QUICKMIGRATE_BUTTON_ADD_TARGET"));
        m_btnAddTarget.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newSourceOrTarget();
            }
        });
        m_btnTest.setText(MigrationAddinArb.getString("QUICKMIGRATE_BUTTON_VERIFY"));
        m_btnTest.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performTest();
            }
        });
        m_txtTestDesc.setContentType(HTMLCONTENT);
        m_txtTestDesc.setText(MigrationAddinArb.format("QUICKMIGRATE_VERIFY_DESC", btnFontCSS));
        m_txtTestDesc.setEditable(false);
        m_txtTestDesc.setOpaque(false);
        m_txtTestDesc.setRequestFocusEnabled(false);
        m_txtTestDesc.setFocusable(false);
 
        // Runs with false because no earlier selections exist to keep.
        populatecConnectionCombos(false);
                
        // Must run after the combos are filled. Its text depends on the repository list only, so
        // the order here only affects which listeners fire.
        populateRepositoryField(btnFontCSS);
        setButtonStates();
        // Added only after the target combo is first filled. populatecConnectionCombos calls
        // targetConnectionSelectionChange itself, so the cached target name is set either way.
        m_cmbTarget.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	targetConnectionSelectionChange();
            }
        });
        setContent(panel);

        HelpSystem.getHelpSystem().registerTopic(panel, "f1_quickmigrate_html");
        // The dialog is sized to the packed layout and then locked, overriding the earlier
        // setResizable(true).
        pack();
        setResizable(false);
    }

  
    /**
     * Rebuilds both connection lists from the current connection set. With keepDetails true, it
     * restores the previous selections when they are still present, as after a new connection is
     * added.
     */
    private void populatecConnectionCombos(boolean keepDetails){
        
    	//Get current values from the combo boxes
        String existingSourceconn = null;
        String existingTargetconn = null;
        if(keepDetails){
           // The source combo is skipped when the source is preselected, because it holds no
           // meaningful selection then.
           if(!m_sourceIsPreSelected)
                existingSourceconn = (String)m_cmbSourceConnection.getSelectedItem();

            existingTargetconn = (String)m_cmbTarget.getSelectedItem();
        }
        // Clearing and re-adding items can change the selection. The closing calls to the
        // selection-change methods bring the cached names back in step.
        m_cmbSourceConnection.removeAllItems();
        m_cmbTarget.removeAllItems();

        // Oracle connections are targets, all others are sources.
        Connections instance = Connections.getInstance();
        // Example: for connections A (isOracle), B and C, the target combo lists A and the source
        // combo lists B and C, each starting on its first item.
        for (String conn: instance.getConnNames()) {
            if (instance.isOracle(conn)){
                m_cmbTarget.addItem(conn);
            }
            else{     
                m_cmbSourceConnection.addItem(conn);
            }
        }

        if(keepDetails){
            if(existingSourceconn != null)
            	//The source combo is not on the screen when the source is preselected and may have no entries,
            	//so the selected item cannot be set.
                if(!m_sourceIsPreSelected)
                    m_cmbSourceConnection.setSelectedItem(existingSourceconn);

            if(existingTargetconn != null)
                m_cmbTarget.setSelectedItem(existingTargetconn);
        }

        //Initialize some variables
        if(!m_sourceIsPreSelected)
             sourceConnectionSelectionChange();
        targetConnectionSelectionChange();
    }

    
    /**
     * Chooses one of three layouts. With no matching repository it shows a message and the cleanup
     * checkbox. With exactly one it shows a message naming it and fixes m_repositoryName. With
     * several it shows the combo, preselecting the configured default.
     */
    private void populateRepositoryField(String btnFontCSS){
        String txt = null; //The text for the label field
        
        //Establish the current list of repositories
        String[] repositories = getConfiguredRepositories();
                        
        // getConfiguredRepositories returns null rather than an empty array, but both cases are
        // checked.
        if(repositories == null || repositories.length == 0){
            //No repository pre-configured.
            txt = MigrationAddinArb.getString("QUICKMIGRATE_NO_REPO");
            m_cmbRepo.setVisible(false);
            m_checkKeepRepo.setText(MigrationAddinArb.getString("QUICKMIGRATE_OPTION_CLEANUP"));
            m_checkKeepRepo.setHorizontalAlignment(AbstractButton.LEFT);
            m_checkKeepRepo.setVerticalAlignment (AbstractButton.TOP);
            m_checkKeepRepo.setVerticalTextPosition(AbstractButton.TOP);            
            m_checkKeepRepo.setVisible(true);            
        }else if (repositories.length == 1){
            //Only one configured repository exists.
            String connName = Connections.getDisplayName(repositories[0]);
        	txt = MigrationAddinArb.format("QUICKMIGRATE_SINGLE_REPO", connName);
            m_cmbRepo.setVisible(false);            
            m_checkKeepRepo.setVisible(false);            
        	// Fixing the name here makes getRepoName ignore the repository combo, which stays
        	// hidden and empty.
        	m_repositoryName = repositories[0];
        }else{
            //Multiple configured Repositories
            m_cmbRepo.removeAllItems();
            
            for(String rp: repositories) {
               	m_cmbRepo.addItem(rp);
            }
            //Set the selected item as the default repository
            String defRepo = MigrationAddin.getMigrationConfig().getDefaultRepository();
            // If the default repository is not among the matched names, the combo keeps its first
            // item.
            m_cmbRepo.setSelectedItem(defRepo);
            	
            txt = MigrationAddinArb.getString("QUICKMIGRATE_MULTIPLE_REPO");
            
            m_checkKeepRepo.setVisible(false);            
        }

        m_lblRepo.setText(txt);
        m_lblRepo.setVisible(true);
        
        m_txtRepoDesc.setContentType(HTMLCONTENT);
        m_txtRepoDesc.setText(MigrationAddinArb.format("QUICKMIGRATE_REPO_DESC", btnFontCSS));
        m_txtRepoDesc.setOpaque(false);
        m_txtRepoDesc.setEditable(false);
        m_txtRepoDesc.setRequestFocusEnabled(false);
        m_txtRepoDesc.setFocusable(false);
    }
                
    /**
     * Return all of the configured repositories that match an existing Oracle connection
     * @return the matching connection names, or null if there are none
     */
    private String[] getConfiguredRepositories(){
        
        // Keeps only configured repositories that match an existing connection for which isOracle
        // is true, ignoring case. The stored value uses the connection's own spelling, so a
        // configured "repo" matching connection "REPO" yields "REPO".
        ArrayList<String> ans = new ArrayList<String>();
        
        //Repositories from the migration configuration.
        String[] repositories = MigrationAddin.getMigrationConfig().getRepositories();
        if(repositories == null || repositories.length == 0)
            return null;
                                
        String[] idcs = Connections.getInstance().getConnNames();
        for(String repository: repositories){
            for(String idc: idcs){
                if(idc.equalsIgnoreCase(repository) && Connections.getInstance().isOracle(idc)){
                    ans.add(idc);
                    // Stops at the first matching connection for this repository. A repository
                    // listed twice in the configuration is still added twice.
                    break;
                }
            }
        }
        
        // An empty result becomes null, so callers test for null or zero length alike.
        if(ans.size() == 0)
            return null;
        
        return ans.toArray(new String[ans.size()]);
    }
    
    /**
     * Pops up the Connection dialog for creating a new connection.
     */
    private void newSourceOrTarget() {

        //Use the supplied API from Jdeveloper to display the dialog
        DatabaseConnectionEditor.editConnection("IdeConnections", null);

        // Refreshes both lists but keeps the user's current choices where they still exist.
        populatecConnectionCombos(true);
    }

    //Sets the enable flag for the test button.
    private void setButtonStates(){
       
        // Verify is disabled when no target is selected, or when no source is selected and none
        // was passed in. Here it runs once during setup, and resetTest re-enables the button
        // later.
        if(((m_cmbSourceConnection.getSelectedIndex() == -1) && !m_sourceIsPreSelected) || 
          (m_cmbTarget.getSelectedIndex() == -1)){
            m_btnTest.setEnabled(false);
            
        }else{
            m_btnTest.setEnabled(true);
            
        }                       
    }
    
    /**
     * Returns the single matched repository if there was one, else the combo selection, which is
     * null when no repository is configured.
     */
    public String getRepoName(){
        String repoName = m_repositoryName;
        if(repoName == null){
            repoName = (String)m_cmbRepo.getSelectedItem();
        }
        return repoName;
    }
    
    /**
     * Runs every prerequisite check synchronously and enables OK unless the checker reports
     * failure.
     */
    protected void performTest() {
        setOKButtonEnabled(false);
        
        // The previous checker is finished before it is replaced, so any resources it holds are
        // released before a new run.
        if(m_checker != null){
            m_checker.allDone();
        }
        m_checker = new FullMigrationPreRequisiteChecker(m_sourceConnectionName, m_targetConnectionName, getRepoName());

        // The old rows are cleared before the new checker's events start arriving.
        m_testResultsPanel.reset();
        
        m_checker.addListener(m_testResultsPanel);

        boolean ok = true;
        // Return codes used here: 1 means the checks failed, 2 means a warning that still lets the
        // migration go ahead, and any other value counts as success.
        int retCode = m_checker.runTests();
        
        if(retCode == 2){
            // this is the multi schema warning.
            // display a warning box, but allow to continue.
            
            StringBuffer sb = new StringBuffer(MigrationAddinArb.getString("QM_MULTI_WARN"));
            sb.append("\n");
            
            sb.append(m_checker.getPrivWarning());
            
            // The dialog only informs; afterwards OK is enabled, because 2 is not 1.
            MessageDialog.information(this, sb.toString(), MigrationAddinArb.getString("QM_MULTI_WARN_TITLE"), "help_migrate_privileges");
        }
        
        // a return code of 1 means the checks failed
        ok = (retCode != 1);
        setOKButtonEnabled(ok);
    }
    
    /**
     * Any change to the inputs voids an earlier successful test, so OK is disabled and Verify is
     * offered again.
     */
    private void resetTest(){
        m_btnTest.setEnabled(true);
        setOKButtonEnabled(false);
    }
    
    private void sourceConnectionSelectionChange(){
        String val = (String)m_cmbSourceConnection.getSelectedItem();
        if (stringsDiffer(val,m_sourceConnectionName)) {
            m_sourceConnectionName = val;
            resetTest();
        }
    }
    private void targetConnectionSelectionChange(){
        String val = (String)m_cmbTarget.getSelectedItem();
        if (stringsDiffer(val,m_targetConnectionName)) {
            m_targetConnectionName = val;
            resetTest();
        }
    }

    /**
     * Null-safe inequality: (null, null) gives false, (null, "A") and ("A", null) give true, and
     * ("A", "A") gives false.
     */
    private static boolean stringsDiffer(String left, String right){
        if (left == null) return right!= null;
        if (right == null) return true;
        return !left.equals(right);
    }
    
    /**
     * Values come from the checker's last run, not from the combos. If the user changes a
     * selection after testing, these still reflect the tested connections until performTest runs
     * again.
     */
    public MigrationPlugin getPlugin() {
        if(m_checker == null)
            return null;
        return m_checker.getPlugin();
    }

    public Connection getSourceConnection() {
        if(m_checker == null)
            return null;
        return m_checker.getSourceConnection();
    }
    
    public Connection getTargetConnection() {
        if(m_checker == null)
            return null;
        return m_checker.getTargetConnection();
    }

    public String getSourceConnectionName() {
        if(m_checker == null)
            return null;
        return m_checker.getSrcConnName();
    }
    
    public String getTargetConnectionName() {
        if(m_checker == null)
            return null;
        return m_checker.getTrgConnName();
    }
    
    /**
     * Only meaningful when no repository is configured. Example: checkbox visible and unchecked
     * gives true (clean up); checked gives false; hidden always gives false.
     */
    public boolean getCleanupRepoFlag(){
        if(m_checkKeepRepo.isVisible())
            return !m_checkKeepRepo.isSelected();
        else
            return false;
    }
    
    /**
     * Returns the localized display text of the selected type, not a MIGRATIONTYPE value.
     */
    public String getMigrationType(){
        return (String)m_cmbMigrationType.getSelectedItem();
    }
    
    /**
     * Used to tidy up after the dialog has been closed.
     */
    public void resetChecker(){
        // Releases the current checker. Its getters may still be called afterwards, so it is not
        // set to null here.
        if(m_checker != null)
            m_checker.allDone();
    }
    
    /**
     * Receives events from the checker and writes each started or completed test as a three-column
     * row into the table model it owns.
     */
    private static class PreReqResultsPanel implements PreReqListener {
        
        private EventStatusModel m_model = new EventStatusModel(new String[]
                       {MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_CHECK_HEADING_TESTNAME"),
                        MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_CHECK_HEADING_STATUS"),
                        MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_CHECK_HEADING_INFORMATION")});

        private SimpleTablePanel m_eventPanel = new SimpleTablePanel(600, null,m_model); 
        
        public PreReqResultsPanel()
        {
            super();
        }
        
        public SimpleTablePanel getPanel(){
            return m_eventPanel;
        }
        
        /**
         * The status column holds the localized success or failure text; the message goes in the
         * information column.
         */
        public void testCompleted(String name, boolean success, String message) {
            String[] vals = new String[3];
            vals[0] = name;
            if(success)
                vals[1] = MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_TEST_SUCCESS");
            else
                vals[1] = MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_TEST_FAIL");
            vals[2] = message;
            m_eventPanel.updateProgress(vals);
        }

        /**
         * Sends a row marked as started; what updateProgress does with a later completion for the
         * same name is decided by SimpleTablePanel.
         */
        public void testStarted(String name, String message) {
            String[] vals = new String[]{name,MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_TEST_STARTED"),message};
            m_eventPanel.updateProgress(vals);
        }
        
        public void reset(){
            m_model.clear();
        }
    }
    
    /**
     * Shows a connection's display name in place of its stored name; a null value, as for an empty
     * combo, becomes an empty string.
     */
    private class DBConnComboRenderer extends DefaultListCellRenderer{
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            
            String val =(String)value;
            if(val == null){
                val = "";
            }
            else{
                val = Connections.getDisplayName(val);
            }
            
            return super.getListCellRendererComponent(list, val, index, isSelected, cellHasFocus);
        }
    }
}
