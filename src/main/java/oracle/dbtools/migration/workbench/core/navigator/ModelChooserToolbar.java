/*
 * Adds a "Model Schema:" label and a combo box of captured schemas to a toolbar, and records the
 * user's choice in the migration repository. getCaptureModelSelector reads schemas that have a
 * converted counterpart from mgv_derived_details into a vector whose entry 0 is an empty
 * SchemaDetails. The combo items are only Integer indexes into that vector, and
 * SchemaDetailsRenderer maps each index back to its entry. When the selection changes, the
 * listener merges the chosen schema's persisted details into md_additional_properties, keyed by
 * the tag plus the quoted owner and object name. Because the listener reads _binds, the caller
 * must first supply them through modifyToolbar(toolbar, binds).
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.migration.translation.SchemaDetails;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.controls.display.IModifyToolbar;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.controls.Toolbar;
import oracle.javatools.db.DBException;

/**
 * Toolbar with ComboBox for selecting model
 */
public class ModelChooserToolbar implements IModifyToolbar
{
  /**
   * Prefix of the property key; owner HR and object EMP give the key BABELFISH:"HR"."EMP".
   */
  public static final String BABELFISH_TAG = "BABELFISH:";
  /**
   * Replaced on every call to getCaptureModelSelector, and the listener reads the box through this
   * field, so it sees the most recently built box.
   */
  JComboBox m_captureModelSelectBox = null;
  String _defaultConn = null;
  /**
   * The MERGE matches on prop_key alone, so each target object keeps one row: choosing another
   * schema for the same target overwrites value, connection id and ref id instead of adding a row.
   */
  String INSERT_SCHEMADETAILS_CHOICE_SQL =
"MERGE INTO md_additional_properties p " + 
" USING (select null id ,:conn_id connection_id_fk,:ref_id_fk ref_id_fk,'MD_SCHEMAS' ref_type,1 property_order,:targetSchemaName prop_key,:schemaDetailsStr value from dual) d " + 
" ON (p.prop_key = d.prop_key) " + 
" WHEN MATCHED THEN "+
"  UPDATE SET p.value = d.value, "+
"             p.connection_id_fk  =d.connection_id_fk, "+
"             p.ref_id_fk = d.ref_id_fk "+     
" WHEN NOT MATCHED THEN "+ 
"  INSERT (id ,connection_id_fk,ref_id_fk,ref_type, property_order,prop_key,value ) "+
"  VALUES (null ,d.connection_id_fk,d.ref_id_fk,d.ref_type,d.property_order,d.prop_key,d.value)";
  /**
   * Supplied by the caller; the listener reads the OBJECT_OWNER and OBJECT_NAME entries from it.
   */
  Map<String, Object> _binds = null;
  
  public void modifyToolbar(Toolbar toolbar) {
    addModelCombo(toolbar, true);
  }
  

  /**
   * Adds Model combo box to the toolbar
   * @param toolbar reference to toolbar object
   * @param adjustVisibility if true, horizontal glue and a hidden panel are added before the combo box
   */
  protected void addModelCombo(Toolbar toolbar, boolean adjustVisibility)
  {
    toolbar.addSeparator();

    // A transparent panel is added and then hidden, after horizontal glue and before the label.
    if (adjustVisibility)
    {
      toolbar.add(Box.createHorizontalGlue());
      JPanel panel = new JPanel(new BorderLayout());
      panel.setOpaque(false);
      toolbar.add(panel);
      panel.setVisible(false);
    }
    JLabel label = new JLabel("Model Schema:");

    toolbar.add(label);
    toolbar.add(Box.createHorizontalStrut(10));
    
 
    // Each call builds a new combo box and queries the repository again.
    JComboBox captureBox = getCaptureModelSelector();
    
    // Replaces the "Captured Schema" tooltip that getCaptureModelSelector set.
    captureBox.setToolTipText("Choose Source Connection");

    toolbar.add(captureBox);

  }

