/*
 * Renders combo items that are Integer indexes by looking each one up in a SchemaDetails list and
 * showing that entry's label with the schema folder icon. The same label component is returned for
 * every cell, so colours are reset on each call.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import oracle.dbtools.migration.translation.SchemaDetails;
import oracle.dbtools.raptor.navigator.OracleNavigatorResource;

public class SchemaDetailsRenderer extends JLabel implements ListCellRenderer {
  /**
   * Returned by toString only; separate from the displayed text.
   */
  String m_label = null;
  private Vector<SchemaDetails> m_schemaDetailList = null;
  /**
   * Leaves the list null, so getSchemaDetails and rendering need the list constructor.
   */
  public SchemaDetailsRenderer(){
    setLabel("");
  }
  /**
   * The index comes from a combo item; Vector.get throws for an index outside the list.
   */
  public SchemaDetails getSchemaDetails(int schemaindex){
    return m_schemaDetailList.get(schemaindex);
  }

  public SchemaDetailsRenderer(Vector<SchemaDetails> schemaList){
    m_schemaDetailList=schemaList;
    setOpaque(true);
    setHorizontalAlignment(LEFT);
    setVerticalAlignment(CENTER);

  }
  @Override
  public String toString(){
        return getLabel();
  }
  public void setLabel(String label) {
    m_label = label;
  }
  
  public String getLabel() {
    return m_label;
  }

  /**
   * Uses value rather than index, because JComboBox passes index -1 when painting the closed box's
   * selected item.
   */
  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    int selectedIndex = ((Integer)value).intValue();
    

    // Colours are set on every call because the one label is reused for all cells.
    if (isSelected) {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    } else {
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }
    Icon icon = OracleNavigatorResource.getIcon("SCHEMAS_FOLDER_ICON");
    String label = m_schemaDetailList.get(selectedIndex).getLabel();
   
  setIcon(icon);
  if (icon != null) {
    setText(label);
    setFont(list.getFont());
  }
  return this;
  }

  
}
