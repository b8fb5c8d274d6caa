/*
 * Cell editor that offers a fixed list of strings in a combo box. When null is allowed, the
 * configured null display text is added as the first choice and maps to null both when the editor
 * is shown and when its value is read. Subclasses supply the values through initValues, which runs
 * from the constructor.
 */
package oracle.dbtools.migration.workbench.core.objectviewer;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.celleditor.ICellEditor;

public abstract class StringBasedComboBoxICellEditor implements ICellEditor {

  /**
   * Runs from the superclass constructor, before subclass field initialisers, so implementations
   * must not rely on their own instance fields.
   */
  protected abstract void initValues(List<String> values);
  
  protected boolean isNullAllowed() {
    return true;
  }
  
  public StringBasedComboBoxICellEditor() {
    init();
  }

  private void init() {
    List<String> values = new ArrayList();
    if (isNullAllowed()) {
      values.add(_nullValue);
    }
    initValues(values);
    
    cbox = new JComboBox<String>(values.toArray(new String[values.size()]));
  }

  @Override
  public Component getComponent(JTable jTable, Object o, int i, int i1) {
    if (o != null) {
      // Values are matched by their String form; for a non-editable JComboBox, a value not in the
      // list leaves the current selection unchanged.
      cbox.setSelectedItem(String.valueOf(o));
    }
    else {
      cbox.setSelectedItem(_nullValue);
    }
    
    return cbox;
  }

  @Override
  public Object getValue() {
    String val = String.valueOf(cbox.getSelectedItem());
    // A real value equal to the null display text cannot be told apart and comes back as null.
    if (val.equals(_nullValue)) {
      val = null;
    }
    
    return val;
  }
  
  /**
   * Field initialisers run before the constructor body, so this is set by the time init builds the
   * list.
   */
  private String _nullValue = DBConfig.getInstance().getString("NULLDISPLAY");
  private JComboBox cbox;
}
