/*
 * Shared string keys for connection and object properties, plus the values they are compared
 * against; the yes flags are "Y". KEY_PLUGIN_ID is the connection property MigrationUtils reads to
 * find the plugin.
 */
package oracle.dbtools.migration.core.util;

public abstract class MigrationConstants
{
	public static final String KEY_PLUGIN_ID = "PLUGIN_ID";
    public static final String EXTENDEDINDEXTYPE = "EXTENDEDINDEXTYPE";
    public static final String KEY_EMULATION_PACKAGE = "MIGRATIONEMULATION";
    public static final String EMULATION_PACKAGE_YES = "Y";

	public static final String CONNECTION_TYPE_CONVERTED = "CONVERTED";	
	public static final String DERIVATIVE_REASON_INVALID_DATA_TYPE = "INVDTTYPE"; 
	public static final String IS_INDEXDETAIL_DESCENDING = "IS_INDEXDETAIL_DESCENDING";
	public static final String IS_INDEXDETAIL_DESCENDING_YES = "Y";
}
