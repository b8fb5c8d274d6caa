/*
 * Supplies connection info for migration repository connections, but only while a migration
 * repository is open. The connection name chooses the type: names with the "Converted:" prefix get
 * MIGREPOC, and all others, null included, get MIGREPO. Both types use version 9 and the default
 * repository from the migration config.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.sql.Connection;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.navigator.ConnectionInfo;
import oracle.dbtools.raptor.navigator.ConnectionRecognizer;
import oracle.javatools.util.Version;

/**
 * Migration Connection Recognizer, implementation of Raptor pluggable ConnectionRecognizer 
 *
 */
public class MigrationProjectConnectionRecognizer implements ConnectionRecognizer {

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.navigator.ConnectionRecognizer#createConnectionInfo(java.lang.String, java.sql.Connection)
	 */
	public ConnectionInfo createConnectionInfo(String string, Connection conn) {
					        
        // With no repository open, null is returned and no info is supplied for the connection.
        if (! MigrationAddin.isRepositoryOpen() ) {
        	return null;
        }
        ConnectionInfo connInfo = null;
        // For example, "Converted:hr" gives MIGREPOC, while "hr" or a null name gives MIGREPO.
        if (string != null && (string.startsWith("Converted:"))) {
        	connInfo = new ConnectionInfo(string, conn, new Version("9"), "MIGREPOC", null,
        			MigrationAddin.getMigrationConfig().getDefaultRepository());
        } else {
        	 connInfo = new ConnectionInfo(string, conn, new Version("9"), "MIGREPO", null,
                 	MigrationAddin.getMigrationConfig().getDefaultRepository());
        }
		return connInfo;
	}

}
