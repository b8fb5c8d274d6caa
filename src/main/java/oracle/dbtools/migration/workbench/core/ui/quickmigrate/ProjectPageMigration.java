/*
 * Wizard page that collects a migration project's name, description and output directory. When the
 * user leaves with direction 1 it validates them and stores them in the shared traversable context
 * under PROJECT_NAME, OUTPUT_DIR and PROJECT_DESC. It registers with QMWizard.ContextHelper as a
 * summary provider. Through the commit listener methods it hands the trimmed values, plus any
 * context element, to the wizard finisher, but only when this page is the active commit page. On
 * the first entry that finds a migration action launched from a folder other than the migration
 * projects folder, it prefills from ContextHelper, locks its widgets and asks the wizard to skip
 * it; three boolean fields carry that state between entries and exits.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.ide.net.URLTextField;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Implements CommitListener so the wizard's apply cycle reaches commit, and SummaryProvider so the
 * summary can call getSummary with or without a parent category.
 */
public class ProjectPageMigration extends DefaultTraversablePanel implements CommitListener, SummaryProvider
{
    /**
     * Each label is bound to its input through ResourceUtils so mnemonics move focus to the field.
     * The "pagetitle" client property set here is the id that commit later compares against the
     * active commit page.
     */
    ProjectPageMigration ()
    {   
                ResourceUtils.resLabel(_lblProjectName,_txtProjName,QMWizardArb.getString(QMWizardArb.ProjectNameLabel));
                ResourceUtils.resLabel(_lblProjDesc,_txtProjDesc, QMWizardArb.getString(QMWizardArb.ProjectDescriptionLabel));
                ResourceUtils.resLabel(_lblOutputDir,_txtOutputDir, QMWizardArb.getString(QMWizardArb.ProjectOutDirLabel));
                ResourceUtils.resButton(_btnBrowse, QMWizardArb.getString(QMWizardArb.Browse));
                ResourceUtils.resButton(_chkGoSummary, QMWizardArb.getString(QMWizardArb.GoToSummary));
                
                putClientProperty("pagetitle", QMWizard.PROJ_PAGE_ID);
                QMWizard.ContextHelper.addSummaryProvider(QMWizard.PROJ_PAGE_ID, this);
                initGUI();
    }
    
    @Override
    public void onEntry(TraversableContext tc) {

        // skipIfNeeded may lock the page, which is why the lock check comes after it.
        skipIfNeeded(tc);
        
        // The page stays locked once locked, so every later entry on a locked page resets the
        // wizard buttons the same way.
        if (_pageLocked == true)
        {
            tc.getWizardCallbacks().wizardEnableButtons(true, true,false);            
        }
    }

    @Override
    public void onExit(TraversableContext tc) throws TraversalException {
            
        // A TraversalException from validation leaves this method at once, so the commit page is
        // not added for an invalid page.
        if (tc.getDirection() == 1)
            validateAndAbsorbPage(tc);
        
        // Insert or remove the commit page dynamically, unless the page is locked.
        if (_pageLocked == false)
        {
            // The commit page is keyed by the STEP2 string, so adding and removing must use the
            // same key.
            if (tc.getDirection() == 2)
                QMWizard.ContextHelper.removeCommitPage(QMWizardArb.getString(QMWizardArb.STEP2));
            else if (tc.getDirection() == 1)
                QMWizard.ContextHelper.addCommitPage(QMWizardArb.getString(QMWizardArb.STEP2));
        }
    }
      
    /**
     * Returns the summary transition name while the checkbox is ticked, otherwise null.
     */
    public Object getExitTransition() 
    {
        if ( _chkGoSummary.isSelected() )
            return "TRANSITION_TO_SUMMARY";
        else
            return null;
    }
    
