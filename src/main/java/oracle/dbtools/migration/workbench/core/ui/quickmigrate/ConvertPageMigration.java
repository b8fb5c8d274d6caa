/*
 * Builds the convert step of the quick-migrate wizard, where the user adjusts data type mapping
 * and, when a repository connection is open and a captured connection exists, identifier naming.
 * On entry, initDataTypeMap resolves the migration plugin and its supported type map. refreshGUI
 * then builds the data map panel once and shows it either alone or in a tab pane next to the
 * identifier panel, and skipIfNeeded may skip the step one time. On exit or cancel the page
 * records whether either map changed, for getSummary, and discards the identifier panel. commit
 * packs the maps and context objects into Properties for the wizard finisher.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb;
import oracle.dbtools.migration.workbench.core.preferences.IdentitiferPreferencesPanel;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPreferences;
import oracle.dbtools.migration.workbench.core.ui.DataMapPanel;
import oracle.dbtools.migration.workbench.core.ui.IdentifierMappingPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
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

/* Convert step. During this step, you can
 * 1 Customize data type mapping
 * 2.Object Naming (customize schema name, table name translation)
 */

public class ConvertPageMigration extends DefaultTraversablePanel implements CommitListener, SummaryProvider, ChangeListener {
  private static final String REPOS_PRESENT = "repos";
  private static final String REPOS_NOTPRESENT = "norepos";
    
  /**
   * Stores the page id as the pagetitle client property, which commit reads later to tell whether
   * this page's commit page is active, and registers this page as the summary provider under that
   * id.
   */
  ConvertPageMigration() {

    ResourceUtils.resButton(_chkGoSummary, QMWizardArb.getString("GoToSummary"));
    putClientProperty("pagetitle", QMWizard.CONV_PAGE_ID);
    QMWizard.ContextHelper.addSummaryProvider(QMWizard.CONV_PAGE_ID, this);
    // initGUI lays out only the fixed parts; the center of master is filled by refreshGUI on each
    // entry.
    initGUI();
  }

  // traversable
  public void onEntry(TraversableContext traversableContext) {

    // Must run before refreshGUI, because the data map panel is built from _typeMap the first time
    // it is created.
    initDataTypeMap(traversableContext);
    //add gui to the page
    refreshGUI(traversableContext);
    skipIfNeeded(traversableContext);
      
    // Once the page is locked, refreshGUI no longer changes it, so each later entry only resets
    // the wizard buttons with these flags.
    if(_pageLocked)
      traversableContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
      
  }

  /*
   * if user clicked 'back' button of wizard, then this method will take out
   * commit page created by convertPage
   * else if user clicked 'next' button, then this method will add commit page.
   */
  public void onExit(TraversableContext traversableContext) throws
    TraversalException {

    //validate if you have anything to validate
    if (traversableContext.getDirection() == 1) {
      validateAndAbsorbPage(traversableContext);
    }

    // A locked page leaves the commit pages unchanged
    if (!_pageLocked) {
      // Both branches use the same STEP5 title as the key, so the add and the remove always act on
      // the same commit page.
      if (traversableContext.getDirection() == 2) {
        QMWizard.ContextHelper.removeCommitPage(QMWizardArb.getString("STEP5"));
      }
      else if (traversableContext.getDirection() == 1) {
        QMWizard.ContextHelper.addCommitPage(QMWizardArb.getString("STEP5"));
      }
    }
    
    // call cleanup to make sure we have removed the Ident map model for change processing
    if(_idMapPanel != null) {
      // The flags are read before the panel is dropped, because getSummary runs later, when
      // isIdentifierNameMapChanged would return false for a null panel. When there is no
      // identifier panel, both flags keep their previous values.
      _dataTypeMapChanged = isDatatypeMapChanged();
      _identifierNameMapChanged = isIdentifierNameMapChanged();
      _idMapPanel.cleanUp();
      _idMapPanel = null;
    }
  }

    
  /**
   * A ticked go-to-summary checkbox returns the summary transition key; null leaves the wizard's
   * default transition.
   */
  public Object getExitTransition() {
    if(_chkGoSummary.isSelected())
      return "TRANSITION_TO_SUMMARY";
    return null;
  }

