/*
 * Adds "First:" and "Second:" combo boxes listing captured connections as "project - connection"
 * so two models can be chosen for comparison. The entries are read once through PersistenceUtility
 * into _models, which both boxes share; entry 0 is a blank value. Each box restores its earlier
 * choice from the MigrationConfig bridge-replace map under its own key. Each box also gets a
 * ComboListener that writes the captured connection id back under that key whenever an entry is
 * selected.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.controls.display.IModifyToolbar;
import oracle.ide.config.Preferences;
import oracle.ide.controls.Toolbar;

/**
 * Creates compare toolbar
 */
public class ModelCompareToolbar implements IModifyToolbar
{
  /**
   * Keys under which each box's captured connection id is stored in the bridge-replace map.
   */
  public final static String FIRSTCAPCONNID = "&FIRSTCAPCONNID";
  public final static String SECONDCAPCONNID = "&SECONDCAPCONNID";
  static String _defaultConn = null;
  /**
   * Built on the first call to getCapturedModels and reused by both boxes.
   */
  Vector<ModelValue> _models= null;
  /**
   * Project id to project name, used only to build the entry labels.
   */
  HashMap<Long,String> _projects = null;

  public void modifyToolbar(Toolbar toolbar)
  {
    toolbar.add(new JLabel("First:"));
    // The first box is built first, which loads _models; the second box reuses the same list.
    toolbar.add(getFirstModelComboBox());
    toolbar.add(new JLabel("Second:"));
    toolbar.add(getSecondModelComboBox());
  }

  /**
   * Gets the first model ComboBox.
   * @return reference to ComboBox
   */
  private JComboBox getFirstModelComboBox(){
    JComboBox box = getCaptureModelComboBox();
    // The listener is attached before the stored choice is restored, so restoring a different
    // entry fires it and writes the same id back.
    box.addItemListener(new ComboListener(box,FIRSTCAPCONNID));
    // pick up previous selection from persistent defaults
    HashMap defaults = MigrationConfig.getInstance(Preferences.getPreferences()).getBridgeReplace();
    // Stored ids are strings compared with getCapturedId, which holds the connection key id as
    // text, e.g. 42 becomes "42".
    if (defaults.containsKey(FIRSTCAPCONNID)){
      String capcontid =(String)defaults.get(FIRSTCAPCONNID);
      Iterator it = _models.iterator();
      while (it.hasNext()){
        ModelValue modelValue = (ModelValue)it.next();
        // The blank entry has a null captured id, so it never matches.
        if ((modelValue.getCapturedId()!=null) && (modelValue.getCapturedId().equals(capcontid))){
          // found match
          box.setSelectedItem(modelValue);
          break;
        }
      }
    }
    return box;
  }
  
  /**
   * Gets the second model ComboBox.
   * @return reference to ComboBox
   */
  private JComboBox getSecondModelComboBox(){
    JComboBox box = getCaptureModelComboBox();
    box.addItemListener(new ComboListener(box,SECONDCAPCONNID));
    // pick up previous selection from persistent defaults
    HashMap defaults = MigrationConfig.getInstance(Preferences.getPreferences()).getBridgeReplace();
    if (defaults.containsKey(SECONDCAPCONNID)){
      String capcontid =(String)defaults.get(SECONDCAPCONNID);
      Iterator it = _models.iterator();
      while (it.hasNext()){
        ModelValue modelValue = (ModelValue)it.next();
        if ((modelValue.getCapturedId()!=null) && (modelValue.getCapturedId().equals(capcontid))){
          // found match
          box.setSelectedItem(modelValue);
          break;
        }
      }
    }
    return box;
  }
  /**
   * Gets the capture model ComboBox.
   * @return reference to ComboBox
   */
  private JComboBox getCaptureModelComboBox(){
    JComboBox compareModelSelectBox = DataQualityToolbar.getModelChooser(getCapturedModels()); 
    return compareModelSelectBox;
  }
  
 
  /**
   * Gets list of captured models. This also fills the field _projects
   * @return Vector of model values.
   */
  private  Vector<ModelValue> getCapturedModels()
  {
    // Loaded once per toolbar instance; connections captured later only appear in a new instance.
    if (_models == null){
      _models = new Vector<ModelValue>();
      _projects = new HashMap<Long,String>();
      // Blank first entry with null ids, so nothing need be selected.
      _models.add(new ModelValue("",null,null)); // blank
      CloseableIterator<MdProject> mdprojects = null;
      CloseableIterator<MdConnection> mdConnections = null;
      try {
        mdprojects = (CloseableIterator<MdProject>)PersistenceUtility.getInstance(MigrationAddin.getPersistenceManager()).getAllProjects();
        while (mdprojects.hasNext()){
          MdProject project = mdprojects.next();
          _projects.put((Long)project.getKey().getId(), project.getProjectName());
        }
        
        mdConnections =  (CloseableIterator<MdConnection>)PersistenceUtility.getInstance(MigrationAddin.getPersistenceManager()).getAllCapturedConnections();
        while (mdConnections.hasNext()){
          MdConnection conn = mdConnections.next();
         // The label is project name + " - " + connection name, e.g. "Proj1 - SalesDB"; a project
         // id missing from _projects yields the text "null".
         _models.add(new ModelValue(_projects.get(conn.getProjectId().getId()) + " - " + conn.getName(), conn.getKey().getId()+"",null));
        }
      } catch (PersistenceException ex){
        ex.printStackTrace();
      } finally {
        // Both iterators are closed even after a failure, whichever of them was opened.
        if (mdprojects != null) 
          mdprojects.close();

        if (mdConnections != null) 
          mdConnections.close();

      }
      
    }

    return _models;

  }
  /**
   * One listener per box, each writing under its own key.
   */
  public class ComboListener implements ItemListener
  {
    private JComboBox _combo = null;
    private String _type = null;
    public ComboListener(JComboBox combo,String type)
    {
      _combo = combo;
      _type = type;
    }
    public void itemStateChanged(ItemEvent event)
    {
      // Only SELECTED events are handled, so a deselection never clears the stored id; choosing
      // the blank entry stores null.
      if (event.getStateChange() == ItemEvent.SELECTED)
      {
        ModelValue value = (ModelValue)event.getItem();
        String capConnId = value.getCapturedId();
        MigrationConfig.getInstance(Preferences.getPreferences()).setBridgeReplace(_type, capConnId);
      }
    }
  }

  public void modifyToolbar(Toolbar toolbar, Map<String, Object> binds)
  {
    // The binds are ignored.
    modifyToolbar(toolbar);
  }
}