    /**
     * Copies the project values held by ContextHelper into the widgets. The name is only
     * overwritten when non-null, while the description is always set. On a locked page the literal
     * "UnknownDir" counts as no directory.
     */
    private void initPageState(TraversableContext tc)
    {
        String projName = QMWizard.ContextHelper.getProjectName();
        String projDesc = QMWizard.ContextHelper.getProjectDescription();
        String projOutDir = QMWizard.ContextHelper.getProjectOutputDir();
        
        if (projName != null)
            _txtProjName.setText(projName);
        
        _txtProjDesc.setText(projDesc);
        
        if (_pageLocked != false)
        {
            if ( "UnknownDir".equals(projOutDir))
                projOutDir = null;
        }
        
        _txtOutputDir.setText(projOutDir);
                
        // The page may already be disabled by lockPage, so an empty directory re-enables just the
        // directory label, field and browse button, letting the user supply one.
        if (projOutDir == null || projOutDir.trim().length() == 0)
            enableOutputDir();
            
     }
    
    /**
     * With a null parent, builds a new Project category with name and output directory items, with
     * mnemonics stripped from the labels. With a parent, it appends a single CreateProj item to
     * that category and returns the same object.
     */
    @Override
    public SummaryItem getSummary(SummaryCategory top) {
        SummaryCategory projectCat = null;
        if (top == null)
        {
            projectCat = new SummaryCategory(QMWizardArb.getString(QMWizardArb.Project), null);
            SummaryItem projectName = new SummaryItem(StringUtils.stripMnemonic(QMWizardArb.getString(QMWizardArb.ProjectNameLabel)),_txtProjName.getText());
            SummaryItem outputDir = new SummaryItem(StringUtils.stripMnemonic(QMWizardArb.getString(QMWizardArb.ProjectOutDirLabel)),_txtOutputDir.getText());
            projectCat.addChild(projectName);
            projectCat.addChild(outputDir);
        }
        else
        {
            projectCat = top;
            projectCat.addChild(new SummaryItem(QMWizardArb.getString(QMWizardArb.CreateProj),null));
        }

        return projectCat; 
    }

    @Override
     public void checkCommit(ApplyEvent event) throws TraversalException {
    
    }

    @Override
    public void commit(ApplyEvent event) throws TraversalException {
        
        event.getTraversableContext();
        
        // Commit only if the engaged commit page is this page.
        if ( QMWizard.ContextHelper.isActiveCommitPage((String) this.getClientProperty("pagetitle")))
        {            
            // Pass the values collected by the workflow to the wizard finisher.
            Properties contextToCommit = new Properties();
            // Values are trimmed here, while validateAndAbsorbPage stores the description
            // untrimmed in the context.
            contextToCommit.setProperty("PROJ_NAME", _txtProjName.getText().trim());
            contextToCommit.setProperty("PROJ_DESC", _txtProjDesc.getText().trim());
            contextToCommit.setProperty("PROJ_OUTDIR", _txtOutputDir.getText().trim());
            
            // Include the context element, if any, in the commit parameters.
            Element ctxElement = QMWizard.ContextHelper.getContextElement();
            // put is used because setProperty only accepts strings and the element is not one.
            if (ctxElement != null)
                contextToCommit.put("CTX_ELEMENT", ctxElement);
            
            QMWizard.ContextHelper.getWizardFinisher().setParamAndFinish(contextToCommit, 4);            
         }      
        
    }

    @Override
    public void rollback(ApplyEvent event) {

    }

    @Override
    public void cancel(ApplyEvent event) {

    }
    
    /**
     * Layout: overview label on top, grid panel in the centre, summary checkbox at the bottom. In
     * the grid, a gridwidth of 0 (REMAINDER) ends a row and -1 (RELATIVE) makes the field fill up
     * to the browse button. The description scroll pane gets weighty 1.0, so it alone absorbs
     * extra height.
     */
    private final void initGUI()
    {
        JPanel pnl = new JPanel();
        pnl.setLayout(new BorderLayout());
        JPanel panel = new JPanel();
        setLayout(new BorderLayout());
        
        panel.setLayout(new GridBagLayout());
        
        panel.add(_lblProjectName,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
                        GridBagConstraints.NORTH, GridBagConstraints.BOTH, 
                        new Insets(15, 0, 10, 0), 0, 0));
        panel.add(_txtProjName,
                new GridBagConstraints(1, 0, 0, 1, 1.0, 0.0, 
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
                        new Insets(15, 0, 10, 0), 0, 0));
        