  //SummaryProvider
  public SummaryItem getSummary(SummaryCategory category) {

    // Adds two Yes/No rows to the given category, one per map, using the flags recorded in onExit
    // or cancel, and returns that same category. A null category returns null and adds nothing.
    SummaryCategory retVal = null;
    SummaryItem item = null;

    if(category != null) {
      retVal = category;
        
      if(_dataTypeMapChanged) {
        item = new SummaryItem(QMWizardArb.getString("DTMapCustomized"), QMWizardArb.getString("Yes"));
      }
      else {
        item = new SummaryItem(QMWizardArb.getString("DTMapCustomized"), QMWizardArb.getString("No"));
      }
      retVal.addChild(item);
      if(_identifierNameMapChanged) {
        item = new SummaryItem(QMWizardArb.getString("IdentMapCustomized"), QMWizardArb.getString("Yes"));
      }
      else {
        item = new SummaryItem(QMWizardArb.getString("IdentMapCustomized"), QMWizardArb.getString("No"));
      }
       
      retVal.addChild(item);        
    }

    return retVal;
  }


  /**
   * Returns false while the data map panel has not been built yet.
   */
  private boolean isDatatypeMapChanged() {
    boolean datatypeMapChanged = false;
    if(_dataMapPanel != null) {
      datatypeMapChanged = _dataMapPanel.isChanged();
    }
    
    return datatypeMapChanged;
  }
  
  /**
   * Returns false once onExit or cancel has set the identifier panel to null.
   */
  private boolean isIdentifierNameMapChanged() {
    boolean identNameMapChanged = false;
    if(_idMapPanel != null) {
      identNameMapChanged = _idMapPanel.isChanged();
    }
    
    return identNameMapChanged;
  }


  // CommitListener interface
  public void checkCommit(ApplyEvent event) throws TraversalException {
  }

  public void commit(ApplyEvent event) throws TraversalException {

    TraversableContext ctx = event.getTraversableContext();
    // Acts only when the commit page keyed by this page's pagetitle client property is the active
    // one.
    if((QMWizard.ContextHelper.isActiveCommitPage((String)getClientProperty("pagetitle")))) {
      
      Properties props = new Properties();
      MdProject project = null;

      MdConnection sourceConnection = null;
      
      sourceConnection = QMWizard.ContextHelper.getCapturedConnectionObject();
      
      if(sourceConnection !=null) {
        props.put("CONV_CATPCONN", sourceConnection);
      }
      // Relies on an earlier onEntry having built _dataMapPanel, which is never cleared; the data
      // type map is the only entry that is always put.
      props.put("CONV_DTMAP", _dataMapPanel.getDataTypeConversionMap());
      // Identifier rows and the table model are passed only when the panel exists and was
      // initialized, which happens once its tab has been selected in stateChanged.
      if(_idMapPanel != null && _idMapPanel.isInitialized()) {
        props.put("CONV_IDMAP", _idMapPanel.getChangedRows());
      }
      
      project = QMWizard.ContextHelper.getProject();
      if(project != null) {
        props.put("PARAM_PROJ", project);
      }
      
      if(_idMapPanel != null && _idMapPanel.isInitialized()) {
        props.put("CONV_IDMAP_TBLMODEL", _idMapPanel.getModel());
      }
      
      Element ctxElement = QMWizard.ContextHelper.getContextElement();
      if(ctxElement != null) {
        props.put("CTX_ELEMENT", ctxElement);
      }

      // Keys skipped above are simply absent from the Properties handed to the finisher.
      QMWizard.ContextHelper.getWizardFinisher().setParamAndFinish(props,16);
    }
  }

  public void rollback(ApplyEvent event) {
  }

  /**
   * Repeats the capture-then-discard sequence of onExit, so the flags read by getSummary are set
   * when the wizard is cancelled as well.
   */
  public void cancel(ApplyEvent event) {

    // call cleanup to make sure we have removed the Ident map model for change processing
    if(_idMapPanel != null) {
      _dataTypeMapChanged = isDatatypeMapChanged();
      _identifierNameMapChanged = isIdentifierNameMapChanged();
      _idMapPanel.cleanUp();
      _idMapPanel = null;
    }
  }  

  /**
   * master always holds the overview label at the north and the summary checkbox and
   * advanced-options link at the south.
   */
  private void initGUI() {

    // main screen
    master.setLayout(new BorderLayout());
      
    this.setLayout(new BorderLayout());
     
    // Convert Overview text
    master.add(_lblOverview, BorderLayout.NORTH);
           
    JPanel southPanel = new JPanel();
    southPanel.setLayout(new BorderLayout());
    southPanel.add(_chkGoSummary, BorderLayout.WEST);
    southPanel.add(_prefDlgActivate, BorderLayout.EAST);
    master.add(southPanel, BorderLayout.SOUTH);

    // Add main screen panel to the wizard
    this.add(master, BorderLayout.CENTER);
      

    // Add action for advance Options
    _prefDlgActivate.addActionListener(new java.awt.event.ActionListener() {
        // Opens the IDE preferences dialog with the migration and identifier preference panels,
        // selected by their titles.
        public void actionPerformed(ActionEvent e) {
          //preference dialog
          IdeSettings ideSettings = Ide.getSettings();
          String[] panelTitles = {MigrationPreferences.TITLE, IdentitiferPreferencesPanel.TITLE};
          ideSettings.showDialog(Ide.getMainWindow(), panelTitles);
        }
      });
      
  }
   