  /**
   * Creates the ComboBox below the Model Source Combo Box which allows the developer to select the  
   * model to use as the source of BabelFish
   *
   * @return JComboBox of models found in the repository
   */
  public JComboBox  getCaptureModelSelector() {

    Vector<SchemaDetails> list = new Vector<SchemaDetails>();
    // Entry 0 is always a blank SchemaDetails, so the box has one item even when the repository is
    // closed or no schema qualifies.
    list.add(new SchemaDetails()); //line 0
    boolean isRepositoryOpen = MigrationAddin.isRepositoryOpen();
    if (isRepositoryOpen) {
      list.addAll(getSchemas());
    }
    
    // Items are indexes rather than SchemaDetails; with two schemas found the items are 0, 1 and
    // 2, and the renderer resolves each one against the list.
    Integer[]indexList = new Integer[list.size()];
    for (int i=0;i<list.size();i++) {
      indexList[i]=new Integer(i);
    }
    
    m_captureModelSelectBox = new JComboBox(indexList);
    SchemaDetailsRenderer schemaDetailsRenderer = new SchemaDetailsRenderer(list);
    m_captureModelSelectBox.setRenderer(schemaDetailsRenderer);
    // Preferred and maximum size copy this 40x20 size, so the toolbar cannot stretch the box.
    m_captureModelSelectBox.setSize(new Dimension(40,20));
    m_captureModelSelectBox.setPreferredSize(m_captureModelSelectBox.getSize());
    m_captureModelSelectBox.setMaximumSize(m_captureModelSelectBox.getPreferredSize());
    
    m_captureModelSelectBox.setToolTipText("Captured Schema");
    
    m_captureModelSelectBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent event) {
        // Reads the box's current selection rather than the event item, so both the deselect and
        // the select event of one change resolve to the newly selected entry.
        Integer selindex =(Integer)m_captureModelSelectBox.getSelectedItem();
        SchemaDetailsRenderer schemaDetailsRenderer = (SchemaDetailsRenderer)m_captureModelSelectBox.getRenderer ();
        SchemaDetails schemaDetails = schemaDetailsRenderer.getSchemaDetails(selindex);
        String targetOwnerName = (String) _binds.get("OBJECT_OWNER");
        String targetObjectName = (String) _binds.get("OBJECT_NAME");
        // Builds the quoted target string, e.g. "HR"."EMP", which becomes part of the property
        // key.
        saveSchemaDetails((SchemaDetails)schemaDetails,"\""+targetOwnerName+"\"."+"\""+targetObjectName+"\"");
      }
      private void saveSchemaDetails (SchemaDetails schemaDetails,String targetAttributeString) {
        DBUtil dbUtil = DBUtil.getInstance(MigrationAddin.getRepositoryConnectionName());
        // The repository connection name stays locked from before the update until after the
        // commit.
        Connections.getInstance().lock(MigrationAddin.getRepositoryConnectionName());
        
        Map<String,Object> binds = new HashMap<String,Object>();
        binds.put("conn_id", schemaDetails.getCapConnId());
        binds.put("ref_id_fk", schemaDetails.getCapSchemaId());
        // The key combines the tag and the quoted target, so it identifies the row the MERGE
        // updates.
        binds.put("targetSchemaName",BABELFISH_TAG+targetAttributeString);
        binds.put("schemaDetailsStr", schemaDetails.getPersistString());
        dbUtil.executeUpdate(INSERT_SCHEMADETAILS_CHOICE_SQL,binds);
         
        try {
          // Commits explicitly on the repository connection; a failure is only printed and the
          // lock is still released below.
          DBUtil.getConnectionResolver().
          getConnection(MigrationAddin.getRepositoryConnectionName()).commit();
        } catch (SQLException e) {
          e.printStackTrace();
        } catch (DBException e) {
          e.printStackTrace();
        }
        Connections.getInstance().unlock(MigrationAddin.getRepositoryConnectionName());
      }

    });

    return m_captureModelSelectBox;

  }

  private Vector<SchemaDetails>  getSchemas(){
     String query = 
         "select capprojectname||':'||capconnname||':'||capqualifiedname label, capschemaid,capcatalogid,capconnid, "+
         " conschemaid,concatalogid,conconnid,capprojectid from mgv_derived_details where capobjtype='MD_SCHEMAS' AND conschemaid IS NOT NULL";

     Vector<SchemaDetails> schemas = new Vector<SchemaDetails>();
     // The query has no bind variables, so null is passed.
     Map<String,Object> binds = null;
      try {  
        DBUtil dbUtil = DBUtil.getInstance(MigrationAddin.getRepositoryConnectionName());
        Connections.getInstance().lock(MigrationAddin.getRepositoryConnectionName());
        ResultSetWrapper rsWrapper = (ResultSetWrapper)dbUtil.executeOracleQuery(query, binds);
       // With no result wrapper the empty list is returned, and the outer finally still unlocks.
       if (rsWrapper == null) return schemas;
       ResultSet rs = rsWrapper.getResultSet();
       String label = null;
       // Only conConnId gets an initial value; the rest are assigned from each row before use.
       long capProjectId,capSchemaId,capCatalogId,capConnId,conSchemaId,conCatalogId,conConnId  = 0;
       try {
       while  (rs.next()){
         label=rs.getString("label");
         capSchemaId=rs.getLong("capschemaid");
         capCatalogId=rs.getLong("capcatalogid");
         capConnId=rs.getLong("capconnid");
         conSchemaId=rs.getLong("conschemaid");
         conCatalogId=rs.getLong("concatalogid");
         conConnId=rs.getLong("conconnid");
         capProjectId=rs.getLong("capprojectid");
         capSchemaId = rs.getLong("capschemaid");
         capSchemaId = rs.getLong("capschemaid");
         // The argument order is label, project, captured connection, catalog and schema, then
         // converted connection, catalog and schema, not the order the columns were read.
         schemas.add(new SchemaDetails(label, capProjectId, capConnId, capCatalogId, capSchemaId, conConnId, conCatalogId, conSchemaId));
         
       }
       }catch (Exception e){
         e.printStackTrace();
       } finally{
          // The result wrapper is closed before the outer finally releases the lock.
          rsWrapper.close();
       }
     }
     finally {
       Connections.getInstance().unlock(MigrationAddin.getRepositoryConnectionName());
     }
          
     return schemas;
   }
  

  /**
   * Stores the passed in binds and adds the model combo box to the toolbar.
   * @param toolbar the toolbar
   * @param binds the binds with the target object owner and name
   */
    public void modifyToolbar(Toolbar toolbar, Map<String, Object> binds)
    {
      // Must be stored before the toolbar is built, because the selection listener reads it later.
      _binds = binds;
      modifyToolbar(toolbar);   
    }
  }
