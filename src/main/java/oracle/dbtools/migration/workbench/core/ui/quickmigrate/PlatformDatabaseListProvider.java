/*
 * Supplies per-platform database name lists for online and offline migration and flags which
 * databases count as system databases.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.util.ArrayList;

/**
 * Provides the databases available for a platform
 */
public interface PlatformDatabaseListProvider {
	public ArrayList<String> getAvailableOnlineDatabaseList(String platform);
	public ArrayList<String> getAvailableOfflineDatabaseList(String platform);
	public boolean isSystemDatabase(String database);
}