  /**
   * Does nothing once the page is locked. Identifier mapping is offered only when the repository
   * connection name is non-blank, that connection is open and the context holds a captured
   * connection. For example, a blank repository name shows the data map panel alone.
   */
  private void refreshGUI(TraversableContext traversableContext) {
    if(!_pageLocked) {
      boolean isRepositoryConnectionPresent = false;
      String repositoryConnection = (String) traversableContext.get(
        "REPOSITORY_CONNECTION");
         
      // The data type map panel is created once and then reused
      if(_dataMapPanel == null) {
        // The in-use data types are read from the captured connection only when the panel is first
        // created; later entries reuse the panel unchanged.
        _dataMapPanel = new DataMapPanel(_typeMap, getDataTypesInUse(traversableContext));
      }
         

      if(repositoryConnection != null && repositoryConnection.trim().length() > 0) {
        isRepositoryConnectionPresent =
          Connections.getInstance().isConnectionOpen(repositoryConnection);
      }
         
      boolean showIdentifierMapping = isRepositoryConnectionPresent;
      if(showIdentifierMapping && traversableContext.get( "CAPTURED_CONNECTION" ) == null ) {
        showIdentifierMapping = false;
      }

      if(showIdentifierMapping) {
        // Clearing first keeps repeated entries from stacking duplicate tabs, and detaching the
        // listener keeps the rebuild from invoking stateChanged.
        _tpConvertPreferences.removeAll();
        // remove before adding tabs.
        _tpConvertPreferences.removeChangeListener(this);
        _tpConvertPreferences.addTab(QMWizardArb.getString("DatatypeMapping"), _dataMapPanel);
        if(_idMapPanel == null) {
          // the identifier mapping is keyed by the captured connection
          MdConnection conn = QMWizard.ContextHelper.getCapturedConnectionObject();
          // When there is no captured connection object, an empty key string is passed.
          DBObjectId repositoryKey = conn != null?conn.getKey():null;

          String repositoryKeyStr = repositoryKey != null?repositoryKey.toString():"";
          _idMapPanel  = new IdentifierMappingPanel((String)traversableContext.get( "REPOSITORY_CONNECTION" ), repositoryKeyStr);
        }
         
        // A new identifier panel is created on each such entry, because onExit set the previous
        // one to null.
        _tpConvertPreferences.addTab(QMWizardArb.getString("ObjectNaming"), _idMapPanel);

        // now add again
        _tpConvertPreferences.addChangeListener(this);
        
        // add the tabbed pane
        master.add(_tpConvertPreferences, BorderLayout.CENTER);
      }
      else {
        master.add(_dataMapPanel, BorderLayout.CENTER);
      }
    }
  }
   
