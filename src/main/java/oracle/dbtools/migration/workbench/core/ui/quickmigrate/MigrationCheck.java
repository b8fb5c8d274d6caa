/*
 * Provides the wizard step that runs the full migration prerequisite tests against the source,
 * target and repository names taken from the wizard context. The verify button builds a new
 * checker, sends each test's start and result into a three-column table, and stores the checker's
 * result code, which decides whether the wizard buttons let the user go on. Re-entering with any
 * of the three names changed throws away the previous checker and result. On exit, the result code
 * and the checker's plugin are written back into the context.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextPane;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.ui.EventStatusModel;
import oracle.dbtools.migration.workbench.core.ui.FullMigrationPreRequisiteChecker;
import oracle.dbtools.migration.workbench.core.ui.PreReqListener;
import oracle.dbtools.migration.workbench.core.ui.SimpleTablePanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;

public class MigrationCheck extends DefaultTraversablePanel {
    public MigrationCheck() {
        super();
        // The HTML description uses the text pane's own font as CSS.
        String css = MigrationUtils.fontToCSSString(m_txtTestDesc.getFont());
        // Setting the minimum, maximum and preferred sizes to the same value fixes the button at
        // 72 by 22.
        Dimension buttonDims = new Dimension(72,22);
        m_btnTest.setMinimumSize(buttonDims);
        m_btnTest.setMaximumSize(buttonDims);
        m_btnTest.setPreferredSize(buttonDims);
        m_btnTest.setMnemonic(StringUtils.getMnemonicKeyCode("MNEM_QUICKMIGRATE_BUTTON_VERIFY"));
        m_btnTest.setText(MigrationAddinArb.getString("QUICKMIGRATE_BUTTON_VERIFY"));
        m_btnTest.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                performTest();
            }
        });
        m_txtTestDesc.setContentType("text/html");
        m_txtTestDesc.setText(MigrationAddinArb.format("QUICKMIGRATE_VERIFY_DESC", css));
        m_txtTestDesc.setEditable(false);
        m_txtTestDesc.setOpaque(false);
        m_txtTestDesc.setRequestFocusEnabled(false);
        m_txtTestDesc.setFocusable(false);
        setLayout(new GridBagLayout());
        add(m_txtTestDesc, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(m_btnTest, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // Only the results table has a vertical weight, so it gets any extra height on the page.
        add(m_testResultsPanel.getPanel(), new GridBagConstraints(0,2,3,1,1.0,2.0,GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(5,5,5,5),0,0));
    }
    /**
     * Turns checker events into rows of test name, status label and information; reset clears the
     * model before each new run.
     */
    private static class PreReqResultsPanel implements PreReqListener
    {
        public PreReqResultsPanel()
        {
            m_model = new EventStatusModel( new String[]{MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_CHECK_HEADING_TESTNAME"),
                                                         MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_CHECK_HEADING_STATUS"),
                                                         MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_CHECK_HEADING_INFORMATION")});
            
            m_eventPanel = new SimpleTablePanel(600, null,m_model);
        }
        
        public SimpleTablePanel getPanel()
        {
            return m_eventPanel;
        }
        
        private EventStatusModel m_model;
        private SimpleTablePanel m_eventPanel;
        /**
         * Maps the boolean to the success or fail label; the checker's status text goes into the
         * third column unchanged.
         */
        public void testCompleted( String testName, boolean result, String status )
        {
            boolean b_passed = result;
            String info = status;
            String[] rowValues = new String[3];
            rowValues[0] = testName;
            if( b_passed )
                rowValues[1] = MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_TEST_SUCCESS");
            else
                rowValues[1] = MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_TEST_FAIL");
            rowValues[2] = info;

            m_eventPanel.updateProgress( rowValues );
        }
        public void testStarted( String testName, String status )
        {
            String info = status;
            String[] rowValues = new String[]{ testName, MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_TEST_STARTED"), info };
     
            m_eventPanel.updateProgress( rowValues );
        }
        public void reset()
        {
            m_model.clear();
        }
    }
    
    private PreReqResultsPanel m_testResultsPanel = new PreReqResultsPanel();
    private JButton m_btnTest = new JButton();
    private JTextPane m_txtTestDesc = new JTextPane();
    private FullMigrationPreRequisiteChecker m_checker = null;
    
    private String m_sourceConnectionName;
    private String m_targetConnectionName;
    private String m_repoName;
    /**
     * Starts at 1, which setWizardButtons treats as not passed, so moving on needs a successful
     * verify.
     */
    private int m_result = 1;

    /**
     * Ends the previous checker before replacing it and clears the table before attaching the
     * listener, so rows from an old run never mix with the new one. runTests is called directly
     * from the button handler, and its return value becomes m_result.
     */
    protected void performTest()
    {
        /*
         * First tell the checker that we are done
         */
        if( m_checker != null )
            m_checker.allDone();
        m_checker = new FullMigrationPreRequisiteChecker( m_sourceConnectionName, m_targetConnectionName, m_repoName );
        m_testResultsPanel.reset();
        m_checker.addListener( m_testResultsPanel );
        m_result = m_checker.runTests();
        // Result 2 still lets the user continue, but first shows the checker's privilege warning
        // in an information dialog.
        if( m_result == 2 )
        {
            StringBuffer buf = new StringBuffer(MigrationAddinArb.getString("QM_MULTI_WARN"));
            buf.append(Messages.getString("MigrationCheck.1")).append(m_checker.getPrivWarning());
            MessageDialog.information(this, buf.toString(), MigrationAddinArb.getString("QM_MULTI_WARN_TITLE"), Messages.getString("MigrationCheck.2"));
        }
        setWizardButtons();
    }
    
    /**
     * Relies on onEntry having stored m_dataContext; only the second flag changes with the result.
     */
    private void setWizardButtons()
    {
        // results 0 and 2 allow moving on
        if( m_result == 2 || m_result == 0 )
        {
            m_dataContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
        }
        else
        {
            m_dataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
        }
    }
    
    private TraversableContext m_dataContext;
    
    public void onEntry(TraversableContext traversableContext)
    {
        // Kept so that later button clicks can update the wizard buttons.
        m_dataContext = traversableContext;
        String sourceName = (String)traversableContext.get(Messages.getString("MigrationCheck.3"));
        String targetName = (String)traversableContext.get(Messages.getString("MigrationCheck.4"));
        String repoName = (String)traversableContext.get(Messages.getString("MigrationCheck.5"));
        // A change in any of the three names invalidates the earlier run. For example, the same
        // source and target with another repository ends the old checker, sets the result back to
        // 1 and clears the table. With unchanged names, the previous result still applies.
        if( !sameName(sourceName, m_sourceConnectionName) || !sameName(targetName, m_targetConnectionName)
                || !sameName(repoName, m_repoName) )
        {
            if( m_checker != null )
                m_checker.allDone();
            m_checker = null;
            m_result = 1;
            m_testResultsPanel.reset();
        }
        m_sourceConnectionName = sourceName;
        m_targetConnectionName = targetName;
        m_repoName = repoName;
 
        m_btnTest.setEnabled(true);
        setWizardButtons();
    }

    /**
     * Null-safe equality: two nulls are equal, and null never equals a string.
     */
    private static boolean sameName(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Null until a verify has run since the last reset.
     */
    private MigrationPlugin getPlugin()
    {
        if( m_checker == null )
            return null;
        else
            return m_checker.getPlugin();    
    }

    public void onExit(TraversableContext traversableContext) throws TraversalException {
        // The result code is stored as an Integer, and the plugin may be null if no verify was
        // run.
        traversableContext.put(Messages.getString("MigrationCheck.6"), Integer.valueOf(m_result));
        traversableContext.put(Messages.getString("MigrationCheck.7"), getPlugin());
    }

    private static final String HTMLCONTENT = "text/html";
}
