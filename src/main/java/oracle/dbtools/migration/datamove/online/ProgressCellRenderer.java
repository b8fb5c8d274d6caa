/*
 * Draws a Long table cell as a percentage progress bar, reading the total from the cell directly
 * to its right.
 */
package oracle.dbtools.migration.datamove.online;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ProgressCellRenderer extends JProgressBar
  implements TableCellRenderer
{
  private static final long serialVersionUID = 5025669702231183466L;

  public ProgressCellRenderer()
  {
    super(0);
    setBorderPainted(false);
    setStringPainted(true);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    if ((value instanceof Long)) {
      setBackground(table.getBackground());
      int val = ((Long)value).intValue();
      // Example: 30 with a total of 120 shows 25, and a total of 0 shows 100. A non-Long value
      // leaves the bar at whatever it last showed.
      Object maxVal = table.getValueAt(row, column + 1);
      if ((maxVal instanceof Long)) {
        int max = ((Long)maxVal).intValue();
        if (0 == max)
          setValue(100);
        else {
          setValue(val * 100 / max);
        }
      }
    }
    return this;
  }
}
