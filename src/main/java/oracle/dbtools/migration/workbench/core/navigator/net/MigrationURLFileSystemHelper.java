/*
 * Reports any URL it is asked about as writable and never read-only. Constructing it registers a
 * MigrationURLFormatHelper for the sqldev.migration protocol, which splits such URLs into
 * connection, catalog, schema and object parts.
 */
package oracle.dbtools.migration.workbench.core.navigator.net;

import java.net.URL;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.net.URLFileSystemHelper;

/**
 *  Conversion URL Helper
 * 
 */

public class MigrationURLFileSystemHelper  extends URLFileSystemHelper {
	public static final String MIGRATION_PROTOCOL = "sqldev.migration";

	public MigrationURLFileSystemHelper() {
		super();
		DBURLFormatHelper.registerFormatHelper(MIGRATION_PROTOCOL, new MigrationURLFormatHelper());
	}
	
	@Override
	public boolean isReadOnly(URL url) {
		return false;
	}
	
	@Override
	public boolean canWrite(URL url) {
		return true;
	}
}
