/*
 * Displays a read-only table inside a scroll pane, backed by an AbstractUpdatableTableModel that
 * callers feed through updateProgress. Each update is applied to the model on the Swing event
 * thread, and the table then scrolls to its last row so the newest entry stays visible. Each
 * non-null cell shows its value as an HTML tooltip, with line breaks turned into <br>.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * SimpleTablePanel is a generic panel to display data in a list format
 * and is based upon the TableModel.  The panel provides an interface for
 * updating the list.
 */
public class SimpleTablePanel extends JPanel 
{
  /** The table holding all entries. */
  private JTable m_table;
  
  /**
   * The constructor.
   * @param width, the width of the panel.
   * @param tooltip, the tooltip.
   * @param model, the table model.
   */
  public SimpleTablePanel(int width, String tooltip, AbstractUpdatableTableModel model)
  {
    setLayout(new BorderLayout());
    // Only the width comes from the caller; the preferred height is always 125.
    setPreferredSize(new Dimension(width, 125));

    JScrollPane scrollPane = new JScrollPane();
    add(scrollPane, BorderLayout.CENTER);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    
    // An anonymous JTable subclass overrides editing and rendering so cells can be viewed but not
    // changed, and so each cell carries a tooltip.
    m_table = new JTable()
    {
      @Override
      public Component prepareEditor(TableCellEditor editor, int row, int column) 
      {
        // The editor is chosen from the value's runtime class rather than the column class.
        Object value = getValueAt(row, column);
        boolean isSelected = isCellSelected(row, column);
        Component comp = getDefaultEditor(value.getClass()).getTableCellEditorComponent(this, value, 
            isSelected, row, column);
        if (comp instanceof JTextComponent) 
        {
          JTextComponent text = (JTextComponent) comp;
          // Text editors are made non-editable, so opening a cell for editing cannot change its
          // content.
          text.setEditable(false);
        }
        return comp;
      }
      
      @Override
      public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
      {
        Component c = super.prepareRenderer(renderer, row, column);
        if (c instanceof JComponent) 
        {
          JComponent jc = (JComponent)c;
          // Integers are turned into text, and any other non-null value is cast to String; for
          // example, "a\nb" becomes "<html>a<br>b</html>".
          if(getValueAt(row, column) instanceof Integer)
          {
            jc.setToolTipText("<html>" + ((Integer)getValueAt(row, column)).toString().replaceAll("\n", "<br>") + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
          }
          else if(getValueAt(row, column) != null)
            jc.setToolTipText("<html>" + ((String)getValueAt(row, column)).replaceAll("\n", "<br>") + "</html>");
        }
        return c;
      }
    };

    // Header labels are left-aligned in left-to-right locales.
    TableCellRenderer headerRenderer = m_table.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof JLabel) 
    {
      ((JLabel) headerRenderer).setHorizontalAlignment(SwingConstants.LEADING);
    }
    
    model.addTableModelListener(new TableModelListener(){

      @Override
      public void tableChanged(TableModelEvent e)
      {
        
      }});

    setToolTipText(tooltip);
    scrollPane.setViewportView(m_table);
    
    // The model is attached last, after the table is already inside the scroll pane.
    m_table.setModel(model);
  }
  
  /**
   * Update the progress model.
   * @param value, the value to update.
   */
  public void updateProgress(final Object value)
  {
    // A null value is ignored and nothing is scheduled.
    if( value != null )
    {
      Runnable update = new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            AbstractUpdatableTableModel model = (AbstractUpdatableTableModel)m_table.getModel();
            model.update(value);
  
            // The table scrolls to the last row's rectangle; with 5 rows, that is row 4.
            m_table.scrollRectToVisible(m_table.getCellRect(model.getRowCount()-1, 0, true));
          }
          catch( Exception e )
          {
            
          }
        }
      };
      
      // On the event thread the update runs at once; otherwise it is queued, so the model and
      // table are only touched on the event thread.
      if( SwingUtilities.isEventDispatchThread() )
      {
        update.run();
      }
      else
      {
        SwingUtilities.invokeLater(update);
      }
    }
  }

}
