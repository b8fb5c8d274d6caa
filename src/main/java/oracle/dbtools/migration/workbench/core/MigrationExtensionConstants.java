/*
 * Holds the migration extension's identifier as a shared constant; the class is never
 * instantiated.
 */
package oracle.dbtools.migration.workbench.core;

public class MigrationExtensionConstants {
	
	public final static String MIGRATION_EXTENSION_ID = "oracle.dbtools.migration";
	
	private MigrationExtensionConstants() {
	}
}