        panel.add(_lblProjDesc,
                new GridBagConstraints(0, 1, 0, 1, 0.0, 0.0, 
                        GridBagConstraints.NORTH, GridBagConstraints.BOTH, 
                        new Insets(0, 0, 10, 0), 0, 0));
        
        _descContainer = new JScrollPane(_txtProjDesc);
        panel.add(_descContainer,
                new GridBagConstraints(0, 2, 0, 1, 1.0, 1.0, 
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
                        new Insets(0, 0, 10, 0), 0, 0));
        
        panel.add(_lblOutputDir,
                new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, 
                        GridBagConstraints.NORTH, GridBagConstraints.BOTH, 
                        new Insets(0, 0, 10, 0), 0, 0));
        
        panel.add(_txtOutputDir,
                new GridBagConstraints(1, 3, -1, 1, 1.0, 0.0, 
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
                        new Insets(0, 10, 10, 0), 0, 0));
        
        panel.add(_btnBrowse,
                new GridBagConstraints(2, 3, 0, 1, 0.0, 0.0, 
                        GridBagConstraints.NORTH, GridBagConstraints.BOTH, 
                        new Insets(0, 10, 10, 0), 0, 0));
        pnl.add(_lblOverview, BorderLayout.NORTH);
        pnl.add(panel, BorderLayout.CENTER);
        pnl.add(_chkGoSummary, BorderLayout.SOUTH);
        add(pnl, BorderLayout.CENTER);
        
        // Opens a URL chooser and, on a return of 0 with a non-empty URL, turns the URL path into
        // a File. A missing or unwritable directory shows an information dialog and leaves the
        // field unchanged; otherwise the field gets the absolute path.
        _btnBrowse.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                MigrationAddin.getMigrationConfig();
                
                URLFileChooser fc = new URLFileChooser();
                fc.clearChooseableURLFilters();
                fc.setSelectionScope(1);
                fc.setSelectionMode(0);

                if (fc.showOpenDialog(Ide.getMainWindow(), QMWizardArb.getString(QMWizardArb.ChooseDir)) == 0 )
                {
                    URL selectedDirURL = fc.getSelectedURL();
                    if (selectedDirURL != null && selectedDirURL.toString().length() > 0) 
                    {
                        File dir = new File(selectedDirURL.getPath());
                        if (!dir.exists() || !dir.canWrite())
                            MessageDialog.information(Ide.getMainWindow(), QMWizardArb.getString(QMWizardArb.DirInvalid), 
                                    QMWizardArb.getString(QMWizardArb.ChooseDir), null);
                        else        
                            _txtOutputDir.setText(dir.getAbsolutePath());
                    }
                }
            }
        });
    }

    //Private methods
    private void lockPage(boolean val)
    {
        _pageLocked = true;
        disablePageWidgets();
    }
     
    /**
     * Runs at most once, since _skip is cleared on success. Locking must precede initPageState
     * because that method reads _pageLocked for the "UnknownDir" rule and re-enables the directory
     * widgets after the lock disabled them.
     */
    private void skipIfNeeded(TraversableContext tc)
    {
        if ( _skip && QMWizard.ContextHelper.isMigrationAction() &&
                QMWizard.ContextHelper.getCtxFolderType() != null && 
                !QMWizard.ContextHelper.getCtxFolderType().equals("MIGRATION_PROJECTS_FOLDER") )
        {
            _skip = false;
            lockPage(false);
            initPageState(tc);
            tc.getWizardCallbacks().wizardSkipCurrentStep();
        }
        
    }
    
    private void disablePageWidgets()
    {        
        _lblOverview.setEnabled(false);
        _lblProjectName.setEnabled(false);
        _lblProjDesc.setEnabled(false);
        _btnBrowse.setEnabled(false);
        _lblOutputDir.setEnabled(false);
        _txtOutputDir.setEnabled(false);
        _txtProjName.setEnabled(false);
        _txtProjDesc.setEnabled(false);
        _chkGoSummary.setEnabled(false);
    }
    
    private void enableOutputDir()
    {
        _lblOutputDir.setEnabled(true);
        _txtOutputDir.setEnabled(true);
        _btnBrowse.setEnabled(true);
    }
    
    /**
     * Scans the children of the projects folder singleton and throws on the first node whose
     * trimmed short label equals the name exactly, case included. For example, an existing "HR "
     * blocks "HR" but not "hr". A null name or null iterator passes.
     */
    private void checkIfProjectExists(String projectName, TraversableContext tc) throws TraversalException
    {
        MigrationProjectsFolderNode migProjsFolder = MigrationProjectsFolderNode.getInstance();
        Iterator projNodesIter = migProjsFolder.getChildren(); 
        Element node = null;
        String nodeName = null;
        
        if (projectName == null)
                return;
        
        while ( projNodesIter != null && projNodesIter.hasNext() )
        {
            node = (Element)projNodesIter.next();
            nodeName = node.getShortLabel();
            if ( nodeName != null && nodeName.trim().equals(projectName) )
                throw new TraversalException("Project with this name already exists!");
        }
    }
    
    /**
     * Precondition: the context must already hold a Boolean under TRUNCATE, which is unboxed here.
     * Values reach the context only as each check passes, so a failure stops later puts.
     */
    private void validateAndAbsorbPage(TraversableContext tc) throws TraversalException
    {
        String projName = _txtProjName.getText();
        String outDir = _txtOutputDir.getText();
        String projDesc = _txtProjDesc.getText();
        boolean forceRun = (Boolean)tc.get("TRUNCATE");
        
        // A blank name fails; otherwise the trimmed name is checked for duplicates and stored.
        if (projName == null || projName.trim().length() <= 0)
          throw new TraversalException(QMWizardArb.getString(QMWizardArb.InvalidProjectName)); 
        else
        { 
            projName = projName.trim();
            // Check if the migration project already exists, unless the page is locked or truncation was requested
            if ( this._pageLocked == false && !forceRun )
                checkIfProjectExists(projName,tc);    
           tc.put("PROJECT_NAME", projName);
        }
    
        File outDirFile = new File(outDir.trim());  
        
        // Rejects a blank path, a missing path, a non-directory or an unwritable directory.
        if ( outDir == null || outDir.trim().length() <= 0 || !outDirFile.exists()|| !outDirFile.isDirectory() || !outDirFile.canWrite())
        {
            // On a locked page the first failure is thrown without a message.
            // This switch turns off as soon as the page exception is suppressed once.
            if (_suppressException && _pageLocked == true)
            {
                _suppressException = false;
                // Thrown with a null message, then the next failure carries the usual
                // invalid-directory message.
                throw new TraversalException(null);
            }
            else
                throw new TraversalException(QMWizardArb.getString(QMWizardArb.InvalidOutputDir)); 
        }
        else
        { 
            outDir = outDir.trim();
            if ( outDir != null && outDir.trim().length() > 0 )
            {
                // Drops one trailing separator only: "C:\out\" becomes "C:\out", while
                // "/data/out//" becomes "/data/out/".
                if ( outDir.charAt(outDir.length() - 1) == '/' || outDir.charAt(outDir.length() - 1) == '\\')
                    outDir = outDir.substring(0, outDir.length() - 1);
            }
            
            tc.put("OUTPUT_DIR", outDir);
            
            // The log file handler is pointed at the accepted directory.
            QMWizard.updateLogFileHandler(outDir);  
            
        }

        // Reached only when both name and directory passed, and stores the description as typed.
        tc.put("PROJECT_DESC", projDesc);
    }
       
    private final MultiLineLabel _lblOverview = new MultiLineLabel(QMWizardArb.getString(QMWizardArb.ProjectOverview));
    
    private final JLabel _lblProjectName = new JLabel();
    private final JTextField _txtProjName = new JTextField();
    private JScrollPane _descContainer = null;
    private final JLabel _lblProjDesc = new JLabel();
    private final JTextPane _txtProjDesc = new JTextPane();
    private final JLabel _lblOutputDir = new JLabel();
    private final URLTextField _txtOutputDir = new URLTextField();
    private final JButton _btnBrowse = new JButton();
    private final JCheckBox _chkGoSummary = new JCheckBox();
    
    /**
     * One-shot flag for the automatic skip.
     */
    private boolean _skip = true;
    /**
     * One-shot flag that lets the first directory failure on a locked page carry no message.
     */
    private boolean _suppressException = true; 
    private boolean _pageLocked = false;
}
