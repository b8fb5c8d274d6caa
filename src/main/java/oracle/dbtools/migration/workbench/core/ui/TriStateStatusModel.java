package oracle.dbtools.migration.workbench.core.ui;

/**
 * A model for working with a tri-state 
 * status.
 */
public class TriStateStatusModel extends EventStatusModel
{
  /** The status initial state. */
  private String m_initialState;
  /** The status secondary state. */
  private String m_runningState;
  /** The status final state. */
  private String m_finishedState;
  
  /**
   * The constructor.
   * @param column
   * @param initial
   * @param running
   * @param complete
   */
  public TriStateStatusModel(String[] column, String initial, String running, String complete)
  {
    super(column);
    
    m_initialState = initial;
    m_runningState = running;
    m_finishedState = complete;
  }
  
  @Override
  protected boolean updateImpl(Object value)
  {
    // The value must be a String.
    String object = (String)value;

    /** The row data. */
    String[] data = new String[2];
    
    // The first update adds the text with the initial state.
    if( getRowCount() == 0 )
    {
      data[0] = object;
      data[1] = m_initialState;

      return super.updateImpl(data);
    }
    else
    {
      String lastValue = (String)getValueAt(getRowCount()-1, 0);
      
      // Repeating the last text adds a running row. New text first adds a finished row for the
      // previous text, then an initial row for the new one. For example, updates "A", "A", "B"
      // give A/initial, A/running, A/finished, B/initial.
      if( lastValue.equals(object) )
      {
        data[0] = object;
        data[1] = m_runningState;

        return super.updateImpl(data);
      }
      else
      {
        data[0] = lastValue;
        data[1] = m_finishedState;
        super.updateImpl(data);
        
        data[0] = object;
        data[1] = m_initialState;
        
        return super.updateImpl(data);
      }
    }
  }
  
  /**
   * Updates the status in the table to mark as finished.
   * Finished is only added to the last row.
   */
  public void complete()
  {
    /** The row data. */
    String[] data = new String[2];
    
    // Expects at least one row. This calls the parent updateImpl directly, so it skips the state
    // rules above and always appends a finished row for the last text.
    data[0] = (String)getValueAt(getRowCount()-1, 0);
    data[1] = m_finishedState;
    super.updateImpl(data);
  }
}
