package oracle.dbtools.migration.workbench.core.ui;

import javax.swing.JPanel;

/** 
 * RunRepoScriptPanel is the controller class which presents the repository script process
 * to the user.  The class provides interfaces to allow for status updates.
 */
public class RunRepoScriptPanel
{
  /** The table panel showing the script progress. */
  private SimpleTablePanel m_panel;
  
  /**
   * The static headings and statuses are set when the class loads, so they exist before this
   * instance field runs even though they are declared below it. The three statuses are the
   * initial, running and finished states, in that order.
   */
  private TriStateStatusModel m_model = new TriStateStatusModel(s_colHeadings, s_statuses[0], s_statuses[1], s_statuses[2]);

  private static final String[] s_colHeadings = new String[]{
    Messages.getString("RunRepoScriptPanel.0"),
    Messages.getString("RunRepoScriptPanel.1")
  };

  /** The status information. */
  private static final String[] s_statuses = new String[]{
    Messages.getString("RunRepoScriptPanel.2"),
    Messages.getString("RunRepoScriptPanel.3"),
    Messages.getString("RunRepoScriptPanel.4")
  };
  
  
  public RunRepoScriptPanel()
  {
    m_panel = new SimpleTablePanel(300, Messages.getString("RunRepoScriptPanel.5"), m_model); //$NON-NLS-1$;
  }
  
  /**
   * Update the panel with information.
   * @param index, not used.
   * @param status, the status text for this notification.
   */
  public void update(int index, String status)
  {
    // The index is ignored. Only the status text decides which row the tri-state model adds.
    m_model.update(status);
  }
  
  /** 
   * Get the panel associated with this class.
   * @return the table panel.
   */
  public JPanel getPanel()
  {
    return m_panel;
  }
  
  /**
   * Marks the script run as finished.
   */
  public void complete()
  {
    m_model.complete();
    // Tells the table to redraw all rows once complete() has added the finished row.
    m_model.fireTableDataChanged();
  }
}
