package oracle.dbtools.migration.datamove.online;

/**
 * Interface for data move communication to and from a drone
 * Implemented by drone, 
 *
 */
public interface DroneState
{
	public String getProcessState();
	public String getCurrentTable();
	public String getId();
	public long getRowsMoved();
	/**
	 * -1 means no row count is available. The view shows message text instead.
	 */
	public long getTableRowCount();
	public int getThisErrorCount(); 
	public int getTotalErrorCount();
	public int getTotalTablesMoved();
}