  /**
   * Initializes the identifier panel lazily, the first time its tab is selected; selecting the
   * data type tab or having no selection does nothing.
   */
  public void stateChanged(ChangeEvent e) {
    if(e.getSource() == _tpConvertPreferences) {
      int selIdx = _tpConvertPreferences.getSelectedIndex();

      if(selIdx >= 0) {
        Component comp = _tpConvertPreferences.getComponentAt(selIdx);
        
        if(comp == _idMapPanel && !_idMapPanel.isInitialized()) {
          _idMapPanel.init();
        }
      }
    }
  }

  
  /**
   * Online lookup wins over offline lookup, which wins over the wizard plugin. When neither
   * context key is present, _plugin keeps the value from the previous entry. Any other exception
   * is only logged, which can leave _typeMap unset.
   */
  private void initDataTypeMap(TraversableContext traversableContext) {
    try {
      /**
       * The plugin comes from the online source connection, else from the
       * offline capture control, else from the wizard context.
       */
         
      String capSourceConn = (String)traversableContext.get("SOURCE_CONN");
         
      if(capSourceConn != null) {
        _plugin = QMWizard.ContextHelper.getMigrationPluginOnline(capSourceConn);
      }
      else {
        String offCapLoc = (String)traversableContext.get("OFF_CAPTURE_CONTROL");
        try {
          if(offCapLoc != null ) {
            _plugin = QMWizard.ContextHelper.getMigrationPluginOffline(offCapLoc);
          }
        }
        catch(Exception e) {
          // An offline lookup failure is reported, and the code falls through to the wizard plugin
          // below.
          ExceptionHandler.handleException(e);
        }
      }
         
      if(_plugin == null)
        _plugin = QMWizard.ContextHelper.getPlugin();
         
      if(_plugin != null) {
        _tpConnectionType = _plugin.getPlatformName();
        _typeMap = _plugin.getSupportedDataTypesMap();
      }
    }
    catch (Exception e) {
      // The log message is the top stack frame of the exception.
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
  }

  //method to lock page.
  private void lockPage(boolean value) {
    //set the flag
    _pageLocked = true;
    disablePageWidgets();
  }

    
  /**
   * Wraps each data type name stored for the captured connection in a DataTypeSpecification,
   * keeping the returned order, so three stored names give a three-element array. Without a
   * captured connection, or after a persistence failure, it returns the shared empty array.
   */
  private DataTypeSpecification[] getDataTypesInUse(TraversableContext traversableContext) 
  {
    MdConnection capturedConnectionObject = 
      (MdConnection) traversableContext.get("CAPTURED_CONNECTION");
    if(capturedConnectionObject != null) {
      try {
        String[] dataTypesInUse = PersistenceUtility.getInstance(MigrationAddin.getPersistenceManager()).getAllDataTypesForConnection(capturedConnectionObject.getKey());
         
        DataTypeSpecification[] datatypeSpecs = new DataTypeSpecification[dataTypesInUse.length];
        for(int i = 0; i< dataTypesInUse.length; ++i) {

          datatypeSpecs[i] = new DataTypeSpecification(dataTypesInUse[i]);
        }
        return datatypeSpecs;
      } catch (PersistenceException e) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      
    }
    return EMPTY_FILTER_SPEC;
  }
   
   
  /**
   * Runs after refreshGUI has built _dataMapPanel, which is disabled here without a null check.
   */
  private void disablePageWidgets() {
    _lblOverview.setEnabled(false);
    _dataMapPanel.setEnabled(false);
    _prefDlgActivate.setEnabled(false);
    if(_idMapPanel != null) {
      _idMapPanel.setEnabled(false);
    }
    _chkGoSummary.setEnabled(false);
  }
   
  /**
   * Skips at most once per page instance, and only for a migration action whose name equals the
   * trimmed generate or data-move page name. Skipping also locks the page, so later entries keep
   * its layout.
   */
  private void skipIfNeeded(TraversableContext traversableContext) {
    if (_skip) {
      //If 'SKIP' is enabled
      if (QMWizard.ContextHelper.isMigrationAction()) {
        if (QMWizard.ContextHelper.getActionName() != null &&
            (QMWizard.ContextHelper.getActionName().equals(MigrationProjectNavigatorArb.getString("GENERATE_PAGE").trim()) ||
             (QMWizard.ContextHelper.getActionName() != null &&
              QMWizard.ContextHelper.getActionName().equals(MigrationProjectNavigatorArb.getString("DATAMOVE_PAGE").trim())))) {
          //skip only once
          _skip = false;
          //lockPage
          lockPage(false);
          //skip current step - WIZARD
          traversableContext.getWizardCallbacks().wizardSkipCurrentStep();
        }
      }
    }
  }

  private void validateAndAbsorbPage(TraversableContext traversableContext) throws TraversalException {
  }
    

  private final MultiLineLabel _lblOverview =
    new MultiLineLabel(QMWizardArb.getString("ConvertOverview"));
  private final JTabbedPane _tpConvertPreferences = new JTabbedPane();
  private final JPanel _container = new JPanel();
  private JPanel master = new JPanel();
  private final CardLayout _cl = new CardLayout();
  private final DataTypeSpecification[] EMPTY_FILTER_SPEC = new DataTypeSpecification[0];
  /**
   * Built on first entry and kept for the life of the page.
   */
  private DataMapPanel _dataMapPanel = null;
  /**
   * Recreated on each entry that shows identifier mapping, and set to null on exit or cancel.
   */
  private IdentifierMappingPanel _idMapPanel = null;

  private MigrationPlugin _plugin = null;
  private boolean _isReposAvailable = false;
  private String _tpConnectionType = null;
  private SupportedDataTypesMap _typeMap = null;
  
  private final HyperlinkButton _prefDlgActivate =
    new HyperlinkButton(QMWizardArb.getString("AdvanceOptions").trim());

  private final JCheckBox _chkGoSummary = new JCheckBox();

  /**
   * Cleared after the first skip, so returning to this step later shows it normally.
   */
  private boolean _skip = true;
  /**
   * Once set, this flag is never cleared in this class.
   */
  private boolean _pageLocked = false;
  /**
   * Set only in onExit and cancel, then read by getSummary.
   */
  private boolean _dataTypeMapChanged = false;
  private boolean _identifierNameMapChanged = false;
}
