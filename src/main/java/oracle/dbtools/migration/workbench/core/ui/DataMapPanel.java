/*
 * Shows a table of rules that map source data types to target data types, lets the user edit them,
 * and turns them into a conversion map that it validates and saves. initializeValues builds a map
 * from each source type to its target types. That map feeds both the table model and the combo
 * editor on the target column. createTableModel adds one system row per source type, and a
 * TableRowSorter sorts the rows and applies a filter tied to the optional checkbox. The Add, Edit
 * and Remove buttons open NewFieldTypePanel dialogs or delete user rows, and save runs
 * getDataTypeConversionMap, DataMapValidator and ConvertUtils in that order.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.DataTypeConversionMap;
import oracle.dbtools.migration.convert.DataTypeMappingRule;
import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.Messages;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.ResourceUtils;

public class DataMapPanel extends JPanel {
  private static final long serialVersionUID = -7491951044572680503L;
  
  /**
   * The stripped text is used as the column identifier, so getColumn and getColumnIndex look
   * columns up by this value; the _AMP variant keeps the mnemonic marker.
   */
  static final String SOURCE_DATA_TYPE = StringUtils.stripMnemonic(MigrationAddinArb.getString("COLUMN_SOURCE_DATA_TYPE"));
  static final String SOURCE_DATA_TYPE_AMP = MigrationAddinArb.getString("COLUMN_SOURCE_DATA_TYPE");
  
  static final String TARGET_DATA_TYPE = StringUtils.stripMnemonic(MigrationAddinArb.getString("COLUMN_ORACLE_DATA_TYPE"));
  static final String TARGET_DATA_TYPE_AMP = MigrationAddinArb.getString("COLUMN_ORACLE_DATA_TYPE");
  
  static final String TYPE = MigrationAddinArb.getString("COLUMN_TYPE");
  
  private static final String RULE_TYPE_USER = MigrationAddinArb.getString("RULE_TYPE_USER");
  private static final String RULE_TYPE_SYSTEM = MigrationAddinArb.getString("RULE_TYPE_SYSTEM");
  
  static final String PRECISION = MigrationAddinArb.getString("COLUMN_PRECISION");
  static final String PRECISION_ORACLE = MigrationAddinArb.getString("COLUMN_PRECISION_ORACLE");
  static final String SCALE = MigrationAddinArb.getString("COLUMN_SCALE");
  static final String SCALE_ORACLE = MigrationAddinArb.getString("COLUMN_SCALE_ORACLE");
  
  /**
   * Column 0 holds the source DataTypeSpecification, column 1 the target DataTypeSpecification,
   * and column 2 a rule-type string that is either RULE_TYPE_USER or RULE_TYPE_SYSTEM.
   */
  private JTable _tblDataMap;
  /**
   * Set by setEnabled; it gates cell editing, opening the editor on double-click, and enabling
   * Edit and Remove when the selection changes.
   */
  private boolean _enableCellEditors = true;
  
  /**
   * Each source type maps to its candidate targets, and the first target in each list is the
   * default shown in a new system row. The map is rebuilt on each call to initializeValues.
   */
  private Map<DataTypeSpecification,List<DataTypeSpecification>> _sourceTargetMap;
  /**
   * Holds only the targets of the source types kept by the current filter, while
   * _completeTargetValues holds the targets of every supported source type.
   */
  private Set<DataTypeSpecification> _allTargetValueList;
  private Set<DataTypeSpecification> _completeTargetValues;
  private List<DataTypeSpecification> _relevantDataTypeSpecifications;
  
  private SupportedDataTypesMap _supportedDataTypeMap;
  private JLabel _lblErrorMessage;
  private DefaultTableModel _filteredModel;
  private DBObjectId _savedMapId;
  private JCheckBox _chkFilter;


  public DataMapPanel(SupportedDataTypesMap supportedDataTypeMap, DataTypeSpecification[] relevantSpecifications)
  {
    // Button fields are initialised before this body runs, so they already exist for resButton
    // here.
    super(new BorderLayout());
    
    //init buttons labels
    ResourceUtils.resButton(btnAdd, MigrationAddinArb.getString("BUTTON_ADD"));
    ResourceUtils.resButton(btnEdit, MigrationAddinArb.getString("BUTTON_EDIT"));
    ResourceUtils.resButton(btnRemove, MigrationAddinArb.getString("BUTTON_REMOVE"));
    
    _relevantDataTypeSpecifications = Arrays.asList(relevantSpecifications);
    _supportedDataTypeMap = supportedDataTypeMap;
    
    // initGUI builds the table and its combo editor, which initializeValues needs. It may also
    // click the filter checkbox, but at that point m_sorter is still null, so setFilter does
    // nothing yet.
    initGUI();
    
    // Builds the map with every supported source type, so createTableModel gets one system row per
    // type regardless of the checkbox.
    initializeValues(false);    
    createTableModel();
    
    m_sorter = new TableRowSorter<TableModel>(_filteredModel);

    _tblDataMap.setRowSorter(m_sorter);
    
    List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
    // Column 2 holds the rule-type string, so rows are grouped by rule type and then ordered by
    // source type within each group.
    sortKeys.add(new RowSorter.SortKey(2, SortOrder.ASCENDING));
    sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
    
    m_sorter.setSortKeys(sortKeys);
    m_sorter.sort();
    
    // The sorter exists now, so this is the first call that actually installs the row filter.
    setFilter();
    
    HelpSystem hs = oracle.ide.help.HelpSystem.getHelpSystem();
    // f1_convertionDataMap_html
    hs.registerTopic(this, "f1_convertionDataMap_html");
  }
  
  private void initGUI()
  {
    setLayout(new BorderLayout());
    setPreferredSize(new Dimension(573, 394));
    
    JPanel pNorth = new JPanel(new GridLayout(2, 1));
    
    _lblErrorMessage = new JLabel();
    _lblErrorMessage.setForeground(Color.RED);
    
    pNorth.add(_lblErrorMessage);
    
    createTableUI();
    
    // The filter checkbox is created only when there are relevant specifications to filter by.
    if(_relevantDataTypeSpecifications != null && _relevantDataTypeSpecifications.size() > 0)
    {
      _chkFilter = new JCheckBox();
      pNorth.add(_chkFilter);
      ResourceUtils.resButton(_chkFilter, MigrationAddinArb.getString("LABEL_FILTER")); 
      _chkFilter.setSelected(false);
      _chkFilter.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Rebuilding the maps also hands the new map to the existing target-column editor. The
          // editor is captured before setFilter and set again afterward.
          initializeValues(_chkFilter.isSelected());
          TableColumn col = _tblDataMap.getColumn(TARGET_DATA_TYPE);
          ComboCellEditor ce = (ComboCellEditor)col.getCellEditor();
          
          setFilter();
          
          //put the target column editor back after filtering
          col = _tblDataMap.getColumn(TARGET_DATA_TYPE);
          col.setCellEditor(ce);
        }
      });
      
      // Selects the checkbox and runs its listener once, so the maps start out filtered before the
      // constructor rebuilds them.
      _chkFilter.doClick();
    }
    
    add(pNorth, BorderLayout.NORTH);
  }
  
  /**
   * Does not call the superclass method; it only toggles the child controls and the editing flag.
   */
  @Override
  public void setEnabled(boolean enabled)
  {
    _enableCellEditors = enabled;
    
    if(_chkFilter != null)
    {
      _chkFilter.setEnabled(enabled);
    }
    btnAdd.setEnabled(enabled);
    btnEdit.setEnabled(enabled);
    btnRemove.setEnabled(enabled);
    
    _tblDataMap.setEnabled(enabled);
    
    revalidate();
  }
  
  private final JButton btnAdd = new JButton();
  private final JButton btnEdit = new JButton();
  private final JButton btnRemove = new JButton();
  private void createTableUI() {
    JPanel pCenter = new JPanel();
    add(pCenter, BorderLayout.CENTER);
    pCenter.setLayout(new BorderLayout());
    
    JScrollPane sp = new JScrollPane();
    pCenter.add(sp, BorderLayout.CENTER);
    sp.setPreferredSize(new Dimension(573, 218));
    
    _tblDataMap = createDataSpecTable();
    sp.setViewportView(_tblDataMap);
    
    // A double-click on a selected row acts like pressing Edit, but only while editing is enabled.
    _tblDataMap.addMouseListener(new MouseAdapter(){public void mouseClicked(MouseEvent e){
      if(DataMapPanel.this._tblDataMap.getSelectedRowCount() > 0
          && e.getClickCount() == 2
          && DataMapPanel.this._enableCellEditors)
      {
        btnEdit.doClick();
      }
    }});
    
    _tblDataMap.addKeyListener(new KeyAdapter(){public void keyTyped(KeyEvent e){
     // VK_DELETE has the same value as the delete character that keyTyped reports, so this matches
     // the Delete key.
     if(e.getKeyChar() == KeyEvent.VK_DELETE)
     {
       btnRemove.doClick();
     }
    }});
    
    _tblDataMap.getSelectionModel().addListSelectionListener(new ListSelectionListener(){public void valueChanged(ListSelectionEvent e){
      // Waits for the final selection event so the buttons are not updated during a drag.
      if(!e.getValueIsAdjusting())
      {
        boolean isOneSelected = DataMapPanel.this._tblDataMap.getSelectedRowCount() > 0;
        
        int selectedRow = DataMapPanel.this._tblDataMap.getSelectedRow();
        if(selectedRow != -1)
        {
          // getValueAt on the table takes a view row index, which matches getSelectedRow. Remove
          // is enabled only for user rules, so system rows can be edited but not removed.
          String type = (String) DataMapPanel.this._tblDataMap.getValueAt(selectedRow, 2);
          boolean isUserRule = type.equals(RULE_TYPE_USER);
          btnEdit.setEnabled(isOneSelected && _enableCellEditors);
          btnRemove.setEnabled(isUserRule && _enableCellEditors);
        }        
      }
    }});
    
    JPanel pButtons = new JPanel();
    pCenter.add(pButtons, BorderLayout.SOUTH);
    pButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
    
    pButtons.add(btnAdd);
    btnAdd.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // If there are no target types to offer, no dialog opens and a warning is logged instead.
        if(_allTargetValueList.size() > 0)
        {
          final NewFieldTypePanel fieldTypePanel = new NewFieldTypePanel(_sourceTargetMap.keySet(), _allTargetValueList, null, null);
          int options = 10;
          ActionListener actionFilter = new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              if(e.getActionCommand() == "apply")
              {
                // Commits any in-progress combo edit before the model changes under the editor.
                if(_tblDataMap.getCellEditor() != null)
                {
                  _tblDataMap.getCellEditor().stopCellEditing();
                }
                
                // New rows are always user rules, so setFilter keeps them visible even when the
                // filter is on.
                Object[] newRow = new Object[]{fieldTypePanel.getSourceSpecification(), fieldTypePanel.getTargetSpecification(), RULE_TYPE_USER};
                _filteredModel.addRow(newRow);
                
                ((JEWTDialog)e.getSource()).closeDialog(true);
                setFilter();
                // findValue searches by view index, so its result can go straight to
                // setRowSelectionInterval and getCellRect.
                int nRowInModel = findValue(newRow);
                if(nRowInModel != -1)
                {
                  _tblDataMap.setRowSelectionInterval(nRowInModel, nRowInModel);
                  _tblDataMap.scrollRectToVisible(_tblDataMap.getCellRect(nRowInModel, 0, true));
                }
                _tblDataMap.repaint();
                
              }
            }
          };
          
          HelpSystem hs = HelpSystem.getHelpSystem();
          // f1_newDataRule_html
          hs.registerTopic(fieldTypePanel, "f1_newDataRule_html");
          UIUtils.showPanelAsDialog(fieldTypePanel, MigrationAddinArb.getString("NEW_FIELD_ADD_TITLE"), actionFilter, options, true);
        }
        else
        {
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, Messages.getString("MigrationReportManager.14"),Messages.getString("MigrationReportManager.14"));
        }
      }
    });
    
    pButtons.add(btnEdit);
    btnEdit.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The selected view row is converted to a model row, because the dialog reads and writes
        // the model directly.
        int row = _tblDataMap.convertRowIndexToModel(_tblDataMap.getSelectedRow());
        
        if(row >= 0 && _allTargetValueList.size() > 0)
        {
          // Stops editing first so that a value just chosen in the combo editor is in the model
          // before it is read.
          if(_tblDataMap.getCellEditor() != null)
          {
            _tblDataMap.getCellEditor().stopCellEditing();
          }
          
          TableModel model = _tblDataMap.getModel();
          // Both indexes are mapped from view to model in case the user has dragged the columns
          // into a different order.
          final int sourceColumnIndex = _tblDataMap.convertColumnIndexToModel(_tblDataMap.getColumnModel().getColumnIndex(SOURCE_DATA_TYPE));
          final int targetColumnIndex = _tblDataMap.convertColumnIndexToModel(_tblDataMap.getColumnModel().getColumnIndex(TARGET_DATA_TYPE));
          
          DataTypeSpecification selectedSourceDT = (DataTypeSpecification)model.getValueAt(row, sourceColumnIndex);
          
          //this panel should have list of all target values regardless of user selection through unchecking marks
          Set<DataTypeSpecification> allTargetValues = _completeTargetValues;
          final NewFieldTypePanel fieldTypePanel = new NewFieldTypePanel(_sourceTargetMap.keySet(), allTargetValues, selectedSourceDT, (DataTypeSpecification)model.getValueAt(row, targetColumnIndex));
          
          // createTableModel adds the system rows before any user rows are appended. A model index
          // below the map size is therefore a system row, and its source type is locked in the
          // dialog.
          if(row < _sourceTargetMap.size())
          {
            fieldTypePanel.setSourceEditable(false);
          }
          ActionListener actionFilter = new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              if(e.getActionCommand() == "apply")
              {
                model.setValueAt(fieldTypePanel.getSourceSpecification(), row, sourceColumnIndex);
                model.setValueAt(fieldTypePanel.getTargetSpecification(), row, targetColumnIndex);
                
                ((JEWTDialog)e.getSource()).closeDialog(true);
                _tblDataMap.repaint();
              }
            }
          };
          int options = 10;
          HelpSystem hs = HelpSystem.getHelpSystem();
          // f1_newDataRule_html
          hs.registerTopic(fieldTypePanel, "f1_newDataRule_html");
          
          UIUtils.showPanelAsDialog(fieldTypePanel, MigrationAddinArb.getString("NEW_FIELD_TITLE"), actionFilter, options, true);
        }
      }
    });
    
    pButtons.add(btnRemove);
    btnRemove.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The view row is used with getValueAt and converted to a model index only when the row is
        // deleted.
        int row = _tblDataMap.getSelectedRow();
        //find if user/system
        
        
        String type = (String) _tblDataMap.getValueAt(row, 2);
        // System rows are never removed here, even if this listener runs while such a row is
        // selected.
        if(type.equals(RULE_TYPE_USER))
        {
          TableModel model = _tblDataMap.getModel();
          
          _filteredModel.removeRow(_tblDataMap.convertRowIndexToModel(row));
          
          if(model.getRowCount() > 0)
          {
            // Selects the row above the deleted one, or row 0 if the first row was deleted. For
            // example, removing view row 3 selects row 2.
            row = Math.max(row-1, 0);
            if(model.getRowCount() > 0)
            {
              _tblDataMap.setRowSelectionInterval(row, row);
            }
          }
        }
      }
    });
    
    btnEdit.setEnabled(false);
    btnRemove.setEnabled(false);
  }

  private JTable createDataSpecTable()
  {
    String[] columns = new String[3];
    columns[0] = SOURCE_DATA_TYPE;
    columns[1] = TARGET_DATA_TYPE;
    columns[2] = TYPE;  
    
    // The model starts with no rows; createTableModel and the button handlers fill it.
    _filteredModel = new DefaultTableModel((Object[][])null, columns)
    {
      @Override
      public boolean isCellEditable(int row, int column) 
      {
        // Only the target column is editable. This compares the column's position in the column
        // model with the index the table passes in.
        int nColumn = _tblDataMap.getColumnModel().getColumnIndex(TARGET_DATA_TYPE);
        
        return _enableCellEditors && (nColumn == column);
      }
    };
    
    JTable table = new JTable(_filteredModel);
    table.setToolTipText(MigrationAddinArb.getString("TABLE_TOOLTIP"));
    table.setPreferredScrollableViewportSize(new Dimension(100, 70));
    
    // Single selection keeps Edit and Remove working on exactly one row.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    TableColumn col = table.getColumn(TARGET_DATA_TYPE);
    col.setCellEditor( new ComboCellEditor(new JComboBox()));
    
    return table;
  }

  /**
   * Goes through the visible rows and compares each target's name with the default target for its
   * source. It returns true at the first difference. Rows whose source is not a key in
   * _sourceTargetMap, such as some user rules, are skipped, and precision or scale are not
   * compared.
   */
  public boolean isChanged()
  {
    boolean b = false;
    
    for(int i = 0; i < _tblDataMap.getRowCount(); i++)
    {
      String resTarget = ((DataTypeSpecification)_tblDataMap.getValueAt(i, 1)).getName();
      List<DataTypeSpecification> targetValues = _sourceTargetMap.get(_tblDataMap.getValueAt(i, 0));
      
      if(targetValues != null && !targetValues.get(0).getName().equals(resTarget))
      {
        b = true;
        break;
      }
    }
    
    return b;
  }
  
  /**
   * Resets all three collections on every call. If there is no supported map, it returns early
   * with empty collections and does not update the editor's map.
   */
  private void initializeValues(boolean isFiltered){
    _sourceTargetMap = new HashMap<DataTypeSpecification,List<DataTypeSpecification>>();
    _allTargetValueList = new HashSet<DataTypeSpecification>();
    _completeTargetValues = new HashSet<DataTypeSpecification>();
    
    if(_supportedDataTypeMap == null)
    {
      return;
    }
    
    for (DataTypeSpecification spec : _supportedDataTypeMap.getSourceDataTypes())
    {
      // The relevant-type check uses a specification built from the name alone, while the map key
      // keeps the full specification.
      DataTypeSpecification specWithoutPR = new DataTypeSpecification(spec.getName());
      List<DataTypeSpecification> targetValues = getTargetDataTypeSpecification(
                                                      _supportedDataTypeMap, spec);
      
      // A source type is kept either when filtering is off, or when its name-only specification is
      // in the relevant list.
      if(isFiltered && _relevantDataTypeSpecifications.contains(specWithoutPR) || !isFiltered)
      {
        _sourceTargetMap.put(spec, targetValues);
        _allTargetValueList.addAll(targetValues);
      }
      
      // Collects targets for every source type, whether or not it was filtered out, for use by the
      // Edit dialog.
      _completeTargetValues.addAll(targetValues);
    }
    
    //hand the current source/target map to the target column editor
    ComboCellEditor ccEditor = (ComboCellEditor) _tblDataMap.getColumn(TARGET_DATA_TYPE).getCellEditor();
    ccEditor.setSourceTargetMap(_sourceTargetMap);
  }
  
  /**
   * Returns targets in the same order as the rules returned by getRulesForDataType, so the first
   * rule decides the default target.
   */
  private List<DataTypeSpecification> getTargetDataTypeSpecification(SupportedDataTypesMap supportedDataTypeMap, DataTypeSpecification sourceSpec)
  {
    DataTypeMappingRule[] rules = supportedDataTypeMap.getRulesForDataType(sourceSpec);
    List<DataTypeSpecification> targetValues = new ArrayList<DataTypeSpecification>(rules.length);
    
    for(int i = 0; i < rules.length; i++)
    {
      targetValues.add(rules[i].getTargetDataType());
    }
    
    return targetValues;
  }
  
  private void createTableModel()
  {
    // Clears the model first, so calling this again rebuilds it instead of adding duplicate rows.
    _filteredModel.setRowCount(0);
    
    for(DataTypeSpecification sourceSpec : _sourceTargetMap.keySet())
    {
      List<DataTypeSpecification> targetValues = _sourceTargetMap.get(sourceSpec);
      
      _filteredModel.addRow(new Object[]{sourceSpec, targetValues.get(0), RULE_TYPE_SYSTEM});
    }
  }
  
  /**
   * Reads every model row, including rows the filter hides, and returns null after showing a
   * message if addRule rejects a row.
   */
  public DataTypeConversionMap getDataTypeConversionMap()
  {
    DataTypeConversionMap conversionMap = new DataTypeConversionMap();
    
    TableModel model = _filteredModel;
    // These positions come from the column model but are used as model indexes, which holds only
    // while the columns keep their original order.
    int sourceDataTypeColumnIndex = _tblDataMap.getColumnModel().getColumnIndex(SOURCE_DATA_TYPE);
    int targetDataTypeColumnIndex = _tblDataMap.getColumnModel().getColumnIndex(TARGET_DATA_TYPE);
    
    for(int i = 0; i < model.getRowCount(); i++)
    {
      DataTypeSpecification sourceDataType = (DataTypeSpecification)model.getValueAt(i, sourceDataTypeColumnIndex);
      DataTypeSpecification targetDataType = (DataTypeSpecification)model.getValueAt(i, targetDataTypeColumnIndex);
      
      try
      {
      
        conversionMap.addRule(new DataTypeMappingRule(sourceDataType, targetDataType));
      }
      catch (IllegalStateException e)
      {
        int rowNumber = i;
        
        // When the filter is on, the model row is converted to its view position so the reported
        // row number matches what the user sees; the number is shown 1-based.
        if(_chkFilter != null && _chkFilter.isSelected())
        {
          rowNumber = _tblDataMap.convertRowIndexToView(i);
        }
        
        setMessage(MessageFormat.format("", sourceDataType, rowNumber + 1));

        return null;
      }
    }
    
    return conversionMap;
  }
  
  /**
   * Returns the id of the saved map, or null after setting the error label if building, validating
   * or persisting the map fails.
   */
  public DBObjectId save(DBObject dbo)
  {
    DataTypeConversionMap conversionMap = getDataTypeConversionMap();
    if(conversionMap == null)
    {
      return null;
    }
    
    String errMessage = DataMapValidator.validate(conversionMap, _supportedDataTypeMap);
    if(errMessage != null)
    {
      setMessage(errMessage);
      return null;
    }
    
    MdConnection mdc = MigrationUtils.getConnforDBObject(dbo);
    DBObjectId savedMapId;
    try
    {
      savedMapId = ConvertUtils.persistMap(MigrationAddin.getPersistenceManager(),
                                          mdc.getProjectId(),
                                          "SQLServerDataMap",
                                          conversionMap);
      // Keeps the id so that getSavedMapId can return it after a successful save.
      _savedMapId = savedMapId;
      
    } 
    catch (PersistenceException e)
    {
      setMessage(e.getMessage());
      Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").warning("DataMap.SAVE_FAILED");
      
      return null;
    }

    return savedMapId;
  }
  
  private void setMessage(String message)
  {
    _lblErrorMessage.setText(message);
  }

  /**
   * For each persisted rule, looks up the first model row with the same source type. If found, it
   * takes the rule's target; otherwise a user row is appended for that rule.
   */
  public void setPersistedRules(DataTypeMappingRule[] persistedRules)
  {
    int nTargetPosition = _tblDataMap.getColumnModel().getColumnIndex(TARGET_DATA_TYPE);
    for(int i = 0; i < persistedRules.length; i++)
    {
      final int sourceDataTypeIndex = searchInModel(_filteredModel, persistedRules[i].getSourceDataType());
      
      if(sourceDataTypeIndex >= 0)
      {
        _filteredModel.setValueAt(persistedRules[i].getTargetDataType(), sourceDataTypeIndex, nTargetPosition);
      }
      else
      {
        //add row
        _filteredModel.addRow(new Object[]{persistedRules[i].getSourceDataType(), persistedRules[i].getTargetDataType(), RULE_TYPE_USER});
      }
      
      final int searchInModel = searchInModel(_filteredModel, persistedRules[i].getSourceDataType());
      if(searchInModel >= 0)
      {
        _filteredModel.setValueAt(persistedRules[i].getTargetDataType(), searchInModel, nTargetPosition);
      }
    }
  }
  
  /**
   * A linear scan of the source column that returns the first matching model row, or -1 if there
   * is none.
   */
  private int searchInModel(TableModel tm, DataTypeSpecification dts)
  {
    int sourceIndex = _tblDataMap.getColumnModel().getColumnIndex(SOURCE_DATA_TYPE);
    
    for(int i = 0; i < tm.getRowCount(); i++)
    {
      if(tm.getValueAt(i, sourceIndex).equals(dts))
      {
        return i;
      }
    }

    return -1;
  }
  
  public DBObjectId getSavedMapId()
  {
    return _savedMapId;
  }
  
  /**
   * When the checkbox is selected, a row passes only if its full source specification is in the
   * relevant list or it is a user rule. If there is no checkbox, or it is unchecked, every row
   * passes.
   */
  private void setFilter() {
    RowFilter<TableModel, Integer> rf = new RowFilter<TableModel, Integer>() {
      
      @Override
      public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
        boolean include = true;
        DataTypeSpecification dts = (DataTypeSpecification) entry.getValue(0);
        
        String type = (String) entry.getValue(2);
        
        if(_chkFilter != null && _chkFilter.isSelected())
        {
          include = _relevantDataTypeSpecifications.contains(dts) || type.equals(RULE_TYPE_USER);
        }
        
        return include;
      }
    };
    // Until the constructor creates the sorter, this call has no effect.
    if(m_sorter!=null) m_sorter.setRowFilter(rf);
    
  }
  
  /**
   * Created in the constructor after initGUI, so any code that runs during initGUI sees null here.
   */
  TableRowSorter<TableModel> m_sorter = null;

  /**
   * Compares the source, target and rule type of the new row with each row as seen through the
   * table. It returns the first matching index, or -1 if the table does not exist yet or nothing
   * matches.
   */
  private int findValue(Object[] newRowValue)
  {
    int nIndex = -1;
    
    if(_tblDataMap != null)
    {
      for(int i = 0; i < _tblDataMap.getModel().getRowCount(); i++)
      {
        if(((DataTypeSpecification)newRowValue[0]).equals((DataTypeSpecification)_tblDataMap.getValueAt(i, 0)) 
           && ((DataTypeSpecification)newRowValue[1]).equals((DataTypeSpecification)_tblDataMap.getValueAt(i, 1))
           && ((String)newRowValue[2]).equals((String)_tblDataMap.getValueAt(i, 2)))
        {
          nIndex = i;
          break;
        }
      }
    }
    
    return nIndex;
  }
}
