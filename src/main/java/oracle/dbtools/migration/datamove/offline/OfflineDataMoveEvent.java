/*
 * Event ids for the three kinds of file an offline move reports.
 */
package oracle.dbtools.migration.datamove.offline;

public class OfflineDataMoveEvent {
	public static final int THIRD_PARTY_FILE = 1;
	public static final int SQL_LOADER_FILE = 2;
	public static final int SCRIPT_FILE = 3;

}
