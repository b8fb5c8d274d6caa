/*
 * Wizard page where the user picks which source databases to capture, moving names between an
 * available list and a selected list with a shuttle. On entry it fills both lists from the wizard
 * context keys AVAILABLE_DB_LIST and SELECTED_DB_LIST, fetching available names from an offline
 * capture control or a live source connection when the context lacks them. On exit it copies both
 * list models back into the context and adds or removes the STEP4 commit page depending on
 * traversal direction. When the wizard was started for a later migration step, the page locks
 * itself, loads its lists without user input and asks the wizard to skip it. On commit, if it is
 * the active commit page, it hands the selected list, project and context element to the wizard
 * finisher.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.Shuttle;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.QMWizard.ContextHelper;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.model.Element;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class CapturePageMigration extends DefaultTraversablePanel implements 
	CommitListener,SummaryProvider {
    private final MultiLineLabel _lblOverview = new MultiLineLabel(                
    QMWizardArb.getString("CapturePageOverview"));                
    
    private final JLabel _lblAvailableDB = new JLabel(QMWizardArb.getString("AvailableDB"));                    
    private final JLabel _lblSelectedDB  = new JLabel(QMWizardArb.getString("SelectedDB"));                    

    private JList _availDBList           = new JList();                    
    private DefaultListModel _availDBListModel = new DefaultListModel();
    
    private JList _selectedDBList        = new JList();                    
    private DefaultListModel _selectedDBListModel = new DefaultListModel();
    
    private final Shuttle _dbChooserShuttle = new Shuttle();
    private final ListPicker _availDBPicker = new ListPicker(_availDBList);
    private final ListPicker _selectedDBPicker = new ListPicker(_selectedDBList);
    private final JCheckBox _chkGoSummary = new JCheckBox();
    /**
     * Cleared the first time the page skips itself, so the automatic skip happens at most once per
     * page instance.
     */
    private boolean _skip = true;
    /**
     * Once set by lockPage it is never cleared: a locked page keeps its widgets disabled and stops
     * changing the commit-page list on exit.
     */
    private boolean _pageLocked = false;
    
    
    /**
     * Registers the page as summary provider under CAPT_PAGE_ID and stores that id as the
     * pagetitle client property that commit checks later.
     */
    CapturePageMigration() {
       ResourceUtils.resButton(_chkGoSummary,QMWizardArb.getString("GoToSummary"));    
       putClientProperty("pagetitle", QMWizard.CAPT_PAGE_ID);
       ContextHelper.addSummaryProvider(QMWizard.CAPT_PAGE_ID, this);
       initGUI();        
    }
        
    
    /**
     * skipIfNeeded runs first because it may lock the page. A locked page only enables wizard
     * buttons and keeps the lists it already loaded, while an unlocked page reloads both lists
     * from the context on every entry.
     */
    @Override
    public void onEntry(TraversableContext ctx) {
        skipIfNeeded(ctx);
        if(_pageLocked) {
            ctx.getWizardCallbacks().wizardEnableButtons( true, true, false);
        }
        else initPageState(ctx);
    }
        
    @Override
    public void onExit(TraversableContext ctx) throws TraversalException {                        
              // Validation runs first, so a rejected page throws before the commit-page list
              // changes. Direction 2 removes the STEP4 commit page, direction 1 adds it, and any
              // other value leaves it alone.
              validateAndAbsorbPage(ctx);
              if (!_pageLocked) {
                  if(ctx.getDirection() == 2)
                      ContextHelper.removeCommitPage(QMWizardArb.getString("STEP4"));
                  else if (ctx.getDirection() == 1)
                      ContextHelper.addCommitPage(QMWizardArb.getString("STEP4"));
              }        
        
    }
    
    public Object getExitTransition() {
        // A ticked go-to-summary box returns the TRANSITION_TO_SUMMARY key; otherwise the result
        // is null.
        if (_chkGoSummary.isSelected())
            return "TRANSITION_TO_SUMMARY";
        return null;        
    }
    
    
    /**
     * Appends to the given category a child category holding one item per selected name, in list
     * order, and returns the same category object. Example: selected [A, B] gives category, then
     * CaptDbNode, then A and B. With a null category nothing is built and null is returned.
     */
    public SummaryItem getSummary(SummaryCategory category) {
        SummaryCategory summaryCategory = null;
        
        if(category != null) {
            summaryCategory= category;
            SummaryCategory mayloadNodesCategory  = new SummaryCategory(QMWizardArb.getString("CaptDbNode"),null);
            SummaryItem mayloadSummaryItem = null;
            for(int i=0; i < _selectedDBListModel.size(); i++) {                                      
                mayloadSummaryItem  = new SummaryItem((String)_selectedDBListModel.get(i),null);
                mayloadNodesCategory.addChild(mayloadSummaryItem);                        
            }
            summaryCategory.addChild(mayloadNodesCategory);
  
        }              
        return summaryCategory;    
    }
    
    public void checkCommit(ApplyEvent applyEvent) 
        throws TraversalException {
    }
    
    /**
     * @see oracle.ide.panels.CommitListener#commit(oracle.ide.panels.ApplyEvent)
     */
    public void commit(ApplyEvent applyEvent) throws TraversalException {
        
        TraversableContext ctx = applyEvent.getTraversableContext();
        // Acts only when this page's title is the active commit page, so the capture parameters
        // are sent only from that page.
        if (ContextHelper.isActiveCommitPage((String)getClientProperty("pagetitle"))) {
            Properties p            = new Properties();
            
            // The selection comes from the context, where validateAndAbsorbPage or
            // initPageStateLocked stored it, not from the list model. Properties rejects null
            // values, so this put relies on SELECTED_DB_LIST being set, while project and element
            // below are added only when non-null.
            p.put("CAPT_DBLIST",ctx.get("SELECTED_DB_LIST"));
            MdProject project = ContextHelper.getProject();
            if (project != null)
                p.put("PARAM_PROJ",project);
            Element ctxElem = ContextHelper.getContextElement();
            if (ctxElem != null)
                p.put("CTX_ELEMENT",ctxElem);
            final MigrationWizardFinisher finisher = ContextHelper.getWizardFinisher();
            finisher.setParamAndFinish(p,8);
        }
    }
    
    /**
     * @see oracle.ide.panels.CommitListener#rollback(oracle.ide.panels.ApplyEvent)
     */
    public void rollback(ApplyEvent applyEvent){

    }
    
    /**
     * @see oracle.ide.panels.CommitListener#cancel(oracle.ide.panels.ApplyEvent)
     */
    public void cancel(ApplyEvent applyEvent){
    
    }

       

    /**
     * The available and selected pickers become the shuttle's from and to sides, each under its
     * header label, with the overview text above and the summary checkbox below.
     */
    private void initGUI() {
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
          
       
        _dbChooserShuttle.add(_lblAvailableDB, "FromHeader");
        _dbChooserShuttle.add(_lblSelectedDB,"ToHeader");
        _dbChooserShuttle.setFromPicker(_availDBPicker);
        _dbChooserShuttle.setToPicker(_selectedDBPicker); 
        
        setLayout(new BorderLayout());
        mainPanel.add(_lblOverview,BorderLayout.NORTH);
        mainPanel.add(_dbChooserShuttle,BorderLayout.CENTER);
        mainPanel.add(_chkGoSummary,BorderLayout.SOUTH);
        add(mainPanel,BorderLayout.CENTER);
    }
    
    
    /**
     * Marks the page locked for the rest of its life and disables its widgets so the user cannot
     * change the lists.
     */
    private void lockPage(boolean locked) {
        _pageLocked = true;
        disablePageWidgets();
    }
    
    /**
     * Loads the lists for an unlocked page. It tries the offline capture control and then the
     * source connection, each only while no available list is known. A failure goes to
     * ExceptionHandler and leaves the list null. Fetched lists are put into the context, but the
     * selection derived here is stored only by validateAndAbsorbPage on exit.
     */
    private void initPageState(TraversableContext ctx) {
        Collection availDBList                       = (Collection) ctx.get("AVAILABLE_DB_LIST");
        Collection selectedDBList                    = (Collection) ctx.get("SELECTED_DB_LIST");
        String srcConnName                           = (String)     ctx.get("SOURCE_CONN");
        String offCaptureControl                     = (String)     ctx.get("OFF_CAPTURE_CONTROL");
        Collection multiCatalogList                  = null;


        
        if (null != offCaptureControl && null == availDBList) {//offline mode
            try {
            
                MigrationPlugin plugin = QMWizard.ContextHelper.getMigrationPluginOffline(offCaptureControl);            
                // When no offline plugin is found, the platform name falls back to MSAccess.
                availDBList  = QMWizard.ContextHelper.getAvailableDBListOffline(plugin != null ? plugin.getPlatformName() : "MSAccess", offCaptureControl);
                ctx.put("AVAILABLE_DB_LIST", availDBList);
                
                if (availDBList != null && availDBList.size() > 1) {
                    ctx.put("AVAILABLE_DB_LIST", availDBList);
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }                        
        }
        // sourcePlatform is set only on the online path. Otherwise it stays null and is still
        // passed to getMultiCatalogListFromNavSelection.
        String sourcePlatform = null;
        if (null != srcConnName && null == availDBList) {
            try {
                // A null plugin makes this call throw inside the try, so the exception is handled
                // and the available list stays null.
                sourcePlatform = QMWizard.ContextHelper.getMigrationPluginOnline(srcConnName).getPlatformName();
                availDBList  = QMWizard.ContextHelper.getAvailableDBListOnline(sourcePlatform, srcConnName);
                if (availDBList != null && availDBList.size() > 1) {
                    ctx.put("AVAILABLE_DB_LIST", availDBList);
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

        }


        multiCatalogList = ContextHelper.getMultiCatalogListFromNavSelection(sourcePlatform);
        if (availDBList != null) {
            // With exactly one available name and nothing selected yet, the name moves straight to
            // the selected side. Example: available [DB1] with selected null gives an empty
            // available list and selected [DB1].
            if (availDBList.size() == 1) {
                if (selectedDBList==null || selectedDBList.size()<1) {
                    selectedDBList=availDBList; // only one DB available, select it without asking
                    availDBList = null;
                }
            } else {
                // With several names, a non-empty catalog list from the navigator selection
                // becomes the selection when none is set. Its names are then removed from the
                // available list even if a different selection already existed. Example: available
                // [A, B, C], catalog [B], selected null gives selected [B] and available [A, C].
                if (multiCatalogList!=null) {
                    for (int i=0; i<multiCatalogList.size();i++) {
                        if (selectedDBList==null) {
                            selectedDBList=multiCatalogList;
                        }
                    }
                    availDBList=adjustAvailableList(availDBList, multiCatalogList);

                }
            }
        }

      
        // Both models are cleared before refilling, so entering the page again does not duplicate
        // names.
        _availDBListModel.clear();        
        _selectedDBListModel.clear();
        
        String[] availDBListStr    = null;
        String[] selectedDBListStr = null;
        
        if (availDBList != null) {
            // Elements must all be Strings, because toArray into a String array rejects any other
            // element type.
            availDBListStr = new String[availDBList.size()];
            availDBList.toArray(availDBListStr);
        }
        if (selectedDBList != null) {
            selectedDBListStr = new String[selectedDBList.size()];
            selectedDBList.toArray(selectedDBListStr);
        }
        for (int i=0; availDBListStr != null && availDBListStr.length > i ; i++ ) {
            _availDBListModel.add(i, availDBListStr[i]);
        }

        for (int i=0; selectedDBListStr != null && selectedDBListStr.length > i ; i++ ) {
            _selectedDBListModel.add(i, selectedDBListStr[i]);
        }            
        
        _availDBList.setModel(_availDBListModel);        
        _selectedDBList.setModel(_selectedDBListModel);                
    }

/**Removes the items from availableList that exist in excludeList
 */
private Collection<String> adjustAvailableList(
        Collection<String> availableList, Collection<String> excludeList) {
    // Names are compared after trimming, and the kept names are returned trimmed. Example:
    // available [" A", "B"] with exclude ["A "] returns [B]. If either input is null, the result
    // is an empty list rather than the original.
    Collection<String>result=new ArrayList<String>() ;
    String adjustedAvailable=null;
    String adjustedExlude=null;
    Iterator availIter=null;
    Iterator excludeIter=null;
    boolean found=false;

    if (availableList!=null && excludeList!=null) {
        for (availIter=availableList.iterator(); availIter!=null && availIter.hasNext();) {
            adjustedAvailable=((String)availIter.next()).trim();                
            for (excludeIter=excludeList.iterator(); excludeIter!=null && excludeIter.hasNext();) {
                adjustedExlude=((String)excludeIter.next()).trim();
                if (adjustedAvailable.equals(adjustedExlude)) {
                    found=true;
                    break;
                }
            }
            if (!found) {
                result.add(adjustedAvailable);
            } else {
                // found is declared outside the loop, so it must be reset before the next
                // available name is checked.
                found=false;
            }

        }
    }
    return result;
}
    /**
     * Loading for a locked page. Unlike initPageState, it writes fetched lists back to the context
     * and, when nothing is selected, takes the selection from getCaptureDBList. This leaves the
     * skipped page with a selection in place for commit. The offline key takes precedence when
     * both modes are present.
     */
    private void initPageStateLocked(TraversableContext ctx) {
        Collection availDBList      = null;
        Collection selectedDBList   = null;
        boolean onlineMode = false;
        boolean offlineMode = false;
        String srcConnName  = null;
        String offCaptureControl = null;
        
    
        availDBList                       = (Collection) ctx.get("AVAILABLE_DB_LIST");
        selectedDBList                    = (Collection) ctx.get("SELECTED_DB_LIST");
        onlineMode = (ctx.get("SOURCE_CONN")!=null);
        offlineMode=(ctx.get("OFF_CAPTURE_CONTROL")!=null);
        if (offlineMode) {        
            if (null == availDBList) {
                offCaptureControl = (String)  ctx.get("OFF_CAPTURE_CONTROL");

                try {
                    MigrationPlugin plugin = QMWizard.ContextHelper.getMigrationPluginOffline(offCaptureControl);            
                    availDBList  = QMWizard.ContextHelper.getAvailableDBListOffline(plugin != null ? plugin.getPlatformName() : "MSAccess", offCaptureControl);
                    ctx.put("AVAILABLE_DB_LIST", availDBList);                
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }                        
            }
            if (null == selectedDBList) {            
                selectedDBList = ContextHelper.getCaptureDBList();
                ctx.put("SELECTED_DB_LIST", selectedDBList);
             }
        } else if (onlineMode) {//Connect case
   
            try {
                if (null == availDBList) {
                    srcConnName = (String) ctx.get("SOURCE_CONN");                            
                    availDBList = QMWizard.ContextHelper.getAvailableDBListOnline(QMWizard.ContextHelper.getMigrationPluginOnline(srcConnName).getPlatformName(), srcConnName);
                    ctx.put("AVAILABLE_DB_LIST", availDBList);
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            if (null == selectedDBList) {            
                selectedDBList = ContextHelper.getCaptureDBList();
                ctx.put("SELECTED_DB_LIST", selectedDBList);
             }
        } else if (_pageLocked) {
            if (null == selectedDBList) {            
                selectedDBList = ContextHelper.getCaptureDBList();
                ctx.put("SELECTED_DB_LIST", selectedDBList);
            }
        }
        
      
        // Same ordered refill as in initPageState, with the same need for String elements.
        _availDBListModel.clear();        
        _selectedDBListModel.clear();
        
        String[] availDBListStr    = null;
        String[] selectedDBListStr = null;
        
        if (availDBList != null) {
            availDBListStr = new String[availDBList.size()];
            availDBList.toArray(availDBListStr);
        }
        if (selectedDBList != null) {
            selectedDBListStr = new String[selectedDBList.size()];
            selectedDBList.toArray(selectedDBListStr);
        }
        for (int i=0; availDBListStr != null && availDBListStr.length > i ; i++ ) {
            _availDBListModel.add(i, availDBListStr[i]);
        }

        for (int i=0; selectedDBListStr != null && selectedDBListStr.length > i ; i++ ) {
            _selectedDBListModel.add(i, selectedDBListStr[i]);
        }            
        
        _availDBList.setModel(_availDBListModel);        
        _selectedDBList.setModel(_selectedDBListModel);                
    }

    
    private void disablePageWidgets() {
        _dbChooserShuttle.setEnabled(false);    
        _chkGoSummary.setEnabled(false);
        _lblOverview.setEnabled(false);
        _lblAvailableDB.setEnabled(false);
        _lblSelectedDB.setEnabled(false);
    }

    
    /**
     * Skips only once, and only when the wizard was started by a migration action whose name
     * equals the converted, generate or data-move page label after trimming. The page is locked
     * and loaded before wizardSkipCurrentStep, so the lists and context entries exist before the
     * step is left.
     */
    private void skipIfNeeded(TraversableContext ctx) {
        if(_skip && ContextHelper.isMigrationAction() && 
           ContextHelper.getActionName() != null && 
            (ContextHelper.getActionName().equals(MigrationProjectNavigatorArb.getString("CONVERTED_PAGE").trim()) || 
             ContextHelper.getActionName().equals(MigrationProjectNavigatorArb.getString("GENERATE_PAGE").trim())  ||
             ContextHelper.getActionName().equals(MigrationProjectNavigatorArb.getString("DATAMOVE_PAGE").trim()) )) {
               _skip = false; 
               lockPage(false);
               initPageStateLocked(ctx);
               ctx.getWizardCallbacks().wizardSkipCurrentStep();                 
            }
    }

    
    private void validateAndAbsorbPage(TraversableContext ctx) throws TraversalException {                                
       
        Collection availDBList   = new ArrayList();
        Collection selectedDBList  = new ArrayList();
        
        Enumeration availDBListEnum  = null;
        Enumeration selectedDBListEnum = null;
        
      
        availDBListEnum       = _availDBListModel.elements();
        selectedDBListEnum    = _selectedDBListModel.elements();
        
        // Only direction 1 requires a selection. Moving in any other direction with an empty
        // selection is accepted.
        if(_selectedDBListModel.size() == 0 && ctx.getDirection() == 1)
            throw new TraversalException(QMWizardArb.getString("InvalidSelDBList"));
                    
        while (availDBListEnum != null && availDBListEnum.hasMoreElements()) {
            availDBList.add((String)availDBListEnum.nextElement());
        }
        
        while (selectedDBListEnum != null && selectedDBListEnum.hasMoreElements()) {
            selectedDBList.add((String)selectedDBListEnum.nextElement());
        }
        // Both models are copied into fresh lists and stored unmodifiable, so later readers of the
        // context cannot alter the page's choices. The captured connection object is stored
        // alongside them.
        ctx.put("AVAILABLE_DB_LIST", Collections.unmodifiableCollection(availDBList));
        ctx.put("SELECTED_DB_LIST", Collections.unmodifiableCollection(selectedDBList));    
        ctx.put("CAPTURED_CONNECTION", QMWizard.ContextHelper.getCapturedConnectionObject());      
    }
}
